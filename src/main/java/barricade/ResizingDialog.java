package barricade;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Lets the user choose the cell size.
 */
public class ResizingDialog extends JDialog {

	public ResizingDialog(Frame owner, String title) {
		throw new UnsupportedOperationException();
	}

	public static double zoomFactorFromSize(int originalCellSize, int wantedCellSize) {
		throw new UnsupportedOperationException();
	}

	public static double computeBestSkinZoomForScreen(int originalXCellSize, int boardXSize, int boardYSize) {
		throw new UnsupportedOperationException();
	}
}
