package barricade.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import barricade.Barricade;
import barricade.core.Skin;
import barricade.core.SkinFactory;

public class ResourcesTest {

	@BeforeClass
	public static void setUp() {
		Barricade.logger = Logger.getLogger("Barricade");
		Initializer.initDirectories();
		Barricade.locale = Locale.FRENCH;
		Barricade.messages = ResourceBundle.getBundle("barricade.locale.strings", Barricade.locale);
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
		assertFalse(Initializer.isAuthorizedSkinFile(copy));
		copy.delete();
	}
}
