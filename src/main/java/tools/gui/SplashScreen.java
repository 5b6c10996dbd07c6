package tools.gui;

import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A splash window centred on the screen that closes itself after a few seconds. It does not block the caller.
 */
public class SplashScreen extends JWindow {

	/**
	 * @param owner the owner frame
	 * @param image the picture
	 * @param durationSeconds how long it stays
	 * @param closeOnClick true: a mouse click closes it too
	 */
	public SplashScreen(Frame owner, Image image, int durationSeconds, boolean closeOnClick) {
		super(owner);
		getContentPane().add(new JLabel(new ImageIcon(image)));
		pack();
		WindowPosition.centerWindowOnScreen(this);
		if (closeOnClick) {
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					dispose();
				}
			});
		}
		Timer closer = new Timer(durationSeconds * 1000, e -> dispose());
		closer.setRepeats(false);
		closer.start();
		setVisible(true);
	}
}
