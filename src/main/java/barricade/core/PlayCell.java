package barricade.core;

import java.awt.Image;

/**
 * A cell of the track, possibly a stone cell, an out cell or the goal.
 */
public class PlayCell extends HoleCell {

	private final boolean stoneCell;
	// Slot leaving home through this cell, -1 if none
	final int outSlot;
	private final boolean goalCell;
	private final Skin skin;

	PlayCell(CellCoordinates coordinates, boolean stoneCell, int outSlot, boolean goalCell, Skin skin) {
		super(coordinates, -1, skin == null ? null : skin.getPlayCellImage());
		this.stoneCell = stoneCell;
		this.outSlot = outSlot;
		this.goalCell = goalCell;
		this.skin = skin;
	}

	public boolean isStoneCell() {
		return stoneCell;
	}

	public boolean isOutCell() {
		return outSlot >= 0;
	}

	public boolean isGoalCell() {
		return goalCell;
	}

	public Image getStoneCellImage() {
		return skin == null ? null : skin.getStoneCellImage();
	}

	public Image getOutCellImage() {
		return skin == null ? null : skin.getOutCellImage();
	}

	public Image getGoalCellImage() {
		return skin == null ? null : skin.getGoalCellImage();
	}
}
