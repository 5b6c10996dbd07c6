package barricade.network.gui;

import javax.swing.JFrame;

import barricade.network.client.GameClient;

/**
 * The lobby of a game server.
 */
public class GameServerFrame extends JFrame {

	public GameServerFrame(GameClient client) {
		throw new UnsupportedOperationException();
	}

	public void updateLocale() {
		throw new UnsupportedOperationException();
	}

	public void displayWelcomeMessage(String message) {
		throw new UnsupportedOperationException();
	}

	public void updateMainMenuState() {
		throw new UnsupportedOperationException();
	}

	public String getCurrentPlayingGameName() {
		throw new UnsupportedOperationException();
	}

	public void serverConnectionLost(String message) {
		throw new UnsupportedOperationException();
	}
}
