package barricade.init;

/**
 * A saved game slot.
 */
public class SavedGameFile {

	/**
	 * The saved game of a slot, empty until saved to.
	 * @param slot the slot index
	 */
	public SavedGameFile(int slot) {
		throw new UnsupportedOperationException();
	}

	public int getSlot() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return when the game was saved, null for an empty slot
	 */
	public java.util.Date getDate() {
		throw new UnsupportedOperationException();
	}

	public long getBoardChecksum() {
		throw new UnsupportedOperationException();
	}

	public long getSkinChecksum() {
		throw new UnsupportedOperationException();
	}
}
