package barricade.network.client;

/**
 * The network test mode: a game admin and clients that play by themselves.
 */
public class NetworkTest {

	private NetworkTest() {
	}

	public static void startGameAdminManager() {
		throw new UnsupportedOperationException();
	}

	public static void startGameClientManager() {
		throw new UnsupportedOperationException();
	}
}
