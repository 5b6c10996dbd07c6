package barricade.core;

/**
 * The game's six-sided die.
 */
public class Dice {

	/**
	 * @return the result of the current or last roll, 0 when not rolled
	 */
	public int getLasResult() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Rolls the die.
	 * @return the new result, 1 to 6
	 */
	public int roll() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the result, for a roll made elsewhere (network, saved game).
	 * @param result 0 (not rolled) or 1 to 6
	 */
	public void setLastResult(int result) {
		throw new UnsupportedOperationException();
	}
}
