package barricade.network.client;

import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JDialog;

import barricade.core.AIPlayerResult;

/**
 * The client side of a connection to a game server.
 */
public class GameClient {

	/**
	 * Gives the passwords when the server asks for them.
	 */
	public interface PasswordProvider {

		/**
		 * @return the access password, null when the user cancelled
		 */
		String getAccessPassword();

		/**
		 * @return the admin password, or null
		 */
		String getAdminPassword();
	}

	public GameClient(Logger logger, JDialog parentFrame, String programVersion, boolean isRegistered, String locale, String userName,
			String userMail, String networkPlayerName) {
		throw new UnsupportedOperationException();
	}

	public int connect(String serverHost, int port, PasswordProvider passwordProvider, Set<Long> boardChecksums, String defaultNetworkBoardsDir)
			throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getAccessGrantedMessage() {
		throw new UnsupportedOperationException();
	}

	public String getAccessNotGrantedMessage() {
		throw new UnsupportedOperationException();
	}

	public String getWelcomeMessage() {
		throw new UnsupportedOperationException();
	}

	public String getClientId() {
		throw new UnsupportedOperationException();
	}

	public void disconnect() {
		throw new UnsupportedOperationException();
	}

	public void sendGameActionDoneMessage() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void sendPlayerPlayedMessage(AIPlayerResult result) throws Exception {
		throw new UnsupportedOperationException();
	}
}
