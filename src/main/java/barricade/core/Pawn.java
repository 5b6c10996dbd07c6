package barricade.core;

import java.awt.Image;

/**
 * A pawn: a player's pawn or a stone.
 */
public abstract class Pawn {

	public Image getImage() {
		throw new UnsupportedOperationException();
	}
}
