package barricade;

import javax.swing.JFrame;

import barricade.core.Game;

/**
 * The test menu window: AI test sessions.
 */
public class TestWindow extends JFrame {

	public static volatile boolean testSessionInProgress = false;

	public static void startAiTestSession(boolean withRandomness) {
		throw new UnsupportedOperationException();
	}

	public static void stopAiTestSession() {
		throw new UnsupportedOperationException();
	}

	public void initTestGame(Game game) {
		throw new UnsupportedOperationException();
	}

	public String initTestBoard(String[] boardNames) {
		throw new UnsupportedOperationException();
	}

	public void startNewTestGame(boolean aborted) {
		throw new UnsupportedOperationException();
	}
}
