package barricade;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Shows the version and the registration state.
 */
public class VersionDialog extends JDialog {

	public VersionDialog(Frame owner, String title) {
		throw new UnsupportedOperationException();
	}

	public void updateLocale() {
		throw new UnsupportedOperationException();
	}
}
