/*
 * Checks what UpdateSystem copies from earlier program versions' data folders into the current one
 * on a first start. Each test runs with user.home pointed at a fresh temporary folder, so the
 * per-version data folders are built there and the real user's files are not touched. The set-up
 * saves and the tear-down restores both user.home and the static Initializer.userAppDataDir.
 */
package barricade;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import barricade.init.Initializer;

public class EarlierVersionImportTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private String userHome, userAppDataDir;

	/**
	 * The saved values are restored by restoreHome; userAppDataDir is recomputed from the new
	 * user.home, because it is a static field set from the home in force when it was computed.
	 */
	@Before
	public void useEmptyHome() {
		userHome = System.getProperty("user.home");
		userAppDataDir = Initializer.userAppDataDir;
		System.setProperty("user.home", home.getRoot().getPath());
		Initializer.userAppDataDir = Initializer.getUserAppDataDir(Barricade.PROGRAM_VERSION);
		// Gives Barricade.logger a value when neither main nor an earlier test has set it.
		if (Barricade.logger == null) {
			Barricade.logger = Logger.getLogger("Barricade");
		}
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
		Initializer.userAppDataDir = userAppDataDir;
	}

	/**
	 * Resolves a path inside the data folder of a given version under the temporary home.
	 */
	private static File file(String version, String path) {
		return new File(Initializer.getUserAppDataDir(version), path);
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	private static String read(String path) throws Exception {
		return Files.readString(file(Barricade.PROGRAM_VERSION, path).toPath());
	}

	@Test
	public void theNewestEarlierLicenceAndSavesAreCopiedAndNothingIsOverwritten() throws Exception {
		// Traced through the asserts: 1.5.1 and 1.1.0 both have a key, and the key of 1.5.1, the
		// newer one, is expected. Save 0 comes from 1.5.1, while save 1 already exists for the
		// current version and keeps its own text.
		String key = Initializer.USER_KEY_FILE_NAME, save0 = Initializer.SAVED_GAMES_DIR_NAME + "/game0.properties",
				save1 = Initializer.SAVED_GAMES_DIR_NAME + "/game1.properties";
		write(file("1.5.1", key), "key 1.5.1");
		write(file("1.5.1", save0), "save 0 of 1.5.1");
		write(file("1.5.1", save1), "save 1 of 1.5.1");
		write(file("1.1.0", key), "key 1.1.0");
		write(file(Barricade.PROGRAM_VERSION, save1), "save 1 of 2.0.0");

		// As Barricade.main does it at a first start
		UpdateSystem.detectAndFetchOlderProgramVersionLicense(false);
		UpdateSystem.detectAndFetchOlderProgramVersionSavedGames();
		assertEquals("key 1.5.1", read(key));
		assertEquals("save 0 of 1.5.1", read(save0));
		assertEquals("save 1 of 2.0.0", read(save1));

		// Files of a newer earlier version written after the first import are expected to change
		// nothing, because the current folder already holds the key and save 0.
		write(file("1.6.0", key), "key 1.6.0");
		write(file("1.6.0", save0), "save 0 of 1.6.0");
		UpdateSystem.detectAndFetchOlderProgramVersionLicense(false);
		UpdateSystem.detectAndFetchOlderProgramVersionSavedGames();
		assertEquals("key 1.5.1", read(key));
		assertEquals("save 0 of 1.5.1", read(save0));
	}
}
