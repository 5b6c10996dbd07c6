package tools.sound;

/**
 * Plays the program's sounds and musics by id.
 */
public class SoundManager {

	public void playSound(String soundId) {
		throw new UnsupportedOperationException();
	}

	public void loopSound(String soundId, int loopCount) {
		throw new UnsupportedOperationException();
	}

	public void stopSound(String soundId) {
		throw new UnsupportedOperationException();
	}
}
