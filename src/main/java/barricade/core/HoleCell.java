package barricade.core;

import java.awt.Image;

/**
 * A cell that can hold one pawn: a player's home cell, or a PlayCell of the track.
 */
public class HoleCell extends Cell {

	// Position on the board (row 0 at the bottom)
	final CellCoordinates coordinates;
	// Slot whose home this cell is, -1 for a PlayCell
	final int homeSlot;
	private final Image image;
	Pawn pawn = null;

	HoleCell(CellCoordinates coordinates, int homeSlot, Image image) {
		this.coordinates = coordinates;
		this.homeSlot = homeSlot;
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public boolean isOccupied() {
		return pawn != null;
	}

	public Pawn getPawn() {
		return pawn;
	}
}
