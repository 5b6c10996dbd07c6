package barricade.init;

import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import barricade.StartParameters;
import barricade.core.Game;
import tools.sound.SoundManager;

/**
 * Start-up, settings and resources of the program.
 */
public class Initializer {

	/** The directory the program is installed in. */
	public static String installDir;

	/** The per-user writable directory. */
	public static String userAppDataDir;

	public static final int PLAYER_NAME_MAX_SIZE = 16;

	public static final char[] PROHIBITED_PLAYER_NAME_CHARACTERS = { '\0' };

	/** Boards an unregistered copy may play locally; [0] is the fallback board. */
	public static final long[] AUTHORIZED_BOARDS_CHECKSUMS_LOCAL = { 2457056200L };

	/** The licence key file's name, in userAppDataDir. */
	public static final String USER_KEY_FILE_NAME = "Barricade.key";

	/** The saved games folder's name, in userAppDataDir. */
	public static final String SAVED_GAMES_DIR_NAME = "saves";

	private Initializer() {
	}

	/**
	 * The id of a board or skin file: for a zip file the sum of the CRC-32 values of its entries, else the CRC-32 of its bytes.
	 * @param file the file
	 * @return its checksum
	 * @throws java.io.IOException if the file cannot be read
	 */
	public static long computeChecksum(File file) throws java.io.IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param programVersion a program version, such as one of Barricade.PROGRAM_VERSIONS_HISTORIC
	 * @return the per-user data folder of that version (not created)
	 */
	public static String getUserAppDataDir(String programVersion) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param baseUrl one of the Barricade.PROGRAM_..._BASE_URL
	 * @return the URL in the current language: baseUrl + "_" + language code
	 */
	public static String getLocalizedUrl(String baseUrl) {
		throw new UnsupportedOperationException();
	}

	public static void initDirectories() {
		throw new UnsupportedOperationException();
	}

	public static void initConfigProperties() {
		throw new UnsupportedOperationException();
	}

	public static synchronized void updatePropertyFile() {
		throw new UnsupportedOperationException();
	}

	public static LocalesInfo initLocalesInfo() {
		throw new UnsupportedOperationException();
	}

	public static HashMap<Long, ResourceFile> loadResourceFiles(int type) {
		throw new UnsupportedOperationException();
	}

	public static MusicsInfo loadMusicsInfo() {
		throw new UnsupportedOperationException();
	}

	public static SoundManager loadSounds() {
		throw new UnsupportedOperationException();
	}

	public static byte[] loadUserKeyFileData(File keyFile) {
		throw new UnsupportedOperationException();
	}

	public static URL getMainHelpUrl(Locale locale) {
		throw new UnsupportedOperationException();
	}

	public static boolean isAuthorizedBoardChecksum(boolean localGame, long boardChecksum) {
		throw new UnsupportedOperationException();
	}

	public static boolean isAuthorizedSkinChecksum(long skinChecksum) {
		throw new UnsupportedOperationException();
	}

	public static boolean isAuthorizedBoardFile(boolean localGame, File boardFile) throws Exception {
		throw new UnsupportedOperationException();
	}

	public static boolean isAuthorizedSkinFile(File skinFile) throws Exception {
		throw new UnsupportedOperationException();
	}

	public static boolean isProhibitedCharactersFree(String text, char[] prohibited) {
		throw new UnsupportedOperationException();
	}

	public static SavedGameFile[] loadSavedGameFiles() {
		throw new UnsupportedOperationException();
	}

	public static void saveGame(SavedGameFile savedGameFile, Game game, long boardChecksum, long skinChecksum, boolean diceRolled) throws Exception {
		throw new UnsupportedOperationException();
	}

	public static StartParameters loadSavedGameState(SavedGameFile savedGameFile, int nPlayers) {
		throw new UnsupportedOperationException();
	}

	public static Image[] loadDiceFacesImages() {
		throw new UnsupportedOperationException();
	}

	public static Image loadIconImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadOpenedHandImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadClosedHandImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadPointingHandImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadComputerImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadComputerGreyImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadHumanGreyImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadHumanImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadCheckedImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadForbiddenImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadServerAdminImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadGameAdminImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadSpectatorImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadRegisteredImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadProtectedImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadProtectedGreyImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadNotProtectedImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadNotProtectedGreyImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadNotTeamImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadNotTeamGreyImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadTeamImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadTeamGreyImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadNotOfficialImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadOfficialImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadTableCheckedImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadTableCheckedGreyImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadTableForbiddenImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadTableForbiddenGreyImage() {
		throw new UnsupportedOperationException();
	}

	public static Image loadSplashImage() {
		throw new UnsupportedOperationException();
	}
}
