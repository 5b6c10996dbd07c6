package barricade.network.gui;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Creates a local game server.
 */
public class CreateServerDialog extends JDialog {

	public CreateServerDialog(Frame owner, boolean modal) {
		throw new UnsupportedOperationException();
	}
}
