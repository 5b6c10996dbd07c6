package barricade;

import barricade.init.Initializer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import tools.gui.WindowPosition;

/**
 * The welcome dialog, shown on a first run and from About: how to play and, for an unregistered copy, what it
 * lacks, with links. Not modal; created once, then raised.
 */
public class FirstTimeDialog extends JDialog {

	private final JEditorPane textPane = RegisterInvitationDialog.createLinkedTextPane();

	private final JButton okButton = new JButton();

	public FirstTimeDialog(Frame owner, String title) {
		super(owner, title, false);
		setIconImage(Barricade.iconImage);
		setResizable(false);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		textPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(textPane, BorderLayout.CENTER);
		okButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(okButton);
		add(buttons, BorderLayout.SOUTH);
		fillTexts();
		WindowPosition.centerPositionOnMotherFrame(this, owner);
		setVisible(true);
	}

	/**
	 * Re-reads the title and the texts after a language change.
	 */
	public void updateLocale() {
		setTitle(Barricade.messages.getString("first_time_dialog_title"));
		fillTexts();
	}

	/**
	 * Shows the dialog again if it was closed, then raises it.
	 */
	public void toFront() {
		if (!isVisible()) {
			setVisible(true);
		}
		super.toFront();
	}

	private void fillTexts() {
		String text = Barricade.messages.getString("first_time_dialog_msg");
		if (!Barricade.isRegistered) {
			text += MessageFormat.format(Barricade.messages.getString("first_time_dialog_unregistered_msg"),
					Initializer.getLocalizedUrl(Barricade.PROGRAM_BLOCKED_FEATURES_BASE_URL),
					Initializer.getLocalizedUrl(Barricade.PROGRAM_REGISTER_BASE_URL));
		}
		RegisterInvitationDialog.setHtml(textPane, text, 460);
		okButton.setText(Barricade.messages.getString("first_time_dialog_ok"));
		pack();
	}
}
