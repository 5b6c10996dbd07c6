/*
 * Runs the real main window against a local GameServer. A client creates a game of two robots,
 * starts it and watches the window follow the replayed moves until the creator leaves. Network
 * changes reach the window asynchronously, so every step waits with waitFor, which polls a
 * condition for up to twenty seconds. After the test the window is put back in its loaded state
 * with the default board, ready for the next test class.
 */
package barricade.network.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import barricade.Barricade;
import barricade.MainWindowTest;
import barricade.StateMachine;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;
import barricade.network.protocol.ChangeGameParameterMsg;
import barricade.network.protocol.ConnectAnswerMsg;
import barricade.network.server.GameServer;

/**
 * The game client drives the main window (as main builds it, under Xvfb) through a network game.
 */
public class GameClientWindowTest {

	private GameServer server;
	private GameClient client;

	@Before
	public void startProgramAndServer() throws Exception {
		MainWindowTest.startProgram();
		// Sound effects and music are turned off for the run.
		Barricade.botMovesSpeed = 100000;
		Barricade.soundEffectsOption = false;
		Barricade.musicOption = false;
		// Created with port 0; the port actually used is read from getPort when connecting.
		server = new GameServer(Logger.getLogger("test"), false, false, false, false, 0, Barricade.PROGRAM_VERSION, false, null, null, null, null,
				null, null, 0, 0);
		server.start();
	}

	/** The next test class finds the window with a loaded board. */
	@After
	public void backToALoadedBoard() throws Exception {
		client.disconnect();
		server.stop(true);
		// Waits until the window has left network mode before touching it.
		waitFor(() -> !Barricade.networkGame);
		for (Window window : Window.getWindows()) {
			// Any other window still showing is closed on the event thread, leaving only the main
			// window.
			if (window != Barricade.barricade && window.isShowing()) {
				SwingUtilities.invokeAndWait(window::dispose);
			}
		}
		AtomicBoolean loaded = new AtomicBoolean();
		// The board is loaded on the event thread; the flag and the state together tell when
		// loading is done.
		SwingUtilities.invokeLater(() -> {
			Barricade.menuBar.loadDefaultBoard();
			loaded.set(true);
		});
		waitFor(() -> loaded.get() && state() == StateMachine.STATE_LOADED);
	}

	private static int state() {
		return Barricade.barricade.stateKeeper.getCurrentState();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 polls of 50 ms, about 20 seconds; the final assertion fails the test if the
		// condition never held.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private GameInfo game() {
		// The first game in the client's topology, or null while none is known.
		return client.getTopology() == null || client.getTopology().getGames().isEmpty() ? null : client.getTopology().getGames().get(0);
	}

	private void change(byte subType, int... data) throws Exception {
		// Each change names the game version it applies to; a new version from the server shows
		// the change was applied, so changes go out one at a time.
		int version = game().getVersion();
		// One data byte changes a slot, two set a slot and a value.
		client.sendChangeGameParameterMessage(data.length == 1 ? new ChangeGameParameterMsg(version, subType, (byte) data[0])
				: new ChangeGameParameterMsg(version, subType, (byte) data[0], (byte) data[1]));
		waitFor(() -> game().getVersion() != version);
	}

	@Test
	public void aSpectatorsWindowReplaysTheRobotsUntilTheGameStops() throws Exception {
		client = new GameClient(Barricade.logger, null, Barricade.PROGRAM_VERSION, false, "FR", null, null, "viewer");
		assertEquals(ConnectAnswerMsg.ACCEPTED, client.connect("127.0.0.1", server.getPort(), new GameServerPasswords(), Barricade.boardFiles.keySet(), "target/test-home/boards"));
		client.createGame("g", 2457056200L, true, null);
		waitFor(() -> game() != null);
		// Slots 0 and 1 become robots, and slots 2 and 3 have their enabled status changed,
		// leaving a robot-only game.
		change(ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TYPE, 0, PlayerInfo.BOT_PLAYER);
		change(ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TYPE, 1, PlayerInfo.BOT_PLAYER);
		change(ChangeGameParameterMsg.MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS, 2);
		change(ChangeGameParameterMsg.MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS, 3);
		client.startGameRequest();

		// The window has joined the network game once its state reaches the die state or a later
		// one.
		waitFor(() -> Barricade.networkGame && state() >= StateMachine.STATE_DICE);
		int first = Barricade.game.getPlayerTurn();
		// Robots are named with the localized robot word and their slot number counted from 1.
		assertEquals(Barricade.messages.getString("start_dialog_robot") + " " + (first + 1), Barricade.game.getPlayer(first).getName());
		// the first robot's move, replayed, hands the turn to the other one
		waitFor(() -> Barricade.game.getPlayerTurn() != first);

		// the creator leaving removes the game: it stops, not won
		client.leaveGame();
		waitFor(() -> !Barricade.networkGame && state() == StateMachine.STATE_LOADED);
	}

	/** No password given, none asked. */
	private static final class GameServerPasswords implements GameClient.PasswordProvider {
		@Override
		public String getAccessPassword() {
			return null;
		}

		@Override
		public String getAdminPassword() {
			return null;
		}
	}
}

