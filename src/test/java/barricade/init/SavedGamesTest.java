package barricade.init;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import tools.file.FileUtils;

public class SavedGamesTest {

	@Before
	public void setUp() {
		Initializer.initDirectories();
		for (int slot = 0; slot < Initializer.SAVED_GAMES_NUMBER; slot++) {
			new SavedGameFile(slot).getFile().delete();
		}
	}

	@Test
	public void anUnreadableSaveGivesNull() throws Exception {
		assertNull(Initializer.loadSavedGameFiles()[2]);
		FileUtils.writeFileAsString("version=1\nplayers=4\nturn=x\n", new SavedGameFile(2).getFile(), false);
		SavedGameFile savedGameFile = Initializer.loadSavedGameFiles()[2];
		assertSame(2, savedGameFile.getSlot());
		assertNull(Initializer.loadSavedGameState(savedGameFile, 4));
		assertNull(Initializer.loadSavedGameFiles()[3]);
	}
}
