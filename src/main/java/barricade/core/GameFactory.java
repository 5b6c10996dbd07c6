package barricade.core;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds games from board files: XML with a version, the board's names, the number of player slots and
 * the grid (see the README, "Board files").
 */
public class GameFactory {

	// Only supported version of board file at this time
	private static final String BOARD_V1 = "1.0";

	private GameFactory() {
	}

	/**
	 * @param boardFile the board file
	 * @param skin the skin giving images and sizes, or null (no images)
	 * @return the game of that board, usable before initialize
	 */
	public static Game createGameFromBoardFile(File boardFile, Skin skin) {
		Document doc = null;
		try {
			// Do not resolve external entities or DTDs
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = factory.newDocumentBuilder().parse(boardFile);
		} catch (Exception e) {
			throw new IllegalStateException("Could not load board file " + boardFile + ": " + e.getMessage());
		}
		doc.getDocumentElement().normalize();
		Element root = doc.getDocumentElement();

		String version = XmlUtils.checkAndGetStringFromTag(root, "version");
		if (!BOARD_V1.equals(version)) {
			throw new IllegalStateException("Not supported board file version: " + version);
		}
		// The names are read by the board list; here they only have to be present
		XmlUtils.checkAndGetStringFromTag(root, "defaultName");
		XmlUtils.checkAndGetStringFromTag(root, "frenchName");
		int nSlots;
		try {
			nSlots = Integer.parseInt(XmlUtils.checkAndGetStringFromTag(root, "playerNumber"));
		} catch (NumberFormatException e) {
			throw new IllegalStateException("Wrong playerNumber: " + e.getMessage());
		}
		if (nSlots < 2 || nSlots > 10) {
			throw new IllegalStateException("Number of player slots should be 2 to 10: " + nSlots);
		}
		if (skin != null && nSlots > skin.getPlayerNumber()) {
			throw new IllegalStateException("The board has " + nSlots + " player slots, the skin only "
					+ skin.getPlayerNumber() + " players");
		}

		// Rows are written top down; row 0 of the model is the last line
		String[] lines = XmlUtils.checkAndGetStringFromTag(root, "grid").split("\\s*\\n\\s*");
		int ySize = lines.length;
		int xSize = lines[0].length();
		Cell[][] cells = new Cell[xSize][ySize];
		for (int row = 0; row < ySize; row++) {
			if (lines[row].length() != xSize) {
				throw new IllegalStateException("Grid rows of different lengths: " + lines[row]);
			}
			int y = ySize - 1 - row;
			for (int x = 0; x < xSize; x++) {
				cells[x][y] = createCell(lines[row].charAt(x), new CellCoordinates(x, y), nSlots, skin);
			}
		}
		Board board = new Board(cells, nSlots, skin);
		return new Game(board, skin);
	}

	private static Cell createCell(char c, CellCoordinates coordinates, int nSlots, Skin skin) {
		int slot = (c >= 'A' && c <= 'J') ? c - 'A' : (c >= '0' && c <= '9') ? c - '0' : -1;
		if (slot >= nSlots) {
			throw new IllegalStateException("Cell of slot " + slot + " at " + coordinates + " on a board of " + nSlots + " slots");
		}
		if (c == '.') {
			return new Cell();
		} else if (c == 'o' || c == '#' || c == '*') {
			return new PlayCell(coordinates, c == '#', -1, c == '*', skin);
		} else if (c >= 'A' && c <= 'J') {
			return new PlayCell(coordinates, false, slot, false, skin);
		} else if (slot >= 0) {
			return new HoleCell(coordinates, slot, skin == null ? null : skin.getPlayerHomeCellImage(slot));
		}
		throw new IllegalStateException("Unknown grid character '" + c + "' at " + coordinates);
	}
}
