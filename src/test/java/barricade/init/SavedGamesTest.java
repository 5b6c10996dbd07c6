/*
 * Saves games into numbered slots with Initializer.saveGame and reads them back the way the menu
 * does: the slots are listed, the state is loaded into StartParameters, a fresh game is
 * initialized and the pawns are laid out. The slot files are deleted before and after each test,
 * so each test starts with every slot empty.
 */
package barricade.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import barricade.StartParameters;
import barricade.core.CellCoordinates;
import barricade.core.Game;
import barricade.core.GameFactory;
import tools.file.FileUtils;

public class SavedGamesTest {

	private File boardFile;

	@Before
	@After
	public void emptySlots() {
		Initializer.initDirectories();
		for (int slot = 0; slot < Initializer.SAVED_GAMES_NUMBER; slot++) {
			new SavedGameFile(slot).getFile().delete();
		}
		boardFile = new File(Initializer.installDir, "boards" + File.separator + "default.xml");
	}

	@Test
	public void aGameSavedAfterRollingWithAPawnInHandComesBack() throws Exception {
		Game game = GameFactory.createGameFromBoardFile(boardFile, null);
		int n = game.getNPlayers();
		String[] names = new String[n];
		int[] types = new int[n];
		int[] teams = new int[n];
		java.util.Arrays.fill(types, -1);
		java.util.Arrays.fill(teams, -1);
		// Slots with type -1 and no name are empty; slot 1 is a human and the last slot a robot.
		names[1] = "Zoé";
		types[1] = 0;
		names[n - 1] = "Robot 1";
		types[n - 1] = 1;
		game.initialize(names, types, teams, 1, 0);
		game.layoutPawns(false);
		game.getDice().setLastResult(5);
		CellCoordinates home = game.getPlayerPawnsCoords()[1][0];
		// The pawn is taken out of its home, so the save is made with a pawn in hand.
		assertTrue((game.performActionOnCell(home) & Game.PLAYER_PAWN_TAKEN_INFO_FLAG) != 0);

		// Saved to slot 3 with the default board and skin ids; passing true keeps the die value,
		// here 5.
		Initializer.saveGame(new SavedGameFile(3), game, 2457056200L, 48389939326L, true);

		// As MenuBar.loadSavedGame and newGame(false) do it
		SavedGameFile savedGameFile = Initializer.loadSavedGameFiles()[3];
		assertEquals(2457056200L, savedGameFile.getBoardChecksum());
		assertEquals(48389939326L, savedGameFile.getSkinChecksum());
		assertNotNull(savedGameFile.getDate());
		Game restored = GameFactory.createGameFromBoardFile(boardFile, null);
		// The player count of the board about to be used is passed in, and the save is checked
		// against it.
		StartParameters params = Initializer.loadSavedGameState(savedGameFile, restored.getNPlayers());
		assertTrue(params.isFromSavedGame());
		assertArrayEquals(names, params.getPlayerNames());
		restored.initialize(params.getPlayerNames(), params.getPlayerTypes(), params.getPlayerTeams(), params.getStartingPlayer(), params.getDiceValue());
		// The pawn that was in hand comes back from layoutPawns, and its home is kept as its last
		// coordinates.
		assertSame(restored.getPlayer(1).getPlayerPawn(0), restored.layoutPawns(params.getStonePawnsCoords(), params.getPlayerPawnsCoords()));

		assertEquals(1, restored.getPlayerTurn());
		assertEquals(5, restored.getDice().getLastResult());
		assertEquals(1, restored.getPlayer(n - 1).getType());
		assertEquals(home, params.getHandyPlayerPawnLastCoordinates());
		assertArrayEquals(game.getStonePawnsCoords(), restored.getStonePawnsCoords());
		// The positions of the stones and of all pawns match those of the saved game.
		assertArrayEquals(game.getPlayerPawnsCoords(), restored.getPlayerPawnsCoords());
	}

	@Test
	public void aGameSavedBeforeRollingAsksForTheDieAgain() throws Exception {
		Game game = GameFactory.createGameFromBoardFile(boardFile, null);
		String[] names = new String[game.getNPlayers()];
		names[0] = "Ann";
		names[2] = "Bob";
		game.initialize(names, new int[] { 0, -1, 0, -1 }, new int[] { 0, -1, 1, -1 }, 2, 0);
		game.layoutPawns(false);
		game.getDice().setLastResult(4);
		Initializer.saveGame(new SavedGameFile(0), game, 2457056200L, 48389939326L, false);

		StartParameters params = Initializer.loadSavedGameState(new SavedGameFile(0), game.getNPlayers());
		// Saved with false, the die reads 0, so the player must roll again.
		assertEquals(0, params.getDiceValue());
		assertEquals(2, params.getStartingPlayer());
		assertEquals(1, params.getPlayerTeam(2));
		// The same save loaded for a board with one more slot gives null.
		assertNull(Initializer.loadSavedGameState(new SavedGameFile(0), game.getNPlayers() + 1));
	}

	@Test
	public void anUnreadableSaveGivesNull() throws Exception {
		assertNull(Initializer.loadSavedGameFiles()[2]);
		// A save whose turn is not a number.
		FileUtils.writeFileAsString("version=1\nplayers=4\nturn=x\n", new SavedGameFile(2).getFile(), false);
		// Loading that slot gives a null state instead of throwing.
		assertNull(Initializer.loadSavedGameState(Initializer.loadSavedGameFiles()[2], 4));
		// The other slots stay empty.
		assertNull(Initializer.loadSavedGameFiles()[3]);
	}
}
