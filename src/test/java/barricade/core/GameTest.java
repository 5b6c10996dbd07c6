/*
 * Plays the rules on a small three-slot test board by clicking cells through performActionOnCell,
 * as the board view does. Each test checks the returned flags, the pawn in hand, the move history
 * and the computed moves. The game helper writes the board file, initializes the slots and lays
 * the pawns out, and destinations reads back where the current player's legal paths end. Later
 * tests use the default board to save and restore a position and to play a robot-only game to a
 * win, and a skin that sets sizes, images and the slot count.
 */
package barricade.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.ai.AICoord;

/**
 * The rules, played through Game as PlayBoard drives it: clicks on cells and the flags they return.
 */
public class GameTest {

	// Three slots with one pawn each, homes at the bottom, a stone at (4,2), the goal at (0,4)
	private static final String GRID = "*......\no......\noooo#oo\nA..B..C\n0..1..2";
	/**
	 * Short names for the info flags; a click returns one of them or an OR of several.
	 */
	private static final int TAKEN = Game.PLAYER_PAWN_TAKEN_INFO_FLAG, PLACED = Game.PLAYER_PAWN_PLACED_INFO_FLAG,
			RETURNED = Game.PLAYER_PAWN_RETURNED_INFO_FLAG, STONE_TAKEN = Game.STONE_PAWN_TAKEN_INFO_FLAG,
			STONE_PLACED = Game.STONE_PAWN_PLACED_INFO_FLAG, BACK_HOME = Game.PLAYER_PAWN_BACK_HOME_INFO_FLAG,
			WON = Game.WON_INFO_FLAG;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Wraps a grid in the board XML that GameFactory reads, with the given slot count.
	 */
	private File boardFile(int slots, String grid) throws IOException {
		File file = folder.newFile();
		Files.writeString(file.toPath(), "<board><version>1.0</version><defaultName>T</defaultName><frenchName>T</frenchName>"
				+ "<playerNumber>" + slots + "</playerNumber><grid>\n" + grid + "\n</grid></board>");
		return file;
	}

	private static CellCoordinates c(int x, int y) {
		return new CellCoordinates(x, y);
	}

	/** The test board, slot 0 to play with the given die; pawns at home or where given (stone at (4,2) unless given). */
	private Game game(int die, int[] teams, CellCoordinates stone, CellCoordinates... pawns) throws IOException {
		Game game = GameFactory.createGameFromBoardFile(boardFile(3, GRID), null);
		// All player types are 0 and slot 0 starts, with the die already set to the given value.
		game.initialize(new String[] { "a", "b", "c" }, new int[] { 0, 0, 0 }, teams, 0, die);
		CellCoordinates[] homes = { c(0, 0), c(3, 0), c(6, 0) };
		// Given pawns replace the homes slot by slot, so game(4, c(0, 0), c(2, 2)) leaves slot 0
		// at home and puts slot 1's pawn on (2,2).
		for (int i = 0; i < pawns.length; i++) {
			homes[i] = pawns[i];
		}
		// layoutPawns returns the pawn left in hand, and there must be none here.
		assertNull(game.layoutPawns(new CellCoordinates[] { stone }, new CellCoordinates[][] { { homes[0] }, { homes[1] }, { homes[2] } }));
		return game;
	}

	private Game game(int die, CellCoordinates... pawns) throws IOException {
		// No teams, and the stone on its usual cell.
		return game(die, new int[] { -1, -1, -1 }, c(4, 2), pawns);
	}

	private static Set<String> destinations(Game game) {
		Set<String> result = new HashSet<String>();
		for (Vector<Vector<AICoord>> paths : game.getCurrentPlayerPossibilities().values()) {
			for (Vector<AICoord> path : paths) {
				// The last cell of each path is its destination; the paths of all pawns are merged
				// into one set.
				result.add(path.lastElement().toString());
			}
		}
		return result;
	}

	@Test
	public void aMoveIsExactlyTheDieCountAndNeverPassesAStone() throws IOException {
		// From home the out cell is the first step
		Game game = game(2);
		// Possibilities are recomputed here, after each change of turn or die, before they are
		// read.
		game.updateCurrentPlayerPossibilities(false);
		assertEquals(Set.of("(0,2)"), destinations(game));
		Vector<AICoord> path = game.getCurrentPlayerPossibilities().get(game.getPlayer(0).getPlayerPawn(0)).get(0);
		assertEquals("[(0,1), (0,2)]", path.toString());
		// Slot 1: 3 steps may end on the stone, 4 steps may not pass it
		game.setPlayerTurn(1);
		game.getDice().setLastResult(3);
		game.updateCurrentPlayerPossibilities(false);
		// With a 3, slot 1 goes to (3,1), then one cell left to (2,2) or right onto the stone at
		// (4,2).
		assertEquals(Set.of("(2,2)", "(4,2)"), destinations(game));
		game.getDice().setLastResult(4);
		game.updateCurrentPlayerPossibilities(false);
		// With a 4, the right path would cross the stone to (5,2), so only the left path to (1,2)
		// remains.
		assertEquals(Set.of("(1,2)"), destinations(game));
		// Dropping on the refused cell counts as a wrong placement.
		assertEquals(Game.WRONG_PAWN_PLACED_INFO_FLAG, pickAndDrop(game, c(3, 0), c(5, 2)));
	}

	private static int pickAndDrop(Game game, CellCoordinates from, CellCoordinates to) {
		// Every pick in these tests must succeed, so a bad origin fails here rather than at the
		// drop.
		assertEquals(TAKEN, game.performActionOnCell(from));
		return game.performActionOnCell(to);
	}

	@Test
	public void endingOnAnOpponentSendsItHomeButNotOnATeammate() throws IOException {
		Game game = game(4, c(0, 0), c(2, 2));
		// (0,1), (0,2), (1,2), (2,2) is exactly four steps, and the opponent found there goes back
		// to its home at (3,0).
		assertEquals(PLACED | BACK_HOME, pickAndDrop(game, c(0, 0), c(2, 2)));
		assertTrue(game.getPlayer(1).getPlayerPawn(0) == ((HoleCell) game.getBoard().getCell(3, 0)).getPawn());
		assertEquals(c(2, 2), game.getHistoryPlayerPawnDestCell());

		// Slots 0 and 1 now share team 0, so the teammate's cell is no destination and only the
		// four steps up to the goal remain.
		Game teamGame = game(4, new int[] { 0, 0, 1 }, c(4, 2), c(0, 0), c(2, 2));
		assertTrue(teamGame.isTeamGame());
		teamGame.updateCurrentPlayerPossibilities(false);
		assertEquals(Set.of("(0,4)"), destinations(teamGame));
		assertEquals(Game.WRONG_PAWN_PLACED_INFO_FLAG, pickAndDrop(teamGame, c(0, 0), c(2, 2)));
	}

	@Test
	public void aTakenStoneMustBeSetDownAndThatEndsTheTurn() throws IOException {
		Game game = game(3);
		game.setPlayerTurn(1);
		int flags = pickAndDrop(game, c(3, 0), c(4, 2));
		// Landing on the stone places the pawn and puts the stone in hand, remembered as coming
		// from (4,2).
		assertEquals(PLACED | STONE_TAKEN, flags);
		assertTrue(game.getHandyPawn() instanceof StonePawn);
		assertEquals(c(4, 2), game.getHandyPawnLastCoordinates());
		assertTrue(((HoleCell) game.getBoard().getCell(4, 2)).getPawn() instanceof PlayerPawn);
		// Not on the goal, an out cell, an occupied cell or no cell
		for (CellCoordinates wrong : new CellCoordinates[] { c(0, 4), c(0, 1), c(6, 0) }) {
			assertEquals(Game.WRONG_PAWN_PLACED_INFO_FLAG, game.performActionOnCell(wrong));
		}
		assertEquals(0, game.performActionOnCell(c(1, 0)));
		assertEquals(STONE_PLACED, game.performActionOnCell(c(5, 2)));
		assertNull(game.getHandyPawn());
		// The history holds the pawn's origin and destination and where the stone went.
		assertEquals(Arrays.asList(c(3, 0), c(4, 2), c(5, 2)), Arrays.asList(game.getHistoryPlayerPawnOrigCell(),
				game.getHistoryPlayerPawnDestCell(), game.getHistoryStonePawnDestCell()));
		// The move is over
		assertEquals(0, game.performActionOnCell(c(4, 2)));
	}

	@Test
	public void droppingAPawnBackUndoesThePickUp() throws IOException {
		Game game = game(3);
		game.setPlayerTurn(1);
		Pawn pawn = game.getPlayer(1).getPlayerPawn(0);
		assertEquals(PLACED | STONE_TAKEN, pickAndDrop(game, c(3, 0), c(4, 2)));
		// The stone back on its cell: the pawn that took it is in hand again
		assertEquals(STONE_PLACED | TAKEN, game.performActionOnCell(c(4, 2)));
		assertSame(pawn, game.getHandyPawn());
		assertEquals(c(3, 0), game.getHandyPawnLastCoordinates());
		// The pawn back in hand has its two paths for a 3 again: to (2,2), and onto the stone.
		assertEquals(2, game.getCurrentPlayerPossibilities().get(pawn).size());
		assertTrue(((HoleCell) game.getBoard().getCell(4, 2)).getPawn() instanceof StonePawn);
		// Dropping the pawn on its origin is a return, not a move, and it clears the history.
		assertEquals(PLACED | RETURNED, game.performActionOnCell(c(3, 0)));
		assertSame(pawn, ((HoleCell) game.getBoard().getCell(3, 0)).getPawn());
		assertNull(game.getHistoryPlayerPawnOrigCell());
		// Only the net move is left in the history
		assertEquals(PLACED, pickAndDrop(game, c(3, 0), c(2, 2)));
		assertEquals(Arrays.asList(c(3, 0), c(2, 2), null), Arrays.asList(game.getHistoryPlayerPawnOrigCell(),
				game.getHistoryPlayerPawnDestCell(), game.getHistoryStonePawnDestCell()));

		// A refresh of the turn (PlayBoard clears the hand) puts a held stone back and its taker on its origin
		game = game(3);
		game.setPlayerTurn(1);
		pickAndDrop(game, c(3, 0), c(4, 2));
		// Clearing the hand while a stone is held puts back both the stone and the pawn that took
		// it.
		game.setHandyPawn(null);
		assertTrue(((HoleCell) game.getBoard().getCell(4, 2)).getPawn() instanceof StonePawn);
		assertSame(game.getPlayer(1).getPlayerPawn(0), ((HoleCell) game.getBoard().getCell(3, 0)).getPawn());
	}

	@Test
	public void wrongTakesAndDropsAreRefused() throws IOException {
		Game game = game(3);
		// It is slot 0's turn: an opponent's pawn and a stone cannot be taken, while an empty cell
		// and coordinates off the board give 0.
		assertEquals(Game.WRONG_PAWN_TAKEN_INFO_FLAG, game.performActionOnCell(c(3, 0)));
		assertEquals(Game.WRONG_PAWN_TAKEN_INFO_FLAG, game.performActionOnCell(c(4, 2)));
		assertEquals(0, game.performActionOnCell(c(2, 2)));
		assertEquals(0, game.performActionOnCell(c(-1, 9)));
		// From (0,0) a 3 needs three steps, so (0,2), two steps away, is refused and the pawn
		// stays in hand.
		assertEquals(Game.WRONG_PAWN_PLACED_INFO_FLAG, pickAndDrop(game, c(0, 0), c(0, 2)));
		assertEquals(0, game.performActionOnCell(c(1, 0)));
		assertTrue(game.getHandyPawn() instanceof PlayerPawn);
	}

	@Test
	public void reachingTheGoalWinsForTheTeamInATeamGame() throws IOException {
		// Slot 0 is in team 1, slot 2 in team 0 and slot 1 in none.
		Game game = game(4, new int[] { 1, -1, 0 }, c(4, 2));
		// Four steps up the left column reach the goal.
		assertEquals(PLACED | WON, pickAndDrop(game, c(0, 0), c(0, 4)));
		// The turn stays with the winner, so the winning team is read from the current player.
		assertEquals(0, game.getPlayerTurn());
		assertTrue(game.isTeamGame());
		assertEquals(1, game.getCurrentPlayer().getTeamNumber());
		assertEquals(c(0, 4), game.getHistoryPlayerPawnDestCell());
		assertFalse(game(4).isTeamGame());
	}

	@Test
	public void aBlockedPlayerCannotPlayAndTurnsSkipEmptySlots() throws IOException {
		// The stone on (3,2) sits right after slot 1's out cell (3,1), so a 3 would have to pass
		// it.
		Game game = game(3, new int[] { -1, -1, -1 }, c(3, 2));
		game.setPlayerTurn(1);
		assertFalse(game.currentPlayerCanPlay());
		assertTrue(game.computeAIPlayerResult(false).isPassing());
		assertEquals(Game.WRONG_PAWN_TAKEN_INFO_FLAG, game.performActionOnCell(c(3, 0)));

		// A null name with type -1 leaves slot 1 empty: it gets no pawn, and nextPlayerTurn skips
		// it, going 0, 2, 0.
		game.initialize(new String[] { "a", null, "c" }, new int[] { 0, -1, 1 }, new int[] { -1, -1, -1 }, 0, 3);
		game.layoutPawns(false);
		assertNull(((HoleCell) game.getBoard().getCell(3, 0)).getPawn());
		game.nextPlayerTurn();
		assertEquals(2, game.getPlayerTurn());
		game.nextPlayerTurn();
		assertEquals(0, game.getPlayerTurn());
	}

	@Test
	public void theAiTakesAWinningMove() throws IOException {
		// With and without randomness, the AI prefers the goal four steps up to capturing the pawn
		// on (2,2).
		for (boolean withRandomness : new boolean[] { false, true }) {
			Game game = game(4, c(0, 0), c(2, 2));
			AIPlayerResult result = game.computeAIPlayerResult(withRandomness);
			assertEquals(c(0, 0), result.getPlayerPawnOrigCell());
			assertEquals(c(0, 4), result.getPlayerPawnDestCell());
		}
	}

	@Test
	public void aSavedPositionLaidOutAgainGivesTheSameBoard() {
		File file = new File("boards/default.xml");
		Game game = GameFactory.createGameFromBoardFile(file, null);
		// Two players on the four-slot default board, at slots 0 and 2; slots 1 and 3 are empty.
		String[] names = { "a", null, "b", null };
		int[] types = { 0, -1, 0, -1 }, teams = { -1, -1, -1, -1 };
		game.initialize(names, types, teams, 0, 0);
		game.layoutPawns(false);
		// A fixed seed makes the rolls repeat from run to run.
		game.getDice().setSeed(3);
		// Play until a pawn lands on a stone, and save with the stone in hand
		for (int turn = 0; !(game.getHandyPawn() instanceof StonePawn); turn++) {
			assertTrue(turn < 500);
			game.getDice().roll();
			AIPlayerResult move = game.computeAIPlayerResult(true);
			if (!move.isPassing()) {
				game.performActionOnCell(move.getPlayerPawnOrigCell());
				if ((game.performActionOnCell(move.getPlayerPawnDestCell()) & STONE_TAKEN) == 0) {
					game.nextPlayerTurn();
				}
			} else {
				game.nextPlayerTurn();
			}
		}
		CellCoordinates[] stones = game.getStonePawnsCoords();
		CellCoordinates[][] pawns = game.getPlayerPawnsCoords();
		// The stone in hand has no coordinates, and that null is how the position records it.
		assertEquals(1, Arrays.stream(stones).filter(s -> s == null).count());

		Game restored = GameFactory.createGameFromBoardFile(file, null);
		// The restored game gets the same turn and die, as a loaded save would.
		restored.initialize(names, types, teams, game.getPlayerTurn(), game.getDice().getLastResult());
		// Laying out a position that has a null stone gives that stone back as the pawn in hand.
		assertTrue(restored.layoutPawns(stones, pawns) instanceof StonePawn);
		assertTrue(Arrays.equals(stones, restored.getStonePawnsCoords()));
		assertTrue(Arrays.deepEquals(pawns, restored.getPlayerPawnsCoords()));
	}

	@Test
	public void twoRobotsPlayTheDefaultBoardToAWin() {
		Game game = GameFactory.createGameFromBoardFile(new File("boards/default.xml"), null);
		assertEquals(4, game.getNPlayers());
		// Robots in slots 1 and 3 with slot 1 starting and the other slots empty; randomness
		// alternates from turn to turn.
		game.initialize(new String[] { null, "r1", null, "r2" }, new int[] { -1, 1, -1, 1 }, new int[] { -1, -1, -1, -1 }, 1, 0);
		game.layoutPawns(false);
		game.getDice().setSeed(1);
		for (int turn = 0; turn < 1000; turn++) {
			game.getDice().roll();
			AIPlayerResult move = game.computeAIPlayerResult(turn % 2 == 0);
			if (move.isPassing()) {
				// A robot passes only when no move exists.
				assertFalse(game.currentPlayerCanPlay());
				game.nextPlayerTurn();
				continue;
			}
			assertEquals(TAKEN, game.performActionOnCell(move.getPlayerPawnOrigCell()));
			int flags = game.performActionOnCell(move.getPlayerPawnDestCell());
			// STONE_TAKEN must agree with whether the planned move has a stone destination, and
			// setting that stone down returns plain STONE_PLACED.
			assertEquals(move.getStonePawnDestCell() != null, (flags & STONE_TAKEN) != 0);
			if (move.getStonePawnDestCell() != null) {
				flags = game.performActionOnCell(move.getStonePawnDestCell());
				assertEquals(STONE_PLACED, flags);
			}
			if ((flags & WON) != 0) {
				// On a win a player pawn must stand on (8,12) of the default board.
				assertTrue(((PlayCell) game.getBoard().getCell(8, 12)).getPawn() instanceof PlayerPawn);
				return;
			}
			game.nextPlayerTurn();
		}
		fail("No winner in 1000 turns");
	}

	@Test
	public void aSkinGivesSizesAndImagesAndLimitsTheSlots() throws IOException {
		Image[] cell = new Image[5];
		for (int i = 0; i < cell.length; i++) {
			cell[i] = new BufferedImage(10, 8, BufferedImage.TYPE_INT_RGB);
		}
		Image[] two = { cell[0], cell[1] };
		// A two-slot skin with 10 by 8 pixel cells; the per-slot arrays have two entries each, and
		// the colors are red and blue.
		Skin skin = new Skin(2, new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), two, 600, 10, 8, cell[0], cell[1],
				cell[2], cell[3], cell[4], two, new Image[] { cell[2], cell[3] }, new Color[] { Color.RED, Color.BLUE });
		Game game = GameFactory.createGameFromBoardFile(boardFile(2, "*...\no...\nA..B\n0..1"), skin);
		Board board = game.getBoard();
		// Four columns of 10 pixels make 40, and four rows of 8 make the image at least 32 high.
		assertEquals(40, board.getTotalWidth());
		assertTrue(board.getImage().getWidth(null) >= 40 && board.getImage().getHeight(null) >= 32);
		// Row 0 is drawn lowest: (4 - 1 - 0) * 8 = 24 pixels from the top, while column 3 starts
		// at 3 * 10 = 30.
		assertEquals(24, board.yCellToYPixel(0));
		assertEquals(30, board.xCellToXPixel(3));
		// Slot 1's home shows the second home image, and slot 1 takes the second color and the
		// second pawn image.
		assertSame(cell[3], ((HoleCell) board.getCell(3, 0)).getImage());
		assertSame(Color.BLUE, game.getPlayer(1).getColor());
		assertSame(cell[1], game.getPlayer(1).getPlayerPawn(0).getImage());
		assertEquals(300, game.getIndicatorTime());
		try {
			// The three-slot test grid does not fit a two-slot skin and is refused with a message
			// naming the skin.
			GameFactory.createGameFromBoardFile(boardFile(3, GRID), skin);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("skin"));
		}
	}
}
