/*
 * Scans the boards and skins folders with Initializer.loadResourceFiles and checks the ids, names
 * and authorization results. Files are keyed by checksum, and the shipped default board and skin
 * have fixed ids. A selected id that the scan does not find is set back to the default's. The
 * class switches to French texts for the run and restores the locale, the messages and the
 * selected ids afterwards.
 */
package barricade.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import barricade.Barricade;
import barricade.core.Skin;
import barricade.core.SkinFactory;

public class ResourcesTest {

	private static Locale locale;
	private static ResourceBundle messages;

	@BeforeClass
	public static void setUp() {
		// A logger set up by an earlier test is kept.
		if (Barricade.logger == null) {
			Barricade.logger = Logger.getLogger("Barricade");
		}
		Initializer.initDirectories();
		locale = Barricade.locale;
		messages = Barricade.messages;
		// Localized names are checked in French.
		Barricade.locale = Locale.FRENCH;
		Barricade.messages = ResourceBundle.getBundle("barricade.locale.strings", Barricade.locale);
	}

	@AfterClass
	public static void tearDown() {
		Barricade.locale = locale;
		Barricade.messages = messages;
		Barricade.boardIdOption = 2457056200L;
		Barricade.skinIdOption = 48389939326L;
	}

	@Test
	public void theScanFindsTheDefaultBoardUnderItsFixedIdAndATamperedCopyIsNotAuthorized() throws Exception {
		File boardFile = new File(Initializer.installDir, "boards" + File.separator + "default.xml");
		String board = new String(Files.readAllBytes(boardFile.toPath()), "UTF-8");
		File copy = new File(Initializer.userAppDataDir, "boards" + File.separator + "tampered.xml");
		// Changing one letter of the name changes the checksum, so the copy is listed under a new
		// id.
		Files.write(copy.toPath(), board.replace("default board", "default b0ard").getBytes("UTF-8"));
		File refused = new File(copy.getParentFile(), "two_goals.xml");
		// Turning a stone cell into a second goal makes a board that the scan rejects.
		Files.write(refused.toPath(), board.replace("........#........", "........*........").getBytes("UTF-8"));
		try {
			// No scanned board has id 12, so the scan resets the selection to the default id.
			Barricade.boardIdOption = 12L;
			HashMap<Long, ResourceFile> boards = Initializer.loadResourceFiles(Initializer.BOARDS);
			// The map holds the default board and the tampered copy; the two-goal board is left
			// out.
			assertEquals(2, boards.size());
			assertEquals("Classique", boards.get(2457056200L).getLocalizedName());
			assertEquals(boardFile.getAbsoluteFile(), boards.get(2457056200L).getPath().getAbsoluteFile());
			assertEquals(2457056200L, Barricade.boardIdOption);
			assertTrue(Initializer.isAuthorizedBoardFile(true, boardFile));
			assertTrue(Initializer.isAuthorizedBoardFile(false, boardFile));

			long tamperedId = Initializer.computeChecksum(copy);
			// The copy has the same name as the default, so its id is appended to tell them apart.
			assertEquals("Classique (" + tamperedId + ")", boards.get(tamperedId).getLocalizedName());
			assertFalse(Initializer.isAuthorizedBoardChecksum(true, tamperedId));
			assertFalse(Initializer.isAuthorizedBoardFile(true, copy));
			assertFalse(Initializer.isAuthorizedBoardFile(false, copy));
			assertFalse(boards.containsKey(Initializer.computeChecksum(refused)));
		} finally {
			copy.delete();
			refused.delete();
		}
	}

	@Test
	public void theScanFindsTheDefaultSkinUnderItsFixedId() throws Exception {
		Barricade.skinIdOption = 12L;
		HashMap<Long, ResourceFile> skins = Initializer.loadResourceFiles(Initializer.SKINS);
		SkinFile skinFile = (SkinFile) skins.get(48389939326L);
		assertEquals("Par défaut", skinFile.getLocalizedName());
		assertEquals(48389939326L, Barricade.skinIdOption);
		assertTrue(Initializer.isAuthorizedSkinFile(skinFile.getPath()));

		Skin skin = SkinFactory.createSkinFromSkinFile(skinFile.getChecksum(), skinFile.getPath());
		assertEquals(4, skin.getPlayerNumber());

		File copy = File.createTempFile("skin", ".zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(copy))) {
			zip.putNextEntry(new ZipEntry("skin.xml"));
			zip.write("<skin/>".getBytes());
		}
		// A zip that holds only an empty skin.xml is not an authorized skin.
		assertFalse(Initializer.isAuthorizedSkinFile(copy));
		copy.delete();
	}
}
