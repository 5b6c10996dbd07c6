package barricade;

import java.awt.Frame;
import java.text.MessageFormat;

/**
 * Shows the version, the registration state and the web site. Not modal; created once, then raised.
 */
public class VersionDialog extends TextDialog {

	public VersionDialog(Frame owner, String title) {
		super(owner, title);
	}

	/**
	 * Re-reads the title and the texts after a language change.
	 */
	public void updateLocale() {
		setTitle(Barricade.messages.getString("version_dialog_title"));
		fillTexts();
	}

	protected void fillTexts() {
		String registration = Barricade.isRegistered
				? MessageFormat.format(Barricade.messages.getString("version_dialog_registered_to"), Barricade.userName, Barricade.userMail)
				: Barricade.messages.getString("main_unregistered");
		String text = "<b>" + Barricade.PROGRAM_NAME + "</b><br>"
				+ MessageFormat.format(Barricade.messages.getString("version_dialog_version"), Barricade.PROGRAM_VERSION) + "<br>" + escape(registration) + "<br><br>"
				+ MessageFormat.format(Barricade.messages.getString("version_dialog_website"),
						"<a href=\"" + Barricade.PROGRAM_WEBSITE_URL + "\">" + Barricade.PROGRAM_WEBSITE_URL + "</a>");
		RegisterInvitationDialog.setHtml(textPane, text, 380);
		okButton.setText(Barricade.messages.getString("version_dialog_ok"));
		pack();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
