package tools.ai;

/**
 * One step of a path computed by the AI: a cell in board coordinates (row 0 at the bottom).
 */
public class AICoord {

	private final int x;

	private final int y;

	public AICoord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
