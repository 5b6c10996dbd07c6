package barricade;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import tools.gui.WindowPosition;

/**
 * A non-modal dialog of linked HTML text and an OK button that hides it; created once, then raised.
 * FirstTimeDialog and VersionDialog fill its texts.
 */
abstract class TextDialog extends JDialog {

	protected final JEditorPane textPane = RegisterInvitationDialog.createLinkedTextPane();

	protected final JButton okButton = new JButton();

	TextDialog(Frame owner, String title) {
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
	 * Shows the dialog again if it was closed, then raises it.
	 */
	public void toFront() {
		if (!isVisible()) {
			setVisible(true);
		}
		super.toFront();
	}

	/**
	 * Sets the texts from Barricade.messages, then packs.
	 */
	protected abstract void fillTexts();
}
