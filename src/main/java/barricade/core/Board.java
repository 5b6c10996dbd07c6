package barricade.core;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The board: a grid of cells, row 0 at the bottom. Pixel sizes and images come from the skin it was
 * built with (none without a skin).
 */
public class Board {

	private final Cell[][] cells; // [x][y]
	private final int xSize;
	private final int ySize;
	private final int xPixelSize;
	private final int yPixelSize;
	private final Image image;
	// Per slot: its home cells (one pawn each) and its out cell
	final HoleCell[][] homeCells;
	final PlayCell[] outCells;
	// Cells holding a stone at the start, in grid order
	final PlayCell[] stoneCells;
	final PlayCell goalCell;
	// Steps from each play cell to the goal, stones and pawns ignored
	private final int[][] goalDistances;

	/**
	 * Checks the grid: one goal, and each slot has home cells and exactly one out cell.
	 */
	Board(Cell[][] cells, int nSlots, Skin skin) {
		this.cells = cells;
		xSize = cells.length;
		ySize = cells[0].length;
		List<List<HoleCell>> homes = new ArrayList<List<HoleCell>>();
		for (int i = 0; i < nSlots; i++) {
			homes.add(new ArrayList<HoleCell>());
		}
		outCells = new PlayCell[nSlots];
		List<PlayCell> stones = new ArrayList<PlayCell>();
		PlayCell goal = null;
		for (int y = 0; y < ySize; y++) {
			for (int x = 0; x < xSize; x++) {
				Cell c = cells[x][y];
				if (c instanceof PlayCell) {
					PlayCell p = (PlayCell) c;
					if (p.isGoalCell()) {
						if (goal != null) {
							throw new IllegalStateException("More than one goal cell");
						}
						goal = p;
					}
					if (p.isStoneCell()) {
						stones.add(p);
					}
					if (p.outSlot >= 0) {
						if (outCells[p.outSlot] != null) {
							throw new IllegalStateException("More than one out cell for slot " + p.outSlot);
						}
						outCells[p.outSlot] = p;
					}
				} else if (c instanceof HoleCell) {
					HoleCell h = (HoleCell) c;
					homes.get(h.homeSlot).add(h);
				}
			}
		}
		if (goal == null) {
			throw new IllegalStateException("No goal cell");
		}
		goalCell = goal;
		stoneCells = stones.toArray(new PlayCell[0]);
		homeCells = new HoleCell[nSlots][];
		for (int i = 0; i < nSlots; i++) {
			if (homes.get(i).isEmpty() || outCells[i] == null) {
				throw new IllegalStateException("Slot " + i + " needs home cells and one out cell");
			}
			homeCells[i] = homes.get(i).toArray(new HoleCell[0]);
		}
		goalDistances = distancesFrom(goal);

		xPixelSize = skin == null ? 0 : skin.getXCellSize();
		yPixelSize = skin == null ? 0 : skin.getYCellSize();
		image = skin == null ? null : tile(skin.getBoardImagePattern(), getTotalWidth(), getTotalHeight());
	}

	// The pattern repeated over the whole board
	private static Image tile(Image pattern, int width, int height) {
		BufferedImage result = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		Graphics g = result.getGraphics();
		int w = pattern == null ? -1 : pattern.getWidth(null);
		int h = pattern == null ? -1 : pattern.getHeight(null);
		if (w > 0 && h > 0) {
			for (int x = 0; x < width; x += w) {
				for (int y = 0; y < height; y += h) {
					g.drawImage(pattern, x, y, null);
				}
			}
		}
		g.dispose();
		return result;
	}

	public int getXSize() {
		return xSize;
	}

	public int getYSize() {
		return ySize;
	}

	public int getXPixelSize() {
		return xPixelSize;
	}

	public int getYPixelSize() {
		return yPixelSize;
	}

	public int getTotalWidth() {
		return xSize * xPixelSize;
	}

	public int getTotalHeight() {
		return ySize * yPixelSize;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * @return the cell, a plain Cell where there is no hole, null outside the grid
	 */
	public Cell getCell(int x, int y) {
		if (x < 0 || y < 0 || x >= xSize || y >= ySize) {
			return null;
		}
		return cells[x][y];
	}

	public int xCellToXPixel(int x) {
		return x * xPixelSize;
	}

	public int yCellToYPixel(int y) {
		return (ySize - 1 - y) * yPixelSize;
	}

	HoleCell getHoleCell(CellCoordinates c) {
		Cell cell = c == null ? null : getCell(c.getXPosition(), c.getYPosition());
		return cell instanceof HoleCell ? (HoleCell) cell : null;
	}

	// The play cells left, right, up and down
	List<PlayCell> getNeighbours(PlayCell p) {
		List<PlayCell> result = new ArrayList<PlayCell>(4);
		int x = p.coordinates.getXPosition();
		int y = p.coordinates.getYPosition();
		int[][] deltas = { { -1, 0 }, { 1, 0 }, { 0, 1 }, { 0, -1 } };
		for (int[] d : deltas) {
			Cell c = getCell(x + d[0], y + d[1]);
			if (c instanceof PlayCell) {
				result.add((PlayCell) c);
			}
		}
		return result;
	}

	// Steps from the start to each play cell, stones and pawns ignored; more than the cell count if none
	int[][] distancesFrom(PlayCell start) {
		int[][] distances = new int[xSize][ySize];
		for (int[] column : distances) {
			java.util.Arrays.fill(column, xSize * ySize + 1);
		}
		distances[start.coordinates.getXPosition()][start.coordinates.getYPosition()] = 0;
		ArrayDeque<PlayCell> queue = new ArrayDeque<PlayCell>();
		queue.add(start);
		while (!queue.isEmpty()) {
			PlayCell p = queue.poll();
			int d = distances[p.coordinates.getXPosition()][p.coordinates.getYPosition()];
			for (PlayCell n : getNeighbours(p)) {
				if (distances[n.coordinates.getXPosition()][n.coordinates.getYPosition()] > d + 1) {
					distances[n.coordinates.getXPosition()][n.coordinates.getYPosition()] = d + 1;
					queue.add(n);
				}
			}
		}
		return distances;
	}

	// Steps to the goal; a home cell counts one more than its out cell
	int goalDistance(HoleCell cell) {
		if (cell instanceof PlayCell) {
			return goalDistances[cell.coordinates.getXPosition()][cell.coordinates.getYPosition()];
		}
		return goalDistance(outCells[cell.homeSlot]) + 1;
	}
}
