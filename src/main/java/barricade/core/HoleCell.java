package barricade.core;

import java.awt.Image;

/**
 * A cell that can hold one pawn: a player's home cell, or a PlayCell of the track.
 */
public class HoleCell extends Cell {

	public Image getImage() {
		throw new UnsupportedOperationException();
	}

	public boolean isOccupied() {
		throw new UnsupportedOperationException();
	}

	public Pawn getPawn() {
		throw new UnsupportedOperationException();
	}
}
