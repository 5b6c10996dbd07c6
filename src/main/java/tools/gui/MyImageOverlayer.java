package tools.gui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Draws an image over another.
 */
public class MyImageOverlayer {

	/** Position code: centre on this axis. */
	public static final int CENTERED = -1;

	private MyImageOverlayer() {
	}

	/**
	 * Draws top over bottom. The result has the largest width and height of both; the bottom image is centred in
	 * it, the top image is centred on an axis given as CENTERED, else put at that pixel offset from the bottom image.
	 */
	public static Image createOverlayedImage(Image bottom, Image top, int xPosition, int yPosition) {
		bottom = loaded(bottom);
		top = loaded(top);
		int bw = bottom.getWidth(null), bh = bottom.getHeight(null);
		int tw = top.getWidth(null), th = top.getHeight(null);
		int w = Math.max(bw, tw), h = Math.max(bh, th);
		int bx = (w - bw) / 2, by = (h - bh) / 2;
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(bottom, bx, by, null);
		g.drawImage(top, xPosition == CENTERED ? (w - tw) / 2 : bx + xPosition, yPosition == CENTERED ? (h - th) / 2 : by + yPosition, null);
		g.dispose();
		return result;
	}

	/**
	 * @return the image, fully loaded
	 */
	static Image loaded(Image image) {
		return image instanceof BufferedImage ? image : new ImageIcon(image).getImage();
	}
}
