/*
 * Drives the program's real main window from the JUnit thread. The program is started once, and
 * the shared static options and a freshly loaded board are reset before and after every test. Each
 * test then plays turns, saves and loads, resizes or fills dialogs through synthesized mouse
 * events and button clicks. Component work runs on the event dispatch thread through onEdt or
 * invokeLater. Meanwhile the test thread polls the state keeper's current state with waitFor until
 * a condition holds or a timeout fails it. Actions that open a modal box go through invokeLater,
 * so the test thread stays free to find and press its buttons.
 */
package barricade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import barricade.core.AIPlayerResult;
import barricade.core.Board;
import barricade.core.CellCoordinates;

/**
 * The main window as main builds it (under Xvfb): local play through the panels, the dialogs of this part.
 */
public class MainWindowTest {

	/** Starts the program as main does, once per test run; the other window tests call it too. */
	@BeforeClass
	public static void startProgram() throws Exception {
		// Skipped when another window test class has already built the frame, so all of them share
		// one program instance.
		if (Barricade.barricade == null) {
			Barricade.main(new String[] { "-noSplash" });
		}
		waitFor("the frame", () -> Barricade.barricade != null && Barricade.barricade.isShowing());
	}

	/** Also after each test: the next test class finds the window with a loaded board, unregistered. */
	@Before
	@After
	public void backToALoadedBoard() throws Exception {
		// Every static option a test may change is set back here, so no test inherits another's
		// settings.
		Barricade.botMovesSpeed = 100000;
		Barricade.automaticDiceOption = false;
		Barricade.soundEffectsOption = false;
		Barricade.musicOption = false;
		Barricade.isRegistered = false;
		// Closes every other showing window, such as a dialog a failed test left open, before the
		// board is reloaded.
		for (Window window : Window.getWindows()) {
			if (window != Barricade.barricade && window.isShowing()) {
				onEdt(window::dispose);
			}
		}
		// The flag keeps waitFor from passing on a STATE_LOADED that held before loadDefaultBoard
		// had run.
		AtomicBoolean loaded = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			Barricade.menuBar.loadDefaultBoard();
			loaded.set(true);
		});
		// answering confirms any message box the reload opens, which would otherwise keep the
		// state from being reached.
		waitFor("state 1", answering(() -> loaded.get() && state() == StateMachine.STATE_LOADED));
	}

	@Test
	public void robotsPlayAGameToAWinByThemselvesInATestSession() throws Exception {
		onEdt(() -> TestWindow.startAiTestSession(false));
		TestWindow window = Barricade.testWindow;
		// Given 120 seconds instead of the default 20, since a whole game is played before the
		// count rises.
		waitFor("a won game", 120, () -> window.getGamesPlayed() >= 1);
		// the next game starts by itself
		waitFor("the next game", () -> state() == StateMachine.STATE_DICE || state() == StateMachine.STATE_ACTION);
		onEdt(TestWindow::stopAiTestSession);
		waitFor("state 1", () -> state() == StateMachine.STATE_LOADED);
		assertFalse(TestWindow.testSessionInProgress);
		// Stopping the session is expected to dispose the test window as well as return to
		// STATE_LOADED.
		assertFalse(window.isDisplayable());
	}

	@Test
	public void aHumansTurnPlayedByClicksMovesThePawnAndPassesTheTurn() throws Exception {
		startGame(0, 0);
		rollTheDieByClick();
		// The program's own move computation supplies a legal move for the human, which the test
		// then plays by clicks.
		AIPlayerResult move = Barricade.game.computeAIPlayerResult(false);
		assertFalse(move.isPassing());
		// Cells are clicked in order: the pawn's origin, its destination, then the stone's
		// destination when the move sets a stone; a null cell is skipped.
		for (CellCoordinates cell : new CellCoordinates[] { move.getPlayerPawnOrigCell(), move.getPlayerPawnDestCell(), move.getStonePawnDestCell() }) {
			if (cell != null) {
				clickOnBoard(cell);
			}
		}
		waitFor("the next player's die", () -> state() == StateMachine.STATE_DICE && Barricade.game.getPlayerTurn() == 1);
		// The moved pawn must now stand on the destination cell among player 0's pawns.
		assertTrue(Arrays.asList(Barricade.game.getPlayerPawnsCoords()[0]).contains(move.getPlayerPawnDestCell()));
	}

	@Test
	public void aRobotsTurnEndsWithTheNextPlayersTurn() throws Exception {
		startGame(1, 0);
		// Only the die state with player 1 on turn shows that the first player's turn has fully
		// ended.
		waitFor("the human's die", () -> state() == StateMachine.STATE_DICE && Barricade.game.getPlayerTurn() == 1);
		waitFor("the robot's hand hidden", () -> !Barricade.botPanel.isVisible());
	}

	@Test
	public void passingMovesTheTurnOnButNotWithAPawnInHand() throws Exception {
		startGame(0, 0);
		rollTheDieByClick();
		AbstractButton pass = find(Barricade.barricade, PassPanel.class, AbstractButton.class);
		assertTrue(pass.isEnabled());
		CellCoordinates orig = Barricade.game.computeAIPlayerResult(false).getPlayerPawnOrigCell();
		// Clicking the origin picks the pawn up, so it is in hand when pass is pressed.
		clickOnBoard(orig);
		onEdt(pass::doClick);
		// A refused pass changes nothing that waitFor could detect, so the test sleeps 200 ms and
		// then checks that the state is still STATE_ACTION.
		Thread.sleep(200);
		assertEquals(StateMachine.STATE_ACTION, state());
		// set down where it came from, then pass
		clickOnBoard(orig);
		onEdt(pass::doClick);
		waitFor("the next player's die", () -> state() == StateMachine.STATE_DICE && Barricade.game.getPlayerTurn() == 1);
	}

	@Test
	public void saveThenLoadBringsTheGameBack() throws Exception {
		Barricade.isRegistered = true;
		startGame(0, 0);
		rollTheDieByClick();
		// The die result and pawn positions are recorded right after the roll, to be compared with
		// the loaded game.
		int dice = Barricade.game.getDice().getLastResult();
		String pawns = Arrays.deepToString(Barricade.game.getPlayerPawnsCoords());
		// saveGame opens a modal dialog, so it is queued with invokeLater while the test thread
		// presses its button.
		SwingUtilities.invokeLater(() -> Barricade.menuBar.saveGame());
		clickDialogButton(SaveAndLoadGameDialog.class, "save_and_load_dialog_ok");
		// the overwrite question if the slot was used, then the confirmation
		waitFor("the save", () -> answerOptionPane("save_and_load_dialog_save_confirmation_msg"));
		// Passing moves the live game away from the saved one, so the later asserts can only pass
		// if loading restored it.
		onEdt(find(Barricade.barricade, PassPanel.class, AbstractButton.class)::doClick);
		waitFor("the next player", () -> state() == StateMachine.STATE_DICE);

		SwingUtilities.invokeLater(() -> Barricade.menuBar.loadSavedGame());
		clickDialogButton(SaveAndLoadGameDialog.class, "save_and_load_dialog_ok");
		// Requiring EVENT_DICE_ROLLED as the last event tells the loaded game apart from a fresh
		// one that only reached STATE_ACTION.
		waitFor("the saved game", answering(() -> state() == StateMachine.STATE_ACTION && Barricade.barricade.stateKeeper.getLastEvent() == StateMachine.EVENT_DICE_ROLLED));
		assertEquals(0, Barricade.game.getPlayerTurn());
		assertEquals(dice, Barricade.game.getDice().getLastResult());
		assertEquals(pawns, Arrays.deepToString(Barricade.game.getPlayerPawnsCoords()));
	}

	@Test
	public void resizingAppliesTheSizeInState1AndIsRefusedInAGame() throws Exception {
		int current = Barricade.currentSkin.getXCellSize();
		// two sizes in turn from one run to the next, the option being saved
		int size = current % 2 == 0 ? current - 3 : current + 3;
		SwingUtilities.invokeLater(() -> Barricade.barricade.displayGraphicsDialog());
		waitFor("the resizing dialog", () -> dialog(ResizingDialog.class) != null);
		onEdt(() -> find(dialog(ResizingDialog.class), Container.class, JSlider.class).setValue(size));
		clickDialogButton(ResizingDialog.class, "resizing_dialog_ok");
		// the skin is resized before the board is reloaded with it
		waitFor("the board at the new size", () -> Barricade.currentSkin.getXCellSize() == size && state() == StateMachine.STATE_LOADED
				&& Barricade.game.getBoard().getXPixelSize() == size);

		startGame(0, 0);
		SwingUtilities.invokeLater(() -> Barricade.barricade.displayGraphicsDialog());
		// During a game the dialog is not shown; only the refusal message is, which
		// answerOptionPane confirms.
		waitFor("the refusal", () -> answerOptionPane("resizing_dialog_not_now_msg"));
		assertTrue(dialog(ResizingDialog.class) == null);
	}

	@Test
	public void theInvitationPastTheLimitOfAnUnregisteredCopyMayStopTheGame() throws Exception {
		// Putting the counter at the limit makes the next new game show the invitation; the
		// finally block resets it and calls updatePropertyFile whether or not the steps fail.
		Barricade.localGameNumber = Barricade.MAX_LOCAL_GAME_NUMBER;
		try {
			invitation();
		} finally {
			Barricade.localGameNumber = 0;
			barricade.init.Initializer.updatePropertyFile();
		}
	}

	private void invitation() throws Exception {
		setStartParameters(0, 1);
		SwingUtilities.invokeLater(() -> Barricade.menuBar.newGame(true));
		// Cancelling must leave the board loaded and the game counter unchanged.
		clickDialogButton(RegisterInvitationDialog.class, "register_invitation_dialog_cancel");
		waitFor("no dialog", () -> !anyDialogShowing());
		assertEquals(StateMachine.STATE_LOADED, state());
		assertEquals(Barricade.MAX_LOCAL_GAME_NUMBER, Barricade.localGameNumber);

		SwingUtilities.invokeLater(() -> Barricade.menuBar.newGame(true));
		// Continuing must start the game and raise the counter by exactly one.
		clickDialogButton(RegisterInvitationDialog.class, "register_invitation_dialog_continue");
		waitFor("the game", () -> state() >= StateMachine.STATE_DICE);
		assertEquals(Barricade.MAX_LOCAL_GAME_NUMBER + 1, Barricade.localGameNumber);
	}

	@Test
	public void theStartDialogForgetsAStarterPickedBeforeARefusedStart() throws Exception {
		SwingUtilities.invokeLater(() -> Barricade.menuBar.newGame());
		waitFor("the start dialog", () -> dialog(StartDialog.class) != null);
		Window start = dialog(StartDialog.class);
		// the players' boxes, then the random start's
		java.util.List<JCheckBox> boxes = all(start, JCheckBox.class);
		JTextField humanName = all(start, JTextField.class).get(0);
		onEdt(() -> {
			// Index nPlayers is the first box after the players' boxes, the random start box; the
			// second radio button and an emptied name are set before the first start attempt.
			boxes.get(2).doClick();
			boxes.get(Barricade.game.getNPlayers()).doClick();
			all(start, JRadioButton.class).get(1).doClick();
			humanName.setText("");
		});
		clickDialogButton(StartDialog.class, "start_dialog_start");
		// The first start must be refused for the empty name before any starter check.
		waitFor("the empty name refused", () -> answerOptionPane("error_dialog_empty_name"));
		// the starter leaves the game
		onEdt(() -> {
			humanName.setText("Alice");
			boxes.get(1).doClick();
		});
		clickDialogButton(StartDialog.class, "start_dialog_start");
		// Once a name is given and box 1 is clicked, the start must be refused for a missing
		// starter; the earlier pick must not be kept, and the board must stay loaded.
		waitFor("no starter refused", () -> answerOptionPane("error_dialog_choose_who_starts"));
		assertEquals(StateMachine.STATE_LOADED, state());
	}

	@Test
	public void thePlayerPanelOfALoadedBoardMeasuresTheTeamGameSetUpOnIt() throws Exception {
		Barricade.isRegistered = true;
		setStartParameters(0, 1, 1);
		StartParameters p = Barricade.startParameters;
		p.setPlayerTeam(0, 0);
		p.setPlayerTeam(1, 1);
		p.setPlayerTeam(2, 1);
		onEdt(() -> {
			// The panel is told state 1 before the game is set up for three players in two teams,
			// then measured; an assert failing here is rethrown by invokeAndWait, so the test
			// still fails.
			PlayerPanel panel = new PlayerPanel();
			panel.updateWithNewState(1);
			Barricade.game.initialize(p.getPlayerNames(), p.getPlayerTypes(), p.getPlayerTeams(), 0, 0);
			assertTrue(panel.getPreferredSize().width > 0);
		});
	}

	// --- helpers

	private static int state() {
		// Reads the volatile state, so any thread sees the latest value without taking the
		// section.
		return Barricade.barricade.stateKeeper.getCurrentState();
	}

	private static void setStartParameters(int... types) {
		// Sized for the board's player count; only the first types.length players get a name and
		// type, player 0 starts, and the set is marked validated.
		StartParameters parameters = new StartParameters(Barricade.game.getNPlayers());
		for (int i = 0; i < types.length; i++) {
			parameters.setPlayerName(i, "Player " + (i + 1));
			parameters.setPlayerType(i, types[i]);
		}
		parameters.setStartingPlayer(0);
		parameters.setValidated(true);
		Barricade.startParameters = parameters;
	}

	/** A new game of the given player types, the first starting, without the start dialog. */
	private static void startGame(int... types) throws Exception {
		setStartParameters(types);
		onEdt(() -> Barricade.menuBar.newGame(false));
		// Checked with no wait, because newGame ran inside invokeAndWait and has returned by now.
		assertTrue(state() >= StateMachine.STATE_DICE);
	}

	private static void rollTheDieByClick() throws Exception {
		waitFor("the die", () -> state() == StateMachine.STATE_DICE);
		// Settling before the press lets the notification of the die state finish, so the panel
		// reacts to the click.
		settled();
		DicePanel die = Barricade.dicePanel;
		// A left-button press at (5, 5) inside the die panel stands for the player's click.
		onEdt(() -> die.dispatchEvent(new MouseEvent(die, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		waitFor("the roll", () -> state() == StateMachine.STATE_ACTION);
		settled();
	}

	/** Waits for the end of the notification of the current state: the section is held until then. */
	private static void settled() {
		// notifyNewEvent holds the section until every consumer is notified; taking the section
		// here blocks until then, and it is released at once. It would throw if the test thread
		// already held the section.
		Barricade.barricade.stateKeeper.takeEventGenerationSection();
		Barricade.barricade.stateKeeper.releaseEventGenerationSection();
	}

	private static void clickOnBoard(CellCoordinates cell) throws Exception {
		PlayBoard board = find(Barricade.barricade, PlayBoard.class, PlayBoard.class);
		Board b = Barricade.game.getBoard();
		// Aims at the middle of the cell: its pixel position plus half a cell, e.g. 40 + 24 / 2 =
		// 52.
		int x = b.xCellToXPixel(cell.getXPosition()) + b.getXPixelSize() / 2;
		int y = b.yCellToYPixel(cell.getYPosition()) + b.getYPixelSize() / 2;
		onEdt(() -> board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	private static Window dialog(Class<? extends Window> type) {
		// Returns the first showing window of that type in the order Window.getWindows gives, or
		// null when none is showing.
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isShowing()) {
				return window;
			}
		}
		return null;
	}

	private static boolean anyDialogShowing() {
		for (Window window : Window.getWindows()) {
			// A showing FirstTimeDialog does not count as an open dialog here.
			if (window != Barricade.barricade && window.isShowing() && !(window instanceof FirstTimeDialog)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Answers yes (or OK) to the message or question boxes on screen.
	 * @return true when one of them showed the text of that key (any text for null)
	 */
	private static boolean answerOptionPane(String key) {
		boolean found = false;
		for (Window window : Window.getWindows()) {
			// Only showing windows are searched; with Container as the outer type, the window
			// itself matches, so its whole tree is searched.
			JOptionPane pane = window.isShowing() ? find(window, Container.class, JOptionPane.class) : null;
			if (pane != null) {
				// A null key matches any box, and |= keeps a match once found while the remaining
				// boxes are still answered.
				found |= key == null || Barricade.messages.getString(key).equals(pane.getMessage());
				// Every box found is answered, matching or not; setting the value is queued on the
				// event thread, which closes the box.
				SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));
			}
		}
		return found;
	}

	/** The condition, answering the message and question boxes meanwhile. */
	private static BooleanSupplier answering(BooleanSupplier condition) {
		return () -> {
			// The boxes are answered before the condition is tested, so a box blocking the wanted
			// state is cleared on the next poll.
			answerOptionPane(null);
			return condition.getAsBoolean();
		};
	}

	private static void clickDialogButton(Class<? extends Window> type, String key) throws Exception {
		waitFor(type.getSimpleName(), () -> dialog(type) != null);
		String text = Barricade.messages.getString(key);
		// Buttons are matched by their visible text, read from the same message bundle the dialog
		// uses.
		for (AbstractButton button : all(dialog(type), AbstractButton.class)) {
			if (text.equals(button.getText())) {
				// the button may open a modal box
				SwingUtilities.invokeLater(button::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The first component of a type inside the first component of another type (or the container itself). */
	private static <T> T find(Container root, Class<? extends Container> within, Class<T> type) {
		// all returns the root first, then its descendants in depth-first order. The first outer
		// match that contains an inner one gives the result, and an outer match holding none is
		// passed over.
		for (Component c : all(root, Component.class)) {
			if (within.isInstance(c)) {
				for (T t : all((Container) c, type)) {
					return t;
				}
			}
		}
		return null;
	}

	private static <T> java.util.List<T> all(Container root, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		// The root itself is included when it is of the type, so a recursive call adds each nested
		// container that matches.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (Component c : root.getComponents()) {
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			} else if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
		}
		return found;
	}

	private static void onEdt(Runnable runnable) throws Exception {
		// invokeAndWait blocks until the task has run, and a failure inside it is rethrown to the
		// test. It must not be called from the event thread.
		SwingUtilities.invokeAndWait(runnable);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		waitFor(what, 20, condition);
	}

	private static void waitFor(String what, int seconds, BooleanSupplier condition) throws Exception {
		// 1000L makes the product long, so a large seconds value cannot overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The current state is put in the failure message to show where the program
				// stopped.
				throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
			}
			// Polls every 50 ms until the condition holds or the deadline passes.
			Thread.sleep(50);
		}
	}
}
