package barricade.network.client;

import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JDialog;

import barricade.core.AIPlayerResult;
import barricade.network.protocol.ChangeGameParameterMsg;
import barricade.network.protocol.TopologyMsg;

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

	/**
	 * Receives what the server sends to the lobby. Called on the client's reader thread.
	 */
	public interface Listener {

		/** The server's topology changed: the clients and the games. */
		void topologyReceived(TopologyMsg topology);

		/** A chat message. */
		void chatReceived(String fromClientId, String fromName, String text);

		/** A notice from the server, such as a refused request. */
		void serverMessageReceived(String text);

		/** The connection ended: the server closed it, kicked or banned this client, or it broke. */
		void connectionLost(String reason);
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

	public void addListener(Listener listener) {
		throw new UnsupportedOperationException();
	}

	public void removeListener(Listener listener) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the last topology received, null before the first
	 */
	public TopologyMsg getTopology() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return true when this client has the server admin rights
	 */
	public boolean isAdmin() {
		throw new UnsupportedOperationException();
	}

	public boolean isConnected() {
		throw new UnsupportedOperationException();
	}

	public void createGame(String name, long boardChecksum, boolean moveHelpAllowed, String password) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void joinGame(String gameId, String password) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void spectateGame(String gameId, String password) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void leaveGame() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void sendChangeGameParameterMessage(ChangeGameParameterMsg message) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void startGameRequest() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void sendChatMessage(String text) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void kickClient(String clientId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void banClient(String clientId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void sendPlayerPlayedMessage(AIPlayerResult result) throws Exception {
		throw new UnsupportedOperationException();
	}
}
