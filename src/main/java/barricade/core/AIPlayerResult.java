package barricade.core;

/**
 * One player's move, as computed by the AI or sent over the network: the player pawn's origin and destination,
 * and where the stone it took was set down (null when none). A passing result has no cells.
 */
public class AIPlayerResult {

	private final CellCoordinates playerPawnOrigCell;

	private final CellCoordinates playerPawnDestCell;

	private final CellCoordinates stonePawnDestCell;

	/**
	 * A passing result: the player does not move.
	 */
	public AIPlayerResult() {
		this(null, null, null);
	}

	public AIPlayerResult(CellCoordinates playerPawnOrigCell, CellCoordinates playerPawnDestCell) {
		this(playerPawnOrigCell, playerPawnDestCell, null);
	}

	public AIPlayerResult(CellCoordinates playerPawnOrigCell, CellCoordinates playerPawnDestCell, CellCoordinates stonePawnDestCell) {
		this.playerPawnOrigCell = playerPawnOrigCell;
		this.playerPawnDestCell = playerPawnDestCell;
		this.stonePawnDestCell = stonePawnDestCell;
	}

	public boolean isPassing() {
		return playerPawnOrigCell == null;
	}

	public CellCoordinates getPlayerPawnOrigCell() {
		return playerPawnOrigCell;
	}

	public CellCoordinates getPlayerPawnDestCell() {
		return playerPawnDestCell;
	}

	public CellCoordinates getStonePawnDestCell() {
		return stonePawnDestCell;
	}

	public String toString() {
		return isPassing() ? "AIPlayerResult: passing"
				: "AIPlayerResult: " + playerPawnOrigCell + " -> " + playerPawnDestCell + (stonePawnDestCell != null ? ", stone -> " + stonePawnDestCell : "");
	}
}
