package tools.gui;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Image cropping.
 */
public class MyImageCropper {

	private MyImageCropper() {
	}

	/**
	 * @return the rectangle (x, y, width, height) of source, fully loaded
	 */
	public static Image createCroppedImage(Component comp, Image source, int x, int y, int width, int height) {
		Image loaded = MyImageOverlayer.loaded(source);
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(loaded, -x, -y, null);
		g.dispose();
		return result;
	}
}
