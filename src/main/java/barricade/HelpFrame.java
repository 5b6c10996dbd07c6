package barricade;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Shows the help page of the current language.
 */
public class HelpFrame extends JFrame {

	public HelpFrame(Frame owner, String title, URL helpUrl) {
		throw new UnsupportedOperationException();
	}

	public void updateLocale(String title, URL helpUrl) {
		throw new UnsupportedOperationException();
	}
}
