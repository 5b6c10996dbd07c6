package barricade.core;

import java.awt.Image;

/**
 * A pawn: a player's pawn or a stone. Pawns are compared by identity.
 */
public abstract class Pawn {

	private final Image image;
	// The cell the pawn stands on, null when off the board (in hand, or slot not playing)
	HoleCell cell = null;

	Pawn(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
}
