/*
 * Drives the real lobby window against a GameServer running in the same process, as the main
 * window opens it. Before each test the default board is loaded, a server is started on a free
 * port, the program connects as tester, and a game is created; the test then waits until the
 * set-up panel shows that game. The tests click the set-up controls and wait until both the
 * topology the client received and the widgets reflect each change, or stop the server during a
 * running game and check that the main window returns to its loaded state. All steps share
 * Barricade's static fields, so every check polls through MainWindowTest.waitFor, and Swing is
 * read on the event thread.
 */
package barricade.network.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import barricade.Barricade;
import barricade.MainWindowTest;
import barricade.NetworkGame;
import barricade.StateMachine;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;
import barricade.network.protocol.ChangeGameParameterMsg;
import barricade.network.server.GameServer;

/**
 * The lobby as the program opens it: connected to a local game server from the main window.
 */
public class NetworkLobbyTest {

	/**
	 * Started anew by connect for each test and stopped by disconnect.
	 */
	private GameServer server;

	@BeforeClass
	public static void startProgram() throws Exception {
		MainWindowTest.startProgram();
	}

	@Before
	public void connect() throws Exception {
		// Sound and music are turned off for the run.
		Barricade.soundEffectsOption = false;
		Barricade.musicOption = false;
		Barricade.botMovesSpeed = 100000;
		// The board is loaded on the event thread; the wait also answers any message box that is
		// showing, because answerBoxes closes each one it finds.
		SwingUtilities.invokeLater(Barricade.menuBar::loadDefaultBoard);
		waitFor("state 1", () -> answerBoxes() == null && state() == StateMachine.STATE_LOADED);
		// Port 0 lets the system choose; the connection below reads the port back from getPort().
		server = new GameServer(Barricade.logger, false, false, false, false, 0, Barricade.PROGRAM_VERSION, false, null, null, null, null, null, null, 0, 0);
		server.start();
		boolean[] connected = new boolean[1];
		// A one-element array carries the result out of the event-thread lambda.
		SwingUtilities.invokeAndWait(() -> connected[0] = NetworkGame.connectToServer(null, "tester", "127.0.0.1", server.getPort(), null, null));
		assertTrue(connected[0]);
		Barricade.gameClient.createGame("g", 2457056200L, true, null);
		// The set-up panel is built from the topology the server sends back, so its check boxes
		// appear only after that round trip.
		waitFor("the game's set-up", () -> slots(JCheckBox.class).size() >= 4);
	}

	@After
	public void disconnect() throws Exception {
		if (Barricade.gameServerFrame != null) {
			// A lobby that is still open is closed the way a lost connection closes it; the wait
			// below then requires the client to be gone before the server stops.
			Barricade.gameServerFrame.serverConnectionLost(null);
		}
		waitFor("the disconnection", () -> !Barricade.connectedToServer && Barricade.gameClient == null);
		server.stop(false);
		Barricade.automaticDiceOption = false;
	}

	@Test
	public void theSetUpControlsChangeTheGameAndShowTheTopologyThatComesBack() throws Exception {
		// Only the slots' type buttons have tool tips, so index 1 is the button of slot 2; the
		// wait needs both the topology and the label "Robot 1" to show the robot.
		click(slots(JButton.class).get(1));
		waitFor("slot 2 a robot", () -> myGame().getPlayer(1).getType() == PlayerInfo.BOT_PLAYER && labels().contains("Robot 1"));
		// Check box 3 is the enabled box of slot 4.
		click(slots(JCheckBox.class).get(3));
		waitFor("slot 4 disabled", () -> !myGame().isPlayerEnabled(3) && !slots(JCheckBox.class).get(3).isSelected());
		click(slots(JCheckBox.class).get(4)); // random first player
		// Turning off the random first player enables the starting-player radio buttons.
		waitFor("a starting player to choose", () -> !myGame().isRandomFirstPlayer() && slots(JRadioButton.class).get(0).isEnabled());
		click(slots(JRadioButton.class).get(0));
		waitFor("slot 1 starting", () -> myGame().getStartingPlayerIndex() == 0 && slots(JRadioButton.class).get(0).isSelected());
	}

	@Test
	public void losingTheServerDuringAGameRestoresTheMainWindow() throws Exception {
		GameInfo game = myGame();
		// The message carries the game's current version, read from the topology just before, as a
		// parameter change must.
		Barricade.gameClient.sendChangeGameParameterMessage(new ChangeGameParameterMsg(game.getVersion(), ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TYPE,
				(byte) 1, PlayerInfo.BOT_PLAYER));
		// The creator plus the robot in slot 2 make two playing players, enough to start.
		waitFor("a robot", () -> myGame().getNPlayingPlayers() == 2);
		Barricade.gameClient.startGameRequest();
		waitFor("the network game", () -> Barricade.networkGame && state() >= StateMachine.STATE_DICE);
		// Kept because the field is cleared once the window closes, and the test still checks that
		// this frame was disposed.
		GameServerFrame frame = Barricade.gameServerFrame;
		// Marks this server as the program's own local one, so the wait below also checks that
		// these fields are cleared.
		Barricade.gameServer = server;
		Barricade.localServer = true;
		server.stop(false);
		waitFor("the main window restored", () -> !Barricade.connectedToServer && Barricade.gameServerFrame == null && !Barricade.networkGame
				&& !Barricade.localServer && Barricade.gameServer == null && state() == StateMachine.STATE_LOADED);
		String lost = Barricade.messages.getString("game_server_frame_msg_server_com_lost");
		// startsWith, because the box may add text after the lost-connection message.
		waitFor("the message", () -> {
			String message = answerBoxes();
			return message != null && message.startsWith(lost);
		});
		assertFalse(frame.isDisplayable());
		assertFalse(Barricade.barricade.getTitle().contains("tester"));
		// Searches every menu for the network game submenu; false when it is not found keeps the
		// wait going.
		waitFor("the network menu enabled", () -> {
			for (int i = 0; i < Barricade.menuBar.getMenuCount(); i++) {
				for (Component item : Barricade.menuBar.getMenu(i).getMenuComponents()) {
					if (item instanceof JMenu && ((JMenu) item).getText().equals(Barricade.messages.getString("network_game"))) {
						return item.isEnabled();
					}
				}
			}
			return false;
		});
	}

	// --- helpers

	private static GameInfo myGame() {
		return GameServerFrame.findMyGame(Barricade.gameClient.getTopology(), Barricade.gameClient.getClientId());
	}

	/** The set-up controls of a type, in order: a slot's type buttons have a tool tip, the other buttons none. */
	private static <T extends Component> List<T> slots(Class<T> type) {
		// The frame is read once, before the event-thread query; when it is null the list stays
		// empty.
		List<T> found = new ArrayList<T>();
		GameServerFrame frame = Barricade.gameServerFrame;
		onEdt(() -> {
			for (T c : frame == null ? new ArrayList<T>() : all(frame.setupPanel, type)) {
				if (type != JButton.class || ((JButton) c).getToolTipText() != null) {
					found.add(c);
				}
			}
		});
		return found;
	}

	private static List<String> labels() {
		List<String> texts = new ArrayList<String>();
		onEdt(() -> all(Barricade.gameServerFrame.setupPanel, JLabel.class).forEach(label -> texts.add(label.getText())));
		return texts;
	}

	/**
	 * invokeAndWait's checked exceptions are wrapped so that the lambdas passed to waitFor can
	 * call this.
	 */
	private static void onEdt(Runnable runnable) {
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void click(AbstractButton button) throws Exception {
		onEdt(button::doClick);
	}

	/** Answers the message boxes shown; returns the message of one, null when none. */
	private static String answerBoxes() {
		// Walks every showing window; each option pane found is answered YES, which closes its
		// box, and the message of the last one found is returned.
		String message = null;
		for (Window window : Window.getWindows()) {
			for (JOptionPane pane : window.isShowing() ? all(window, JOptionPane.class) : new ArrayList<JOptionPane>()) {
				message = String.valueOf(pane.getMessage());
				SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));
			}
		}
		return message;
	}

	/**
	 * Depth first, with the root before its children, so controls come in the order of the
	 * component tree.
	 */
	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (Component c : root.getComponents()) {
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	private static int state() {
		return Barricade.barricade.stateKeeper.getCurrentState();
	}

	private static void waitFor(String what, BooleanSupplier condition) throws Exception {
		MainWindowTest.waitFor(what, condition);
	}
}
