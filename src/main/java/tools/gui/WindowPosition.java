package tools.gui;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Window placement.
 */
public class WindowPosition {

	private WindowPosition() {
	}

	/**
	 * Centres the window on the usable area of the screen.
	 */
	public static void centerWindowOnScreen(Window window) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		window.setLocation(screen.x + Math.max(0, (screen.width - window.getWidth()) / 2),
				screen.y + Math.max(0, (screen.height - window.getHeight()) / 2));
	}

	/**
	 * Centres the window over its mother window, keeping it on the screen; on the screen when the mother is null or hidden.
	 */
	public static void centerPositionOnMotherFrame(Window window, Window mother) {
		if (mother == null || !mother.isShowing()) {
			centerWindowOnScreen(window);
			return;
		}
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int x = mother.getX() + (mother.getWidth() - window.getWidth()) / 2;
		int y = mother.getY() + (mother.getHeight() - window.getHeight()) / 2;
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - window.getWidth()));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - window.getHeight()));
		window.setLocation(x, y);
	}
}
