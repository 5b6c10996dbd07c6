package barricade.network.client;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import barricade.Barricade;
import barricade.core.AIPlayerResult;
import barricade.core.XmlUtils;
import barricade.init.BoardFile;
import barricade.init.ResourceFile;
import barricade.network.common.GameInfo;
import barricade.network.protocol.BoardFileMsg;
import barricade.network.protocol.ChangeGameParameterMsg;
import barricade.network.protocol.ConnectAnswerMsg;
import barricade.network.protocol.ConnectRequestMsg;
import barricade.network.protocol.GameMsg;
import barricade.network.protocol.LobbyMsg;
import barricade.network.protocol.NetworkGameMsg;
import barricade.network.protocol.ProtocolVersion;
import barricade.network.protocol.RawSocketSession;
import barricade.network.protocol.TopologyMsg;

/**
 * The client side of a connection to a game server.<br>
 * After connect, a reader thread receives the server's messages: it keeps the last topology, passes the lobby's
 * messages to the listeners, stores the boards received, and hands the game messages to a single dispatcher thread
 * that drives one NetworkGameManager per game, one message at a time, off the Swing thread.
 */
public class GameClient {

    /**
     * Gives the passwords when the server asks for them.
     */
    public interface PasswordProvider {

        /**
         * @return the access password, null when the user cancelled
         */
        String getAccessPassword();

        /**
         * @return the admin password, or null
         */
        String getAdminPassword();
    }

    /**
     * Receives what the server sends to the lobby. Called on the client's reader thread.
     */
    public interface Listener {

        /** The server's topology changed: the clients and the games. */
        void topologyReceived(TopologyMsg topology);

        /** A chat message. */
        void chatReceived(String fromClientId, String fromName, String text);

        /** A notice from the server, such as a refused request. */
        void serverMessageReceived(String text);

        /** The connection ended: the server closed it, kicked or banned this client, or it broke. */
        void connectionLost(String reason);
    }

    /** Connection and handshake timeout, in milliseconds (connect may run on the Swing thread). */
    private static final int CONNECT_TIMEOUT = 10000;

    private final Logger logger;
    private final String programVersion;
    private final boolean registered;
    private final String locale;
    private final String userName;
    private final String userMail;
    private final String networkPlayerName;

    private volatile RawSocketSession session = null;
    private String clientId = null;
    private boolean admin = false;
    private String welcomeMessage = null;
    private String accessGrantedMessage = null;
    private String accessNotGrantedMessage = null;
    private String boardsDir = null;
    private volatile TopologyMsg topology = null;
    /** Why the server closes the connection (kick, ban, shutdown), null when not told. */
    private volatile String closingReason = null;
    private volatile boolean disconnecting = false;

    private final List<Listener> listeners = new ArrayList<Listener>();
    /** Chat and notices received while no listener was registered. */
    private final List<Consumer<Listener>> pendingNotifications = new ArrayList<Consumer<Listener>>();

    private ExecutorService dispatcher = null;
    /** The running game's manager; used on the dispatcher thread only. */
    private NetworkGameManager manager = null;

    /**
     * Stores the identity for the handshake; connects nothing.
     * @param parentFrame the calling dialog, or null (not used: the client opens no dialog itself)
     * @param locale the country code
     * @param userName the licence holder's name, or null
     * @param userMail the licence holder's mail, or null
     * @param networkPlayerName the name shown on the network
     */
    public GameClient(Logger logger, JDialog parentFrame, String programVersion, boolean isRegistered, String locale, String userName,
            String userMail, String networkPlayerName) {
        this.logger = logger;
        this.programVersion = programVersion;
        this.registered = isRegistered;
        this.locale = locale == null ? "" : locale;
        this.userName = userName;
        this.userMail = userMail;
        this.networkPlayerName = networkPlayerName;
    }

    /**
     * Connects and does the handshake. The access password is asked from the provider only when the server needs it
     * (the client then connects again with it). On a refusal or an exception, everything is closed here.
     * @param boardChecksums the boards this client has
     * @param defaultNetworkBoardsDir where boards received from the server are stored
     * @return 0 accepted, 1 bad access password (or refused with getAccessNotGrantedMessage()), 2 duplicate player
     *         name, 3 accepted as unregistered, 4 bad admin password, 5 banned, 6 too many clients
     */
    public int connect(String serverHost, int port, PasswordProvider passwordProvider, Set<Long> boardChecksums, String defaultNetworkBoardsDir)
            throws Exception {
        List<Long> boards = new ArrayList<Long>(boardChecksums);
        ConnectAnswerMsg answer = handshake(serverHost, port, boards, null, passwordProvider.getAdminPassword());
        if (answer.getCode() == ConnectAnswerMsg.ACCESS_PASSWORD_NEEDED) {
            String accessPassword = passwordProvider.getAccessPassword();
            if (accessPassword == null) {
                logger.finest("Access password prompt cancelled");
                return ConnectAnswerMsg.BAD_ACCESS_PASSWORD;
            }
            answer = handshake(serverHost, port, boards, accessPassword, passwordProvider.getAdminPassword());
        }
        accessNotGrantedMessage = answer.getAccessNotGrantedMessage();
        int code = answer.getCode();
        if (code != ConnectAnswerMsg.ACCEPTED && code != ConnectAnswerMsg.ACCEPTED_AS_UNREGISTERED) {
            logger.finest("Server refused the connection with code " + code);
            return code == ConnectAnswerMsg.ACCESS_PASSWORD_NEEDED ? ConnectAnswerMsg.BAD_ACCESS_PASSWORD : code;
        }
        clientId = answer.getClientId();
        admin = answer.isAdmin();
        welcomeMessage = answer.getWelcomeMessage();
        accessGrantedMessage = answer.getAccessGrantedMessage();
        boardsDir = defaultNetworkBoardsDir;
        session.getSocket().setSoTimeout(0);
        dispatcher = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Network game dispatcher");
            thread.setDaemon(true);
            return thread;
        });
        Thread reader = new Thread(this::readMessages, "Game client reader");
        reader.setDaemon(true);
        reader.start();
        logger.finest("Connected to game server " + serverHost + ":" + port + " as client " + clientId);
        return code;
    }

    /**
     * One connection attempt: the session stays open only when the server accepted the client.
     */
    private ConnectAnswerMsg handshake(String host, int port, List<Long> boards, String accessPassword, String adminPassword) throws Exception {
        Socket socket = new Socket();
        boolean accepted = false;
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(CONNECT_TIMEOUT);
            RawSocketSession newSession = new RawSocketSession(socket);
            newSession.send(new ConnectRequestMsg(programVersion, ProtocolVersion.getCurrentVersion(), registered, locale, userName, userMail,
                    networkPlayerName, boards, accessPassword, adminPassword));
            NetworkGameMsg msg = newSession.receive();
            if (!(msg instanceof ConnectAnswerMsg)) {
                throw new IOException("Unexpected answer from the server: " + msg);
            }
            ConnectAnswerMsg answer = (ConnectAnswerMsg) msg;
            if (answer.getCode() == ConnectAnswerMsg.ACCEPTED || answer.getCode() == ConnectAnswerMsg.ACCEPTED_AS_UNREGISTERED) {
                session = newSession;
                accepted = true;
            }
            return answer;
        } finally {
            if (!accepted) {
                socket.close();
            }
        }
    }

    private void readMessages() {
        RawSocketSession s = session;
        try {
            while (true) {
                NetworkGameMsg msg = s.receive();
                if (msg instanceof TopologyMsg) {
                    topology = (TopologyMsg) msg;
                    notifyListeners(l -> l.topologyReceived((TopologyMsg) msg), false);
                } else if (msg instanceof LobbyMsg) {
                    LobbyMsg lobbyMsg = (LobbyMsg) msg;
                    switch (lobbyMsg.getSubType()) {
                    case LobbyMsg.CHAT:
                        notifyListeners(l -> l.chatReceived(lobbyMsg.getText(0), lobbyMsg.getText(1), lobbyMsg.getText(2)), true);
                        break;
                    case LobbyMsg.NOTICE:
                        String text = text(lobbyMsg.getText(0), lobbyMsg.getText(1));
                        notifyListeners(l -> l.serverMessageReceived(text), true);
                        break;
                    case LobbyMsg.CLOSING:
                        closingReason = text(lobbyMsg.getText(0), "");
                        break;
                    default:
                        logger.finest("Ignoring lobby message " + lobbyMsg);
                    }
                } else if (msg instanceof BoardFileMsg) {
                    try {
                        storeBoard((BoardFileMsg) msg);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Could not store the board received", e);
                    }
                } else if (msg instanceof GameMsg) {
                    GameMsg gameMsg = (GameMsg) msg;
                    // The game of a start is taken from the topology sent just before it.
                    GameInfo game = gameMsg.getSubType() == GameMsg.GAME_STARTED ? getCurrentGame() : null;
                    dispatcher.execute(() -> play(gameMsg, game));
                } else {
                    logger.finest("Ignoring message " + msg);
                }
            }
        } catch (Exception e) {
            logger.finest("Game client reader ends: " + e);
        }
        s.close();
        dispatcher.execute(() -> stopGame(false));
        dispatcher.shutdown();
        if (!disconnecting) {
            String reason = closingReason != null ? closingReason : text("network_connection_closed", "");
            notifyListeners(l -> l.connectionLost(reason), true);
        }
    }

    /**
     * @return the game in progress this client takes part in, from the last topology, or null
     */
    private GameInfo getCurrentGame() {
        TopologyMsg t = topology;
        if (t != null) {
            for (GameInfo game : t.getGames()) {
                if (game.isGameInProgress() && game.isPartOfGame(clientId)) {
                    return game;
                }
            }
        }
        return null;
    }

    /**
     * Drives the game manager with one game message (dispatcher thread).
     */
    private void play(GameMsg msg, GameInfo game) {
        try {
            if (msg.getSubType() == GameMsg.GAME_STARTED) {
                stopGame(false);
                if (game == null) {
                    throw new IllegalStateException("Game started but no game in progress found for client " + clientId);
                }
                manager = new NetworkGameManager(this, Barricade.barricade.stateKeeper);
                Barricade.networkGame = true;
                SwingUtilities.invokeLater(Barricade.barricade::updateTitle);
                manager.startGame(game, msg.getValue());
            } else if (manager == null) {
                logger.finest("No running network game, ignoring " + msg);
            } else if (msg.getSubType() == GameMsg.DICE_THROWN) {
                manager.diceThrown(msg.getValue());
            } else if (msg.getSubType() == GameMsg.NEXT_PLAYER_TURN) {
                manager.nextPlayerTurn(msg.getValue());
            } else if (msg.getSubType() == GameMsg.PLAYER_PLAYED) {
                manager.playerPlayed(msg.getPlayerResult());
            } else if (msg.getSubType() == GameMsg.STOP_GAME) {
                stopGame(msg.getValue() == 1);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Network game failure on " + msg + ", stopping the game", e);
            stopGame(false);
            try {
                // The others would wait for this client's acknowledgements: leaving stops the game for them.
                leaveGame();
            } catch (Exception e2) {
                logger.finest("Could not leave the game: " + e2);
            }
        }
    }

    /**
     * Stops the running game, if any (dispatcher thread).
     */
    private void stopGame(boolean won) {
        if (manager != null) {
            NetworkGameManager stopped = manager;
            manager = null;
            // Cleared before the stop's event, so that the menus rebuilt on it are those of a finished game.
            Barricade.networkGame = false;
            try {
                stopped.stopGame(won);
            } finally {
                if (Barricade.barricade != null) {
                    SwingUtilities.invokeLater(Barricade.barricade::updateTitle);
                }
            }
        }
    }

    /**
     * Stores a received board in the boards folder and adds it to Barricade.boardFiles.
     */
    private void storeBoard(BoardFileMsg msg) throws Exception {
        File dir = new File(boardsDir);
        dir.mkdirs();
        File file = new File(dir, msg.getChecksum() + ".xml");
        Files.write(file.toPath(), msg.getContent());
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        String defaultName = XmlUtils.checkAndGetStringFromTag(root, "defaultName");
        String frenchName = XmlUtils.checkAndGetStringFromTag(root, "frenchName");
        boolean french = Barricade.locale != null && "fr".equals(Barricade.locale.getLanguage());
        logger.finest("Received board " + defaultName + " (" + msg.getChecksum() + ") stored in " + file);
        // A new map replaces the old one, so that readers of the old map see no change under them.
        HashMap<Long, ResourceFile> boardFiles = Barricade.boardFiles == null ? new HashMap<Long, ResourceFile>()
                : new HashMap<Long, ResourceFile>(Barricade.boardFiles);
        String localizedName = french ? frenchName : defaultName;
        if (ResourceFile.containsLocalizedName(boardFiles, localizedName)) {
            // Menu labels must be unique, as in Initializer.loadResourceFiles
            localizedName += " (" + msg.getChecksum() + ")";
        }
        boardFiles.put(msg.getChecksum(), new BoardFile(defaultName, localizedName, file, msg.getChecksum(), null));
        Barricade.boardFiles = boardFiles;
    }

    /**
     * A text of the "network play" section, {0} being arg; the key itself when no texts are loaded.
     */
    private static String text(String key, String arg) {
        String pattern = Barricade.messages != null && Barricade.messages.containsKey(key) ? Barricade.messages.getString(key) : key;
        return MessageFormat.format(pattern, arg);
    }

    /**
     * @param keep keep the notification for the first listener when there is none yet
     */
    private void notifyListeners(Consumer<Listener> notification, boolean keep) {
        synchronized (listeners) {
            if (listeners.isEmpty() && keep) {
                pendingNotifications.add(notification);
            }
            for (Listener listener : new ArrayList<Listener>(listeners)) {
                try {
                    notification.accept(listener);
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "Game client listener failure", e);
                }
            }
        }
    }

    private void send(NetworkGameMsg msg) throws IOException {
        RawSocketSession s = session;
        if (s == null || s.isClosed()) {
            throw new IOException("Not connected to a game server");
        }
        s.send(msg);
    }

    public String getAccessGrantedMessage() {
        return accessGrantedMessage;
    }

    public String getAccessNotGrantedMessage() {
        return accessNotGrantedMessage;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Closes the connection; quick, never throws. The running game, if any, is stopped on the dispatcher thread and the
     * listeners get no connectionLost.
     */
    public void disconnect() {
        disconnecting = true;
        RawSocketSession s = session;
        if (s != null) {
            s.close();
        }
    }

    public void sendGameActionDoneMessage() throws Exception {
        send(new GameMsg(GameMsg.ACTION_DONE, 0));
    }

    /**
     * Sends the local human's move (a passing AIPlayerResult for a pass).
     */
    public void sendPlayerPlayedMessage(AIPlayerResult result) throws Exception {
        send(new GameMsg(result));
    }

    /**
     * Adds a listener. The chat messages, notices and connection loss received while no listener was registered are
     * given to the first one, on the calling thread.
     */
    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            for (Consumer<Listener> notification : pendingNotifications) {
                notification.accept(listener);
            }
            pendingNotifications.clear();
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * @return the last topology received, null before the first
     */
    public TopologyMsg getTopology() {
        return topology;
    }

    /**
     * @return true when this client has the server admin rights
     */
    public boolean isAdmin() {
        return admin;
    }

    public boolean isConnected() {
        RawSocketSession s = session;
        return s != null && !s.isClosed();
    }

    /**
     * Creates a game and joins it as its creator (leaving the current game, if any).
     * @param password the game password, null or "" for none
     */
    public void createGame(String name, long boardChecksum, boolean moveHelpAllowed, String password) throws Exception {
        send(new LobbyMsg(LobbyMsg.CREATE_GAME, name, Long.toString(boardChecksum), moveHelpAllowed ? "1" : "0", password == null ? "" : password));
    }

    /**
     * Joins a game: the first free human slot of a game being set up, otherwise as a spectator.
     */
    public void joinGame(String gameId, String password) throws Exception {
        send(new LobbyMsg(LobbyMsg.JOIN_GAME, gameId, password == null ? "" : password));
    }

    public void spectateGame(String gameId, String password) throws Exception {
        send(new LobbyMsg(LobbyMsg.SPECTATE_GAME, gameId, password == null ? "" : password));
    }

    public void leaveGame() throws Exception {
        send(new LobbyMsg(LobbyMsg.LEAVE_GAME));
    }

    public void sendChangeGameParameterMessage(ChangeGameParameterMsg message) throws Exception {
        send(message);
    }

    public void startGameRequest() throws Exception {
        send(new LobbyMsg(LobbyMsg.START_GAME));
    }

    /**
     * Sends a message to every client of the server, this one included.
     */
    public void sendChatMessage(String text) throws Exception {
        send(new LobbyMsg(LobbyMsg.CHAT, text));
    }

    public void kickClient(String clientId) throws Exception {
        send(new LobbyMsg(LobbyMsg.KICK_CLIENT, clientId));
    }

    public void banClient(String clientId) throws Exception {
        send(new LobbyMsg(LobbyMsg.BAN_CLIENT, clientId));
    }
}
