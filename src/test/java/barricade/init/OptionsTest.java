/*
 * Saves the options that the menus change into the property file, resets the fields and checks
 * that a reload brings the values back. It also checks the defaults used when the file is missing
 * or holds bad values, and compares the English and French text bundles. Each test starts and ends
 * with no property file, and tearDown reloads so that the static Barricade fields hold the
 * defaults for other test classes.
 */
package barricade.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import barricade.Barricade;
import tools.file.FileUtils;

public class OptionsTest {

	@Before
	public void setUp() {
		Initializer.initDirectories();
		// Without this file, initConfigProperties treats the run as a first one and uses the
		// defaults.
		new File(Initializer.userAppDataDir, Initializer.PROPERTY_FILE_NAME).delete();
	}

	/** Leaves the defaults to the other tests. */
	@After
	public void tearDown() {
		setUp();
		Initializer.initConfigProperties();
	}

	@Test
	public void optionsChangedFromTheMenusComeBackAfterARestart() {
		Initializer.initConfigProperties();
		Barricade.automaticDiceOption = true;
		Barricade.moveHelpOption = false;
		Barricade.musicOption = false;
		Barricade.musicIdOption = Barricade.JAZZ_MUSIC_SOUND;
		Barricade.zoomFactorOption = 75.5;
		Barricade.botMovesSpeed = 1200;
		Barricade.boardIdOption = 17L;
		Barricade.networkGameNumber = 3;
		Barricade.networkPlayerName = "Zoé";
		Barricade.historicalServerAddresses = new ArrayList<String>(Arrays.asList("localhost:1976", "127.0.0.1:2000"));
		Barricade.locale = Locale.FRENCH;
		// Written after the fields are set; some fields are then overwritten, so the reload must
		// bring them back.
		Initializer.updatePropertyFile();

		Barricade.automaticDiceOption = false;
		Barricade.musicIdOption = null;
		Barricade.historicalServerAddresses = null;
		Barricade.locale = Locale.ENGLISH;
		// A fresh initDirectories followed by initConfigProperties stands for a restart.
		Initializer.initDirectories();
		Initializer.initConfigProperties();

		assertFalse(Barricade.firstTime);
		assertTrue(Barricade.automaticDiceOption);
		assertFalse(Barricade.moveHelpOption);
		assertFalse(Barricade.musicOption);
		// This option is never set in the test, so it keeps its default true.
		assertTrue(Barricade.soundEffectsOption);
		assertEquals(Barricade.JAZZ_MUSIC_SOUND, Barricade.musicIdOption);
		assertEquals(75.5, Barricade.zoomFactorOption, 0);
		assertEquals(1200, Barricade.botMovesSpeed);
		assertEquals(17L, Barricade.boardIdOption);
		assertEquals(3, Barricade.networkGameNumber);
		assertEquals("Zoé", Barricade.networkPlayerName);
		assertEquals(Arrays.asList("localhost:1976", "127.0.0.1:2000"), Barricade.historicalServerAddresses);
		assertEquals(Locale.FRENCH, Barricade.locale);
		// The messages bundle is reloaded for the saved French locale, and the locale list selects
		// its second entry.
		assertEquals("Jeu", Barricade.messages.getString("menu_game"));
		assertEquals(1, Initializer.initLocalesInfo().getSelectedLocaleIndex());
	}

	@Test
	public void missingOrBadValuesTakeTheDefaults() throws Exception {
		Initializer.initConfigProperties();
		assertTrue(Barricade.firstTime);
		// -1 is the zoom default, and it is also kept for the out-of-range 0 written below.
		assertEquals(-1, Barricade.zoomFactorOption, 0);
		assertEquals(2457056200L, Barricade.boardIdOption);
		assertEquals(48389939326L, Barricade.skinIdOption);
		assertEquals("hip_hop_musicId", Barricade.musicIdOption);
		assertEquals("", Barricade.networkPlayerName);
		assertTrue(Barricade.historicalServerAddresses.isEmpty());

		// Each line is wrong in its own way: a zoom of 0, an unknown music id, a bot speed of 5, a
		// board id that is not a number and the locale de.
		FileUtils.writeFileAsString("zoomFactorOption=0\nmusicIdOption=polka_musicId\nbotMovesSpeed=5\nboardIdOption=x\nlocale=de\n",
				new File(Initializer.userAppDataDir, Initializer.PROPERTY_FILE_NAME), false);
		Initializer.initConfigProperties();
		assertEquals(-1, Barricade.zoomFactorOption, 0);
		assertEquals("hip_hop_musicId", Barricade.musicIdOption);
		assertEquals(600, Barricade.botMovesSpeed);
		assertEquals(2457056200L, Barricade.boardIdOption);
		// Whatever locale results must be one that the locale list offers.
		assertTrue(Arrays.asList(Initializer.initLocalesInfo().getLocales()).contains(Barricade.locale));
	}

	@Test
	public void everyEnglishTextExistsInFrench() {
		ResourceBundle english = ResourceBundle.getBundle("barricade.locale.strings", Locale.ENGLISH);
		ResourceBundle french = ResourceBundle.getBundle("barricade.locale.strings", Locale.FRENCH);
		assertEquals("Game", english.getString("menu_game"));
		// Both languages define the same keys, and every text of the download tool must also exist
		// in the program's bundle.
		assertEquals(english.keySet(), french.keySet());
		ResourceBundle download = ResourceBundle.getBundle("tools.download.strings", Locale.ENGLISH);
		assertTrue(english.keySet().containsAll(download.keySet()));
	}
}
