package barricade.core;

import java.util.Random;

/**
 * The game's six-sided die. Its Random also serves the AI's random choices.
 */
public class Dice {

	private Random random = new Random();

	private int lastResult = 0;

	/**
	 * @return the result of the current or last roll, 0 when not rolled
	 */
	public int getLastResult() {
		return lastResult;
	}

	/**
	 * Rolls the die.
	 * @return the new result, 1 to 6
	 */
	public int roll() {
		lastResult = 1 + random.nextInt(6);
		return lastResult;
	}

	/**
	 * Sets the result, for a roll made elsewhere (network, saved game).
	 * @param result 0 (not rolled) or 1 to 6
	 */
	public void setLastResult(int result) {
		lastResult = result;
	}

	/**
	 * Makes the rolls and the AI's random choices repeatable.
	 */
	public void setSeed(long seed) {
		random = new Random(seed);
	}

	Random getRandom() {
		return random;
	}
}
