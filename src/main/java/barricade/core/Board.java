package barricade.core;

import java.awt.Image;

/**
 * The board: a grid of cells, row 0 at the bottom.
 */
public class Board {

	public int getXSize() {
		throw new UnsupportedOperationException();
	}

	public int getYSize() {
		throw new UnsupportedOperationException();
	}

	public int getXPixelSize() {
		throw new UnsupportedOperationException();
	}

	public int getYPixelSize() {
		throw new UnsupportedOperationException();
	}

	public int getTotalWidth() {
		throw new UnsupportedOperationException();
	}

	public int getTotalHeight() {
		throw new UnsupportedOperationException();
	}

	public Image getImage() {
		throw new UnsupportedOperationException();
	}

	public Cell getCell(int x, int y) {
		throw new UnsupportedOperationException();
	}

	public int xCellToXPixel(int x) {
		throw new UnsupportedOperationException();
	}

	public int yCellToYPixel(int y) {
		throw new UnsupportedOperationException();
	}
}
