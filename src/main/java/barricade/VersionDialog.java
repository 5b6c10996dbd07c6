package barricade;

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
 * Shows the version, the registration state, the web site and the Java in use. Not modal; created once, then
 * raised.
 */
public class VersionDialog extends JDialog {

	private final JEditorPane textPane = RegisterInvitationDialog.createLinkedTextPane();

	private final JButton okButton = new JButton();

	public VersionDialog(Frame owner, String title) {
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
		setTitle(Barricade.messages.getString("version_dialog_title"));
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
		String registration = Barricade.isRegistered
				? MessageFormat.format(Barricade.messages.getString("version_dialog_registered_to"), Barricade.userName, Barricade.userMail)
				: Barricade.messages.getString("main_unregistered");
		String text = "<b>" + Barricade.PROGRAM_NAME + "</b><br>"
				+ MessageFormat.format(Barricade.messages.getString("version_dialog_version"), Barricade.PROGRAM_VERSION) + "<br>" + escape(registration) + "<br><br>"
				+ MessageFormat.format(Barricade.messages.getString("version_dialog_website"),
						"<a href=\"" + Barricade.PROGRAM_WEBSITE_URL + "\">" + Barricade.PROGRAM_WEBSITE_URL + "</a>")
				+ "<br>" + MessageFormat.format(Barricade.messages.getString("version_dialog_java"),
						System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")",
						System.getProperty("os.name") + " " + System.getProperty("os.version"));
		RegisterInvitationDialog.setHtml(textPane, text, 380);
		okButton.setText(Barricade.messages.getString("version_dialog_ok"));
		pack();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
