package barricade;

import javax.swing.JDialog;

/**
 * Invites an unregistered user to register.
 */
public class RegisterInvitationDialog extends JDialog {

	public static boolean displayRegisterInvitationIfNeeded(boolean localGame) {
		throw new UnsupportedOperationException();
	}
}
