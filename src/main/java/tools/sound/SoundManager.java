package tools.sound;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the program's sounds and musics by id, one SoundPlayer per id.
 */
public class SoundManager {

	private final Map<String, SoundPlayer> soundPlayers = new HashMap<String, SoundPlayer>();

	public synchronized void addSound(String soundId, SoundPlayer soundPlayer) {
		soundPlayers.put(soundId, soundPlayer);
	}

	/**
	 * Plays the sound once, asynchronously. A playback of the same id still running is stopped
	 * first. An unknown id plays nothing.
	 */
	public synchronized void playSound(String soundId) {
		SoundPlayer soundPlayer = soundPlayers.get(soundId);
		if (soundPlayer != null) {
			soundPlayer.stop();
			soundPlayer.play();
		}
	}

	/**
	 * Loops the sound asynchronously, 0 meaning forever. A playback of the same id still running
	 * is stopped first. An unknown id plays nothing.
	 */
	public synchronized void loopSound(String soundId, int loopCount) {
		SoundPlayer soundPlayer = soundPlayers.get(soundId);
		if (soundPlayer != null) {
			soundPlayer.stop();
			soundPlayer.loop(loopCount);
		}
	}

	/**
	 * Stops the sound; an id not playing or unknown is accepted.
	 */
	public synchronized void stopSound(String soundId) {
		SoundPlayer soundPlayer = soundPlayers.get(soundId);
		if (soundPlayer != null) {
			soundPlayer.stop();
		}
	}
}
