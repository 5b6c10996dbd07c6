package barricade;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The welcome dialog.
 */
public class FirstTimeDialog extends JDialog {

	public FirstTimeDialog(Frame owner, String title) {
		throw new UnsupportedOperationException();
	}

	public void updateLocale() {
		throw new UnsupportedOperationException();
	}
}
