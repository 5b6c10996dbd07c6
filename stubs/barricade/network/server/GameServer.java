package barricade.network.server;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import barricade.Barricade;
import barricade.core.AIPlayerResult;
import barricade.core.Game;
import barricade.core.GameFactory;
import barricade.init.Initializer;
import barricade.init.ResourceFile;
import barricade.network.common.ClientInfo;
import barricade.network.common.GameHandlerStateMachine;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;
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
 * Stand-in for the game's server (see README): a plain server, in memory, one thread per client.<br>
 * It admits clients, keeps the topology and sends it to every client after each change, hosts the games and drives
 * their lock step (dice, turns, moves) with the program's own model and AI. It opens no UPnP, LAN or public directory
 * traffic: it only reports the flags it was given.<br>
 * Rights: every change is made under this object's lock. A game's creator changes its parameters, starts it, and
 * removes it by leaving; any member chooses a free slot or spectates; the server admins (every client when the server
 * has no admin password) kick and ban.
 */
public class GameServer {

	/** Time given to a new connection to send its request, in milliseconds. */
	private static final int HANDSHAKE_TIMEOUT = 15000;

	private final Logger logger;
	private final boolean standAloneMode;
	private final boolean publicServer;
	private final boolean lanServer;
	private final boolean useUpnp;
	private final int port;
	private final String programVersion;
	private final String accessPassword;
	private final String adminPassword;
	private final String name;
	private final String welcomeMessage;
	private final String banFile;
	private final String accessGrantedMessage;
	private final int maxNumberOfClients;
	private final int maxNumberOfGames;

	private ServerSocket serverSocket = null;
	private final List<Client> clients = new ArrayList<Client>();
	private final List<Thread> clientThreads = new ArrayList<Thread>();
	private final List<GameHandler> games = new ArrayList<GameHandler>();
	/** Banned player names and host addresses. */
	private final Set<String> bans = new HashSet<String>();
	private int lastId = 0;
	private final Random random = new Random();
	private Registry jmxRegistry = null;
	private JMXConnectorServer jmxConnectorServer = null;
	private Connection jdbcConnection = null;

	/**
	 * Stores the configuration; listens to nothing yet.
	 * @param accessPassword null or empty for none (surrounding blanks, such as a file's last newline, are dropped)
	 * @param adminPassword null or empty for none: every client is then a server admin
	 * @param name null for the default name
	 * @param welcomeMessage null for the default welcome message
	 * @param banFile names and hosts, one a line; null keeps the bans in memory only
	 * @param accessGrantedMessage null for none
	 * @param maxNumberOfClients 0 or less for no limit
	 * @param maxNumberOfGames 0 or less for no limit
	 */
	public GameServer(Logger logger, boolean standAloneMode, boolean publicServer, boolean lanServer, boolean useUpnp, int port,
			String programVersion, boolean isRegistered, String accessPassword, String adminPassword, String name, String welcomeMessage,
			String banFile, String accessGrantedMessage, int maxNumberOfClients, int maxNumberOfGames) {
		this.logger = logger;
		this.standAloneMode = standAloneMode;
		this.publicServer = publicServer;
		this.lanServer = lanServer;
		this.useUpnp = useUpnp;
		this.port = port;
		this.programVersion = programVersion;
		this.accessPassword = clean(accessPassword);
		this.adminPassword = clean(adminPassword);
		this.name = clean(name) != null ? clean(name) : "Barricade " + programVersion + " game server";
		this.welcomeMessage = clean(welcomeMessage) != null ? clean(welcomeMessage) : "Welcome to " + this.name + " !";
		this.banFile = banFile;
		this.accessGrantedMessage = clean(accessGrantedMessage);
		this.maxNumberOfClients = maxNumberOfClients;
		this.maxNumberOfGames = maxNumberOfGames;
	}

	private static String clean(String s) {
		return s == null || s.strip().isEmpty() ? null : s.strip();
	}

	/**
	 * Binds the port and starts accepting clients (on a thread that keeps the program alive).
	 * @throws BindException when the port is in use or forbidden
	 */
	public void start() throws IOException {
		if (banFile != null && new File(banFile).exists()) {
			for (String line : Files.readAllLines(new File(banFile).toPath(), StandardCharsets.UTF_8)) {
				if (!line.strip().isEmpty()) {
					bans.add(line.strip());
				}
			}
		}
		serverSocket = new ServerSocket(port);
		if (Barricade.maintainJdbcStats) {
			try {
				jdbcConnection = DriverManager.getConnection(Barricade.jdbcUrl);
			} catch (Exception e) {
				logger.warning("No JDBC connection to " + Barricade.jdbcUrl + " : " + e);
			}
		}
		Thread acceptor = new Thread(this::acceptClients, "Game server on port " + getPort());
		acceptor.start();
		logger.fine("Game server " + name + " listening on port " + getPort() + (standAloneMode ? " (stand alone)" : ""));
	}

	private void acceptClients() {
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				Thread thread = new Thread(() -> serveClient(socket), "Game server client " + socket.getRemoteSocketAddress());
				thread.setDaemon(true);
				synchronized (this) {
					clientThreads.removeIf(t -> !t.isAlive());
					clientThreads.add(thread);
				}
				thread.start();
			}
		} catch (IOException e) {
			logger.fine("Game server stops accepting clients: " + e);
		}
	}

	/**
	 * Starts the JDK's JMX connector (RMI) on the port, for the platform MBean server.
	 * @return the service URL
	 * @throws BindException when the port is in use or forbidden
	 */
	public String startMBeanServer(int jmxPort) throws IOException {
		try {
			jmxRegistry = LocateRegistry.createRegistry(jmxPort);
		} catch (ExportException e) {
			if (e.getCause() instanceof BindException) {
				throw (BindException) e.getCause();
			}
			throw e;
		}
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + jmxPort + "/jmxrmi");
		jmxConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, null, ManagementFactory.getPlatformMBeanServer());
		jmxConnectorServer.start();
		return url.toString();
	}

	/**
	 * Stops the server: no more clients, every connection closed (a running game ends for its clients), management
	 * service and JDBC connection closed.
	 * @param waitForClients wait (up to 2 seconds) until the clients' threads have ended
	 */
	public void stop(boolean waitForClients) {
		List<Thread> threads;
		synchronized (this) {
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e) {
				// already closed
			}
			for (Client client : new ArrayList<Client>(clients)) {
				close(client, "network_server_shut_down");
			}
			threads = new ArrayList<Thread>(clientThreads);
		}
		try {
			if (jmxConnectorServer != null) {
				jmxConnectorServer.stop();
			}
			if (jmxRegistry != null) {
				UnicastRemoteObject.unexportObject(jmxRegistry, true);
			}
			if (jdbcConnection != null) {
				jdbcConnection.close();
			}
		} catch (Exception e) {
			logger.fine("Game server services stop: " + e);
		}
		long end = System.currentTimeMillis() + 2000;
		for (Thread thread : threads) {
			try {
				if (waitForClients) {
					thread.join(Math.max(1, end - System.currentTimeMillis()));
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		logger.fine("Game server stopped");
	}

	/**
	 * Shuts the server down (from the JVM shutdown hook): same as stop.
	 */
	public void shutdown(boolean waitForClients) {
		stop(waitForClients);
		System.out.println("Game server shut down.");
	}

	// ---------------------------------------------------------------- admission

	private void serveClient(Socket socket) {
		Client client = null;
		try (RawSocketSession session = new RawSocketSession(socket)) {
			socket.setSoTimeout(HANDSHAKE_TIMEOUT);
			NetworkGameMsg request = session.receive();
			if (request instanceof ConnectRequestMsg) {
				client = admit(session, (ConnectRequestMsg) request);
			}
			if (client != null) {
				socket.setSoTimeout(0);
				while (true) {
					handle(client, session.receive());
				}
			}
		} catch (Exception e) {
			logger.finest("Game server client connection ends: " + e);
		} finally {
			if (client != null) {
				removeClient(client);
			}
		}
	}

	/**
	 * Answers a connection request.
	 * @return the admitted client, null when refused
	 */
	private synchronized Client admit(RawSocketSession session, ConnectRequestMsg request) throws IOException {
		String host = session.getSocket().getInetAddress().getHostAddress();
		String playerName = request.getPlayerName();
		String refusal = null;
		boolean registered = request.isRegistered();
		byte code;
		if (bans.contains(playerName) || bans.contains(host)) {
			code = ConnectAnswerMsg.BANNED;
		} else if (maxNumberOfClients > 0 && clients.size() >= maxNumberOfClients) {
			code = ConnectAnswerMsg.TOO_MANY_CLIENTS;
		} else if (request.getProtocolVersion() < ProtocolVersion.NETWORK_GAME_PROTOCOL_V1) {
			code = ConnectAnswerMsg.BAD_ACCESS_PASSWORD;
			refusal = "Unsupported network protocol version " + request.getProtocolVersion();
		} else if (accessPassword != null && request.getAccessPassword() == null) {
			code = ConnectAnswerMsg.ACCESS_PASSWORD_NEEDED;
		} else if (accessPassword != null && !accessPassword.equals(request.getAccessPassword())) {
			code = ConnectAnswerMsg.BAD_ACCESS_PASSWORD;
		} else if (playerName.isEmpty() || findClientByName(playerName) != null) {
			code = ConnectAnswerMsg.DUPLICATE_PLAYER_NAME;
		} else if (adminPassword != null && request.getAdminPassword() != null && !request.getAdminPassword().isEmpty()
				&& !adminPassword.equals(request.getAdminPassword())) {
			code = ConnectAnswerMsg.BAD_ADMIN_PASSWORD;
		} else if (registered && request.getUserName() != null && clients.stream().anyMatch(c -> c.registered && request.getUserName().equals(c.userName))) {
			code = ConnectAnswerMsg.ACCEPTED_AS_UNREGISTERED;
			registered = false;
		} else {
			code = ConnectAnswerMsg.ACCEPTED;
		}
		if (code != ConnectAnswerMsg.ACCEPTED && code != ConnectAnswerMsg.ACCEPTED_AS_UNREGISTERED) {
			logger.fine("Game server refuses " + playerName + " from " + host + " with code " + code);
			session.send(new ConnectAnswerMsg(code, "", false, ProtocolVersion.getCurrentVersion(), null, null, refusal));
			return null;
		}
		Client client = new Client(session, Integer.toString(++lastId), host, request, registered,
				adminPassword == null || adminPassword.equals(request.getAdminPassword()));
		session.send(new ConnectAnswerMsg(code, client.id, client.admin, ProtocolVersion.minWithCurrent(request.getProtocolVersion()), welcomeMessage,
				accessGrantedMessage, null));
		clients.add(client);
		logger.fine("Game server admits " + playerName + " as client " + client.id
				+ (Barricade.fullClientsInformation ? " : " + request + "\n" + client.info() : ""));
		sendTopology();
		return client;
	}

	private synchronized void removeClient(Client client) {
		leaveGame(client);
		clients.remove(client);
		logger.fine("Game server client " + client.id + " (" + client.name + ") left");
		sendTopology();
	}

	// ---------------------------------------------------------------- requests

	private synchronized void handle(Client client, NetworkGameMsg msg) throws Exception {
		if (msg instanceof ChangeGameParameterMsg) {
			changeGameParameter(client, (ChangeGameParameterMsg) msg);
		} else if (msg instanceof GameMsg) {
			GameMsg gameMsg = (GameMsg) msg;
			if (gameMsg.getSubType() == GameMsg.ACTION_DONE) {
				actionDone(client);
			} else if (gameMsg.getSubType() == GameMsg.PLAYER_PLAYED) {
				GameHandler game = client.game;
				if (game != null && game.state == GameHandlerStateMachine.PLAYING && game.mover == client) {
					replay(game, client, gameMsg.getPlayerResult());
				}
			}
		} else if (msg instanceof LobbyMsg) {
			LobbyMsg lobbyMsg = (LobbyMsg) msg;
			switch (lobbyMsg.getSubType()) {
			case LobbyMsg.CREATE_GAME:
				createGame(client, lobbyMsg.getText(0), Long.parseLong(lobbyMsg.getText(1)), "1".equals(lobbyMsg.getText(2)), lobbyMsg.getText(3));
				break;
			case LobbyMsg.JOIN_GAME:
			case LobbyMsg.SPECTATE_GAME:
				joinGame(client, lobbyMsg.getText(0), lobbyMsg.getText(1), lobbyMsg.getSubType() == LobbyMsg.SPECTATE_GAME);
				break;
			case LobbyMsg.LEAVE_GAME:
				leaveGame(client);
				sendTopology();
				break;
			case LobbyMsg.START_GAME:
				startGame(client);
				break;
			case LobbyMsg.CHAT:
				for (Client c : clients) {
					send(c, new LobbyMsg(LobbyMsg.CHAT, client.id, client.name, lobbyMsg.getText(0)));
				}
				break;
			case LobbyMsg.KICK_CLIENT:
			case LobbyMsg.BAN_CLIENT:
				Client target = clients.stream().filter(c -> c.id.equals(lobbyMsg.getText(0))).findFirst().orElse(null);
				if (!client.admin) {
					notice(client, "network_refused_not_allowed");
				} else if (target != null) {
					boolean ban = lobbyMsg.getSubType() == LobbyMsg.BAN_CLIENT;
					if (ban) {
						ban(target);
					}
					logger.fine("Game server admin " + client.name + (ban ? " bans " : " kicks ") + target.name);
					close(target, ban ? "network_banned" : "network_kicked");
				}
				break;
			default:
				logger.finest("Game server ignores " + lobbyMsg);
			}
		}
	}

	private void ban(Client target) {
		for (String entry : new String[] { target.name, target.host }) {
			if (bans.add(entry) && banFile != null) {
				try {
					Files.write(new File(banFile).toPath(), (entry + System.lineSeparator()).getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
							StandardOpenOption.APPEND);
				} catch (IOException e) {
					logger.warning("Could not write the ban file " + banFile + " : " + e);
				}
			}
		}
	}

	private void createGame(Client client, String gameName, long boardChecksum, boolean moveHelpAllowed, String password) {
		ResourceFile boardFile = Barricade.boardFiles == null ? null : Barricade.boardFiles.get(boardChecksum);
		if (maxNumberOfGames > 0 && games.size() >= maxNumberOfGames) {
			notice(client, "network_refused_max_games");
		} else if (boardFile == null || !client.registered && !Initializer.isAuthorizedBoardChecksum(false, boardChecksum)) {
			notice(client, "network_refused_board");
		} else {
			int nSlots = GameFactory.createGameFromBoardFile(boardFile.getPath(), null).getNPlayers();
			leaveGame(client);
			GameHandler game = new GameHandler(Integer.toString(++lastId), client, gameName, boardChecksum, boardFile.getPath(), moveHelpAllowed,
					password.isEmpty() ? null : password, nSlots);
			games.add(game);
			enterGame(client, game, false);
		}
		sendTopology();
	}

	private void joinGame(Client client, String gameId, String password, boolean spectate) {
		GameHandler game = games.stream().filter(g -> g.id.equals(gameId)).findFirst().orElse(null);
		if (game == null) {
			notice(client, "network_refused_no_game");
		} else if (game.password != null && !game.password.equals(password)) {
			notice(client, "network_refused_game_password");
		} else if (!client.registered && !Initializer.isAuthorizedBoardChecksum(false, game.boardChecksum)) {
			notice(client, "network_refused_board");
		} else if (client.game != game) {
			leaveGame(client);
			enterGame(client, game, spectate);
		}
		sendTopology();
	}

	/**
	 * Puts a client in a game: the first free human slot of a game being set up, else among the spectators. Sends it
	 * the board when it lacks it.
	 */
	private void enterGame(Client client, GameHandler game, boolean spectate) {
		client.game = game;
		int slot = spectate || game.state != GameHandlerStateMachine.INITIALIZING ? -1 : game.snapshot().getFirstFreeHumanSlot();
		if (slot >= 0) {
			game.take(client, slot);
		} else {
			game.spectators.put(client.id, client.name);
		}
		if (client.boards.add(game.boardChecksum)) {
			try {
				send(client, new BoardFileMsg(game.boardChecksum, Files.readAllBytes(game.boardFile.toPath())));
			} catch (IOException e) {
				logger.warning("Could not read the board file " + game.boardFile + " : " + e);
			}
		}
		game.version++;
	}

	/**
	 * Takes a client out of its game (its running game stops for it). A player leaving a running game stops it for all;
	 * the creator leaving removes the game.
	 */
	private void leaveGame(Client client) {
		GameHandler game = client.game;
		if (game == null) {
			return;
		}
		client.game = null;
		if (game.participants != null && game.participants.contains(client)) {
			if (client != game.creator && game.spectators.containsKey(client.id)) {
				// A spectator leaves: the game goes on without it.
				game.participants.remove(client);
				send(client, new GameMsg(GameMsg.STOP_GAME, 0));
				if (game.waiting.remove(client) && game.waiting.isEmpty()) {
					advance(game);
				}
			} else {
				stopGame(game, false);
			}
		}
		game.vacate(client);
		game.spectators.remove(client.id);
		game.version++;
		if (client == game.creator) {
			stopGame(game, false);
			games.remove(game);
			for (Client c : clients) {
				if (c.game == game) {
					c.game = null;
				}
			}
		}
	}

	private void changeGameParameter(Client client, ChangeGameParameterMsg msg) {
		GameHandler game = client.game;
		byte subType = msg.getSubType();
		int i = msg.getPlayerIndex();
		boolean slot = game != null && i >= 0 && i < game.enabled.length;
		boolean done = false;
		if (game == null || game.state != GameHandlerStateMachine.INITIALIZING) {
			notice(client, "network_refused_invalid");
			return;
		} else if (msg.getGameVersion() != game.version) {
			notice(client, "network_refused_stale_version");
			return;
		} else if (client != game.creator && subType != ChangeGameParameterMsg.MSG_TYPE_CHOOSE_PLAYER
				&& subType != ChangeGameParameterMsg.MSG_TYPE_SPECTATE_GAME) {
			notice(client, "network_refused_not_allowed");
			return;
		}
		switch (subType) {
		case ChangeGameParameterMsg.MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS:
			if (done = slot) {
				game.enabled[i] = !game.enabled[i];
				if (!game.enabled[i]) {
					game.vacate(game.players[i].getClientId());
				}
			}
			break;
		case ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TYPE:
			if (done = slot && (msg.getPlayerType() == PlayerInfo.HUMAN_PLAYER || msg.getPlayerType() == PlayerInfo.BOT_PLAYER)) {
				game.vacate(game.players[i].getClientId());
				game.players[i].setType(msg.getPlayerType());
			}
			break;
		case ChangeGameParameterMsg.MSG_TYPE_CHOOSE_PLAYER:
			if (done = slot && game.enabled[i] && game.players[i].getType() == PlayerInfo.HUMAN_PLAYER && game.players[i].getClientId().isEmpty()) {
				game.vacate(client);
				game.spectators.remove(client.id);
				game.take(client, i);
			}
			break;
		case ChangeGameParameterMsg.MSG_TYPE_SET_STARTING_PLAYER:
			if (done = slot && game.enabled[i]) {
				game.startingPlayerIndex = i;
			}
			break;
		case ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TEAM_NUMBER:
			if (done = slot && msg.getPlayerTeamNumber() >= 0 && msg.getPlayerTeamNumber() < game.enabled.length) {
				game.players[i].setTeamNumber(msg.getPlayerTeamNumber());
			}
			break;
		case ChangeGameParameterMsg.MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS:
			game.randomFirstPlayer = !game.randomFirstPlayer;
			done = true;
			break;
		case ChangeGameParameterMsg.MSG_TYPE_CHANGE_TEAM_GAME_STATUS:
			if (done = game.teamGame || game.snapshot().getNEnabledPlayers() >= 3) {
				game.teamGame = !game.teamGame;
				game.numberOfTeams = game.teamGame ? 2 : -1;
			}
			break;
		case ChangeGameParameterMsg.MSG_TYPE_SET_NUMBER_OF_TEAMS:
			if (done = game.teamGame && msg.getNumberOfTeams() >= 2 && msg.getNumberOfTeams() <= game.snapshot().computeMaxPossibleNumberOfTeams()) {
				game.numberOfTeams = msg.getNumberOfTeams();
			}
			break;
		case ChangeGameParameterMsg.MSG_TYPE_SPECTATE_GAME:
			game.vacate(client);
			game.spectators.put(client.id, client.name);
			done = true;
			break;
		default:
			break;
		}
		if (done) {
			game.version++;
			sendTopology();
		} else {
			notice(client, "network_refused_invalid");
		}
	}

	// ---------------------------------------------------------------- the lock step

	/**
	 * Starts the game of its creator: at least 2 players, a playing starting player when not random, in a team game
	 * every player in one of the teams and no team empty.
	 */
	private void startGame(Client client) {
		GameHandler game = client.game;
		if (game == null || game.creator != client || game.state != GameHandlerStateMachine.INITIALIZING) {
			notice(client, "network_refused_not_allowed");
			return;
		}
		GameInfo info = game.snapshot();
		int n = info.getNPlayers();
		boolean ok = info.getNPlayingPlayers() >= 2 && (info.isRandomFirstPlayer() || info.getStartingPlayerIndex() >= 0
				&& info.getStartingPlayerIndex() < n && info.isPlayingPlayer(info.getStartingPlayerIndex()));
		Set<Integer> teams = new HashSet<Integer>();
		List<Integer> playing = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			if (info.isPlayingPlayer(i)) {
				playing.add(i);
				teams.add((int) game.players[i].getTeamNumber());
			}
		}
		if (info.isTeamGame()) {
			for (int t = 0; t < info.getNumberOfTeams(); t++) {
				ok = ok && teams.remove(t);
			}
			ok = ok && teams.isEmpty();
		}
		if (!ok) {
			notice(client, "network_refused_cannot_start");
			return;
		}
		String[] names = new String[n];
		int[] types = new int[n];
		int[] teamNumbers = new int[n];
		int bots = 0;
		for (int i = 0; i < n; i++) {
			boolean bot = game.players[i].getType() == PlayerInfo.BOT_PLAYER;
			names[i] = !playing.contains(i) ? null : bot ? "robot " + ++bots : game.players[i].getName();
			types[i] = !playing.contains(i) ? -1 : bot ? 1 : 2;
			teamNumbers[i] = playing.contains(i) && info.isTeamGame() ? game.players[i].getTeamNumber() : -1;
		}
		int playerTurn = info.isRandomFirstPlayer() ? playing.get(random.nextInt(playing.size())) : info.getStartingPlayerIndex();
		game.game = GameFactory.createGameFromBoardFile(game.boardFile, null);
		game.game.initialize(names, types, teamNumbers, playerTurn, 0);
		game.game.layoutPawns(false);
		game.participants = new ArrayList<Client>();
		for (Client c : clients) {
			if (c.game == game) {
				game.participants.add(c);
			}
		}
		game.won = false;
		game.state = GameHandlerStateMachine.STARTING;
		game.version++;
		sendTopology();
		logger.fine("Game server starts game " + game.name + " with " + playing.size() + " players, first " + playerTurn);
		waitForAll(game, new GameMsg(GameMsg.GAME_STARTED, playerTurn), null);
	}

	/**
	 * Sends a step to the participants (but one) and waits for their acknowledgements.
	 */
	private void waitForAll(GameHandler game, GameMsg msg, Client except) {
		game.waiting.clear();
		for (Client c : game.participants) {
			if (c != except) {
				game.waiting.add(c);
			}
		}
		for (Client c : new ArrayList<Client>(game.waiting)) {
			send(c, msg);
		}
		if (game.waiting.isEmpty()) {
			advance(game);
		}
	}

	private void sendToAll(GameHandler game, GameMsg msg) {
		for (Client c : game.participants) {
			send(c, msg);
		}
	}

	private void actionDone(Client client) {
		GameHandler game = client.game;
		if (game == null || game.participants == null) {
			return;
		}
		if (game.state == GameHandlerStateMachine.PLAYING) {
			// The current human player cannot play: a pass.
			if (game.mover == client) {
				replay(game, client, new AIPlayerResult());
			}
		} else if (game.waiting.remove(client) && game.waiting.isEmpty()) {
			advance(game);
		}
	}

	/**
	 * The step every participant acknowledged is over: the next one.
	 */
	private void advance(GameHandler game) {
		switch (game.state) {
		case GameHandlerStateMachine.STARTING:
			throwDice(game);
			break;
		case GameHandlerStateMachine.DICE:
			game.state = GameHandlerStateMachine.PLAYING;
			int turn = game.game.getPlayerTurn();
			sendToAll(game, new GameMsg(GameMsg.NEXT_PLAYER_TURN, turn));
			if (game.players[turn].getType() == PlayerInfo.BOT_PLAYER) {
				replay(game, null, game.game.computeAIPlayerResult(true));
			} else {
				game.mover = findClientById(game.players[turn].getClientId());
				if (game.mover == null || !game.participants.contains(game.mover)) {
					stopGame(game, false);
				}
			}
			break;
		case GameHandlerStateMachine.REPLAYING:
			if (game.won) {
				stopGame(game, true);
			} else {
				game.game.nextPlayerTurn();
				sendToAll(game, new GameMsg(GameMsg.NEXT_PLAYER_TURN, game.game.getPlayerTurn()));
				throwDice(game);
			}
			break;
		default:
			break;
		}
	}

	private void throwDice(GameHandler game) {
		game.state = GameHandlerStateMachine.DICE;
		waitForAll(game, new GameMsg(GameMsg.DICE_THROWN, game.game.getDice().roll()), null);
	}

	/**
	 * Applies a move (or pass) to the server's model and sends it to the participants but its originator.
	 */
	private void replay(GameHandler game, Client from, AIPlayerResult result) {
		if (!result.isPassing()) {
			// A move is the pawn taken, put down elsewhere, and the stone it took (if any) set down.
			int taken = game.game.performActionOnCell(result.getPlayerPawnOrigCell());
			int placed = game.game.performActionOnCell(result.getPlayerPawnDestCell());
			boolean stoneTaken = (placed & Game.STONE_PAWN_TAKEN_INFO_FLAG) != 0;
			int stonePlaced = stoneTaken && result.getStonePawnDestCell() != null ? game.game.performActionOnCell(result.getStonePawnDestCell()) : 0;
			if ((taken & Game.PLAYER_PAWN_TAKEN_INFO_FLAG) == 0 || (placed & Game.PLAYER_PAWN_PLACED_INFO_FLAG) == 0
					|| (placed & Game.PLAYER_PAWN_RETURNED_INFO_FLAG) != 0 || stoneTaken && (stonePlaced & Game.STONE_PAWN_PLACED_INFO_FLAG) == 0) {
				logger.warning("Game server: illegal move " + result + " in game " + game.name + ", game stopped");
				stopGame(game, false);
				return;
			}
			game.won = (placed & Game.WON_INFO_FLAG) != 0;
		}
		game.mover = null;
		game.state = GameHandlerStateMachine.REPLAYING;
		waitForAll(game, new GameMsg(result), from);
	}

	/**
	 * Ends a running game (won or not) for its participants; it can then be set up and started again.
	 */
	private void stopGame(GameHandler game, boolean won) {
		if (game.participants == null) {
			return;
		}
		logger.fine("Game server stops game " + game.name + (won ? ", won" : ""));
		List<Client> participants = game.participants;
		game.participants = null;
		game.waiting.clear();
		game.mover = null;
		game.game = null;
		game.state = GameHandlerStateMachine.INITIALIZING;
		game.version++;
		for (Client c : participants) {
			send(c, new GameMsg(GameMsg.STOP_GAME, won ? 1 : 0));
		}
		sendTopology();
	}

	// ---------------------------------------------------------------- sending

	private void sendTopology() {
		List<ClientInfo> clientInfos = new ArrayList<ClientInfo>();
		for (Client c : clients) {
			clientInfos.add(c.info());
		}
		List<GameInfo> gameInfos = new ArrayList<GameInfo>();
		for (GameHandler game : games) {
			gameInfos.add(game.snapshot());
		}
		TopologyMsg topology = new TopologyMsg(clientInfos, gameInfos);
		for (Client c : clients) {
			send(c, topology);
		}
	}

	private void notice(Client client, String key) {
		send(client, new LobbyMsg(LobbyMsg.NOTICE, key, ""));
	}

	/**
	 * Tells a client why, then closes its connection (its thread then removes it).
	 */
	private void close(Client client, String reasonKey) {
		send(client, new LobbyMsg(LobbyMsg.CLOSING, reasonKey));
		client.session.close();
	}

	private void send(Client client, NetworkGameMsg msg) {
		try {
			client.session.send(msg);
		} catch (IOException e) {
			logger.finest("Game server could not send to client " + client.id + " : " + e);
			client.session.close();
		}
	}

	private Client findClientByName(String playerName) {
		return clients.stream().filter(c -> c.name.equals(playerName)).findFirst().orElse(null);
	}

	private Client findClientById(String clientId) {
		return clients.stream().filter(c -> c.id.equals(clientId)).findFirst().orElse(null);
	}

	// ---------------------------------------------------------------- getters

	public int getPort() {
		return serverSocket != null ? serverSocket.getLocalPort() : port;
	}

	public String getAccessPassword() {
		return accessPassword;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public boolean isPublicServer() {
		return publicServer;
	}

	public boolean isUseUpnp() {
		return useUpnp;
	}

	public boolean isLanServer() {
		return lanServer;
	}

	public int getMaxNumberOfClients() {
		return maxNumberOfClients;
	}

	public int getMaxNumberOfGames() {
		return maxNumberOfGames;
	}

	public String getName() {
		return name;
	}

	public String getWelcomeMessage() {
		return welcomeMessage;
	}

	public String getAccessGrantedMessage() {
		return accessGrantedMessage;
	}

	/**
	 * @return true when the JDBC connection to Barricade.jdbcUrl opened at start
	 */
	public boolean isJdbcStatsManagerEnabled() {
		return jdbcConnection != null;
	}

	// ---------------------------------------------------------------- the server's records

	/** A connected client. */
	private static final class Client {
		final RawSocketSession session;
		final String id;
		final String host;
		final String name;
		final String userName;
		final String locale;
		final String programVersion;
		final boolean registered;
		final boolean admin;
		final Set<Long> boards;
		GameHandler game = null;

		Client(RawSocketSession session, String id, String host, ConnectRequestMsg request, boolean registered, boolean admin) {
			this.session = session;
			this.id = id;
			this.host = host;
			this.name = request.getPlayerName();
			this.userName = request.getUserName();
			this.locale = request.getCountry();
			this.programVersion = request.getProgramVersion();
			this.registered = registered;
			this.admin = admin;
			this.boards = new HashSet<Long>(request.getBoardChecksums());
		}

		ClientInfo info() {
			return new ClientInfo(id, host, name, game == null ? ClientInfo.IN_LOBBY : ClientInfo.IN_GAME, admin, locale, registered, programVersion);
		}
	}

	/** A game: its set-up and, while it runs, its model and lock step. */
	private static final class GameHandler {
		final String id;
		final Client creator;
		final String name;
		final long boardChecksum;
		final File boardFile;
		final boolean moveHelpAllowed;
		final String password;
		final boolean[] enabled;
		final PlayerInfo[] players;
		final Map<String, String> spectators = new LinkedHashMap<String, String>();
		int version = 1;
		byte state = GameHandlerStateMachine.INITIALIZING;
		boolean randomFirstPlayer = true;
		int startingPlayerIndex = -1;
		boolean teamGame = false;
		int numberOfTeams = -1;
		/** While running: the model, who takes part, who has not acknowledged the last step, whose move is awaited. */
		Game game = null;
		List<Client> participants = null;
		final Set<Client> waiting = new HashSet<Client>();
		Client mover = null;
		boolean won = false;

		GameHandler(String id, Client creator, String name, long boardChecksum, File boardFile, boolean moveHelpAllowed, String password,
				int nSlots) {
			this.id = id;
			this.creator = creator;
			this.name = name;
			this.boardChecksum = boardChecksum;
			this.boardFile = boardFile;
			this.moveHelpAllowed = moveHelpAllowed;
			this.password = password;
			this.enabled = new boolean[nSlots];
			this.players = new PlayerInfo[nSlots];
			for (int i = 0; i < nSlots; i++) {
				enabled[i] = true;
				players[i] = new PlayerInfo("", "", PlayerInfo.HUMAN_PLAYER, (byte) -1);
			}
		}

		void take(Client client, int slot) {
			players[slot].setClientId(client.id);
			players[slot].setName(client.name);
		}

		/** Frees the client's slot, if any. */
		void vacate(Client client) {
			for (PlayerInfo player : players) {
				if (player.getClientId().equals(client.id)) {
					player.setClientId("");
					player.setName("");
				}
			}
		}

		/** Frees a slot, its player becoming a spectator. */
		void vacate(String clientId) {
			for (PlayerInfo player : players) {
				if (!clientId.isEmpty() && player.getClientId().equals(clientId)) {
					spectators.put(clientId, player.getName());
					player.setClientId("");
					player.setName("");
				}
			}
		}

		GameInfo snapshot() {
			PlayerInfo[] copies = new PlayerInfo[players.length];
			for (int i = 0; i < players.length; i++) {
				copies[i] = new PlayerInfo(players[i].getClientId(), players[i].getName(), players[i].getType(), players[i].getTeamNumber());
			}
			return new GameInfo(id, version, creator.id, creator.name, name, state, enabled.clone(), copies, new HashMap<String, String>(spectators),
					boardChecksum, randomFirstPlayer, startingPlayerIndex, teamGame, numberOfTeams, moveHelpAllowed, password != null);
		}
	}
}
