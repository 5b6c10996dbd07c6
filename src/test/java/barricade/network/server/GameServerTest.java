package barricade.network.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.BindException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

import barricade.Barricade;
import barricade.core.AIPlayerResult;
import barricade.core.Game;
import barricade.core.GameFactory;
import barricade.init.BoardFile;
import barricade.init.ResourceFile;
import barricade.network.client.GameClient;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;
import barricade.network.protocol.ChangeGameParameterMsg;
import barricade.network.protocol.ConnectAnswerMsg;
import barricade.network.protocol.ConnectRequestMsg;
import barricade.network.protocol.GameMsg;
import barricade.network.protocol.LobbyMsg;
import barricade.network.protocol.NetworkGameMsg;
import barricade.network.protocol.RawSocketSession;
import barricade.network.protocol.TopologyMsg;

public class GameServerTest {

	static final Logger LOGGER = Logger.getLogger("test");

	/** A 3-slot board: one pawn each, the goal 4 steps from slot 0's home, a stone on the way of slots 1 and 2. */
	static final String TINY_BOARD = "<board><version>1.0</version><defaultName>Tiny</defaultName><frenchName>Petit</frenchName>"
			+ "<playerNumber>3</playerNumber><grid>\n*......\no......\noooo#oo\nA..B..C\n0..1..2\n</grid></board>";
	static final long TINY = 42L;

	private final List<GameServer> servers = new ArrayList<GameServer>();
	private final List<GameClient> clients = new ArrayList<GameClient>();
	private final List<Raw> raws = new ArrayList<Raw>();
	private final HashMap<Long, ResourceFile> savedBoardFiles = Barricade.boardFiles;
	private File tinyBoard;

	@After
	public void tearDown() {
		for (GameClient client : clients) {
			client.disconnect();
		}
		for (Raw raw : raws) {
			raw.session.close();
		}
		Barricade.boardFiles = savedBoardFiles;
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

	/** The server's boards: the tiny one. */
	void tinyBoard() throws Exception {
		tinyBoard = new File("target/test-home/tiny.xml");
		tinyBoard.getParentFile().mkdirs();
		Files.write(tinyBoard.toPath(), TINY_BOARD.getBytes("UTF-8"));
		Barricade.boardFiles = new HashMap<Long, ResourceFile>();
		Barricade.boardFiles.put(TINY, new BoardFile("Tiny", "Tiny", tinyBoard, TINY, null));
	}

	/** A registered client that speaks the protocol itself, to see every message of the lock step. */
	class Raw {
		final RawSocketSession session;
		final String id;
		TopologyMsg topology;

		Raw(GameServer server, String name) throws Exception {
			Socket socket = new Socket("127.0.0.1", server.getPort());
			socket.setSoTimeout(5000);
			session = new RawSocketSession(socket);
			raws.add(this);
			session.send(new ConnectRequestMsg("2.0.0", (short) 1, true, "FR", name, null, name, Arrays.asList(TINY), null, null));
			id = ((ConnectAnswerMsg) session.receive()).getClientId();
		}

		/** The next message but topologies (kept). */
		NetworkGameMsg next() throws Exception {
			NetworkGameMsg msg;
			while ((msg = session.receive()) instanceof TopologyMsg) {
				topology = (TopologyMsg) msg;
			}
			return msg;
		}

		GameMsg expect(byte subType) throws Exception {
			NetworkGameMsg msg = next();
			assertTrue(msg.toString(), msg instanceof GameMsg && ((GameMsg) msg).getSubType() == subType);
			return (GameMsg) msg;
		}

		/** Waits for the next topology and returns its only game (null for none). */
		GameInfo game() throws Exception {
			NetworkGameMsg msg;
			while (!((msg = session.receive()) instanceof TopologyMsg)) {
				assertTrue(msg.toString(), msg instanceof LobbyMsg || msg instanceof NetworkGameMsg && !(msg instanceof GameMsg));
			}
			topology = (TopologyMsg) msg;
			return topology.getGames().isEmpty() ? null : topology.getGames().get(0);
		}

		/** Sends a game parameter change made on the last version seen, and returns the game after it. */
		GameInfo change(byte subType, int... data) throws Exception {
			int version = topology.getGames().get(0).getVersion();
			session.send(data.length == 0 ? new ChangeGameParameterMsg(version, subType)
					: data.length == 1 ? new ChangeGameParameterMsg(version, subType, (byte) data[0])
							: new ChangeGameParameterMsg(version, subType, (byte) data[0], (byte) data[1]));
			return game();
		}

		void ack() throws Exception {
			session.send(new GameMsg(GameMsg.ACTION_DONE, 0));
		}

		/** Nothing but topologies comes for a while. */
		void silent() throws Exception {
			session.getSocket().setSoTimeout(200);
			try {
				fail("unexpected " + next());
			} catch (SocketTimeoutException e) {
				// expected
			} finally {
				session.getSocket().setSoTimeout(5000);
			}
		}
	}

	/** ann creates a game on the tiny board (slot 0), bob joins it (slot 1). */
	Raw[] annAndBobInAGame(GameServer server) throws Exception {
		Raw ann = new Raw(server, "ann");
		ann.game();
		ann.session.send(new LobbyMsg(LobbyMsg.CREATE_GAME, "g", Long.toString(TINY), "1", ""));
		ann.game();
		Raw bob = new Raw(server, "bob");
		bob.game();
		bob.session.send(new LobbyMsg(LobbyMsg.JOIN_GAME, bob.topology.getGames().get(0).getGameId(), ""));
		do {
			bob.game();
		} while (!bob.id.equals(bob.topology.getGames().get(0).getPlayer(1).getClientId()));
		while (ann.game().getVersion() != bob.topology.getGames().get(0).getVersion()) {
			// ann catches up
		}
		return new Raw[] { ann, bob };
	}

	GameClient client(String name, boolean registered) {
		GameClient client = new GameClient(LOGGER, null, "2.0.0", registered, "FR", registered ? name + " licence" : null, null, name);
		clients.add(client);
		return client;
	}

	int connect(GameServer server, GameClient client, Passwords passwords) throws Exception {
		return client.connect("127.0.0.1", server.getPort(), passwords, Collections.<Long> emptySet(), "target/test-home/boards");
	}

	static List<GameInfo> games(GameClient client) {
		TopologyMsg topology = client.getTopology();
		return topology == null ? Collections.<GameInfo> emptyList() : topology.getGames();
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
		GameClient eve = new GameClient(LOGGER, null, "2.0.0", true, "FR", "dan licence", null, "eve");
		clients.add(eve);
		assertEquals(3, connect(open, eve, never));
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
		waitFor(() -> ann.getTopology() != null && ann.getTopology().getClients().size() == 2);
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

	@Test
	public void gameSetUpBoardSendingAndWhoMayChangeWhat() throws Exception {
		tinyBoard();
		GameServer server = server(null, null, null, 0);
		GameClient ann = client("ann", true);
		Events annEvents = new Events();
		ann.addListener(annEvents);
		assertEquals(0, connect(server, ann, new Passwords(null, null)));
		ann.createGame("g", TINY, true, "pw");
		waitFor(() -> games(ann).size() == 1);
		GameInfo created = ann.getTopology().getGames().get(0);
		assertEquals(3, created.getNPlayers());
		assertEquals(ann.getClientId(), created.getPlayer(0).getClientId());
		assertTrue(created.isAccessPasswordNeeded());

		// bob lacks the board: he gets it when he joins; a wrong game password keeps him out
		GameClient bob = client("bob", true);
		Events bobEvents = new Events();
		bob.addListener(bobEvents);
		File bobBoards = new File("target/test-home/bob-boards");
		assertEquals(0, bob.connect("127.0.0.1", server.getPort(), new Passwords(null, null), Collections.<Long> emptySet(), bobBoards.getPath()));
		bob.joinGame(created.getGameId(), "bad");
		assertEquals("notice network_refused_game_password", bobEvents.next());
		bob.joinGame(created.getGameId(), "pw");
		waitFor(() -> games(bob).size() == 1 && games(bob).get(0).getPlayerIndex(bob.getClientId()) == 1);
		File received = new File(bobBoards, TINY + ".xml");
		assertEquals(TINY_BOARD, new String(Files.readAllBytes(received.toPath()), "UTF-8"));
		assertEquals(received, Barricade.boardFiles.get(TINY).getPath());

		// an unregistered copy is kept away from a board it may not play on the network
		GameClient cy = client("cy", false);
		Events cyEvents = new Events();
		cy.addListener(cyEvents);
		assertEquals(0, connect(server, cy, new Passwords(null, null)));
		cy.joinGame(created.getGameId(), "pw");
		assertEquals("notice network_refused_board", cyEvents.next());

		// a change made on a version that has changed since is refused; only the creator sets the game up
		ann.sendChangeGameParameterMessage(new ChangeGameParameterMsg(created.getVersion(), ChangeGameParameterMsg.MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS));
		assertEquals("notice network_refused_stale_version", annEvents.next());
		int version = bob.getTopology().getGames().get(0).getVersion();
		bob.sendChangeGameParameterMessage(new ChangeGameParameterMsg(version, ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TYPE, (byte) 0, PlayerInfo.BOT_PLAYER));
		assertEquals("notice network_refused_not_allowed", bobEvents.next());
		bob.sendChangeGameParameterMessage(new ChangeGameParameterMsg(version, ChangeGameParameterMsg.MSG_TYPE_CHOOSE_PLAYER, (byte) 2));
		waitFor(() -> games(ann).get(0).getPlayerIndex(bob.getClientId()) == 2);
		bob.startGameRequest();
		assertEquals("notice network_refused_not_allowed", bobEvents.next());

		// the creator leaving removes the game
		ann.leaveGame();
		waitFor(() -> games(bob).isEmpty());
	}

	@Test
	public void aStartedGameRunsInLockStep() throws Exception {
		tinyBoard();
		Raw[] players = annAndBobInAGame(server(null, null, null, 0));
		Raw ann = players[0], bob = players[1];
		ann.change(ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TYPE, 2, PlayerInfo.BOT_PLAYER);
		ann.change(ChangeGameParameterMsg.MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS);
		ann.change(ChangeGameParameterMsg.MSG_TYPE_SET_STARTING_PLAYER, 1);
		ann.session.send(new LobbyMsg(LobbyMsg.START_GAME));
		assertEquals(1, ann.expect(GameMsg.GAME_STARTED).getValue());
		assertEquals(1, bob.expect(GameMsg.GAME_STARTED).getValue());
		assertTrue(ann.topology.getGames().get(0).isGameInProgress());

		// every step waits for everyone's acknowledgement
		ann.ack();
		ann.silent();
		bob.ack();
		int die = ann.expect(GameMsg.DICE_THROWN).getValue();
		assertEquals(die, bob.expect(GameMsg.DICE_THROWN).getValue());
		ann.ack();
		bob.ack();
		assertEquals(1, ann.expect(GameMsg.NEXT_PLAYER_TURN).getValue());
		bob.expect(GameMsg.NEXT_PLAYER_TURN);

		// bob's move (which cannot win: he is 7 steps from the goal) reaches ann, not bob
		Game mirror = GameFactory.createGameFromBoardFile(tinyBoard, null);
		mirror.initialize(new String[] { "ann", "bob", "robot 1" }, new int[] { 2, 0, 1 }, new int[] { -1, -1, -1 }, 1, die);
		mirror.layoutPawns(false);
		AIPlayerResult move = mirror.computeAIPlayerResult(false);
		bob.session.send(new GameMsg(move));
		assertEquals(move.toString(), ann.expect(GameMsg.PLAYER_PLAYED).getPlayerResult().toString());
		bob.silent();
		ann.ack();
		// the robot's move comes from the server, to both
		assertEquals(2, ann.expect(GameMsg.NEXT_PLAYER_TURN).getValue());
		bob.expect(GameMsg.NEXT_PLAYER_TURN);
		ann.expect(GameMsg.DICE_THROWN);
		bob.expect(GameMsg.DICE_THROWN);
		ann.ack();
		bob.ack();
		ann.expect(GameMsg.NEXT_PLAYER_TURN);
		bob.expect(GameMsg.NEXT_PLAYER_TURN);
		String robotMove = ann.expect(GameMsg.PLAYER_PLAYED).getPlayerResult().toString();
		assertEquals(robotMove, bob.expect(GameMsg.PLAYER_PLAYED).getPlayerResult().toString());
		ann.ack();
		bob.ack();

		// ann does not play: her acknowledgement is a pass, sent to bob
		assertEquals(0, ann.expect(GameMsg.NEXT_PLAYER_TURN).getValue());
		bob.expect(GameMsg.NEXT_PLAYER_TURN);
		ann.expect(GameMsg.DICE_THROWN);
		bob.expect(GameMsg.DICE_THROWN);
		ann.ack();
		bob.ack();
		ann.expect(GameMsg.NEXT_PLAYER_TURN);
		bob.expect(GameMsg.NEXT_PLAYER_TURN);
		ann.ack();
		assertTrue(bob.expect(GameMsg.PLAYER_PLAYED).getPlayerResult().isPassing());
		ann.silent();

		// a player gone stops the game for the others, not as won
		ann.session.close();
		assertEquals(0, bob.expect(GameMsg.STOP_GAME).getValue());
	}

	@Test
	public void aWinStopsTheGameAsWon() throws Exception {
		tinyBoard();
		Raw ann = new Raw(server(null, null, null, 0), "ann");
		ann.game();
		ann.session.send(new LobbyMsg(LobbyMsg.CREATE_GAME, "g", Long.toString(TINY), "1", ""));
		ann.game();
		for (int slot = 0; slot < 3; slot++) {
			ann.change(ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TYPE, slot, PlayerInfo.BOT_PLAYER);
		}
		assertTrue(ann.topology.getGames().get(0).isSpectator(ann.id));
		ann.session.send(new LobbyMsg(LobbyMsg.START_GAME));
		// robots only: the spectator acknowledges every step until the server finds the win
		for (int steps = 0; steps < 5000; steps++) {
			GameMsg msg = (GameMsg) ann.next();
			if (msg.getSubType() == GameMsg.STOP_GAME) {
				assertEquals(1, msg.getValue());
				assertTrue(ann.game().isGameInitializing());
				return;
			}
			if (msg.getSubType() != GameMsg.NEXT_PLAYER_TURN) {
				ann.ack();
			}
		}
		fail("no win");
	}
}
