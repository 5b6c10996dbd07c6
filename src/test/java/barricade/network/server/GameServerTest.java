package barricade.network.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

import barricade.network.client.GameClient;
import barricade.network.protocol.TopologyMsg;

public class GameServerTest {

	static final Logger LOGGER = Logger.getLogger("test");

	private final List<GameServer> servers = new ArrayList<GameServer>();
	private final List<GameClient> clients = new ArrayList<GameClient>();

	@After
	public void tearDown() {
		for (GameClient client : clients) {
			client.disconnect();
		}
		for (GameServer server : servers) {
			server.stop(true);
		}
	}

	GameServer server(String access, String admin, String banFile, int maxClients) throws Exception {
		GameServer server = new GameServer(LOGGER, true, true, true, true, 0, "2.0.0", false, access, admin, null, null, banFile, null, maxClients, 0);
		server.start();
		servers.add(server);
		return server;
	}

	/** Gives the passwords and counts the access password prompts. */
	static class Passwords implements GameClient.PasswordProvider {
		final String access;
		final String admin;
		int prompts = 0;

		Passwords(String access, String admin) {
			this.access = access;
			this.admin = admin;
		}

		@Override
		public String getAccessPassword() {
			prompts++;
			return access;
		}

		@Override
		public String getAdminPassword() {
			return admin;
		}
	}

	/** Records what the lobby would be told. */
	static class Events implements GameClient.Listener {
		final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

		@Override
		public void topologyReceived(TopologyMsg topology) {
			queue.add(topology);
		}

		@Override
		public void chatReceived(String fromClientId, String fromName, String text) {
			queue.add("chat " + fromName + ": " + text);
		}

		@Override
		public void serverMessageReceived(String text) {
			queue.add("notice " + text);
		}

		@Override
		public void connectionLost(String reason) {
			queue.add("lost " + reason);
		}

		/** Waits for the next text event (topologies skipped). */
		String next() throws InterruptedException {
			for (Object event; (event = queue.poll(5, TimeUnit.SECONDS)) != null;) {
				if (event instanceof String) {
					return (String) event;
				}
			}
			fail("no event");
			return null;
		}
	}

	GameClient client(String name, boolean registered) {
		GameClient client = new GameClient(LOGGER, null, "2.0.0", registered, "FR", registered ? "licensee" : null, null, name);
		clients.add(client);
		return client;
	}

	int connect(GameServer server, GameClient client, Passwords passwords) throws Exception {
		return client.connect("127.0.0.1", server.getPort(), passwords, Collections.<Long> emptySet(), "target/test-home/boards");
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void admissionRefusalsAndAccessPrompt() throws Exception {
		File banFile = new File("target/test-home/bans.txt");
		banFile.getParentFile().mkdirs();
		Files.write(banFile.toPath(), "mallory\n".getBytes("UTF-8"));
		GameServer server = server("secret\n", "boss", banFile.getPath(), 2);

		Passwords good = new Passwords("secret", null);
		GameClient ann = client("ann", false);
		assertEquals(0, connect(server, ann, good));
		assertEquals(1, good.prompts);
		assertFalse(ann.isAdmin());
		assertEquals(1, connect(server, client("bea", false), new Passwords("nope", null)));
		assertEquals(1, connect(server, client("bea", false), new Passwords(null, null)));
		assertEquals(2, connect(server, client("ann", false), new Passwords("secret", null)));
		assertEquals(5, connect(server, client("mallory", false), new Passwords("secret", null)));
		assertEquals(4, connect(server, client("bob", false), new Passwords("secret", "wrong")));
		GameClient bob = client("bob", false);
		assertEquals(0, connect(server, bob, new Passwords("secret", "boss")));
		assertTrue(bob.isAdmin());
		assertEquals(6, connect(server, client("carl", false), new Passwords("secret", null)));
		waitFor(() -> ann.getTopology() != null && ann.getTopology().getClients().size() == 2);

		// no access password: never asked; a registered name already connected: admitted as unregistered
		GameServer open = server(null, null, null, 0);
		Passwords never = new Passwords("unused", null);
		GameClient dan = client("dan", true);
		assertEquals(0, connect(open, dan, never));
		assertEquals(3, connect(open, client("eve", true), never));
		assertEquals(0, never.prompts);
		assertTrue(dan.isAdmin());
		waitFor(() -> dan.getTopology() != null && dan.getTopology().getClients().size() == 2);
		assertFalse(dan.getTopology().getClients().get(1).isRegistered());
	}

	@Test
	public void lobbyChatKickAndBan() throws Exception {
		GameServer server = server(null, "boss", null, 0);
		GameClient admin = client("admin", false);
		assertEquals(0, connect(server, admin, new Passwords(null, "boss")));
		GameClient ann = client("ann", false);
		Events annEvents = new Events();
		ann.addListener(annEvents);
		assertEquals(0, connect(server, ann, new Passwords(null, null)));
		waitFor(() -> admin.getTopology() != null && admin.getTopology().getClients().size() == 2);
		TopologyMsg seen = ann.getTopology();
		assertEquals("admin", seen.getClients().get(0).getUserName());
		assertTrue(seen.getClients().get(0).isAdmin());
		assertFalse(seen.getClients().get(1).isAdmin());

		admin.sendChatMessage("hello");
		assertEquals("chat admin: hello", annEvents.next());
		ann.kickClient(admin.getClientId());
		assertEquals("notice network_refused_not_allowed", annEvents.next());

		admin.kickClient(ann.getClientId());
		assertEquals("lost network_kicked", annEvents.next());
		assertFalse(ann.isConnected());
		GameClient again = client("ann", false);
		Events againEvents = new Events();
		again.addListener(againEvents);
		assertEquals(0, connect(server, again, new Passwords(null, null)));
		admin.banClient(again.getClientId());
		assertEquals("lost network_banned", againEvents.next());
		assertEquals(5, connect(server, client("ann", false), new Passwords(null, null)));
	}

	@Test
	public void aBusyPortGivesBindException() throws Exception {
		GameServer first = server(null, null, null, 0);
		GameServer second = new GameServer(LOGGER, true, false, false, false, first.getPort(), "2.0.0", false, null, null, null, null, null, null, 0, 0);
		try {
			second.start();
			fail("started on a busy port");
		} catch (BindException e) {
			// expected
		}
		try (java.net.ServerSocket busy = new java.net.ServerSocket(0)) {
			try {
				first.startMBeanServer(busy.getLocalPort());
				fail("management service started on a busy port");
			} catch (BindException e) {
				// expected
			}
		}
	}
}
