/*
 * Tests two parts of the lobby's Swing code: the create-server dialog's reaction to a port that is
 * already bound, and GameServerFrame.checkGame's rules for starting a game that is being set up.
 * The class set-up loads English texts before any test, since the dialog and the expected messages
 * both read Barricade.messages. The dialog test builds the dialog on the event thread and watches
 * the windows from the test thread until the error box appears. The rule test builds GameInfo
 * values with game() and compares the message key checkGame returns; null means the game may
 * start.
 */
package barricade.network.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import barricade.Barricade;
import barricade.network.common.GameHandlerStateMachine;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;

public class LobbyTest {

	private static final byte H = PlayerInfo.HUMAN_PLAYER, B = PlayerInfo.BOT_PLAYER;

	/** A game of three slots: who holds each (null: a robot), the enabled slots, its starting player and teams. */
	private static GameInfo game(String[] holders, boolean[] enabled, int starting, int teams, int... teamOf) {
		PlayerInfo[] players = new PlayerInfo[holders.length];
		for (int i = 0; i < holders.length; i++) {
			// A null holder becomes a robot with an empty id and name; an empty string stays a
			// human slot with no client, which is a free seat.
			String id = holders[i] == null ? "" : holders[i];
			// Without team numbers every player gets team -1.
			players[i] = new PlayerInfo(id, id, holders[i] == null ? B : H, (byte) (teamOf.length > 0 ? teamOf[i] : -1));
		}
		// A negative starting index makes the first player random, and a team count above zero
		// makes a team game.
		return new GameInfo("g", 1, "a", "a", "game", GameHandlerStateMachine.INITIALIZING, enabled, players, new HashMap<String, String>(), 1L, starting < 0, starting,
				teams > 0, teams, true, false);
	}

	@BeforeClass
	public static void texts() {
		// The logger is set only when no earlier test has set one.
		Barricade.messages = ResourceBundle.getBundle("barricade.locale.strings", Locale.ENGLISH);
		if (Barricade.logger == null) {
			Barricade.logger = Logger.getLogger("test");
		}
	}

	/** Waits for a shown dialog with the given title. */
	static JDialog awaitDialog(String title) throws InterruptedException {
		// Polls every window up to 200 times, 50 ms apart, which is about 10 seconds, before
		// failing.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		fail("no dialog " + title);
		return null;
	}

	@Test
	public void createServerDialogRefusesABusyPort() throws Exception {
		// Port 0 on the loopback picks a free port; the socket stays bound for the whole test, so
		// the dialog finds that port busy.
		try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CreateServerDialog[] dialog = new CreateServerDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				dialog[0] = new CreateServerDialog(null, false);
				dialog[0].playerName.setText("host");
				dialog[0].port.setText(String.valueOf(busy.getLocalPort()));
			});
			// Queued with invokeLater: the error box is a modal JOptionPane, so invokeAndWait
			// would not return until the box closed, and only this thread closes it.
			SwingUtilities.invokeLater(dialog[0]::createServer);
			JDialog error = awaitDialog(Barricade.messages.getString("error_dialog_title"));
			// The option pane is the only child of the content pane of a dialog built by
			// JOptionPane.
			Object message = ((JOptionPane) error.getContentPane().getComponent(0)).getMessage();
			SwingUtilities.invokeAndWait(error::dispose);
			// The port is passed as a string so that MessageFormat adds no grouping: as an
			// Integer, port 54321 would read 54,321 in English.
			assertEquals(MessageFormat.format(Barricade.messages.getString("create_server_dialog_port_already_in_use_or_forbidden"),
					String.valueOf(busy.getLocalPort())), message);
			// After the refusal no local server is recorded, and the dialog stays open so another
			// port can be tried.
			assertFalse(Barricade.localServer);
			assertTrue(dialog[0].isDisplayable());
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	@Test
	public void startRulesMirrorTheStartDialog() {
		boolean[] all = { true, true, true };
		// Two humans, but only slot 1 is enabled, so only one player plays.
		assertEquals("error_dialog_need_2_players", GameServerFrame.checkGame(game(new String[] { "a", "b", null }, new boolean[] { true, false, false }, -1, 0)));
		// a free human slot does not play
		assertEquals("error_dialog_need_2_players", GameServerFrame.checkGame(game(new String[] { "a", "", null }, new boolean[] { true, true, false }, -1, 0)));
		// The chosen starting slot 2 is disabled.
		assertEquals("error_dialog_choose_who_starts", GameServerFrame.checkGame(game(new String[] { "a", null, "b" }, new boolean[] { true, false, true }, 1, 0)));
		assertNull(GameServerFrame.checkGame(game(new String[] { "a", null, "b" }, new boolean[] { true, false, true }, 2, 0)));
		// Two teams, but all three players are in team 0, so team 1 stays empty.
		assertEquals("error_dialog_bad_team_numbers", GameServerFrame.checkGame(game(new String[] { "a", null, "b" }, all, -1, 2, 0, 0, 0)));
		// The robot in slot 2 has team -1, which is in neither team.
		assertEquals("error_dialog_bad_team_numbers", GameServerFrame.checkGame(game(new String[] { "a", null, "b" }, all, -1, 2, 0, 1, -1)));
		assertNull(GameServerFrame.checkGame(game(new String[] { "a", null, "b" }, all, -1, 2, 0, 1, 0)));
	}
}
