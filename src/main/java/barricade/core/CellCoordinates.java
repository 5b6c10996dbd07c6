package barricade.core;

/**
 * The coordinates of a board cell: column x from the left, row y from the bottom.
 */
public class CellCoordinates {

	private final int xPosition;

	private final int yPosition;

	public CellCoordinates(int x, int y) {
		this.xPosition = x;
		this.yPosition = y;
	}

	public int getXPosition() {
		return xPosition;
	}

	public int getYPosition() {
		return yPosition;
	}

	public boolean equals(Object o) {
		return (o instanceof CellCoordinates) && ((CellCoordinates) o).xPosition == xPosition
				&& ((CellCoordinates) o).yPosition == yPosition;
	}

	public int hashCode() {
		return xPosition * 31 + yPosition;
	}

	public String toString() {
		return "(" + xPosition + "," + yPosition + ")";
	}
}
