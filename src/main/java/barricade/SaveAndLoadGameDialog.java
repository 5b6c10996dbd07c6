/*
 * Shows a modal list of save slots, one row per entry of savedGameFiles, where a null entry is an
 * empty slot. Each selection change enables or disables OK through canChoose. OK, Enter and a
 * double click all call choose, which sets selectedSavedGameFile and disposes the dialog; Cancel
 * or closing the window leaves it null. The renderer reads the same array to draw each row. Since
 * setVisible(true) blocks, the caller reads the result as soon as the constructor returns.
 */
package barricade;

import barricade.init.BoardFile;
import barricade.init.ResourceFile;
import barricade.init.SavedGameFile;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import tools.gui.WindowPosition;

/**
 * Lists the saved game slots to save to or load from. Modal: the constructor returns once the user has chosen. In
 * load mode only used slots can be chosen; in save mode any, a used one after a confirmation.
 */
public class SaveAndLoadGameDialog extends JDialog {

	/**
	 * In save mode every slot can be chosen, empty ones included; in load mode only slots with a
	 * non-null entry can.
	 */
	private final boolean saveMode;

	private final SavedGameFile[] savedGameFiles;

	/**
	 * The list's values are the slot indices 0..n-1, so each value is both its row index and its
	 * index into savedGameFiles.
	 */
	private final JList<Integer> slotList;

	private final JButton okButton = new JButton();

	private SavedGameFile selectedSavedGameFile = null;

	public SaveAndLoadGameDialog(Frame owner, boolean saveMode, SavedGameFile[] savedGameFiles) {
		super(owner, Barricade.messages.getString(saveMode ? "save_and_load_dialog_save_title" : "save_and_load_dialog_load_title"), true);
		this.saveMode = saveMode;
		this.savedGameFiles = savedGameFiles;
		setIconImage(Barricade.iconImage);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Integer[] slots = new Integer[savedGameFiles.length];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = i;
		}
		slotList = new JList<Integer>(slots);
		slotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		slotList.setCellRenderer(new SlotRenderer());
		// Caps the height at 8 rows: with 3 slots, 3 rows show; with 20 slots, 8 rows show and the
		// rest scroll.
		slotList.setVisibleRowCount(Math.min(slots.length, 8));
		// getSelectedIndex gives -1 when nothing is selected, and canChoose rejects -1, so OK is
		// disabled then.
		slotList.addListSelectionListener(e -> okButton.setEnabled(canChoose(slotList.getSelectedIndex())));
		slotList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// choose checks canChoose again, so double-clicking an empty slot in load mode
					// does nothing.
					choose(slotList.getSelectedIndex());
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(slotList);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(scrollPane, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton.setText(Barricade.messages.getString("save_and_load_dialog_ok"));
		// The button starts disabled; selecting the first usable slot below fires the listener
		// that enables it.
		okButton.setEnabled(false);
		okButton.addActionListener(e -> choose(slotList.getSelectedIndex()));
		buttons.add(okButton);
		JButton cancelButton = new JButton(Barricade.messages.getString("save_and_load_dialog_cancel"));
		cancelButton.addActionListener(e -> dispose());
		buttons.add(cancelButton);
		add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);

		// The first slot that can be chosen
		for (int i = 0; i < slots.length; i++) {
			// In load mode with no saved game at all, nothing gets selected and OK stays disabled.
			if (canChoose(i)) {
				slotList.setSelectedIndex(i);
				break;
			}
		}
		pack();
		WindowPosition.centerPositionOnMotherFrame(this, owner);
		setVisible(true);
	}

	/**
	 * @return the chosen slot, null when cancelled; in save mode an empty slot chosen gives a new SavedGameFile
	 */
	public SavedGameFile getSelectedSavedGameFile() {
		return selectedSavedGameFile;
	}

	private boolean canChoose(int slot) {
		// The slot >= 0 test comes first and guards the array access against the -1 of an empty
		// selection.
		return slot >= 0 && (saveMode || savedGameFiles[slot] != null);
	}

	private void choose(int slot) {
		if (!canChoose(slot)) {
			return;
		}
		SavedGameFile file = savedGameFiles[slot];
		if (saveMode) {
			if (file == null) {
				// An empty slot chosen in save mode gets a new SavedGameFile for that slot index.
				file = new SavedGameFile(slot);
			} else if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Barricade.messages.getString("save_and_load_dialog_overwrite_confirm_msg"), slot + 1),
					Barricade.messages.getString("confirm_dialog_title"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				// Any answer but Yes, including closing the confirmation, keeps the dialog open
				// for another choice. The message shows slot + 1, so slot 0 reads as 1.
				return;
			}
		}
		selectedSavedGameFile = file;
		dispose();
	}

	/**
	 * A slot: its number, and the board's thumbnail and name and the date of a saved game.
	 */
	private class SlotRenderer extends DefaultListCellRenderer {

		/**
		 * Indexed by slot and filled the first time a used slot whose board has a thumbnail is
		 * drawn, so each image is scaled once.
		 */
		private final ImageIcon[] thumbnails = new ImageIcon[savedGameFiles.length];

		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			int slot = (Integer) value;
			String text = MessageFormat.format(Barricade.messages.getString("save_and_load_dialog_slot"), slot + 1) + " : ";
			SavedGameFile file = savedGameFiles[slot];
			if (file == null) {
				label.setText(text + Barricade.messages.getString("save_and_load_dialog_empty_slot"));
				label.setIcon(null);
				// In load mode, empty slots are drawn greyed out, matching canChoose.
				label.setEnabled(saveMode);
				return label;
			}
			// A checksum with no known board shows "?" and no thumbnail.
			ResourceFile board = Barricade.boardFiles.get(file.getBoardChecksum());
			text += board != null ? board.getLocalizedName() : "?";
			if (file.getDate() != null) {
				text += " (" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Barricade.locale).format(file.getDate()) + ")";
			}
			label.setText(text);
			if (thumbnails[slot] == null && board instanceof BoardFile && ((BoardFile) board).getThumbnailImage() != null) {
				// A width of -1 keeps the aspect ratio at a height of 40 pixels.
				thumbnails[slot] = new ImageIcon(((BoardFile) board).getThumbnailImage().getScaledInstance(-1, 40, Image.SCALE_SMOOTH));
			}
			label.setIcon(thumbnails[slot]);
			return label;
		}
	}
}
