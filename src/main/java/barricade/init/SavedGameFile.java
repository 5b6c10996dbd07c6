package barricade.init;

/**
 * A saved game slot.
 */
public class SavedGameFile {

	public long getBoardChecksum() {
		throw new UnsupportedOperationException();
	}

	public long getSkinChecksum() {
		throw new UnsupportedOperationException();
	}
}
