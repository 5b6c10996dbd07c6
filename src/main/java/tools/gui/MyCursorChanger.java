/*
 * Lazily builds one invisible mouse cursor and hands the same instance to every caller.
 */
package tools.gui;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * Cursor helpers.
 */
public class MyCursorChanger {

	private static Cursor transparentCursor;

	private MyCursorChanger() {
	}

	/**
	 * @return an invisible cursor
	 */
	public static synchronized Cursor getTransparentCursor() {
		// Built on first use only; the method is synchronized so that two threads calling it at
		// once still create a single cursor.
		if (transparentCursor == null) {
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			transparentCursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0, 0), "transparent");
		}
		return transparentCursor;
	}
}
