package barricade;

import barricade.core.Board;
import barricade.core.Skin;
import barricade.init.Initializer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;

import tools.gui.WindowPosition;

/**
 * Lets the user choose the cell size of the board (state 1 only). On OK the skin is resized, the board reloaded
 * with it and the zoom saved in the options. Modal: the constructor does it all.
 */
public class ResizingDialog extends JDialog {

	/** The smallest cell size offered, in pixels. */
	private static final int MIN_CELL_SIZE = 10;

	/** The window's height besides the board: menu bar, row of the die, players and pass, state bar, title bar. */
	private static final int FRAME_EXTRA_HEIGHT = 200;

	/** The window's width besides the board: its borders. */
	private static final int FRAME_EXTRA_WIDTH = 20;

	private final JSlider sizeSlider;

	public ResizingDialog(Frame owner, String title) {
		super(owner, title, true);
		setIconImage(Barricade.iconImage);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Skin skin = Barricade.currentSkin;
		final int originalSize = skin.getOriginalXCellSize();
		final int currentSize = skin.getXCellSize();
		Board board = Barricade.game.getBoard();
		final int bestSize = sizeFromZoom(originalSize, computeBestSkinZoomForScreen(originalSize, board.getXSize(), board.getYSize()));

		sizeSlider = new JSlider(MIN_CELL_SIZE, Math.max(Math.max(2 * originalSize, bestSize), currentSize), currentSize);
		final JLabel sizeLabel = new JLabel();
		sizeSlider.addChangeListener(e -> sizeLabel.setText(sizeSlider.getValue() + " px"));
		sizeLabel.setText(currentSize + " px");

		JPanel sizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sizePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		sizePanel.add(new JLabel(Barricade.messages.getString("resizing_dialog_cell_size")));
		sizePanel.add(sizeSlider);
		sizePanel.add(sizeLabel);
		add(sizePanel, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(Barricade.messages.getString("resizing_dialog_ok"));
		okButton.addActionListener(e -> {
			dispose();
			applyCellSize(sizeSlider.getValue());
		});
		buttons.add(okButton);
		JButton cancelButton = new JButton(Barricade.messages.getString("resizing_dialog_cancel"));
		cancelButton.addActionListener(e -> dispose());
		buttons.add(cancelButton);
		add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);

		pack();
		WindowPosition.centerPositionOnMotherFrame(this, owner);
		setVisible(true);
	}

	/**
	 * @return the zoom, in percent, that gives cells of wantedCellSize pixels. Skin.resizeAllImages truncates, so
	 *         half a hundredth of a pixel is added: the plain ratio would give one pixel less for some sizes.
	 */
	public static double zoomFactorFromSize(int originalCellSize, int wantedCellSize) {
		return (100.0 * wantedCellSize + 0.5) / originalCellSize;
	}

	/**
	 * @param originalXCellSize the skin's original cell width, in pixels
	 * @param boardXSize the board's width, in cells
	 * @param boardYSize the board's height, in cells
	 * @return the largest zoom, in percent, at which the whole window fits on the screen (at least that of
	 *         MIN_CELL_SIZE pixels)
	 */
	public static double computeBestSkinZoomForScreen(int originalXCellSize, int boardXSize, int boardYSize) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int cellSize = Math.min((screen.width - FRAME_EXTRA_WIDTH) / boardXSize, (screen.height - FRAME_EXTRA_HEIGHT) / boardYSize);
		return zoomFactorFromSize(originalXCellSize, Math.max(MIN_CELL_SIZE, cellSize));
	}

	/**
	 * @return the cell size Skin.resizeAllImages gives for a zoom
	 */
	private static int sizeFromZoom(int originalCellSize, double zoom) {
		return (int) (originalCellSize * zoom / 100);
	}

	/**
	 * Resizes the skin, reloads the board with it and saves the zoom.
	 */
	private static void applyCellSize(int cellSize) {
		if (cellSize == Barricade.currentSkin.getXCellSize()) {
			return;
		}
		// A network game may have started meanwhile
		if (Barricade.barricade.stateKeeper.getCurrentState() != StateMachine.STATE_LOADED) {
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(Barricade.barricade, Barricade.messages.getString("resizing_dialog_not_now_msg"),
					Barricade.messages.getString("info_dialog_title"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Barricade.zoomFactorOption = zoomFactorFromSize(Barricade.currentSkin.getOriginalXCellSize(), cellSize);
		Barricade.currentSkin.resizeAllImages(Barricade.zoomFactorOption);
		Barricade.menuBar.reloadBoardForResizing();
		Initializer.updatePropertyFile();
		WindowPosition.centerWindowOnScreen(Barricade.barricade);
	}
}
