package barricade;

import barricade.core.Game;
import barricade.core.Skin;
import barricade.init.Initializer;
import barricade.init.LocalesInfo;
import barricade.init.MusicsInfo;
import barricade.init.ResourceFile;
import barricade.network.client.GameClient;
import barricade.network.client.NetworkTest;
import barricade.network.gui.CreateServerDialog;
import barricade.network.gui.GameServerFrame;
import barricade.network.server.GameServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.net.BindException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import tools.Misc;
import tools.file.FileUtils;
import tools.gui.MyImageColorChanger;
import tools.gui.SplashScreen;
import tools.gui.WindowPosition;
import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;
import tools.security.Registration;
import tools.sound.SoundManager;

/**
 * The main program frame, that embeds all the specific component frames.
 *
 */
public class Barricade extends JFrame implements EventProvider {

	/**
	 * Only instance of <code>Barricade</code>.
	 */
	public static Barricade barricade = null;

	/**
	 * The standard java logger used on the program for debug and info purposes.
	 */
	public static Logger logger = null;

	/**
	 * The debug mode.
	 */
	public static boolean debug = false;

	/**
	 * The console handler used for logging.
	 */
	private static Handler consoleHandler = null;

	/**
	 * Every system property below is this prefix plus a suffix, for example "barricade.debug".
	 * Each is passed with -D on the java command line.
	 */
	private static final String PROPERTY_PREFIX ="barricade";

	/**
	 * The debug mode property.
	 */
	public static final String PROPERTY_BARRICADE_DEBUG = PROPERTY_PREFIX + ".debug";

	/**
	 * The no redirection of outputs property.
	 */
	public static final String PROPERTY_BARRICADE_NOREDIRECT = PROPERTY_PREFIX + ".noredirect";

	/**
	 * The test menu property.
	 */
	public static final String PROPERTY_BARRICADE_TESTMENU = PROPERTY_PREFIX + ".testmenu";

	/**
	 * The network test property.
	 */
	public static final String PROPERTY_BARRICADE_NETWORKTEST = PROPERTY_PREFIX + ".networktest";

	/**
	 * The network test mode property : would you be the game admin ?
	 */
	public static final String PROPERTY_BARRICADE_NETWORKTEST_GAMEADMIN = PROPERTY_PREFIX + ".networktest.gameadmin";

	/**
	 * Expected number of human players before starting the game property.
	 */
	public static final String PROPERTY_BARRICADE_NETWORKTEST_HUMANPLAYERS = PROPERTY_PREFIX + ".networktest.humanplayers";

	/**
	 * The network test board property.
	 */
	public static final String PROPERTY_BARRICADE_NETWORKTEST_BOARD = PROPERTY_PREFIX + ".networktest.board";

	/**
	 * The all in one directory property.
	 */
	public static final String PROPERTY_BARRICADE_ONEDIR = PROPERTY_PREFIX + ".onedir";

	/**
	 * The jdbc connection URL property.
	 */
	public static final String PROPERTY_BARRICADE_JDBC = PROPERTY_PREFIX + ".jdbc";

	/**
	 * The full clients information for server logging property.
	 */
	public static final String PROPERTY_BARRICADE_FULLCLIENTSINFORMATION = PROPERTY_PREFIX + ".fullclientsinformation";

	/**
	 * The program historic versions.
	 */
	public static final String[] PROGRAM_VERSIONS_HISTORIC = { "1.6.0", "1.5.1", "1.5.0", "1.1.0" };

	/**
	 * The program major version. Increase this when any major modification is done on the application.
	 * Reset program minor and maintenance versions to 0 when you do so.
	 * (such as: introduction of new menus, new network capabilities (and new network protocols), etc.)
	 */
	public static final int PROGRAM_VERSION_MAJOR = 2;

	/**
	 * The program minor version. Increase this when any minor modification is done on the application.
	 * Reset program maintenance version to 0 when you do so.
	 * (such as: addition of new skins, boards, musics, etc.).
	 */
	public static final int PROGRAM_VERSION_MINOR = 0;

	/**
	 * The program maintenance version. Increase this when any small modification is done on the application.
	 * (such as: bug corrections, translations, typo, etc.).
	 */
	public static final int PROGRAM_VERSION_MAINTENANCE = 0;

	/**
	 * The program's name.
	 */
	public static final String PROGRAM_NAME = "Barricade";

	/**
	 * The program's version.
	 */
	public static final String PROGRAM_VERSION = PROGRAM_VERSION_MAJOR + "." + PROGRAM_VERSION_MINOR + "." + PROGRAM_VERSION_MAINTENANCE;

	/**
	 * The program version full string.
	 */
	public static final String PROGRAM_VERSION_FULL = PROGRAM_NAME + " " + PROGRAM_VERSION;

	/**
	 * The program's base URL for WWW purpose.
	 */
	public static final String PROGRAM_WEBSITE_BASE_URL_WWW = "http://www.project-site.example";

	/**
	 * The program's base URL for DATA purpose such as downloading jar files, etc.
	 */
	public static final String PROGRAM_WEBSITE_BASE_URL_DATA = "http://www.project-site.example";

	/**
	 * The program's website URL.
	 */
	public static final String PROGRAM_WEBSITE_URL = PROGRAM_WEBSITE_BASE_URL_WWW;

	/**
	 * The program current version XML file to compare against for finding updates.
	 */
	public static final String PROGRAM_NEW_VERSION_CHECK_URL = PROGRAM_WEBSITE_BASE_URL_DATA + "/update/currentVersion.xml";

	/**
	 * The program statistics receiver URL to send program's run statistics.
	 */
	public static final String PROGRAM_RUN_STATISTICS_URL = PROGRAM_WEBSITE_BASE_URL_DATA + "/stats/run_stats_handler.php";

	/**
	 * The program servers directory repository URL.
	 */
	public static final String PROGRAM_SERVERS_DIRECTORY_URL = PROGRAM_WEBSITE_BASE_URL_DATA + "/servers_directory/directory.php";

	/**
	 * The program's download base URL.
	 * Append language code to form a full program download URL.
	 */
	public static final String PROGRAM_DOWNLOAD_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW + "/redirection/download";

	/**
	 * The program's new features base URL.
	 * Append language code to form a full new features URL.
	 */
	public static final String PROGRAM_NEW_FEATURES_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW + "/redirection/new_features";

	/**
	 * The program's registration base URL.
	 * Append language code to form a full registration URL.
	 */
	public static final String PROGRAM_REGISTER_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW + "/redirection/register";

	/**
	 * The program's buy a license base URL.
	 * Append language code to form a full buy a license URL.
	 */
	public static final String PROGRAM_BUY_A_LICENSE_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW + "/redirection/buy_a_license";

	/**
	 * The program's blocked features base URL.
	 * Append language code to form a full blocked features URL.
	 */
	public static final String PROGRAM_BLOCKED_FEATURES_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW + "/redirection/blocked_features";

	/**
	 * The program's network help base URL.
	 * Append language code to form a full network help URL.
	 */
	public static final String PROGRAM_NETWORK_HELP_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW + "/redirection/network_help";

	/**
	 * The play board.
	 */
	private PlayBoard playBoard = null;

	/**
	 * The player panel.
	 */
	private PlayerPanel playerPanel = null;

	/**
	 * The dice panel.
	 */
	public static DicePanel dicePanel = null;

	/**
	 * The pass panel.
	 */
	private PassPanel passPanel = null;

	/**
	 * The state bar.
	 */
	public static StateBar stateBar = null;

	/**
	 * The menu bar.
	 */
	public static MenuBar menuBar = null;

	/**
	 * The bot moves visual cue panel.
	 */
	public static BotPanel botPanel = null;

	/**
	 * The test menu window.
	 */
	public static TestWindow testWindow = null;

	/**
	 * The icon image.
	 */
	public static Image iconImage = null;

	/**
	 * The opened hand image.
	 */
	public static Image openedHandImage = null;

	/**
	 * The closed hand image.
	 */
	public static Image closedHandImage = null;

	/**
	 * The pointing hand image.
	 */
	public static Image pointingHandImage = null;

	/**
	 * The colored opened hand images.
	 */
	public static Image[] coloredOpenedHandImages = null;

	/**
	 * The colored closed hand images.
	 */
	public static Image[] coloredClosedHandImages = null;

	/**
	 * The custom opened hand cursors.
	 */
	public static Cursor[] openedHandCursors = null;

	/**
	 * The custom closed hand cursors.
	 */
	public static Cursor[] closedHandCursors = null;

	/**
	 * The computer image.
	 */
	public static Image computerImage = null;

	/**
	 * The computer grey image.
	 */
	public static Image computerGreyImage = null;

	/**
	 * The human image.
	 */
	public static Image humanImage = null;

	/**
	 * The human grey image.
	 */
	public static Image humanGreyImage = null;

	/**
	 * The checked image.
	 */
	public static Image checkedImage = null;

	/**
	 * The forbidden image.
	 */
	public static Image forbiddenImage = null;

	/**
	 * The server admin image.
	 */
	public static Image serverAdminImage = null;

	/**
	 * The game admin image.
	 */
	public static Image gameAdminImage = null;

	/**
	 * The spectator image.
	 */
	public static Image spectatorImage = null;

	/**
	 * The registered image.
	 */
	public static Image registeredImage = null;

	/**
	 * The protected image.
	 */
	public static Image protectedImage = null;

	/**
	 * The grey protected image.
	 */
	public static Image protectedGreyImage = null;

	/**
	 * The not protected image.
	 */
	public static Image notProtectedImage = null;

	/**
	 * The grey not protected image.
	 */
	public static Image notProtectedGreyImage = null;

	/**
	 * The not team image.
	 */
	public static Image notTeamImage = null;

	/**
	 * The grey not team image.
	 */
	public static Image notTeamGreyImage = null;

	/**
	 * The team image.
	 */
	public static Image teamImage = null;

	/**
	 * The grey team image.
	 */
	public static Image teamGreyImage = null;

	/**
	 * The not official image.
	 */
	public static Image notOfficialImage = null;

	/**
	 * The official image.
	 */
	public static Image officialImage = null;

	/**
	 * The checked image for tables.
	 */
	public static Image tableCheckedImage = null;

	/**
	 * The grey checked image for tables.
	 */
	public static Image tableCheckedGreyImage = null;

	/**
	 * The forbidden image for tables.
	 */
	public static Image tableForbiddenImage = null;

	/**
	 * The grey forbidden image for tables.
	 */
	public static Image tableForbiddenGreyImage = null;

	/**
	 * The current skin to use.
	 */
	public static Skin currentSkin = null;

	/**
	 * The start parameters.
	 */
	public static StartParameters startParameters = null;

	/**
	 * The help frame.
	 */
	public static HelpFrame helpFrame = null;

	/**
	 * The first time welcome dialog frame.
	 */
	public static FirstTimeDialog firstTimeDialog = null;

	/**
	 * The program version dialog frame.
	 */
	public static VersionDialog versionDialog = null;

	/**
	 * The locales information.
	 */
	public static LocalesInfo localesInfo = null;

	/**
	 * The musics information.
	 */
	public static MusicsInfo musicsInfo = null;

	/**
	 * The boards information.
	 */
	public static HashMap<Long,ResourceFile> boardFiles = null;

	/**
	 * The skins information.
	 */
	public static HashMap<Long,ResourceFile> skinFiles = null;

	/**
	 * The default player colors of the default skin.
	 */
	public static Color[] defaultSkinPlayerColors = null;

	/**
	 * The game itself.
	 */
	public static Game game = null;

	/**
	 * The state machine that can be started from anywhere in Barricade to handle
	 * states and collaboration between EventProviders and EventConsumers in the application.
	 */
	private StateMachine stateMachine = null;

	/**
	 * The state keeper that keeps the current state of the state machine.
	 */
	public StateKeeper stateKeeper = null;

	/**
	 * Set to true when the program is run for the first time (i.e. no local resources exist).
	 */
	public static boolean firstTime = true;

	/**
	 * The automatic dice option.
	 */
	public static boolean automaticDiceOption;

	/**
	 * The move help option.
	 */
	public static boolean moveHelpOption;

	/**
	 * The sound effects option.
	 */
	public static boolean soundEffectsOption;

	/**
	 * The music option.
	 */
	public static boolean musicOption;

	/**
	 * The colored hand option.
	 */
	public static boolean coloredHandOption;

	/**
	 * The music id option.
	 */
	public static String musicIdOption;

	/**
	 * The state bar display option.
	 */
	public static boolean displayStateBarOption;

	/**
	 * The zoom factor option.
	 */
	public static double zoomFactorOption;

	/**
	 * The skin id option.
	 */
	public static long skinIdOption;

	/**
	 * The board id option.
	 */
	public static long boardIdOption;

	/**
	 * The historical server addresses.
	 */
	public static List<String> historicalServerAddresses = null;

	/**
	 * The last server address.
	 */
	public static String lastServerAddress = null;

	/**
	 * Local game number.
	 */
	public static int localGameNumber = 0;

	/**
	 * Maximum local game number.
	 */
	public static final int MAX_LOCAL_GAME_NUMBER = 5;

	/**
	 * Network game number.
	 */
	public static int networkGameNumber = 0;

	/**
	 * Maximum network game number.
	 */
	public static final int MAX_NETWORK_GAME_NUMBER = 5;

	/**
	 * The bot moves speed.
	 */
	public static int botMovesSpeed = 600;

	/**
	 * The net sound join option.
	 */
	public static boolean netSoundJoinOption;

	/**
	 * The net sound leave option.
	 */
	public static boolean netSoundLeaveOption;

	/**
	 * The net sound send option.
	 */
	public static boolean netSoundSendOption;

	/**
	 * The net sound receive option.
	 */
	public static boolean netSoundReceiveOption;

	/**
	 * The net sound kick option.
	 */
	public static boolean netSoundKickOption;

	/**
	 * The net message timestamp option.
	 */
	public static boolean netMsgTimestampOption;

	/**
	 * All messages to be shown to final users, according to selected language if any,
	 * otherwise defaults to English language.
	 */
	public static ResourceBundle messages = null;

	/**
	 * The current locale.
	 */
	public static Locale locale = null;

	/**
	 * The sound manager.
	 */
	public static SoundManager soundManager = null;

	/**
	 * The hip hop music sound to play.
	 */
	public static final String HIP_HOP_MUSIC_SOUND = "hip_hop_musicId";

	/**
	 * The jazz music sound to play.
	 */
	public static final String JAZZ_MUSIC_SOUND = "jazz_musicId";

	/**
	 * The latin music sound to play.
	 */
	public static final String LATIN_MUSIC_SOUND = "latin_musicId";

	/**
	 * The lite groove music sound to play.
	 */
	public static final String LITE_GROOVE_MUSIC_SOUND = "lite_groove_musicId";

	/**
	 * The reggae music sound to play.
	 */
	public static final String REGGAE_MUSIC_SOUND = "reggae_musicId";

	/**
	 * The rock music sound to play.
	 */
	public static final String ROCK_MUSIC_SOUND = "rock_musicId";

	/**
	 * The techno music sound to play.
	 */
	public static final String TECHNO_MUSIC_SOUND = "techno_musicId";

	/**
	 * The barn beat music sound to play.
	 */
	public static final String BARN_BEAT_MUSIC_SOUND = "barn_beat_musicId";

	/**
	 * The cautious path music sound to play.
	 */
	public static final String CAUTIOUS_PATH_MUSIC_SOUND = "cautious_path_musicId";

	/**
	 * The destination music sound to play.
	 */
	public static final String DESTINATION_MUSIC_SOUND = "destination_musicId";

	/**
	 * The heart of the sea music sound to play.
	 */
	public static final String HEART_OF_THE_SEA_MUSIC_SOUND = "heart_of_the_sea_musicId";

	/**
	 * The iron man music sound to play.
	 */
	public static final String IRON_MAN_MUSIC_SOUND = "iron_man_musicId";

	/**
	 * The jungle run music sound to play.
	 */
	public static final String JUNGLE_RUN_MUSIC_SOUND = "jungle_run_musicId";

	/**
	 * The midnight ride music sound to play.
	 */
	public static final String MIDNIGHT_RIDE_MUSIC_SOUND = "midnight_ride_musicId";

	/**
	 * The dice roll sound.
	 */
	public static final String DICE_SOUND = "diceId";

	/**
	 * The error sound.
	 */
	public static final String ERROR_SOUND = "errorId";

	/**
	 * The pawn action sound.
	 */
	public static final String PAWN_ACTION_SOUND = "pawnActionId";

	/**
	 * The stone pawn placed sound.
	 */
	public static final String STONE_PAWN_PLACED_SOUND = "stonePawnPlacedId";

	/**
	 * The player pawn back home sound.
	 */
	public static final String PLAYER_PAWN_BACK_HOME_SOUND = "playerPawnBackHomeId";

	/**
	 * The game won sound.
	 */
	public static final String WON_SOUND = "wonId";

	/**
	 * The net server connect sound.
	 */
	public static final String NET_SERVER_CONNECT_SOUND = "serverConnectId";

	/**
	 * The net server disconnect sound.
	 */
	public static final String NET_SERVER_DISCONNECT_SOUND = "serverDisconnectId";

	/**
	 * The net join sound.
	 */
	public static final String NET_JOIN_SOUND = "joinId";

	/**
	 * The net leave sound.
	 */
	public static final String NET_LEAVE_SOUND = "leaveId";

	/**
	 * The net event sound.
	 */
	public static final String NET_EVENT_SOUND = "eventId";

	/**
	 * The net send sound.
	 */
	public static final String NET_SEND_SOUND = "sendId";

	/**
	 * The net receive sound.
	 */
	public static final String NET_RECEIVE_SOUND = "receiveId";

	/**
	 * The enable test menu flag.
	 */
	public static boolean enableTestMenu = false;

	/**
	 * Set to true if network test mode is requested.
	 * Default is <code>false</code>.
	 */
	public static boolean networkTest = false;

	/**
	 * Set to true if network test mode as game admin is requested.
	 * Default is <code>false</code>.
	 */
	public static boolean networkTestGameAdmin = false;

	/**
	 * The board used for the network test.
	 * Default is <code>-1</code>.
	 */
	public static long networkTestBoard = -1;

	/**
	 * Expected number of human players before starting the game.
	 * Default is <code>0</code>, i.e. not relevant.
	 */
	public static int networkTestHumanPlayers = 0;

	/**
	 * Set to true if all in one directory mode is requested.
	 * Default is <code>false</code>.
	 */
	public static boolean useOneDirectory = false;

	/**
	 * Set to true if admin side server statistics log should be maintained to a JDBC database.
	 * Default is <code>false</code>.
	 */
	public static boolean maintainJdbcStats = false;

	/**
	 * Set to null if unused, or the jdbc connection url to use to log database statistics.
	 * Default is <code>null</code>.
	 */
	public static String jdbcUrl = null;

	/**
	 * Set to true if full clients information for server side logging is needed.
	 * Default is <code>false</code>.
	 */
	public static boolean fullClientsInformation = false;

	/**
	 * Set to true if JNLP mode is requested.
	 * Default is <code>false</code>.
	 */
	public static boolean jnlp = false;

	/**
	 * Set to true if splash screen is disabled.
	 * Default is <code>false</code>.
	 */
	public static boolean noSplashScreen = false;

	/**
	 * Set to true if a stand alone server should be started.
	 * Default is <code>false</code>.
	 */
	public static boolean standAloneServer = false;

	/**
	 * The stand alone server port number to use.
	 * Default is <code>1976</code>.
	 */
	public static int standAloneServerPort = CreateServerDialog.DEFAULT_PORT;

	/**
	 * The stand alone server name to use.
	 * Default is <code>null</code>, i.e. internal default.
	 */
	public static String standAloneServerName = null;

	/**
	 * The stand alone server welcome message to use.
	 * Default is <code>null</code>, i.e. internal default.
	 */
	public static String standAloneServerWelcomeMessage = null;

	/**
	 * The stand alone server name file to use.
	 * Default is <code>null</code>.
	 */
	public static String standAloneServerNameFile = null;

	/**
	 * The stand alone server welcome message file to use.
	 * Default is <code>null</code>.
	 */
	public static String standAloneServerWelcomeMessageFile = null;

	/**
	 * The stand alone server access password to use.
	 * Default is <code>null</code>.
	 */
	public static String standAloneServerAccessPassword = null;

	/**
	 * The stand alone server admin password to use.
	 * Default is <code>null</code>.
	 */
	public static String standAloneServerAdminPassword = null;

	/**
	 * The stand alone server management port number to use.
	 * Default is <code>6791</code>.
	 */
	public static int standAloneServerJmxPort = 6791;

	/**
	 * The stand alone server ban file to use.
	 * Default is <code>null</code>.
	 */
	public static String standAloneServerBanFile = null;

	/**
	 * The stand alone server access granted message to use.
	 * Default is <code>null</code>.
	 */
	public static String standAloneServerAccessGrantedMessage = null;

	/**
	 * The stand alone server access granted message file to use.
	 * Default is <code>null</code>.
	 */
	public static String standAloneServerAccessGrantedMessageFile = null;

	/**
	 * The stand alone server declare public flag.
	 * Default is <code>true</code>.
	 */
	public static boolean standAloneServerIsPublic = true;

	/**
	 * The stand alone server declare LAN flag.
	 * Default is <code>true</code>.
	 */
	public static boolean standAloneServerIsLan = true;

	/**
	 * The stand alone server use upnp flag.
	 * Default is <code>true</code>.
	 */
	public static boolean standAloneServerUsesUpnp = true;

	/**
	 * The stand alone server access password file to use.
	 * Default is <code>null</code>.
	 */
	public static String standAloneServerAccessPasswordFile = null;

	/**
	 * The stand alone server admin password file to use.
	 * Default is <code>null</code>.
	 */
	public static String standAloneServerAdminPasswordFile = null;

	/**
	 * The stand alone server maximum number of clients.
	 * Default is <code>0</code>, i.e. no limit.
	 */
	public static int standAloneServerMaxClients = 0;

	/**
	 * The stand alone server maximum number of games.
	 * Default is <code>0</code>, i.e. no limit.
	 */
	public static int standAloneServerMaxGames = 0;

	/**
	 * Set to true if program should automatically connect to a specified server.
	 * Default is <code>false</code>.
	 */
	public static boolean autoConnect = false;

	/**
	 * The auto connect player name.
	 * Default is <code>null</code>: must be defined by the user.
	 */
	public static String autoConnectPlayerName = null;

	/**
	 * The auto connect port number to use.
	 * Default is <code>1976</code>.
	 */
	public static int autoConnectPort = CreateServerDialog.DEFAULT_PORT;

	/**
	 * The auto connect server address to use.
	 * Default is <code>localhost</code>.
	 */
	public static String autoConnectAddress = "localhost";

	/**
	 * The auto connect server access password to use.
	 * Default is <code>null</code>.
	 */
	public static String autoConnectAccessPassword = null;

	/**
	 * The auto connect server admin password to use.
	 * Default is <code>null</code>.
	 */
	public static String autoConnectAdminPassword = null;

	/**
	 * Set to true if program should automatically create a server and connect to it.
	 * Default is <code>false</code>.
	 */
	public static boolean autoServer = false;

	/**
	 * The auto server player name.
	 * Default is <code>null</code>: must be defined by the user.
	 */
	public static String autoServerPlayerName = null;

	/**
	 * The auto server port number to use.
	 * Default is <code>1976</code>.
	 */
	public static int autoServerPort = CreateServerDialog.DEFAULT_PORT;

	/**
	 * The auto server access password to use. Default is <code>null</code>.
	 */
	public static String autoServerAccessPassword = null;

	/**
	 * The auto server admin password to use. Default is <code>null</code>.
	 */
	public static String autoServerAdminPassword = null;

	/**
	 * The auto server name to use. Default is <code>null</code>.
	 */
	public static String autoServerName = null;

	/**
	 * The auto server welcome message to use. Default is <code>null</code>.
	 */
	public static String autoServerWelcomeMessage = null;

	/**
	 * The auto server name file to use. Default is <code>null</code>.
	 */
	public static String autoServerNameFile = null;

	/**
	 * The auto server welcome message file to use. Default is <code>null</code>.
	 */
	public static String autoServerWelcomeMessageFile = null;

	/**
	 * The auto server access password file to use. Default is <code>null</code>.
	 */
	public static String autoServerAccessPasswordFile = null;

	/**
	 * The auto server admin password file to use. Default is <code>null</code>.
	 */
	public static String autoServerAdminPasswordFile = null;

	/**
	 * Set to true if user key has been found and loaded is system, with consistent user info in it.
	 */
	public static boolean isRegistered = false;

	/**
	 * The user name (provided for registration when registered).
	 */
	public static String userName;

	/**
	 * The user mail (provided for registration when registered).
	 */
	public static String userMail;

	/**
	 * The game server.
	 */
	public static GameServer gameServer = null;

	/**
	 * The game client.
	 */
	public static GameClient gameClient = null;

	/**
	 * The game server frame.
	 */
	public static GameServerFrame gameServerFrame = null;

	/**
	 * The network player name.
	 */
	public static String networkPlayerName = "";

	/**
	 * Set to true if played server is localhost.
	 */
	public static boolean localServer = false;

	/**
	 * Set to true if program is connected to a game server.
	 */
	public static boolean connectedToServer = false;

	/**
	 * Set to true if a network game is currently played.
	 */
	public static boolean networkGame = false;

	/**
	 * Set to true if network move help is allowed (updated from board creation properties and/or admin sync).
	 */
	public static boolean networkGameMoveHelpAllowed = true;

	/**
	 * Controls if all bot moves must be played.
	 */
	public static boolean endOfBotMoves = true;

	/**
	 * The automatic closing information boxes display time in milliseconds.
	 */
	public static final int AUTO_CLOSE_BOXES_DISPLAY_TIME = 2000;

	/**
	 * Initializes the application by adding each needed component (GUI + utilities),
	 * and launching the dedicated state machine.
	 */
	public Barricade() {

		// Init all main program variables, including images
		initialize(true, this);

		// Update title
		updateTitle();

		// Initialize frame components
		initComponents();

		// Add barricade components
		addMyComponents();

		// Init state machine
		initStateMachine();

	}

	/**
	 * Updates the title of the program, according to the connection state.
	 */
	public void updateTitle() {

		// If player is not running a registered copy of the program
		String unregisteredCopyTitleString = "";
		// messages must already be loaded here. The constructor calls initialize before
		// updateTitle for that reason.
		if (!isRegistered) {
			// The suffix text comes from the resource bundle, so its wording follows the current
			// locale.
			unregisteredCopyTitleString = " [" + messages.getString("main_unregistered") + "]";
		}

		// If we are connected to a server
		if (connectedToServer) {

			// If this connection is for a network game
			if (networkGame) {

				// Update the game server frame, trying to find the current game that is being played
				String currentPlayingGameName = gameServerFrame.getCurrentPlayingGameName();
				// gameServerFrame must be non-null whenever connectedToServer and networkGame are
				// both true. The game name may be null when no current game is found.
				if (currentPlayingGameName != null) {
					// For example: "Barricade 2.0.0 - gameName - playerName", with the
					// unregistered suffix inserted after the version when not registered.
					setTitle(PROGRAM_VERSION_FULL + unregisteredCopyTitleString + " - " + currentPlayingGameName + " - " + networkPlayerName);
				} else {
					setTitle(PROGRAM_VERSION_FULL + unregisteredCopyTitleString + " - " + networkPlayerName);
				}

				// If we are just connected to a server
			} else {

				// A connection without a network game shows only the player name after the
				// version.
				setTitle(PROGRAM_VERSION_FULL + unregisteredCopyTitleString + " - " + networkPlayerName);

			}

			// If we are not connected to any server
		} else {

			// Without a server connection the title is only the program name and version, plus the
			// unregistered suffix if any.
			setTitle(PROGRAM_VERSION_FULL + unregisteredCopyTitleString);

		}

	}

	/**
	 * Initializes the logging process.
	 */
	protected static void initLogging() {

		// Get the Logger and configure it
		logger = Logger.getLogger("Barricade");
		// Logging is off by default. Only the debug system property, or a later call to
		// startLogging, turns it on.
		logger.setLevel(Level.OFF);

		// Turn debug on if requested
		String debugProperty = System.getProperties().getProperty(PROPERTY_BARRICADE_DEBUG);
		// Only "true", in any case, enables debug mode, for example -Dbarricade.debug=true. Any
		// other value or a missing property leaves logging off.
		if ((debugProperty != null) && (debugProperty.equalsIgnoreCase("true"))) {
			startLogging();
		}

	}

	/**
	 * Turns debug mode on, i.e. adds a console logging handler and sets log level to the lowest.
	 */
	public static void startLogging() {

		// The flag and level are set on every call, so calling this after stopLogging re-enables
		// output without adding a handler.
		debug = true;
		logger.setLevel(Level.ALL);

		// If console handler not registered yet
		if (consoleHandler == null) {

			// Add a console handler
			consoleHandler = new ConsoleHandler();
			// A ConsoleHandler filters at INFO by default. Raising it to ALL is what lets the fine
			// and finest messages through.
			consoleHandler.setLevel(Level.ALL);
			// The handler is added only once. Later calls reuse it, so repeated start and stop
			// cycles never print each record several times through extra handlers.
			logger.addHandler(consoleHandler);

			// Log init messages
			logger.finest("Turning Barricade debug mode on.");
			logger.finest("JNLP mode is " + (jnlp ? "on" : "off"));
			logger.finest("One directory mode is " + (useOneDirectory ? "on" : "off"));
			logger.finest("Install directory is " + Initializer.installDir);
			logger.finest("User application data directory is " + Initializer.userAppDataDir);

			// Else only log a generic message (no need to change handler level, it has surely not changed !)
		} else {

			logger.finest("Turning Barricade debug mode on.");

		}

	}

	/**
	 * Turns debug mode off.
	 */
	public static void stopLogging() {

		// This is logged while the level is still on; after the level is set to OFF below, the
		// message would be dropped.
		logger.finest("Turning Barricade debug mode off.");

		debug = false;
		// consoleHandler stays attached while the level is OFF. The logger's level alone silences
		// it.
		logger.setLevel(Level.OFF);

	}

	/**
	 * Redirects outputs, so that we can get a log file to retrieve potential error.
	 */
	public static void redirectOutputs() {

		// Read a potential property, if redirection should not be made
		String noRedirectProperty = System.getProperties().getProperty(PROPERTY_BARRICADE_NOREDIRECT);
		// The value must equal "true", ignoring case, to keep output on the console; any other
		// value still redirects.
		if ((noRedirectProperty != null) && (noRedirectProperty.equalsIgnoreCase("true"))) {
			return;
		}

		// Building a PrintStream on a File truncates any log left by the previous run. If the file
		// cannot be created, both streams keep their original targets and the lines printed below
		// still go to the console.
		try {

			// Prepare file for PrintStream
			PrintStream ps = new PrintStream(new File(Initializer.userAppDataDir + File.separator + PROGRAM_NAME + ".log"));

			// Redirect outputs
			System.setErr(ps);
			// This runs before initLogging in initialize. The ConsoleHandler that startLogging
			// creates later therefore writes to this redirected System.err, and debug output lands
			// in the same log file as stdout and stderr.
			System.setOut(ps);

		} catch (FileNotFoundException fnfe) {
			// Cannot redirect outputs...
		}

		// For debugging/stats gathering purpose, displays current date and time
		System.out.println("File created at: " + new Date());

		// Display platform information
		System.out.println("Platform information:");
		// The log file therefore always starts with a creation time and platform details, even
		// when debug logging is off.
		System.out.println(getPlatformInfoAsString() + "\n");

	}

	/**
	 * Get platform information as a string and return it.
	 *
	 * @return the platform information
	 */
	private static String getPlatformInfoAsString() {

		// Build returned string
		String platformInfoString = "";

		// Get system properties
		Properties systemProperties = System.getProperties();

		// Get each one we need
		String javaVersion = systemProperties.getProperty("java.version");
		// A missing property yields null, which is printed as "null" in the report.
		String javaVendor = systemProperties.getProperty("java.vendor");
		String javaHome = systemProperties.getProperty("java.home");
		String osName = systemProperties.getProperty("os.name");
		String osVersion = systemProperties.getProperty("os.version");
		String osArch = systemProperties.getProperty("os.arch");

		// Store platform information
		platformInfoString +=
				"\n\tJava version: " + javaVersion +
				"\n\tJava vendor: " + javaVendor +
				"\n\tJava home: " + javaHome +
				"\n\tOS name: " + osName +
				"\n\tOS version: " + osVersion +
				"\n\tOS architecture: " + osArch;

		// Each entry starts with a newline and a tab, so the result begins with a line break. For
		// example, it contains "\n\tOS name: Linux".
		return platformInfoString;

	}

	/**
	 * Initializes program images and cursors, and load them, using the given main
	 * <code>Barricade</code> frame for tracking image loading progress.
	 *
	 * @param parentFrame
	 *          : the main Barricade frame component, if any, used to track images loading
	 */
	private static void initImagesAndCursors(Object parentFrame) {

		// Load images
		logger.fine("Initializing images and cursors");
		iconImage = Initializer.loadIconImage();
		openedHandImage = Initializer.loadOpenedHandImage();
		closedHandImage = Initializer.loadClosedHandImage();
		pointingHandImage = Initializer.loadPointingHandImage();
		computerImage = Initializer.loadComputerImage();
		computerGreyImage = Initializer.loadComputerGreyImage();
		humanGreyImage = Initializer.loadHumanGreyImage();
		humanImage = Initializer.loadHumanImage();
		checkedImage = Initializer.loadCheckedImage();
		forbiddenImage = Initializer.loadForbiddenImage();
		serverAdminImage = Initializer.loadServerAdminImage();
		gameAdminImage = Initializer.loadGameAdminImage();
		spectatorImage = Initializer.loadSpectatorImage();
		registeredImage = Initializer.loadRegisteredImage();
		protectedImage = Initializer.loadProtectedImage();
		protectedGreyImage = Initializer.loadProtectedGreyImage();
		notProtectedImage = Initializer.loadNotProtectedImage();
		notProtectedGreyImage = Initializer.loadNotProtectedGreyImage();
		notTeamImage = Initializer.loadNotTeamImage();
		notTeamGreyImage = Initializer.loadNotTeamGreyImage();
		teamImage = Initializer.loadTeamImage();
		teamGreyImage = Initializer.loadTeamGreyImage();
		notOfficialImage = Initializer.loadNotOfficialImage();
		officialImage = Initializer.loadOfficialImage();
		tableCheckedImage = Initializer.loadTableCheckedImage();
		tableCheckedGreyImage = Initializer.loadTableCheckedGreyImage();
		tableForbiddenImage = Initializer.loadTableForbiddenImage();
		tableForbiddenGreyImage = Initializer.loadTableForbiddenGreyImage();

		// Force image prefetching to ensure they are properly loaded
		logger.finest("Waiting for images to be loaded");
		// This is reached only when loadAssets is true, where the constructor passes the frame
		// itself. The stand-alone server path passes null with loadAssets false, so this cast
		// never receives null.
		MediaTracker mt = new MediaTracker((Component) parentFrame);
		// Only these three images are tracked. The two hand images must be fully decoded because
		// updateHandImagesAndCursors reads their width and height, and getWidth and getHeight
		// return -1 while the size is still unknown.
		mt.addImage(iconImage, 0);
		mt.addImage(openedHandImage, 0);
		mt.addImage(closedHandImage, 0);

		// Wait all images to be loaded
		try {
			// Blocks until every image with id 0 has finished or failed. A failed load does not
			// throw here; only an interruption does.
			mt.waitForID(0);
		} catch (InterruptedException ie) {
			// An interruption becomes an unchecked exception, which aborts frame construction
			// instead of continuing with partly loaded images.
			throw new IllegalStateException("Error: could not prefetch images!");
		}

	}

	/**
	 * Updates hand images and cursors, with current skin info.
	 */
	public static void updateHandImagesAndCursors() {

		// Reinit hand images and cursors, according to current skin
		logger.finest("Updating hand images and cursors with current skin info");
		// Arrays are sized by the current skin's player count, and index i matches the skin's
		// player index i. Callers must index these arrays with a player number below this count.
		int playerNumber = currentSkin.getPlayerNumber();
		Image[] newColoredOpenedHandImages = new Image[playerNumber];
		Image[] newColoredClosedHandImages = new Image[playerNumber];
		Cursor[] newOpenedHandCursors = new Cursor[playerNumber];
		Cursor[] newClosedHandCursors = new Cursor[playerNumber];
		// Opaque white is both the colour searched for and, when colored hands are off, the
		// replacement. With coloredHandOption false, every player gets the hand unchanged.
		Color whiteColor = new Color(255, 255, 255, 255);
		// The hotspot is the centre of the opened hand image, for example (16, 16) for a 32x32
		// image. The closed hand cursors reuse this same point.
		int xHotSpot = (openedHandImage.getWidth(barricade) / 2);
		int yHotSpot = (openedHandImage.getHeight(barricade) / 2);
		Point hotSpot = new Point(xHotSpot, yHotSpot);
		// barricade must already exist, because it is both the tracker's component and the image
		// observer above. This cannot run before the main frame is constructed.
		MediaTracker imageTracker = new MediaTracker(barricade);
		for (int i = 0; i < playerNumber; i++) {

			// For each hand image of this player, create an image and a dedicated
			// cursor
			Color currentPlayerColorOfCurrentSkin = currentSkin.getPlayerColor(i);
			if (!coloredHandOption) {
				currentPlayerColorOfCurrentSkin = whiteColor;
			}

			newColoredOpenedHandImages[i] = MyImageColorChanger.changeColor(openedHandImage, whiteColor, currentPlayerColorOfCurrentSkin);
			imageTracker.addImage(newColoredOpenedHandImages[i], 0);
			newOpenedHandCursors[i] = Toolkit.getDefaultToolkit().createCustomCursor(newColoredOpenedHandImages[i], hotSpot, "opened_hand_cursor_" + i);

			newColoredClosedHandImages[i] = MyImageColorChanger.changeColor(closedHandImage, whiteColor, currentPlayerColorOfCurrentSkin);
			imageTracker.addImage(newColoredClosedHandImages[i], 0);
			newClosedHandCursors[i] = Toolkit.getDefaultToolkit().createCustomCursor(newColoredClosedHandImages[i], hotSpot, "closed_hand_cursor_" + i);

		}
		try {
			// Waits for all recoloured images before any of them is published.
			imageTracker.waitForID(0);
		} catch (InterruptedException ie) {
			throw new IllegalStateException("Error: could not prefetch images!");
		}
		// The shared arrays are replaced only after every image is built and loaded, so readers
		// never see a half-filled set. If the wait is interrupted, the previous arrays stay in
		// place.
		coloredOpenedHandImages = newColoredOpenedHandImages;
		coloredClosedHandImages = newColoredClosedHandImages;
		openedHandCursors = newOpenedHandCursors;
		closedHandCursors = newClosedHandCursors;

	}

	/**
	 * Initializes or reinitializes resource files, using the given main
	 * <code>Barricade</code> frame for tracking image loading progress if asked.
	 *
	 * @param loadAssets
	 *          : set to <code>true</code> to force images and sounds reloading
	 * @param parentFrame
	 *          : the main Barricade frame component, if any, used to track images loading
	 */
	private static void initialize(boolean loadAssets, Object parentFrame) {

		// Init main directories
		Initializer.initDirectories();

		// Redirect outputs to a log file (if not, it will be lost on systems when the console is not redirected)
		redirectOutputs();

		// Init log system
		initLogging();

		// Initialize Barricade configuration properties file
		Initializer.initConfigProperties();

		// Check if we are a registered (paying) user
		checkProductRegistration();

		// Check if some defaults should be reset due to not having a valid a registered program
		resetDefaultsIfNotRegistered();

		// Init and wait for images to be loaded
		if (loadAssets) {
			// When loadAssets is false no images are loaded, and every image field keeps its null
			// default.
			initImagesAndCursors(parentFrame);
		}

		// Initialize locales information
		localesInfo = Initializer.initLocalesInfo();

		// Load boards information
		boardFiles = Initializer.loadResourceFiles(Initializer.BOARDS);
		// Boards are loaded in both GUI and stand-alone server mode. Skins, musics and sounds are
		// loaded only with loadAssets, so in server mode skinFiles, musicsInfo and soundManager
		// stay null.
		logger.finest("Found the following boards information (" + boardFiles.size() + " boards) :\n" + boardFiles);

		// Load skins information
		if (loadAssets) {
			// Like the music and sound loading below, this is skipped in stand-alone server mode.
			skinFiles = Initializer.loadResourceFiles(Initializer.SKINS);
			logger.finest("Found the following skins information (" + skinFiles.size() + " skins) :\n" + skinFiles);
		}

		// Load sounds information and sounds themselves
		if (loadAssets) {
			musicsInfo = Initializer.loadMusicsInfo();
			soundManager = Initializer.loadSounds();
		}

	}

	/**
	 * Checks if we are running a licensed (registered) copy of the program.
	 */
	public static void checkProductRegistration() {

		// Avoid any registration checking if we are running in JNLP mode (no license to find)
		if (jnlp) {
			// JNLP runs return before any key file is looked for, so isRegistered stays false.
			// resetDefaultsIfNotRegistered then always pins the defaults in JNLP mode.
			logger.finest("JNLP mode: no registration checking");
			return;
		}

		// Load user key file info or null if no user key file info binary data has been found
		byte[] userKeyFileInfo = Initializer.loadUserKeyFileData(null);

		// If no user key file info is found, that's ok, this will fail registration check
		if (userKeyFileInfo == null) {
			logger.finest("checkProductRegistration: product not registered to user <" + userName + "> and mail <" + userMail + ">");
			return;
		}

		// Check if product is registered
		boolean isValid = Registration.isRegistered(userName, userMail, userKeyFileInfo);
		if (isValid) {
			logger.finest("checkProductRegistration: Ok, product is registered to user <" + userName + "> and mail <" + userMail + ">");
			// isRegistered is only ever set to true in this class. A later call that fails the
			// check does not switch it back to false.
			isRegistered = true;
		}
		// If product is not registered
		else {
			logger.finest("checkProductRegistration: product not registered to user <" + userName + "> and mail <" + userMail + ">");
		}

	}

	/**
	 * Resets default products if the program is not registered (no license).
	 */
	public static void resetDefaultsIfNotRegistered() {

		// If program is not registered
		if (!isRegistered) {

			// toSave only decides whether the log line below is written; nothing is persisted in
			// this method.
			boolean toSave = false;

			// Unregistered copies are pinned to these fixed board and skin ids, whatever the
			// configuration held. This runs after checkProductRegistration, so a registered user's
			// choices are left alone.
			if (boardIdOption != 2457056200L) {
				boardIdOption = 2457056200L;
				toSave = true;
			}
			if (skinIdOption != 48389939326L) {
				skinIdOption = 48389939326L;
				toSave = true;
			}
			// musicIdOption must be non-null here, or this throws NullPointerException. It is read
			// after initConfigProperties in initialize.
			if (!musicIdOption.equals(HIP_HOP_MUSIC_SOUND)) {
				musicIdOption = HIP_HOP_MUSIC_SOUND;
				toSave = true;
			}
			if (toSave) {
				logger.finest("Resetting protected features config as user is not registered");
			}

		}

	}

	/**
	 * Returns the state keeper.
	 *
	 * @return the state keeper
	 */
	public StateKeeper getStateKeeper() {
		return this.stateKeeper;
	}

	/**
	 * Sets the state keeper.
	 *
	 * @param stateKeeper
	 *          : the state keeper
	 */
	public void setStateKeeper(StateKeeper stateKeeper) {
		this.stateKeeper = stateKeeper;
	}

	/**
	 * Implements the EventConsumer interface.
	 */
	public void updateWithNewState(int newState) {
		// Repack the frame, and forces repainting
		pack();
		// Every state change repacks the frame. This is how the frame size follows components that
		// grow or shrink with the state.
		repaint();
	}

	/**
	 * Initializes the program's state machine.
	 */
	public void initStateMachine() {

		logger.fine("Initializing state machine");

		// initStateMachine must run after addMyComponents. Every provider registered below must
		// already exist, and a null here would be registered as a provider.
		stateMachine = new StateMachine();

		stateMachine.addEventProvider(menuBar);
		stateMachine.addEventProvider(playBoard);
		stateMachine.addEventProvider(dicePanel);
		stateMachine.addEventProvider(passPanel);
		stateMachine.addEventProvider(playerPanel);
		stateMachine.addEventProvider(stateBar);
		stateMachine.addEventProvider(botPanel);
		// The frame registers itself as well, so updateWithNewState is called on state changes.
		stateMachine.addEventProvider(this);
		// The machine starts in state 0; displayGraphicsDialog only allows resizing in state 1.
		stateMachine.startStateMachineWithState(StateMachine.STATE_INIT);

	}

	/**
	 * Forces the default board loading on the program.
	 */
	private void forceDefaultBoardLoading() {
		logger.fine("Forcing default board loading");
		menuBar.loadDefaultBoard();
	}

	/**
	 * Adds components used for the program using the <code>GridBagLayout</code> of
	 * the content pane, that contains the main menu bar, play board component,
	 * dice panel, player panel, pass panel, and state bar.
	 */
	public void addMyComponents() {

		// --- Barricade background
		getContentPane().setBackground(Color.BLACK);

		// --- Barricade menu bar
		menuBar = new MenuBar(this);
		// The menu bar is created first because PlayBoard and BotPanel both take it in their
		// constructors.
		setJMenuBar(menuBar);

		// --- Barricade play board
		playBoard = new PlayBoard(menuBar);
		// This relies on the GridBagLayout set in initComponents, which the constructor runs
		// before this method. Layout: row 0 holds the board across three columns; row 1 holds pass
		// (col 0), player (col 1) and dice (col 2); row 2 holds the state bar across three
		// columns.
		GridBagConstraints playBoardConstraints = new GridBagConstraints();
		playBoardConstraints.gridx = 0;
		playBoardConstraints.gridy = 0;
		// Spanning all three columns keeps the board above the whole row of panels.
		playBoardConstraints.gridwidth = 3;
		playBoardConstraints.gridheight = 1;
		playBoardConstraints.fill = GridBagConstraints.NONE;
		playBoardConstraints.ipadx = 0;
		playBoardConstraints.ipady = 0;
		playBoardConstraints.insets = new Insets(0, 0, 0, 0);
		playBoardConstraints.anchor = GridBagConstraints.CENTER;
		playBoardConstraints.weightx = 1.0;
		playBoardConstraints.weighty = 1.0;
		getContentPane().add(playBoard, playBoardConstraints);
		// Reference play board to the menu bar to centralize it use
		menuBar.setPlayBoard(playBoard);

		// --- Barricade dice panel
		dicePanel = new DicePanel();
		GridBagConstraints dicePanelConstraints = new GridBagConstraints();
		// The third column, anchored east, so the dice sit at the right edge.
		dicePanelConstraints.gridx = 2;
		dicePanelConstraints.gridy = 1;
		dicePanelConstraints.gridwidth = 1;
		dicePanelConstraints.gridheight = 1;
		dicePanelConstraints.fill = GridBagConstraints.NONE;
		dicePanelConstraints.ipadx = 0;
		dicePanelConstraints.ipady = 0;
		dicePanelConstraints.insets = new Insets(0, 0, 0, 0);
		dicePanelConstraints.anchor = GridBagConstraints.EAST;
		dicePanelConstraints.weightx = 0;
		dicePanelConstraints.weighty = 1.0;
		getContentPane().add(dicePanel, dicePanelConstraints);

		// --- Barricade pass panel
		passPanel = new PassPanel();
		GridBagConstraints passPanelConstraints = new GridBagConstraints();
		// The first column, anchored west, so the pass panel sits at the left edge.
		passPanelConstraints.gridx = 0;
		passPanelConstraints.gridy = 1;
		passPanelConstraints.gridwidth = 1;
		passPanelConstraints.gridheight = 1;
		passPanelConstraints.fill = GridBagConstraints.NONE;
		passPanelConstraints.ipadx = 0;
		passPanelConstraints.ipady = 0;
		passPanelConstraints.insets = new Insets(0, 0, 0, 0);
		passPanelConstraints.anchor = GridBagConstraints.WEST;
		passPanelConstraints.weightx = 0;
		passPanelConstraints.weighty = 1.0;
		getContentPane().add(passPanel, passPanelConstraints);

		// --- Barricade player panel
		playerPanel = new PlayerPanel();
		GridBagConstraints playerPanelConstraints = new GridBagConstraints();
		playerPanelConstraints.gridx = 1;
		playerPanelConstraints.gridy = 1;
		playerPanelConstraints.gridwidth = 1;
		playerPanelConstraints.gridheight = 1;
		// Only the player panel stretches horizontally. It absorbs the width left between the pass
		// and dice panels.
		playerPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		playerPanelConstraints.ipadx = 0;
		playerPanelConstraints.ipady = 0;
		playerPanelConstraints.insets = new Insets(0, 0, 0, 0);
		playerPanelConstraints.anchor = GridBagConstraints.CENTER;
		playerPanelConstraints.weightx = 1.0;
		playerPanelConstraints.weighty = 1.0;
		getContentPane().add(playerPanel, playerPanelConstraints);

		// --- Barricade state bar
		stateBar = new StateBar();
		GridBagConstraints stateBarConstraints = new GridBagConstraints();
		stateBarConstraints.gridx = 0;
		stateBarConstraints.gridy = 2;
		stateBarConstraints.gridwidth = 3;
		stateBarConstraints.gridheight = 1;
		// BOTH lets the state bar take the full width under the three panels.
		stateBarConstraints.fill = GridBagConstraints.BOTH;
		stateBarConstraints.ipadx = 0;
		stateBarConstraints.ipady = 0;
		stateBarConstraints.insets = new Insets(0, 0, 0, 0);
		stateBarConstraints.anchor = GridBagConstraints.CENTER;
		stateBarConstraints.weightx = 1.0;
		stateBarConstraints.weighty = 1.0;
		getContentPane().add(stateBar, stateBarConstraints);

		// --- Barricade bot panel
		botPanel = new BotPanel(menuBar, getContentPane(), playBoard, passPanel, dicePanel);
		// As the glass pane, the bot panel is drawn over the whole content pane. It receives the
		// panels it needs to show bot moves on.
		setGlassPane(botPanel);

		// Intercept the escape key anywhere in the program to terminate the program
		final Action closeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				terminateProgram();
			}
		};

		// Apply escape key action to the root pane of the main Barricade frame
		JComponent rootComponent = getRootPane();
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has the focus.
		int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;
		InputMap inputMap = rootComponent.getInputMap(condition);
		ActionMap actionMap = rootComponent.getActionMap();
		// Escape goes through the same confirmation as the close button, so it never quits without
		// a yes.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeWindow");
		actionMap.put("closeWindow", closeAction);

	}

	/**
	 * Initializes frame components.
	 */
	private void initComponents() {

		// DO_NOTHING_ON_CLOSE lets the window listener below route the close button through the
		// confirmation prompt. Answering no leaves the frame open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {
				endProgram(windowEvent);
			}
		});

		// The layout must be set before addMyComponents adds components with GridBagConstraints.
		getContentPane().setLayout(new GridBagLayout());

		// This first pack sizes an empty frame. The real size comes from later packs in
		// updateWithNewState.
		pack();

	}

	/**
	 * Stops the game, called when the program close button is used.
	 *
	 * @param windowEvent
	 *           : the closing window event
	 */
	private void endProgram(WindowEvent windowEvent) {
		terminateProgram();
	}

	/**
	 * Terminates the program with a user confirmation prompt.
	 */
	public void terminateProgram() {

		Toolkit.getDefaultToolkit().beep();
		// Only YES quits. Closing the dialog returns CLOSED_OPTION and is treated like NO.
		if (JOptionPane.showConfirmDialog(this,
				messages.getString("confirm_dialog_quit"),
				messages.getString("confirm_dialog_title"), JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {

			// The client is disconnected before the local server is stopped. Either may be null
			// when not in use.
			if (gameClient != null) {
				gameClient.disconnect();
			}
			if (gameServer != null) {
				gameServer.stop(false);
			}

			// The process always ends here with status 0 once the user confirms.
			System.exit(0);

		}

	}

	/**
	 * Prints the help for all command line available options.
	 *
	 * @param secret
	 *          : set to true if secret or developper related options should also
	 *          be displayed
	 * @param error
	 *          : set to true if an error occurred and we should end the program
	 *          with an error status
	 */
	private static void printHelp(boolean secret, boolean error) {

		System.out.println("");
		System.out.println("BARRICADE COMMAND LINE OPTIONS");
		System.out.println("##############################");
		System.out.println("");
		System.out.println("  -help:");
		System.out.println("");
		System.out.println("Print this help then exit.");
		System.out.println("");
		System.out.println("  -version:");
		System.out.println("");
		System.out.println("Print version then exit.");
		System.out.println("");
		System.out.println("  -jnlp:");
		System.out.println("");
		System.out.println("Tells this is a JNLP run.");
		System.out.println("");
		System.out.println("  -noSplash:");
		System.out.println("");
		System.out.println("Do not display the splah screen.");
		System.out.println("");
		System.out.println(
				"  -server [-port port] [-accessPassword|accessPasswordFile password|passwordFile] [-adminPassword|adminPasswordFile password|passwordFile] [-jmxPort port] [-name|-nameFile name|nameFile] [-welcomeMessage|-welcomeMessageFile message|messageFile] [-accessGrantedMessage|-accessGrantedMessageFile message|messageFile] [-banFile banFile] [-notPublicServer] [-notLanServer] [-noUpnp] [-maxClients maxNumberOfclients] [-maxGames maxNumberOfclients]:");
		System.out.println("");
		// The defaults quoted in this text (1976 and 6791) must be kept in step with the field
		// initialisers.
		System.out.println(
				"Launch a stand alone game server only (no graphic), potentially changing the defaut port (1976), potentially setting an access password (default is no password needed to have access), potentially setting an admin password (default is no password needed to have admin rights), potentially changing the default management service port (6791), potentially changing the default server name, potentially changing the default welcome message, potentially changing the default access granted message, potentially setting a ban file (default is in memory ban file), potentially not declaring the server as public, potentially not declaring the server as a LAN server, potentially not opening and forwarding port through UPNP, potentially changing the maximum number of clients (0 is the default which means no limit) and potentially changing the maximum number of games (0 is the default which means no limit)");
		System.out.println("");
		System.out.println(
				"  -autoConnect playerName [-host serverAddress] [-port port] [-access accessPassword] [-admin adminPassword] [-noSplash]:");
		System.out.println("");
		System.out.println("Launch the game and connect to a game server, using the defined player name, potentially changing the defaut host (localhost), potentially changing the defaut port (1976), potentially using an access password (default is no password), potentially using an admin password (default is no password), and potentially not displaying the splash screen.");
		System.out.println("");
		System.out.println(
				"  -autoServer playerName [-port port] [-accessPassword|accessPasswordFile password|passwordFile] [-adminPassword|adminPasswordFile password|passwordFile] [-name|-nameFile name|nameFile] [-welcomeMessage|-welcomeMessageFile message|messageFile] [-noSplash]:");
		System.out.println("");
		System.out.println("Launch the game create a game server and connect to it, using the defined player name, potentially changing the defaut port (1976), potentially setting an access password (default is no password needed to have access), potentially setting an admin password (default is no password needed to have admin rights), potentially changing the default server name, potentially changing the default welcome message, and potentially not displaying the splash screen.");
		System.out.println("");

		// Secret help is printed only for the "secret" argument, and that path also exits with
		// status 1.
		if (secret) {

			System.out.println("BARRICADE SYSTEM PROPERTIES");
			System.out.println("###########################");
			System.out.println("");
			System.out.println("  - " + PROPERTY_BARRICADE_DEBUG);
			System.out.println("");
			System.out.println("If true, display debug messages on console.");
			System.out.println("");
			System.out.println("  - " + PROPERTY_BARRICADE_NOREDIRECT);
			System.out.println("");
			System.out.println("If true, do not redirect every outputs to Barricade.log.");
			System.out.println("");
			System.out.println("  - " + PROPERTY_BARRICADE_TESTMENU);
			System.out.println("");
			System.out.println("If true, display test menu.");
			System.out.println("");
			System.out.println("  - " + PROPERTY_BARRICADE_ONEDIR);
			System.out.println("");
			System.out.println("If true, all in one directory mode is used.");
			System.out.println("");
			System.out.println("  - " + PROPERTY_BARRICADE_JDBC);
			System.out.println("");
			System.out.println("Set the jdbc url, if want to use a database (server only)");
			System.out.println("");
			System.out.println("  - " + PROPERTY_BARRICADE_FULLCLIENTSINFORMATION);
			System.out.println("");
			System.out.println("If true, log full clients information (server only)");
			System.out.println("");
			System.out.println("  - " + PROPERTY_BARRICADE_NETWORKTEST);
			System.out.println("");
			System.out.println("If true, run in network test mode.");
			System.out.println("");
			System.out.println("  - " + PROPERTY_BARRICADE_NETWORKTEST_GAMEADMIN);
			System.out.println("");
			System.out.println("If true, network test is played as game admin, otherwise as game client.");
			System.out.println("");
			System.out.println("  - " + PROPERTY_BARRICADE_NETWORKTEST_BOARD);
			System.out.println("");
			System.out.println("Board used for the network test.");
			System.out.println("");
			System.out.println("  - " + PROPERTY_BARRICADE_NETWORKTEST_HUMANPLAYERS);
			System.out.println("");
			System.out.println("Expected number of human players before starting the game.");
			System.out.println("");

		}

		// printHelp never returns. Callers in parseCommandLine rely on this: code after a
		// printHelp call, such as an assignment following a conflict check, does not run.
		if (error) {
			System.exit(1);
		} else {
			System.exit(0);
		}

	}

	/**
	 * Prints the version information.
	 */
	private static void printVersion() {

		// Print version
		System.out.println("");
		System.out.println(" " + PROGRAM_NAME + " version: " + PROGRAM_VERSION);
		System.out.println("");

		// Like printHelp, this always ends the process, with status 0.
		System.exit(0);

	}

	/**
	 * Displays the help window frame.
	 *
	 */
	public static void displayHelpWindow() {
		// The help frame is created once and then reused; later calls only bring it to the front.
		if (helpFrame == null) {
			logger.finest("Displaying help window");
			helpFrame = new HelpFrame(barricade, messages.getString("help_dialog_title"), Initializer.getMainHelpUrl(locale));
		}
		helpFrame.toFront();
	}

	/**
	 * Displays the first time welcome dialog frame.
	 *
	 */
	public static void displayFirstTimeWindow() {
		// Created once; later calls only raise the existing dialog.
		if (firstTimeDialog == null) {
			logger.finest("Displaying first time window");
			firstTimeDialog = new FirstTimeDialog(barricade, messages.getString("first_time_dialog_title"));
		}
		firstTimeDialog.toFront();
	}

	/**
	 * Displays the program version dialog frame.
	 *
	 */
	public static void displayVersionDialog() {
		// Created once; later calls only raise the existing dialog.
		if (versionDialog == null) {
			logger.finest("Displaying version dialog");
			versionDialog = new VersionDialog(barricade, messages.getString("version_dialog_title"));
		}
		versionDialog.toFront();
	}

	/**
	 * Displays the graphics resizing dialog if the current state allows it,
	 * otherwise informs the user that it cannot be done now.
	 *
	 */
	public void displayGraphicsDialog() {
		// Resizing is allowed only in state 1. In any other state the user is told it cannot be
		// done now.
		if (stateKeeper.getCurrentState() == StateMachine.STATE_LOADED) {
			new ResizingDialog(barricade, messages.getString("resizing_dialog_title"));
		} else {
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(this, messages.getString("resizing_dialog_not_now_msg"),
					messages.getString("info_dialog_title"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Creates a new <code>Barricade</code> program, or starts a stand alone
	 * server if asked on the command line.
	 *
	 * @param args
	 *          : the program command line arguments
	 */
	public static void main(String[] args) {

		// Check if developper test menu is asked
		Properties properties = System.getProperties();
		// System properties are read before the command line. The jnlp argument can still force
		// useOneDirectory on after this.
		String testMenuProperty = properties.getProperty(PROPERTY_BARRICADE_TESTMENU);
		if ((testMenuProperty != null) && (testMenuProperty.equalsIgnoreCase("true"))) {
			enableTestMenu = true;
		}

		// Check if network test mode is asked
		String networkTestProperty = properties.getProperty(PROPERTY_BARRICADE_NETWORKTEST);
		if ((networkTestProperty != null) && (networkTestProperty.equalsIgnoreCase("true"))) {
			networkTest = true;
		}

		// Check if network test game admin
		String networkTestGameAdmin = properties.getProperty(PROPERTY_BARRICADE_NETWORKTEST_GAMEADMIN);
		if ((networkTestGameAdmin != null) && (networkTestGameAdmin.equalsIgnoreCase("true"))) {
			Barricade.networkTestGameAdmin = true;
		}
		String networkTestBoard = properties.getProperty(PROPERTY_BARRICADE_NETWORKTEST_BOARD);
		if ((networkTestBoard != null) && (networkTestBoard.length() > 0)) {
			// A non-numeric value throws NumberFormatException out of main, and nothing below
			// runs. An empty value is skipped and keeps the default of -1.
			Barricade.networkTestBoard = new Long(networkTestBoard).longValue();
		}
		String networkTestHumanPlayers = properties.getProperty(PROPERTY_BARRICADE_NETWORKTEST_HUMANPLAYERS);
		if ((networkTestHumanPlayers != null) && (networkTestHumanPlayers.length() > 0)) {
			// Same rule as the board value: an empty value keeps 0, and non-numeric text throws.
			Barricade.networkTestHumanPlayers = new Integer(networkTestHumanPlayers).intValue();
		}

		// Check if one directory mode is asked
		String oneDirProperty = properties.getProperty(PROPERTY_BARRICADE_ONEDIR);
		if ((oneDirProperty != null) && (oneDirProperty.equalsIgnoreCase("true"))) {
			useOneDirectory = true;
		}

		// Parse command line
		parseCommandLine(args);

		// If a stand alone server should be started
		if (standAloneServer) {

			// Failure exits with status 1. Success returns from main without System.exit.
			if (!startStandAloneServer()) {
				System.exit(1);
			}
			return;

			// If no stand alone server should be started, launch Barricade normal
			// processing
		} else {

			// Set Swing natives look if available
			setLookAndFeel();

			// Set tool tips manager dismiss delay to leave time to read them
			ToolTipManager.sharedInstance().setDismissDelay(10000);

			// Create main frame with Barricade constructor, calling it initialize
			// method => do not fill parameters directly in the constructor
			barricade = new Barricade();

			// Display loading splash screen
			if (!noSplashScreen) {
				// The splash screen needs the constructed frame as its parent, so it can only
				// appear after construction.
				new SplashScreen(barricade, Initializer.loadSplashImage(), 2, true);
			}

			// Force default/old board loading
			barricade.forceDefaultBoardLoading();

			// Center game frame on screen
			WindowPosition.centerWindowOnScreen(barricade);

			// Set the icon image
			barricade.setIconImage(iconImage);

			// Display the frame
			barricade.setVisible(true);
			barricade.toFront();

			// If first run
			if ((firstTime && !isRegistered) || jnlp) {

				// Display first time dialog for discovery and new config files init
				displayFirstTimeWindow();

			}

			// Display available updates in background if not in JNLP mode
			if (!jnlp) {
				UpdateSystem.checkForProgramNewVersionAvailabilityBackground(false);
			}

			// If first run
			if (firstTime && !isRegistered && !useOneDirectory && !jnlp) {

				// Detect and try to fetch older program version license file into the new
				// location
				logger.finest("First time launch : trying to detect and reuse an already installed license file");
				UpdateSystem.detectAndFetchOlderProgramVersionLicense(false);

				// Detect and try to fetch older program version saved games to new
				// location
				logger.finest("Trying to detect and import previous saved games");
				UpdateSystem.detectAndFetchOlderProgramVersionSavedGames();

			}

			// Send the run statistics
			StatisticsSystem.sendRunStatistics(PROGRAM_RUN_STATISTICS_URL, Locale.getDefault(), PROGRAM_VERSION, isRegistered, userName, userMail);

			// Launch ordered auto connection to server if asked
			if (autoConnect) {
				// autoConnect and autoServer cannot both be set, because only the first argument
				// selects a mode.
				autoConnectToServer();
			}
			// Launch ordered automatic server creation and connection to game server
			// if asked
			if (autoServer) {
				autoCreateServerAndConnectToIt();
			}

			// In all cases where we did not use system.exit before, Barricade main thread will finish here !
			logger.finest("End of main thread");

		}

	}

	/**
	 * Parse command line arguments.
	 *
	 * @param args
	 *          : the command line arguments
	 */
	private static void parseCommandLine(String[] args) {

		// If no arguments, then proceed with normal program run
		if (args == null || args.length <= 0) {

			// Do nothing

		}

		// Examine first argument
		else {

			// Only the first argument selects the mode. Later arguments are read only for server,
			// autoConnect and autoServer; for help, version, jnlp and noSplash they are ignored.
			String option = args[0];

			// If first argument is "help" then prints help
			if (option.equalsIgnoreCase("help") || option.equalsIgnoreCase("-help") || option.equalsIgnoreCase("-h") || option.equalsIgnoreCase("--h")
					|| option.equalsIgnoreCase("?") || option.equalsIgnoreCase("/?")) {

				// Print help and exist program
				printHelp(false, false);

			}
			// If first argument is "secret" then prints secret help (developper or
			// tester dedicated)
			if (option.equalsIgnoreCase("secret") || option.equalsIgnoreCase("-secret")) {

				// Print help and exist program
				printHelp(true, true);

			}
			// If first argument is "version", then prints version
			else if (option.equalsIgnoreCase("version") || option.equalsIgnoreCase("-version") || option.equalsIgnoreCase("-v") || option.equalsIgnoreCase("--v")) {

				// Print version and exist program
				printVersion();

			}
			// If first argument is "jnlp", then will not check for registration
			else if (option.equalsIgnoreCase("jnlp") || option.equalsIgnoreCase("-jnlp")) {

				// Set JNLP mode and normal one directory for sake of simplicity
				jnlp = true;
				// JNLP mode also forces one-directory mode. That is one of the conditions that
				// skips the older-version import in main.
				useOneDirectory = true;

			}
			// If first argument is "noSplash", then no splash screen should be displayed
			else if (option.equalsIgnoreCase("noSplash") || option.equalsIgnoreCase("-noSplash")) {

				// Set no splash screen
				noSplashScreen = true;

			}
			// If first argument is "server", then try to start only a stand alone server
			else if (option.equalsIgnoreCase("server") || option.equalsIgnoreCase("-server")) {

				// Set stand alone server option
				standAloneServer = true;

				// Read server specific options
				int numberOfOptions = args.length;
				// Options are read in pairs. "++i" consumes the value, and a missing value ends
				// the run through printHelp with status 1.
				if (numberOfOptions > 1) {
					for (int i = 1; i < numberOfOptions; i++) {

						option = args[i];

						// Option -port To specify the game server network port to listen
						if (option.equalsIgnoreCase("port") || option.equalsIgnoreCase("-port") || option.equalsIgnoreCase("-p") || option.equalsIgnoreCase("--p")) {
							// For example "-server -port 2000": i moves from the option to "2000".
							if (++i < numberOfOptions) {
								try {
									// A non-numeric value throws and ends the run through
									// printHelp with status 1. No range is checked, so values such
									// as -1 or 70000 are accepted here.
									standAloneServerPort = new Integer(args[i]).intValue();
								} catch (Exception e) {
									// Not a number
									printHelp(false, true);
								}
							} else {
								printHelp(false, true);
							}
						}

						// Option -jmxPort To specify the game service management port to
						// listen
						else if (option.equalsIgnoreCase("jmxPort") || option.equalsIgnoreCase("-jmxPort")) {
							if (++i < numberOfOptions) {
								try {
									standAloneServerJmxPort = new Integer(args[i]).intValue();
								} catch (Exception e) {
									// Not a number
									printHelp(false, true);
								}
							} else {
								printHelp(false, true);
							}
						}

						// Option -adminPassword To specify the game service administration
						// password
						else if (option.equalsIgnoreCase("adminPassword") || option.equalsIgnoreCase("-adminPassword")) {
							if (++i < numberOfOptions) {
								// Cannot be combined with the matching file option
								if (standAloneServerAdminPasswordFile != null) {
									printHelp(false, true);
								}
								standAloneServerAdminPassword = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -accessPassword To specify the game service connection
						// password
						else if (option.equalsIgnoreCase("accessPassword") || option.equalsIgnoreCase("-accessPassword")) {
							if (++i < numberOfOptions) {
								// Cannot be combined with the matching file option
								if (standAloneServerAccessPasswordFile != null) {
									printHelp(false, true);
								}
								standAloneServerAccessPassword = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -name To specify the game service name
						else if (option.equalsIgnoreCase("name") || option.equalsIgnoreCase("-name")) {
							if (++i < numberOfOptions) {
								// Cannot be combined with the matching file option
								if (standAloneServerNameFile != null) {
									printHelp(false, true);
								}
								standAloneServerName = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -welcomeMessage To specify the game service welcome message
						else if (option.equalsIgnoreCase("welcomeMessage") || option.equalsIgnoreCase("-welcomeMessage")) {
							if (++i < numberOfOptions) {
								// Cannot be combined with the matching file option
								if (standAloneServerWelcomeMessageFile != null) {
									printHelp(false, true);
								}
								standAloneServerWelcomeMessage = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -accessGrantedMessage To specify the game service access
						// granted message
						else if (option.equalsIgnoreCase("accessGrantedMessage") || option.equalsIgnoreCase("-accessGrantedMessage")) {
							if (++i < numberOfOptions) {
								// Cannot be combined with the matching file option
								if (standAloneServerAccessGrantedMessageFile != null) {
									printHelp(false, true);
								}
								standAloneServerAccessGrantedMessage = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -nameFile To specify the game service name file to use
						else if (option.equalsIgnoreCase("nameFile") || option.equalsIgnoreCase("-nameFile")) {
							if (++i < numberOfOptions) {
								// Will be read later, to avoid multiplication of try/catch blocks
								if (standAloneServerName != null) {
									// The same exclusion seen from the file side. The inline name
									// must not already be set.
									printHelp(false, true);
								}
								standAloneServerNameFile = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -accessGrantedMessageFile To specify the game service
						// access granted message file to use
						else if (option.equalsIgnoreCase("accessGrantedMessageFile") || option.equalsIgnoreCase("-accessGrantedMessageFile")) {
							if (++i < numberOfOptions) {
								// Will be read later, to avoid multiplication of try/catch blocks
								if (standAloneServerAccessGrantedMessage != null) {
									printHelp(false, true);
								}
								standAloneServerAccessGrantedMessageFile = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -adminPasswordFile To specify the game service admin
						// password file to use
						else if (option.equalsIgnoreCase("adminPasswordFile") || option.equalsIgnoreCase("-adminPasswordFile")) {
							if (++i < numberOfOptions) {
								// Will be read later, to avoid multiplication of try/catch blocks
								if (standAloneServerAdminPassword != null) {
									printHelp(false, true);
								}
								standAloneServerAdminPasswordFile = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -welcomeMessageFile To specify the game service welcome
						// message file to use
						else if (option.equalsIgnoreCase("welcomeMessageFile") || option.equalsIgnoreCase("-welcomeMessageFile")) {
							if (++i < numberOfOptions) {
								// Will be read later, to avoid multiplication of try/catch blocks
								if (standAloneServerWelcomeMessage != null) {
									printHelp(false, true);
								}
								standAloneServerWelcomeMessageFile = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -accessPasswordFile To specify the game service access
						// password file to use
						else if (option.equalsIgnoreCase("accessPasswordFile") || option.equalsIgnoreCase("-accessPasswordFile")) {
							if (++i < numberOfOptions) {
								// Will be read later, to avoid multiplication of try/catch blocks
								if (standAloneServerAccessPassword != null) {
									printHelp(false, true);
								}
								standAloneServerAccessPasswordFile = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -banFile To specify the game service ban file
						else if (option.equalsIgnoreCase("banFile") || option.equalsIgnoreCase("-banFile")) {
							if (++i < numberOfOptions) {
								// The ban file has no inline alternative, so there is nothing to
								// exclude.
								standAloneServerBanFile = args[i];
							} else {
								printHelp(false, true);
							}
						}

						// Option -notPublicServer To specify the game service not to be
						// public (not added to remote game directory)
						else if (option.equalsIgnoreCase("notPublicServer") || option.equalsIgnoreCase("-notPublicServer")) {
							// Flag options take no value, so i is not advanced.
							standAloneServerIsPublic = false;
						}

						// Option -notLanServer To specify the game service not to be added
						// to LAN directory
						else if (option.equalsIgnoreCase("notLanServer") || option.equalsIgnoreCase("-notLanServer")) {
							standAloneServerIsLan = false;
						}

						// Option -noUpnp To specify the to game service not to open and
						// forward port through UPnP to remote directory
						else if (option.equalsIgnoreCase("noUpnp") || option.equalsIgnoreCase("-noUpnp")) {
							standAloneServerUsesUpnp = false;
						}

						// Option -maxClients To specify the maximum number of clients
						else if (option.equalsIgnoreCase("maxClients") || option.equalsIgnoreCase("-maxClients")) {
							if (++i < numberOfOptions) {
								try {
									standAloneServerMaxClients = new Integer(args[i]).intValue();
								} catch (Exception e) {
									// Not a number
									printHelp(false, true);
								}
							} else {
								printHelp(false, true);
							}
						}

						// Option -maxGames To specify the maximum number of games
						else if (option.equalsIgnoreCase("maxGames") || option.equalsIgnoreCase("-maxGames")) {
							if (++i < numberOfOptions) {
								try {
									standAloneServerMaxGames = new Integer(args[i]).intValue();
								} catch (Exception e) {
									// Not a number
									printHelp(false, true);
								}
							} else {
								printHelp(false, true);
							}
						}

						// Any other option not supported
						else {
							// Any unknown option, including a stray value, ends the run with
							// status 1.
							printHelp(false, true);
						}

					}
				}

			}
			// If first argument is "autoConnect", then try to auto connect to a given
			// game server
			else if (option.equalsIgnoreCase("autoConnect") || option.equalsIgnoreCase("-autoConnect")) {

				// Set connect to server option
				autoConnect = true;

				// Plus player name is mandatory
				int numberOfOptions = args.length;
				// args[1] is always taken as the player name, even when it looks like an option.
				// For example, "-autoConnect -host x" gives the name "-host". Options start at
				// index 2.
				if (numberOfOptions > 1) {

					// Set player name
					autoConnectPlayerName = args[1];

					// Read other options
					if (numberOfOptions > 2) {
						for (int i = 2; i < numberOfOptions; i++) {

							option = args[i];

							// Option -host to specify server host name
							if (option.equalsIgnoreCase("host") || option.equalsIgnoreCase("-host")) {
								// autoConnect uses -access and -admin for passwords and has no
								// file variants, unlike autoServer.
								if (++i < numberOfOptions) {
									autoConnectAddress = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -port to specify server port
							else if (option.equalsIgnoreCase("port") || option.equalsIgnoreCase("-port") || option.equalsIgnoreCase("-p") || option.equalsIgnoreCase("--p")) {
								if (++i < numberOfOptions) {
									try {
										autoConnectPort = new Integer(args[i]).intValue();
									} catch (Exception e) {
										// Not a number
										printHelp(false, true);
									}
								} else {
									printHelp(false, true);
								}
							}

							// Option -admin to specify admin password
							else if (option.equalsIgnoreCase("admin") || option.equalsIgnoreCase("-admin")) {
								if (++i < numberOfOptions) {
									autoConnectAdminPassword = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -access to specify access password
							else if (option.equalsIgnoreCase("access") || option.equalsIgnoreCase("-access")) {
								if (++i < numberOfOptions) {
									autoConnectAccessPassword = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -noSplash to specify no splash screen
							else if (option.equalsIgnoreCase("noSplash") || option.equalsIgnoreCase("-noSplash")) {
								noSplashScreen = true;
							}

							// Any other option not supported
							else {
								printHelp(false, true);
							}

						}
					}

				} else {

					// Without a player name, autoConnect ends the run with status 1.
					printHelp(false, true);

				}

			}
			// If first argument is "autoServer", then try to auto create a new local
			// server and connect to it
			else if (option.equalsIgnoreCase("autoServer") || option.equalsIgnoreCase("-autoServer")) {

				// Set auto create server and connect option
				autoServer = true;

				// Plus player name is mandatory
				int numberOfOptions = args.length;
				// As with autoConnect, args[1] is always the player name, and at least one
				// argument must follow the mode.
				if (numberOfOptions > 1) {

					// Set player name
					autoServerPlayerName = args[1];

					// Read other options
					if (numberOfOptions > 2) {
						for (int i = 2; i < numberOfOptions; i++) {

							option = args[i];

							// Option -port to specify server port to listen
							if (option.equalsIgnoreCase("port") || option.equalsIgnoreCase("-port") || option.equalsIgnoreCase("-p") || option.equalsIgnoreCase("--p")) {
								if (++i < numberOfOptions) {
									try {
										autoServerPort = new Integer(args[i]).intValue();
									} catch (Exception e) {
										// Not a number
										printHelp(false, true);
									}
								} else {
									printHelp(false, true);
								}
							}

							// Option -name To specify the game service name
							else if (option.equalsIgnoreCase("name") || option.equalsIgnoreCase("-name")) {
								if (++i < numberOfOptions) {
									// Cannot be combined with the matching file option
									if (autoServerNameFile != null) {
										printHelp(false, true);
									}
									autoServerName = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -welcomeMessage To specify the game service welcome message
							else if (option.equalsIgnoreCase("welcomeMessage") || option.equalsIgnoreCase("-welcomeMessage")) {
								if (++i < numberOfOptions) {
									// Cannot be combined with the matching file option
									if (autoServerWelcomeMessageFile != null) {
										printHelp(false, true);
									}
									autoServerWelcomeMessage = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -nameFile To specify the game service name file to use
							else if (option.equalsIgnoreCase("nameFile") || option.equalsIgnoreCase("-nameFile")) {
								if (++i < numberOfOptions) {
									// Will be read later, to avoid multiplication of try/catch blocks
									if (autoServerName != null) {
										printHelp(false, true);
									}
									autoServerNameFile = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -adminPasswordFile To specify the game service admin
							// password file to use
							else if (option.equalsIgnoreCase("adminPasswordFile") || option.equalsIgnoreCase("-adminPasswordFile")) {
								if (++i < numberOfOptions) {
									// Will be read later, to avoid multiplication of try/catch blocks
									if (autoServerAdminPassword != null) {
										printHelp(false, true);
									}
									autoServerAdminPasswordFile = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -welcomeMessageFile To specify the game service welcome
							// message file to use
							else if (option.equalsIgnoreCase("welcomeMessageFile") || option.equalsIgnoreCase("-welcomeMessageFile")) {
								if (++i < numberOfOptions) {
									// Will be read later, to avoid multiplication of try/catch blocks
									if (autoServerWelcomeMessage != null) {
										printHelp(false, true);
									}
									autoServerWelcomeMessageFile = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -accessPasswordFile To specify the game service access
							// password file to use
							else if (option.equalsIgnoreCase("accessPasswordFile") || option.equalsIgnoreCase("-accessPasswordFile")) {
								if (++i < numberOfOptions) {
									// Will be read later, to avoid multiplication of try/catch blocks
									if (autoServerAccessPassword != null) {
										printHelp(false, true);
									}
									autoServerAccessPasswordFile = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -adminPassword to specify admin password
							else if (option.equalsIgnoreCase("adminPassword") || option.equalsIgnoreCase("-adminPassword")) {
								if (++i < numberOfOptions) {
									// Cannot be combined with the matching file option
									if (autoServerAdminPasswordFile != null) {
										printHelp(false, true);
									}
									autoServerAdminPassword = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -accessPassword to specify access password
							else if (option.equalsIgnoreCase("accessPassword") || option.equalsIgnoreCase("-accessPassword")) {
								if (++i < numberOfOptions) {
									// Cannot be combined with the matching file option
									if (autoServerAccessPasswordFile != null) {
										printHelp(false, true);
									}
									autoServerAccessPassword = args[i];
								} else {
									printHelp(false, true);
								}
							}

							// Option -noSplash to specify no splash screen
							else if (option.equalsIgnoreCase("noSplash") || option.equalsIgnoreCase("-noSplash")) {
								noSplashScreen = true;
							}

							// Any other option not supported
							else {
								printHelp(false, true);
							}

						}
					}

				} else {

					// Without a player name, autoServer ends the run with status 1.
					printHelp(false, true);

				}

			}

		}

	}

	/**
	 * Starts a stand alone game server directly on the console.
	 *
	 * @return <code>true</code> if server was started successfully, <code>false</code> otherwise
	 */
	private static boolean startStandAloneServer() {

		// Initialize directories and logging
		initialize(false, null);

		// Check if a JDBC connection should be established to maintain server admin statistics
		Properties properties = System.getProperties();
		String jdbcUrlProperty = properties.getProperty(PROPERTY_BARRICADE_JDBC);
		// The JDBC and full-information properties are read only in stand-alone server mode. An
		// empty JDBC value counts as unset.
		if ((jdbcUrlProperty != null) && (jdbcUrlProperty.length() > 0)) {
			maintainJdbcStats = true;
			jdbcUrl = jdbcUrlProperty;
			logger.finest("JDBC usage requested with : " + jdbcUrl);
		}

		// Check if full clients information log is needed
		String fullClientsInformationProperty = properties.getProperty(PROPERTY_BARRICADE_FULLCLIENTSINFORMATION);
		if ((fullClientsInformationProperty != null) && (fullClientsInformationProperty.equalsIgnoreCase("true"))) {
			fullClientsInformation = true;
			logger.finest("Full clients information activated");
		}

		// Read potential name file
		if (standAloneServerNameFile != null) {
			logger.finest("Using server name file : " + standAloneServerNameFile);
			try {
				// File contents replace the inline value. The two cannot both be given, because
				// parseCommandLine rejects the pair.
				standAloneServerName = FileUtils.readFileAsString(standAloneServerNameFile);
			} catch (Exception e) {
				System.out.println("Could not read server name file : "
						+ standAloneServerNameFile + " : " + Misc.throwableToString(e));
				// A file that cannot be read ends the process with status 1 before any server is
				// created.
				System.exit(1);
			}
		}

		// Read potential welcome message file
		if (standAloneServerWelcomeMessageFile != null) {
			logger.finest("Using welcome message file : " + standAloneServerWelcomeMessageFile);
			try {
				standAloneServerWelcomeMessage = FileUtils.readFileAsString(standAloneServerWelcomeMessageFile);
			} catch (Exception e) {
				System.out.println("Could not read welcome message file : "
						+ standAloneServerWelcomeMessageFile + " : " + Misc.throwableToString(e));
				System.exit(1);
			}
		}

		// Read potential access granted message file
		if (standAloneServerAccessGrantedMessageFile != null) {
			logger.finest("Using access granted message file : " + standAloneServerAccessGrantedMessageFile);
			try {
				standAloneServerAccessGrantedMessage = FileUtils.readFileAsString(standAloneServerAccessGrantedMessageFile);
			} catch (Exception e) {
				System.out.println("Could not read access granted message file : "
						+ standAloneServerAccessGrantedMessageFile + " : " + Misc.throwableToString(e));
				System.exit(1);
			}
		}

		// Read potential admin password file
		if (standAloneServerAdminPasswordFile != null) {
			logger.finest("Using admin password file : " + standAloneServerAdminPasswordFile);
			try {
				standAloneServerAdminPassword = FileUtils.readFileAsString(standAloneServerAdminPasswordFile);
			} catch (Exception e) {
				System.out.println("Could not read admin password file : "
						+ standAloneServerAdminPasswordFile + " : " + Misc.throwableToString(e));
				System.exit(1);
			}
		}

		// Read potential access password file
		if (standAloneServerAccessPasswordFile != null) {
			logger.finest("Using access password file : " + standAloneServerAccessPasswordFile);
			try {
				standAloneServerAccessPassword = FileUtils.readFileAsString(standAloneServerAccessPasswordFile);
			} catch (Exception e) {
				System.out.println("Could not read access password file : "
						+ standAloneServerAccessPasswordFile + " : " + Misc.throwableToString(e));
				System.exit(1);
			}
		}

		// Start info message
		System.out.println("Starting stand alone game server...");

		// Create a new game server
		boolean standAloneMode = true;
		// isRegistered comes from the check run inside initialize(false, null) above.
		GameServer gameServer = new GameServer(logger,
				standAloneMode,
				standAloneServerIsPublic,
				standAloneServerIsLan,
				standAloneServerUsesUpnp,
				standAloneServerPort,
				PROGRAM_VERSION,
				isRegistered,
				standAloneServerAccessPassword,
				standAloneServerAdminPassword,
				standAloneServerName,
				standAloneServerWelcomeMessage,
				standAloneServerBanFile,
				standAloneServerAccessGrantedMessage,
				standAloneServerMaxClients,
				standAloneServerMaxGames);

		// Start the new server
		try {
			// BindException must be caught before the generic Exception, because it is a narrower
			// IOException.
			gameServer.start();
		} catch (BindException be) {
			System.out.println("Could not start server : port number already in use or forbidden : " + standAloneServerPort + " !");
			return false;
		} catch (Exception e) {
			System.out.println("Could not start server ! (" + e.getMessage() + ")");
			return false;
		}
		System.out.println("==> Game server listening on port " + standAloneServerPort);

		// Recap server password settings
		boolean accessPasswordNeeded = false;
		// An empty password counts as no password needed, the same as null.
		if (standAloneServerAccessPassword != null && standAloneServerAccessPassword.length() > 0) {
			accessPasswordNeeded = true;
		}
		System.out.println("==> Game server access password needed : " + accessPasswordNeeded);
		boolean adminPasswordNeeded = false;
		if (standAloneServerAdminPassword != null && standAloneServerAdminPassword.length() > 0) {
			adminPasswordNeeded = true;
		}
		System.out.println("==> Game server admin password needed : " + adminPasswordNeeded);
		System.out.println("==> Game server using ban manager : " + (standAloneServerBanFile == null ? "in memory" : "file " + standAloneServerBanFile));
		System.out.println("==> Game server public declaration : " + gameServer.isPublicServer());
		System.out.println("==> Game server port opening and forwarding through UPNP : " + gameServer.isUseUpnp());
		System.out.println("==> Game server LAN directory : " + gameServer.isLanServer());

		// Recap clients/games numbers limitations
		int maxNumberOfClients = gameServer.getMaxNumberOfClients();
		// Zero or a negative limit is reported as "no limit"; 0 is the default.
		System.out.println("==> Game server maximum number of clients : " + (maxNumberOfClients > 0 ? maxNumberOfClients : "no limit"));
		int maxNumberOfGames = gameServer.getMaxNumberOfGames();
		System.out.println("==> Game server maximum number of games : " + (maxNumberOfGames > 0 ? maxNumberOfGames : "no limit"));

		// Recap server name and welcome message
		System.out.println("==> Game server name : <" + gameServer.getName() + ">");
		System.out.println("==> Game server welcome message : <" + gameServer.getWelcomeMessage() + ">");
		System.out.println("==> Game server access granted message : <" + gameServer.getAccessGrantedMessage() + ">");

		// Start the game server mbean server (i.e. power user management/administration console)
		String jmxUrl = null;
		try {
			// A failure here also ends the process with status 1, although the game server is
			// already listening. The shutdown hook is not registered yet at this point.
			jmxUrl = gameServer.startMBeanServer(standAloneServerJmxPort);
		} catch (BindException be) {
			System.out.println("Could not start management service : port number already in use or forbidden : " + standAloneServerJmxPort + " !");
			return false;
		} catch (Exception e) {
			System.out.println("Could not start management service ! (" + e.getMessage() + ")");
			return false;
		}
		System.out.println("==> Game server management service listening on port " + standAloneServerJmxPort + ", at URL: " + jmxUrl);

		// Recap other settings...
		if (fullClientsInformation) {
			System.out.println("==> Game server full clients information is activated");
		}
		if (maintainJdbcStats) {
			System.out.println("==> Game server JDBC connection established : " + gameServer.isJdbcStatsManagerEnabled());
		}

		// Register stand alone server shutdown hook
		StandAloneServerShutdownHook standAloneServerShutdownHook = new StandAloneServerShutdownHook(gameServer);
		// The hook is registered last, so it only ever sees a server that started fully.
		Runtime.getRuntime().addShutdownHook(standAloneServerShutdownHook);
		logger.finest("Registered stand alone server shutdown hook");

		// Server is now started, the main thread is not needed anymore
		return true;

	}

	/**
	 * Stand Alone Server Shutdown Hook.
	 *
	 */
	private static class StandAloneServerShutdownHook extends Thread {

		private GameServer gameServer = null;

		/**
		 * Holds the server to shut down when the virtual machine exits.
		 */
		public StandAloneServerShutdownHook(GameServer gameServer) {
			super();
			this.gameServer = gameServer;
		}

		/**
		 * Run by Java itself when the virtual machine shuts down,
		 * usually with CTRL + C for example.
		 */
		public void run() {

			// Shut down the server properly
			logger.fine("Stand alone server shutdown hook engaged, shutting down server properly...");
			// Runs on the shutdown thread while the virtual machine is exiting. The server is shut
			// down here.
			gameServer.shutdown(false);

		}

	}

	/**
	 * Sets the system look and feel, if available.
	 */
	public static void setLookAndFeel() {

		// For consistency default is to always use the system LF
		try {
			// Any failure keeps the default look and feel without reporting it.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

	}

	/**
	 * Automatically connects to a game server network, using command line options
	 * information, and justs available/updated using the GUI.
	 */
	private static void autoConnectToServer() {
		// Passwords are masked in the log. A null password shows "null", and any other value, even
		// empty, shows "***".
		logger.finest("Automatically connecting to server: playerName=" + autoConnectPlayerName + ", host=" + autoConnectAddress + ", port=" + autoConnectPort + ", accessPassword=" + (autoConnectAccessPassword != null ? "***" : "null") + ", adminPassword=" + (autoConnectAdminPassword != null ? "***" : "null"));
		// The connection is attempted first. The network test setup below runs whatever the
		// outcome.
		NetworkGame.connectToServer(null, autoConnectPlayerName, autoConnectAddress, autoConnectPort, autoConnectAccessPassword, autoConnectAdminPassword);
		if (networkTest) {

			// Remove music and sounds
			musicOption = false;
			soundEffectsOption = false;

			// Resize the board for the network test
			zoomFactorOption = ResizingDialog.zoomFactorFromSize(currentSkin.getOriginalXCellSize(), 20);
			currentSkin.resizeAllImages(zoomFactorOption);
			// The board is reloaded because the skin images were just resized.
			menuBar.reloadBoardForResizing();

			// Start network auto test, and action will be done by this user when all
			// needed human players will be present
			if (networkTestGameAdmin) {

				// As game admin manager
				NetworkTest.startGameAdminManager();

			} else {

				// As game client manager
				NetworkTest.startGameClientManager();

			}

		}
	}

	/**
	 * Automatically creates a game server and connects to it, using command line
	 * options information, and justs available/updated using the GUI.
	 */
	private static void autoCreateServerAndConnectToIt() {

		// Read potential name file
		if (autoServerNameFile != null) {
			logger.finest("Using server name file : " + autoServerNameFile);
			try {
				autoServerName = FileUtils.readFileAsString(autoServerNameFile);
			} catch (Exception e) {
				System.out.println("Could not read server name file : "
						+ autoServerNameFile + " : " + Misc.throwableToString(e));
				// Unlike the start errors below, an unreadable file ends the GUI process with
				// status 1.
				System.exit(1);
			}
		}

		// Read potential welcome message file
		if (autoServerWelcomeMessageFile != null) {
			logger.finest("Using welcome message file : " + autoServerWelcomeMessageFile);
			try {
				autoServerWelcomeMessage = FileUtils.readFileAsString(autoServerWelcomeMessageFile);
			} catch (Exception e) {
				System.out.println("Could not read welcome message file : "
						+ autoServerWelcomeMessageFile + " : " + Misc.throwableToString(e));
				System.exit(1);
			}
		}

		// Read potential admin password file
		if (autoServerAdminPasswordFile != null) {
			logger.finest("Using admin password file : " + autoServerAdminPasswordFile);
			try {
				autoServerAdminPassword = FileUtils.readFileAsString(autoServerAdminPasswordFile);
			} catch (Exception e) {
				System.out.println("Could not read admin password file : "
						+ autoServerAdminPasswordFile + " : " + Misc.throwableToString(e));
				System.exit(1);
			}
		}

		// Read potential access password file
		if (autoServerAccessPasswordFile != null) {
			logger.finest("Using access password file : " + autoServerAccessPasswordFile);
			try {
				autoServerAccessPassword = FileUtils.readFileAsString(autoServerAccessPasswordFile);
			} catch (Exception e) {
				System.out.println("Could not read access password file : "
						+ autoServerAccessPasswordFile + " : " + Misc.throwableToString(e));
				System.exit(1);
			}
		}

		// Info log
		logger.finest("Automatically creating local server and connecting to it: playerName=" + autoServerPlayerName + ", port=" + autoServerPort + ", accessPassword=" + (autoServerAccessPassword != null ? "***" : "null") + ", adminPassword=" + (autoServerAdminPassword != null ? "***" : "null") + ", autoServerName=" + autoServerName + ", autoServerWelcomeMessage=" + autoServerWelcomeMessage);

		// Create a new server
		logger.finest("Creating a new game server...");
		// Auto-created servers are always public, LAN-declared and use UPnP. They have no ban
		// file, no access granted message, and no client or game limit (0).
		boolean standAloneMode = false;
		boolean publicServer = true;
		boolean lanServer = true;
		boolean useUpnp = true;
		GameServer gameServer = new GameServer(logger,
				standAloneMode,
				publicServer,
				lanServer,
				useUpnp,
				autoServerPort,
				PROGRAM_VERSION,
				isRegistered,
				autoServerAccessPassword,
				autoServerAdminPassword,
				autoServerName,
				autoServerWelcomeMessage,
				null,
				null,
				0,
				0);

		// Start the new game server
		logger.finest("Starting the new game server...");
		try {
			gameServer.start();
		} catch (BindException be) {
			// Start errors are shown in dialogs and the method returns. No connection is tried,
			// and the shared gameServer stays unset.
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(barricade,
					MessageFormat.format(messages.getString("create_server_dialog_port_already_in_use_or_forbidden"), String.valueOf(autoServerPort)),
					messages.getString("error_dialog_title"), JOptionPane.ERROR_MESSAGE);
			return;
		} catch (Exception e) {
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(barricade,
					MessageFormat.format(messages.getString("create_server_dialog_error_cannot_start_server"), e.getMessage()), messages.getString("error_dialog_title"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The shared fields are set only after a successful start. Initializer.updatePropertyFile
		// then runs with them in place.
		networkPlayerName = autoServerPlayerName;
		Barricade.gameServer = gameServer;
		localServer = true;
		Initializer.updatePropertyFile();

		// Then connect to it
		NetworkGame.connectToServer(null, autoServerPlayerName, "localhost", gameServer.getPort(), gameServer.getAccessPassword(), gameServer.getAdminPassword());

	}

	// ###########################################################
	// Network test specific initializations follows
	// ###########################################################

	/**
	 * Initializes network replay mode: user input listeners are stopped
	 * and a wait cursor is displayed.
	 */
	public void enableNetworkReplayMode() {

		// From now on, no need to use mouse listeners et action listeners
		passPanel.stopMouseListener();
		// Once listeners are stopped, clicks on the pass panel and board do nothing until they are
		// restarted elsewhere.
		passPanel.stopActionListener();
		playBoard.stopMouseListeners();

		// Console info
		stateBar.displaySendingMoveToOthers();
		// The wait cursor replaces the hand cursors on every clickable part while a move is sent.
		setGlobalCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	}

	/**
	 * Sets the same given cursor for every game interface component.
	 *
	 * @param cursor
	 *          : the cursor to use
	 */
	private void setGlobalCursor(Cursor cursor) {

		// Set common cursor for every game interface component that can accept
		// click events from user
		playBoard.setCursor(cursor);
		// The dice and pass panels apply the cursor to their own children; the board takes it
		// directly.
		dicePanel.setGlobalCursor(cursor);
		passPanel.setGlobalCursor(cursor);

	}

}
