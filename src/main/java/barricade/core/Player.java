package barricade.core;

import java.awt.Color;

/**
 * A player slot of the board.
 */
public class Player {

	public int getType() {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		throw new UnsupportedOperationException();
	}

	public Color getColor() {
		throw new UnsupportedOperationException();
	}

	public int getTeamNumber() {
		throw new UnsupportedOperationException();
	}

	public PlayerPawn getPlayerPawn(int index) {
		throw new UnsupportedOperationException();
	}
}
