package barricade.network.server;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Stand-in for the game's server (see README).
 */
public class GameServer {

	public GameServer(Logger logger, boolean standAloneMode, boolean publicServer, boolean lanServer, boolean useUpnp, int port,
			String programVersion, boolean isRegistered, String accessPassword, String adminPassword, String name, String welcomeMessage,
			String banFile, String accessGrantedMessage, int maxNumberOfClients, int maxNumberOfGames) {
		throw new UnsupportedOperationException();
	}

	public void start() throws IOException {
		throw new UnsupportedOperationException();
	}

	public String startMBeanServer(int jmxPort) throws IOException {
		throw new UnsupportedOperationException();
	}

	public void stop(boolean waitForClients) {
		throw new UnsupportedOperationException();
	}

	public void shutdown(boolean waitForClients) {
		throw new UnsupportedOperationException();
	}

	public int getPort() {
		throw new UnsupportedOperationException();
	}

	public String getAccessPassword() {
		throw new UnsupportedOperationException();
	}

	public String getAdminPassword() {
		throw new UnsupportedOperationException();
	}

	public boolean isPublicServer() {
		throw new UnsupportedOperationException();
	}

	public boolean isUseUpnp() {
		throw new UnsupportedOperationException();
	}

	public boolean isLanServer() {
		throw new UnsupportedOperationException();
	}

	public int getMaxNumberOfClients() {
		throw new UnsupportedOperationException();
	}

	public int getMaxNumberOfGames() {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		throw new UnsupportedOperationException();
	}

	public String getWelcomeMessage() {
		throw new UnsupportedOperationException();
	}

	public String getAccessGrantedMessage() {
		throw new UnsupportedOperationException();
	}

	public boolean isJdbcStatsManagerEnabled() {
		throw new UnsupportedOperationException();
	}
}
