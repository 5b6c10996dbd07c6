package tools.gui;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

/**
 * Colour replacement in images.
 */
public class MyImageColorChanger {

	private MyImageColorChanger() {
	}

	/**
	 * @return a copy of source with every pixel equal to from (ARGB) replaced by to
	 */
	public static Image changeColor(Image source, Color from, Color to) {
		final int fromRgb = from.getRGB();
		final int toRgb = to.getRGB();
		RGBImageFilter filter = new RGBImageFilter() {
			public int filterRGB(int x, int y, int rgb) {
				return rgb == fromRgb ? toRgb : rgb;
			}
		};
		return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(source.getSource(), filter));
	}
}
