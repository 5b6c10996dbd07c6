package barricade;

import barricade.init.Initializer;

import java.awt.Frame;
import java.text.MessageFormat;

/**
 * The welcome dialog, shown on a first run and from About: how to play and, for an unregistered copy, what it
 * lacks, with links. Not modal; created once, then raised.
 */
public class FirstTimeDialog extends TextDialog {

	public FirstTimeDialog(Frame owner, String title) {
		super(owner, title);
	}

	/**
	 * Re-reads the title and the texts after a language change.
	 */
	public void updateLocale() {
		setTitle(Barricade.messages.getString("first_time_dialog_title"));
		fillTexts();
	}

	protected void fillTexts() {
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
