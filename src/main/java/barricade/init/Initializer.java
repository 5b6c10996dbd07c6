package barricade.init;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import barricade.Barricade;
import barricade.StartParameters;
import barricade.core.CellCoordinates;
import barricade.core.Game;
import barricade.core.GameFactory;
import barricade.core.Player;
import barricade.core.XmlUtils;
import tools.sound.SoundManager;
import tools.sound.SoundPlayer;

/**
 * Start-up, settings and resources of the program.
 */
public class Initializer {

    /** The directory the program is installed in: it holds boards/ and skins/. */
    public static String installDir;

    /** The per-user writable directory. */
    public static String userAppDataDir;

    public static final int PLAYER_NAME_MAX_SIZE = 16;

    public static final char[] PROHIBITED_PLAYER_NAME_CHARACTERS = { '\0' };

    /** The default board's id. */
    public static final long DEFAULT_BOARD_CHECKSUM = 2457056200L;

    /** The default skin's id. */
    public static final long DEFAULT_SKIN_CHECKSUM = 48389939326L;

    /** Boards an unregistered copy may play locally; [0] is the fallback board. */
    public static final long[] AUTHORIZED_BOARDS_CHECKSUMS_LOCAL = { DEFAULT_BOARD_CHECKSUM };

    /** Boards an unregistered copy may play on a game server. */
    public static final long[] AUTHORIZED_BOARDS_CHECKSUMS_NETWORK = { DEFAULT_BOARD_CHECKSUM };

    /** Skins an unregistered copy may use. */
    public static final long[] AUTHORIZED_SKINS_CHECKSUMS = { DEFAULT_SKIN_CHECKSUM };

    /** The licence key file's name, in userAppDataDir. */
    public static final String USER_KEY_FILE_NAME = "Barricade.key";

    /** The saved games folder's name, in userAppDataDir. */
    public static final String SAVED_GAMES_DIR_NAME = "saves";

    /** The options file's name, in userAppDataDir. */
    public static final String PROPERTY_FILE_NAME = "Barricade.properties";

    /** loadResourceFiles type of boards. */
    public static final int BOARDS = 0;

    /** loadResourceFiles type of skins. */
    public static final int SKINS = 1;

    /** The number of saved game slots. */
    public static final int SAVED_GAMES_NUMBER = 10;

    /** The most server addresses kept in the history. */
    public static final int MAX_HISTORICAL_SERVER_ADDRESSES = 10;

    private static final String SAVED_GAME_VERSION = "1";

    private static final Locale[] LOCALES = { Locale.ENGLISH, Locale.FRENCH };

    private static final String[] LOCALE_LABELS = { "English", "Français" };

    private static final String[] MUSIC_KEYS = { Barricade.HIP_HOP_MUSIC_SOUND, Barricade.JAZZ_MUSIC_SOUND,
            Barricade.LATIN_MUSIC_SOUND, Barricade.LITE_GROOVE_MUSIC_SOUND, Barricade.REGGAE_MUSIC_SOUND,
            Barricade.ROCK_MUSIC_SOUND, Barricade.TECHNO_MUSIC_SOUND, Barricade.BARN_BEAT_MUSIC_SOUND,
            Barricade.CAUTIOUS_PATH_MUSIC_SOUND, Barricade.DESTINATION_MUSIC_SOUND,
            Barricade.HEART_OF_THE_SEA_MUSIC_SOUND, Barricade.IRON_MAN_MUSIC_SOUND,
            Barricade.JUNGLE_RUN_MUSIC_SOUND, Barricade.MIDNIGHT_RIDE_MUSIC_SOUND };

    private static final String[] SOUND_IDS = { Barricade.DICE_SOUND, Barricade.ERROR_SOUND,
            Barricade.PAWN_ACTION_SOUND, Barricade.STONE_PAWN_PLACED_SOUND, Barricade.PLAYER_PAWN_BACK_HOME_SOUND,
            Barricade.WON_SOUND, Barricade.NET_SERVER_CONNECT_SOUND, Barricade.NET_SERVER_DISCONNECT_SOUND,
            Barricade.NET_JOIN_SOUND, Barricade.NET_LEAVE_SOUND, Barricade.NET_EVENT_SOUND,
            Barricade.NET_SEND_SOUND, Barricade.NET_RECEIVE_SOUND };

    private Initializer() {
    }

    /** Logs once logging exists (it does not during initDirectories). */
    private static void log(String message) {
        if (Barricade.logger != null) {
            Barricade.logger.finest(message);
        }
    }

    /**
     * The id of a board or skin file: for a zip file the sum of the CRC-32 values of its entries, else the CRC-32 of its bytes.
     * @param file the file
     * @return its checksum
     * @throws java.io.IOException if the file cannot be read
     */
    public static long computeChecksum(File file) throws java.io.IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        // A zip file starts with a local file header "PK\3\4"
        if (data.length < 4 || data[0] != 'P' || data[1] != 'K' || data[2] != 3 || data[3] != 4) {
            CRC32 crc = new CRC32();
            crc.update(data);
            return crc.getValue();
        }
        // The entries' CRC-32 values are recomputed from their content, not read from the headers
        long sum = 0;
        try (ZipFile zipFile = new ZipFile(file)) {
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
                CRC32 crc = new CRC32();
                try (InputStream in = zipFile.getInputStream(entries.nextElement())) {
                    crc.update(in.readAllBytes());
                }
                sum += crc.getValue();
            }
        }
        return sum;
    }

    /**
     * @param programVersion a program version, such as one of Barricade.PROGRAM_VERSIONS_HISTORIC
     * @return the per-user data folder of that version (not created)
     */
    public static String getUserAppDataDir(String programVersion) {
        return System.getProperty("user.home") + File.separator + ".barricade" + File.separator + programVersion;
    }

    /**
     * @param baseUrl one of the Barricade.PROGRAM_..._BASE_URL
     * @return the URL in the current language: baseUrl + "_" + language code
     */
    public static String getLocalizedUrl(String baseUrl) {
        return baseUrl + "_" + Barricade.locale.getLanguage();
    }

    /**
     * Sets installDir (the folder of the running jar, or the parent of target/classes), and
     * userAppDataDir (installDir in one-directory mode), creating the latter with its boards and
     * saves folders. It runs before logging exists.
     */
    public static void initDirectories() {
        File install;
        try {
            install = new File(Barricade.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        } catch (Exception e) {
            install = new File(System.getProperty("user.dir"));
        }
        installDir = install.getAbsolutePath();
        userAppDataDir = Barricade.useOneDirectory ? installDir : getUserAppDataDir(Barricade.PROGRAM_VERSION);
        Barricade.firstTime = !new File(userAppDataDir, PROPERTY_FILE_NAME).exists();
        new File(userAppDataDir, "boards").mkdirs();
        new File(userAppDataDir, SAVED_GAMES_DIR_NAME).mkdirs();
    }

    private static File getPropertyFile() {
        return new File(userAppDataDir, PROPERTY_FILE_NAME);
    }

    private static boolean getBoolean(Properties properties, String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    private static long getLong(Properties properties, String key, long defaultValue) {
        try {
            return Long.parseLong(properties.getProperty(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static Locale getSupportedLocale(String language) {
        for (Locale locale : LOCALES) {
            if (locale.getLanguage().equals(language)) {
                return locale;
            }
        }
        return null;
    }

    /**
     * Assigns every option of Barricade from the property file, a missing or bad value taking its
     * default, then the locale (saved, else the system's if offered, else English) and the texts.
     */
    public static void initConfigProperties() {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(getPropertyFile())) {
            properties.load(in);
        } catch (IOException | IllegalArgumentException e) {
            log("No readable property file, using defaults: " + e);
            properties.clear();
        }

        Barricade.automaticDiceOption = getBoolean(properties, "automaticDiceOption", false);
        Barricade.moveHelpOption = getBoolean(properties, "moveHelpOption", true);
        Barricade.soundEffectsOption = getBoolean(properties, "soundEffectsOption", true);
        Barricade.musicOption = getBoolean(properties, "musicOption", true);
        Barricade.coloredHandOption = getBoolean(properties, "coloredHandOption", true);
        Barricade.displayStateBarOption = getBoolean(properties, "displayStateBarOption", true);
        Barricade.netSoundJoinOption = getBoolean(properties, "netSoundJoinOption", true);
        Barricade.netSoundLeaveOption = getBoolean(properties, "netSoundLeaveOption", true);
        Barricade.netSoundSendOption = getBoolean(properties, "netSoundSendOption", true);
        Barricade.netSoundReceiveOption = getBoolean(properties, "netSoundReceiveOption", true);
        Barricade.netSoundKickOption = getBoolean(properties, "netSoundKickOption", true);
        Barricade.netMsgTimestampOption = getBoolean(properties, "netMsgTimestampOption", false);

        String musicId = properties.getProperty("musicIdOption");
        Barricade.musicIdOption = Arrays.asList(MUSIC_KEYS).contains(musicId) ? musicId : Barricade.HIP_HOP_MUSIC_SOUND;
        // -1 means "first time": loadBoard computes the best zoom
        double zoomFactor;
        try {
            zoomFactor = Double.parseDouble(properties.getProperty("zoomFactorOption"));
        } catch (NullPointerException | NumberFormatException e) {
            zoomFactor = -1;
        }
        Barricade.zoomFactorOption = (zoomFactor > 0 && zoomFactor <= 1000) ? zoomFactor : -1;
        // Ids not among the files found are replaced by loadResourceFiles
        Barricade.skinIdOption = getLong(properties, "skinIdOption", DEFAULT_SKIN_CHECKSUM);
        Barricade.boardIdOption = getLong(properties, "boardIdOption", DEFAULT_BOARD_CHECKSUM);
        int botMovesSpeed = (int) getLong(properties, "botMovesSpeed", 600);
        Barricade.botMovesSpeed = (botMovesSpeed >= 100 && botMovesSpeed <= 1500) ? botMovesSpeed : 600;
        Barricade.localGameNumber = (int) getLong(properties, "localGameNumber", 0);
        Barricade.networkGameNumber = (int) getLong(properties, "networkGameNumber", 0);

        Barricade.networkPlayerName = properties.getProperty("networkPlayerName", "");
        Barricade.lastServerAddress = properties.getProperty("lastServerAddress");
        Barricade.userName = properties.getProperty("userName");
        Barricade.userMail = properties.getProperty("userMail");
        List<String> addresses = new ArrayList<String>();
        for (int i = 0; properties.getProperty("historicalServerAddress." + i) != null; i++) {
            addresses.add(properties.getProperty("historicalServerAddress." + i));
        }
        Barricade.historicalServerAddresses = addresses;

        Locale locale = getSupportedLocale(properties.getProperty("locale"));
        if (locale == null) {
            locale = getSupportedLocale(Locale.getDefault().getLanguage());
        }
        Barricade.locale = (locale == null) ? Locale.ENGLISH : locale;
        Barricade.messages = ResourceBundle.getBundle("barricade.locale.strings", Barricade.locale);
    }

    private static void setIfNotNull(Properties properties, String key, Object value) {
        if (value != null) {
            properties.setProperty(key, String.valueOf(value));
        }
    }

    /**
     * Writes every option back to the property file. An IO error is only logged.
     */
    public static synchronized void updatePropertyFile() {
        Properties properties = new Properties();
        setIfNotNull(properties, "automaticDiceOption", Barricade.automaticDiceOption);
        setIfNotNull(properties, "moveHelpOption", Barricade.moveHelpOption);
        setIfNotNull(properties, "soundEffectsOption", Barricade.soundEffectsOption);
        setIfNotNull(properties, "musicOption", Barricade.musicOption);
        setIfNotNull(properties, "coloredHandOption", Barricade.coloredHandOption);
        setIfNotNull(properties, "displayStateBarOption", Barricade.displayStateBarOption);
        setIfNotNull(properties, "netSoundJoinOption", Barricade.netSoundJoinOption);
        setIfNotNull(properties, "netSoundLeaveOption", Barricade.netSoundLeaveOption);
        setIfNotNull(properties, "netSoundSendOption", Barricade.netSoundSendOption);
        setIfNotNull(properties, "netSoundReceiveOption", Barricade.netSoundReceiveOption);
        setIfNotNull(properties, "netSoundKickOption", Barricade.netSoundKickOption);
        setIfNotNull(properties, "netMsgTimestampOption", Barricade.netMsgTimestampOption);
        setIfNotNull(properties, "musicIdOption", Barricade.musicIdOption);
        setIfNotNull(properties, "zoomFactorOption", Barricade.zoomFactorOption);
        setIfNotNull(properties, "skinIdOption", Barricade.skinIdOption);
        setIfNotNull(properties, "boardIdOption", Barricade.boardIdOption);
        setIfNotNull(properties, "botMovesSpeed", Barricade.botMovesSpeed);
        setIfNotNull(properties, "localGameNumber", Barricade.localGameNumber);
        setIfNotNull(properties, "networkGameNumber", Barricade.networkGameNumber);
        setIfNotNull(properties, "networkPlayerName", Barricade.networkPlayerName);
        setIfNotNull(properties, "lastServerAddress", Barricade.lastServerAddress);
        setIfNotNull(properties, "userName", Barricade.userName);
        setIfNotNull(properties, "userMail", Barricade.userMail);
        if (Barricade.historicalServerAddresses != null) {
            for (int i = 0; i < Math.min(Barricade.historicalServerAddresses.size(), MAX_HISTORICAL_SERVER_ADDRESSES); i++) {
                setIfNotNull(properties, "historicalServerAddress." + i, Barricade.historicalServerAddresses.get(i));
            }
        }
        if (Barricade.locale != null) {
            properties.setProperty("locale", Barricade.locale.getLanguage());
        }
        try (OutputStream out = new FileOutputStream(getPropertyFile())) {
            properties.store(out, Barricade.PROGRAM_VERSION_FULL + " options");
        } catch (IOException e) {
            log("Could not write the property file: " + e);
        }
    }

    /**
     * @return the languages offered, the current one selected
     */
    public static LocalesInfo initLocalesInfo() {
        LocalesInfo localesInfo = new LocalesInfo();
        for (int i = 0; i < LOCALES.length; i++) {
            localesInfo.addLocale(LOCALE_LABELS[i], LOCALES[i]);
        }
        localesInfo.setSelectedLocaleIndex(Arrays.asList(LOCALES).indexOf(Barricade.locale));
        return localesInfo;
    }

    /** The root element of an XML document, parsed without external entities or DTDs. */
    private static Element parseXml(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        root.normalize();
        return root;
    }

    /**
     * Finds the boards (*.xml in installDir/boards and userAppDataDir/boards) or the skins (*.zip
     * in installDir/skins), keyed by checksum. Their names are the defaultName and frenchName tags
     * of the board file or of the skin's skin.xml; a file that cannot be read, or a board that
     * GameFactory refuses, is skipped. The board or skin option is set back to the default (or the
     * first file) when not found.
     * @param type BOARDS or SKINS
     * @return BoardFile or SkinFile values keyed by their checksum
     */
    public static HashMap<Long, ResourceFile> loadResourceFiles(int type) {
        HashMap<Long, ResourceFile> resourceFiles = new HashMap<Long, ResourceFile>();
        List<File> dirs = new ArrayList<File>();
        if (type == BOARDS) {
            dirs.add(new File(installDir, "boards"));
            dirs.add(new File(userAppDataDir, "boards"));
        } else {
            dirs.add(new File(installDir, "skins"));
        }
        String extension = (type == BOARDS) ? ".xml" : ".zip";
        boolean french = Barricade.locale != null && Barricade.locale.getLanguage().equals(Locale.FRENCH.getLanguage());

        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                if (!file.isFile() || !file.getName().toLowerCase().endsWith(extension)) {
                    continue;
                }
                try {
                    long checksum = computeChecksum(file);
                    if (resourceFiles.containsKey(checksum)) {
                        continue;
                    }
                    Element root;
                    if (type == BOARDS) {
                        try (InputStream in = new FileInputStream(file)) {
                            root = parseXml(in);
                        }
                        GameFactory.createGameFromBoardFile(file, null);
                    } else {
                        try (ZipFile zipFile = new ZipFile(file); InputStream in = zipFile.getInputStream(zipFile.getEntry("skin.xml"))) {
                            root = parseXml(in);
                        }
                    }
                    String defaultName = XmlUtils.checkAndGetStringFromTag(root, "defaultName");
                    String localizedName = french ? XmlUtils.checkAndGetStringFromTag(root, "frenchName") : defaultName;
                    // Menu labels must be unique
                    if (ResourceFile.containsLocalizedName(resourceFiles, localizedName)) {
                        localizedName += " (" + checksum + ")";
                    }
                    if (type == BOARDS) {
                        resourceFiles.put(checksum, new BoardFile(defaultName, localizedName, file, checksum, null));
                    } else {
                        resourceFiles.put(checksum, new SkinFile(defaultName, localizedName, file, checksum));
                    }
                } catch (Exception e) {
                    log("Skipping resource file " + file + ": " + e);
                }
            }
        }

        if (!resourceFiles.isEmpty()) {
            long fallback = ResourceFile.alphabeticalSort(resourceFiles).get(0).getChecksum();
            if (type == BOARDS && !resourceFiles.containsKey(Barricade.boardIdOption)) {
                Barricade.boardIdOption = resourceFiles.containsKey(DEFAULT_BOARD_CHECKSUM) ? DEFAULT_BOARD_CHECKSUM : fallback;
            } else if (type == SKINS && !resourceFiles.containsKey(Barricade.skinIdOption)) {
                Barricade.skinIdOption = resourceFiles.containsKey(DEFAULT_SKIN_CHECKSUM) ? DEFAULT_SKIN_CHECKSUM : fallback;
            }
        }
        return resourceFiles;
    }

    /** "hip_hop_musicId" gives "hip_hop": the music's resource and text key name. */
    private static String getMusicName(String musicKey) {
        return musicKey.substring(0, musicKey.length() - "_musicId".length());
    }

    /**
     * @return the musics, named in the current language
     */
    public static MusicsInfo loadMusicsInfo() {
        MusicsInfo musicsInfo = new MusicsInfo();
        for (String musicKey : MUSIC_KEYS) {
            musicsInfo.addMusic(Barricade.messages.getString("music_" + getMusicName(musicKey)), musicKey);
        }
        return musicsInfo;
    }

    private static void addSound(SoundManager soundManager, String soundId, String resourcePath) {
        try {
            soundManager.addSound(soundId, new SoundPlayer(resourcePath));
        } catch (IllegalArgumentException e) {
            log("Sound " + soundId + " not loaded: " + e.getMessage());
        }
    }

    /**
     * @return every sound effect (barricade/sounds/, "pawnActionId" in pawn_action.wav) and music
     *         (barricade/sounds/musics/, "hip_hop_musicId" in hip_hop.mp3); one that cannot be
     *         loaded is left out
     */
    public static SoundManager loadSounds() {
        SoundManager soundManager = new SoundManager();
        for (String soundId : SOUND_IDS) {
            String name = soundId.substring(0, soundId.length() - 2).replaceAll("([A-Z])", "_$1").toLowerCase();
            addSound(soundManager, soundId, "barricade/sounds/" + name + ".wav");
        }
        for (String musicKey : MUSIC_KEYS) {
            addSound(soundManager, musicKey, "barricade/sounds/musics/" + getMusicName(musicKey) + ".mp3");
        }
        return soundManager;
    }

    /**
     * @param keyFile the key file, or a folder holding USER_KEY_FILE_NAME, or null for the one in
     *        userAppDataDir
     * @return the key file's bytes, null when absent or unreadable
     */
    public static byte[] loadUserKeyFileData(File keyFile) {
        File file = (keyFile == null) ? new File(userAppDataDir) : keyFile;
        if (file.isDirectory()) {
            file = new File(file, USER_KEY_FILE_NAME);
        }
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the help page (barricade/help/help_LANGUAGE.html), in English when the language has none
     */
    public static URL getMainHelpUrl(Locale locale) {
        ClassLoader classLoader = Initializer.class.getClassLoader();
        URL url = classLoader.getResource("barricade/help/help_" + locale.getLanguage() + ".html");
        return (url != null) ? url : classLoader.getResource("barricade/help/help_en.html");
    }

    private static boolean contains(long[] checksums, long checksum) {
        for (long authorized : checksums) {
            if (authorized == checksum) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAuthorizedBoardChecksum(boolean localGame, long boardChecksum) {
        return contains(localGame ? AUTHORIZED_BOARDS_CHECKSUMS_LOCAL : AUTHORIZED_BOARDS_CHECKSUMS_NETWORK, boardChecksum);
    }

    public static boolean isAuthorizedSkinChecksum(long skinChecksum) {
        return contains(AUTHORIZED_SKINS_CHECKSUMS, skinChecksum);
    }

    /** The same check on the checksum recomputed from the file's content. */
    public static boolean isAuthorizedBoardFile(boolean localGame, File boardFile) throws Exception {
        return isAuthorizedBoardChecksum(localGame, computeChecksum(boardFile));
    }

    /** The same check on the checksum recomputed from the file's content. */
    public static boolean isAuthorizedSkinFile(File skinFile) throws Exception {
        return isAuthorizedSkinChecksum(computeChecksum(skinFile));
    }

    public static boolean isProhibitedCharactersFree(String text, char[] prohibited) {
        for (char c : prohibited) {
            if (text.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the SAVED_GAMES_NUMBER slots, null for an empty one (new SavedGameFile(slot) gives
     *         an empty slot's object)
     */
    public static SavedGameFile[] loadSavedGameFiles() {
        SavedGameFile[] savedGameFiles = new SavedGameFile[SAVED_GAMES_NUMBER];
        for (int slot = 0; slot < SAVED_GAMES_NUMBER; slot++) {
            SavedGameFile savedGameFile = new SavedGameFile(slot);
            if (savedGameFile.getDate() != null) {
                savedGameFiles[slot] = savedGameFile;
            }
        }
        return savedGameFiles;
    }

    /** Cells as "x,y x,y - x,y", "-" for a pawn held in hand. */
    private static String toString(CellCoordinates[] cells) {
        StringBuilder sb = new StringBuilder();
        for (CellCoordinates cell : cells) {
            sb.append(sb.length() > 0 ? " " : "").append(toString(cell));
        }
        return sb.toString();
    }

    private static String toString(CellCoordinates cell) {
        return (cell == null) ? "-" : cell.getXPosition() + "," + cell.getYPosition();
    }

    private static CellCoordinates[] parseCells(String text) {
        String[] tokens = text.trim().isEmpty() ? new String[0] : text.trim().split(" ");
        CellCoordinates[] cells = new CellCoordinates[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            cells[i] = parseCell(tokens[i]);
        }
        return cells;
    }

    private static CellCoordinates parseCell(String text) {
        if (text == null || text.equals("-")) {
            return null;
        }
        String[] xy = text.split(",");
        return new CellCoordinates(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
    }

    /**
     * Writes the game in the slot's file, a properties file: version, date (ms), board, skin,
     * players (slot count), player&lt;i&gt;.name/.type/.team (present slots only), turn, dice (0
     * before rolling), stones and pawns&lt;i&gt; (cells "x,y" separated by spaces, "-" for a pawn
     * held in hand), handyPlayerPawnLast and handyStonePawnLast ("x,y", absent when none).
     */
    public static void saveGame(SavedGameFile savedGameFile, Game game, long boardChecksum, long skinChecksum, boolean diceRolled) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("version", SAVED_GAME_VERSION);
        properties.setProperty("date", String.valueOf(System.currentTimeMillis()));
        properties.setProperty("board", String.valueOf(boardChecksum));
        properties.setProperty("skin", String.valueOf(skinChecksum));
        int nPlayers = game.getNPlayers();
        properties.setProperty("players", String.valueOf(nPlayers));
        CellCoordinates[][] playerPawnsCoords = game.getPlayerPawnsCoords();
        for (int i = 0; i < nPlayers; i++) {
            Player player = game.getPlayer(i);
            if (player != null && player.getName() != null) {
                properties.setProperty("player" + i + ".name", player.getName());
                properties.setProperty("player" + i + ".type", String.valueOf(player.getType()));
                properties.setProperty("player" + i + ".team", String.valueOf(player.getTeamNumber()));
            }
            if (playerPawnsCoords[i] != null) {
                properties.setProperty("pawns" + i, toString(playerPawnsCoords[i]));
            }
        }
        properties.setProperty("turn", String.valueOf(game.getPlayerTurn()));
        properties.setProperty("dice", String.valueOf(diceRolled ? game.getDice().getLastResult() : 0));
        properties.setProperty("stones", toString(game.getStonePawnsCoords()));
        if (game.getHandyPlayerPawnLastCoordinates() != null) {
            properties.setProperty("handyPlayerPawnLast", toString(game.getHandyPlayerPawnLastCoordinates()));
        }
        if (game.getHandyStonePawnLastCoordinates() != null) {
            properties.setProperty("handyStonePawnLast", toString(game.getHandyStonePawnLastCoordinates()));
        }
        savedGameFile.store(properties);
    }

    /**
     * @return the saved game's start parameters (fromSavedGame set), null when the file cannot be
     *         read or does not fit a board of nPlayers slots
     */
    public static StartParameters loadSavedGameState(SavedGameFile savedGameFile, int nPlayers) {
        Properties properties = savedGameFile.load();
        try {
            if (properties == null || !SAVED_GAME_VERSION.equals(properties.getProperty("version"))
                    || Integer.parseInt(properties.getProperty("players")) != nPlayers) {
                return null;
            }
            StartParameters startParameters = new StartParameters(nPlayers);
            CellCoordinates[][] playerPawnsCoords = new CellCoordinates[nPlayers][];
            for (int i = 0; i < nPlayers; i++) {
                String name = properties.getProperty("player" + i + ".name");
                if (name != null) {
                    startParameters.setPlayerName(i, name);
                    startParameters.setPlayerType(i, Integer.parseInt(properties.getProperty("player" + i + ".type")));
                    startParameters.setPlayerTeam(i, Integer.parseInt(properties.getProperty("player" + i + ".team")));
                }
                String pawns = properties.getProperty("pawns" + i);
                playerPawnsCoords[i] = (pawns == null) ? null : parseCells(pawns);
            }
            int turn = Integer.parseInt(properties.getProperty("turn"));
            int dice = Integer.parseInt(properties.getProperty("dice"));
            if (startParameters.getPlayerName(turn) == null || dice < 0 || dice > 6) {
                return null;
            }
            startParameters.setStartingPlayer(turn);
            startParameters.setDiceValue(dice);
            startParameters.setStonePawnsCoords(parseCells(properties.getProperty("stones")));
            startParameters.setPlayerPawnsCoords(playerPawnsCoords);
            startParameters.setHandyPlayerPawnLastCoordinates(parseCell(properties.getProperty("handyPlayerPawnLast")));
            startParameters.setHandyStonePawnLastCoordinates(parseCell(properties.getProperty("handyStonePawnLast")));
            startParameters.setFromSavedGame(true);
            startParameters.setValidated(true);
            return startParameters;
        } catch (RuntimeException e) {
            log("Unreadable saved game " + savedGameFile + ": " + e);
            return null;
        }
    }

    /** A class-path image barricade/images/NAME.png. */
    private static Image loadImage(String name) {
        try {
            return ImageIO.read(Initializer.class.getClassLoader().getResource("barricade/images/" + name + ".png"));
        } catch (Exception e) {
            throw new IllegalStateException("Could not load image " + name + ": " + e);
        }
    }

    /**
     * @return the six faces of the die, [0] showing 1
     */
    public static Image[] loadDiceFacesImages() {
        Image[] faces = new Image[6];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = loadImage("dice" + (i + 1));
        }
        return faces;
    }

    public static Image loadIconImage() {
        return loadImage("icon");
    }

    public static Image loadOpenedHandImage() {
        return loadImage("opened_hand");
    }

    public static Image loadClosedHandImage() {
        return loadImage("closed_hand");
    }

    public static Image loadPointingHandImage() {
        return loadImage("pointing_hand");
    }

    public static Image loadComputerImage() {
        return loadImage("computer");
    }

    public static Image loadComputerGreyImage() {
        return loadImage("computer_grey");
    }

    public static Image loadHumanGreyImage() {
        return loadImage("human_grey");
    }

    public static Image loadHumanImage() {
        return loadImage("human");
    }

    public static Image loadCheckedImage() {
        return loadImage("checked");
    }

    public static Image loadForbiddenImage() {
        return loadImage("forbidden");
    }

    public static Image loadServerAdminImage() {
        return loadImage("server_admin");
    }

    public static Image loadGameAdminImage() {
        return loadImage("game_admin");
    }

    public static Image loadSpectatorImage() {
        return loadImage("spectator");
    }

    public static Image loadRegisteredImage() {
        return loadImage("registered");
    }

    public static Image loadProtectedImage() {
        return loadImage("protected");
    }

    public static Image loadProtectedGreyImage() {
        return loadImage("protected_grey");
    }

    public static Image loadNotProtectedImage() {
        return loadImage("not_protected");
    }

    public static Image loadNotProtectedGreyImage() {
        return loadImage("not_protected_grey");
    }

    public static Image loadNotTeamImage() {
        return loadImage("not_team");
    }

    public static Image loadNotTeamGreyImage() {
        return loadImage("not_team_grey");
    }

    public static Image loadTeamImage() {
        return loadImage("team");
    }

    public static Image loadTeamGreyImage() {
        return loadImage("team_grey");
    }

    public static Image loadNotOfficialImage() {
        return loadImage("not_official");
    }

    public static Image loadOfficialImage() {
        return loadImage("official");
    }

    public static Image loadTableCheckedImage() {
        return loadImage("table_checked");
    }

    public static Image loadTableCheckedGreyImage() {
        return loadImage("table_checked_grey");
    }

    public static Image loadTableForbiddenImage() {
        return loadImage("table_forbidden");
    }

    public static Image loadTableForbiddenGreyImage() {
        return loadImage("table_forbidden_grey");
    }

    public static Image loadSplashImage() {
        return loadImage("splash");
    }
}
