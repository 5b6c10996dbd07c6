package barricade.core;

import java.io.File;

/**
 * Builds games from board files.
 */
public class GameFactory {

	private GameFactory() {
	}

	/**
	 * @param boardFile the board file
	 * @param skin the skin giving images and sizes, or null (no images)
	 * @return the game of that board, usable before initialize
	 */
	public static Game createGameFromBoardFile(File boardFile, Skin skin) {
		throw new UnsupportedOperationException();
	}
}
