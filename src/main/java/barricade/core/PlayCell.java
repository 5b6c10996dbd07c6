package barricade.core;

import java.awt.Image;

/**
 * A cell of the track, possibly a stone cell, an out cell or the goal.
 */
public class PlayCell extends HoleCell {

	public boolean isStoneCell() {
		throw new UnsupportedOperationException();
	}

	public boolean isOutCell() {
		throw new UnsupportedOperationException();
	}

	public boolean isGoalCell() {
		throw new UnsupportedOperationException();
	}

	public Image getStoneCellImage() {
		throw new UnsupportedOperationException();
	}

	public Image getOutCellImage() {
		throw new UnsupportedOperationException();
	}

	public Image getGoalCellImage() {
		throw new UnsupportedOperationException();
	}
}
