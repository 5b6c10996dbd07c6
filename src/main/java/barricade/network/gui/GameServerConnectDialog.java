package barricade.network.gui;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Connects to a game server.
 */
public class GameServerConnectDialog extends JDialog {

	public GameServerConnectDialog(Frame owner, boolean modal) {
		throw new UnsupportedOperationException();
	}
}
