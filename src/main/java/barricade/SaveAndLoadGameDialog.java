package barricade;

import java.awt.Frame;

import javax.swing.JDialog;

import barricade.init.SavedGameFile;

/**
 * Lists the saved game slots to save to or load from.
 */
public class SaveAndLoadGameDialog extends JDialog {

	public SaveAndLoadGameDialog(Frame owner, boolean saveMode, SavedGameFile[] savedGameFiles) {
		throw new UnsupportedOperationException();
	}

	public SavedGameFile getSelectedSavedGameFile() {
		throw new UnsupportedOperationException();
	}
}
