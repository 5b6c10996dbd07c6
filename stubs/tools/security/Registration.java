package tools.security;

/**
 * Stand-in for the licence key verification (see README): it accepts no key, so the program runs unregistered.
 */
public class Registration {

	private Registration() {
	}

	/**
	 * @param userName the licence holder's name
	 * @param userMail the licence holder's mail
	 * @param userKeyFileInfo the key file's bytes
	 * @return always false: this stand-in accepts no key
	 */
	public static boolean isRegistered(String userName, String userMail, byte[] userKeyFileInfo) {
		return false;
	}
}
