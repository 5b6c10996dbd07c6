/*
 * Starts a real game server in this JVM through Barricade.main with a free port, an access
 * password and a ban file, then connects three times over the loopback address. The test expects a
 * wrong password, then a banned name, then the right password to get the matching answer codes.
 */
package barricade;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.logging.Logger;

import org.junit.Test;

import barricade.network.client.GameClient;
import barricade.network.protocol.ConnectAnswerMsg;

/**
 * The console game server, started as main does with -server, admits clients by its access password and ban file.
 */
public class ConsoleServerTest {

	@Test
	public void theConsoleServerRefusesAWrongAccessPasswordAndABannedNameAndAdmitsTheRightPassword() throws Exception {
		File banFile = new File("target/test-home/console-bans.txt");
		banFile.getParentFile().mkdirs();
		// The ban file lists one name per line; "mallory" is the name the second connection uses.
		Files.writeString(banFile.toPath(), "mallory\n");
		int port = freePort();
		try {
			Barricade.main(new String[] { "-server", "-port", Integer.toString(port), "-jmxPort", Integer.toString(freePort()),
					"-accessPassword", "secret", "-banFile", banFile.getPath() });
		} finally {
			// Put back to false even when main throws, so later tests in the same JVM don't start
			// with it set.
			Barricade.standAloneServer = false;
		}
		assertEquals(ConnectAnswerMsg.BAD_ACCESS_PASSWORD, connect(port, "ann", "wrong"));
		assertEquals(ConnectAnswerMsg.BANNED, connect(port, "mallory", "secret"));
		assertEquals(ConnectAnswerMsg.ACCEPTED, connect(port, "ann", "secret"));
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system choose an unused port; the socket is closed before the number is
		// returned, so the server can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static int connect(int port, String name, String accessPassword) throws Exception {
		GameClient client = new GameClient(Logger.getLogger("test"), null, Barricade.PROGRAM_VERSION, false, "FR", null, null, name);
		try {
			// The provider answers only the access password, so the answer code depends on the
			// password and the name alone.
			return client.connect("127.0.0.1", port, new GameClient.PasswordProvider() {
				public String getAccessPassword() {
					return accessPassword;
				}

				public String getAdminPassword() {
					return null;
				}
			}, Collections.<Long> emptySet(), "target/test-home/boards");
		} finally {
			// Runs in finally, so each of the three connections is closed before the next one
			// opens.
			client.disconnect();
		}
	}
}
