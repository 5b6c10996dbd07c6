/*
 * Shows the lobby of one GameClient: the server's clients, its games, the set-up of the game this
 * client takes part in, and a chat. Each topology the client receives is kept in a volatile field
 * and drawn by refresh on the event dispatch thread, which rebuilds both tables, restores the
 * selection by id, rebuilds the set-up panel and re-enables the buttons. User actions only send
 * requests through the client; what they change appears when the server's next topology arrives. A
 * send failure, a lost connection or closing the window all lead to shutdown, which runs once on
 * its own thread and resets the program's connection globals.
 */
package barricade.network.gui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

import barricade.Barricade;
import barricade.StateMachine;
import barricade.init.Initializer;
import barricade.init.ResourceFile;
import barricade.network.client.GameClient;
import barricade.network.client.NetworkGameManager;
import barricade.network.common.ClientInfo;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;
import barricade.network.protocol.ChangeGameParameterMsg;
import barricade.network.protocol.TopologyMsg;
import tools.gui.InputDialog;
import tools.gui.LimitedTextField;

/**
 * The lobby of a game server: its clients, its games, the set-up of the game this client takes part in, and a chat.
 * Server events arrive on the client's reader thread and are shown through the event dispatch thread.
 */
public class GameServerFrame extends JFrame implements GameClient.Listener {

	/** How long the client may take to stop its running game after a disconnection, ms. */
	private static final long STOP_TIMEOUT = 5000;

	/** The longest game name. */
	private static final int GAME_NAME_MAX_SIZE = 24;

	/**
	 * The connection every request goes through; this frame registers as its listener in the
	 * constructor and unregisters in shutdown.
	 */
	private final GameClient client;

	/** The last topology received; read by any thread. */
	private volatile TopologyMsg topology = null;

	/** Set once the lobby is closing, so that the clean up runs once. */
	private final AtomicBoolean closed = new AtomicBoolean(false);

	/** The client ids of the last topology shown, null before the first (no join sound for the first). */
	private Set<String> knownClientIds = null;

	/**
	 * Row ids are client ids; the column names are message keys, resolved each time by
	 * getColumnName so that applyTexts can relabel them, and the Icon columns make JTable draw
	 * images.
	 */
	private final RowsModel clientsModel = new RowsModel(new String[] { "game_server_frame_column_name", "game_server_frame_column_admin",
			"game_server_frame_column_registered", "game_server_frame_column_country", "game_server_frame_column_version",
			"game_server_frame_column_state" }, new Class<?>[] { String.class, Icon.class, Icon.class, String.class, String.class, String.class });

	/**
	 * Row ids are game ids, used by getSelectedGame to find the game back in the topology.
	 */
	private final RowsModel gamesModel = new RowsModel(new String[] { "game_server_frame_column_game", "game_server_frame_column_creator",
			"game_server_frame_column_board", "game_server_frame_column_protected", "game_server_frame_column_team",
			"game_server_frame_column_in_progress", "game_server_frame_column_players" },
			new Class<?>[] { String.class, String.class, String.class, Icon.class, Icon.class, String.class, String.class });

	private final JTable clientsTable = new JTable(clientsModel);
	private final JTable gamesTable = new JTable(gamesModel);
	private final JScrollPane clientsScroll = new JScrollPane(clientsTable);
	private final JScrollPane gamesScroll = new JScrollPane(gamesTable);
	/**
	 * Emptied and rebuilt by buildSetupPanel at each refresh.
	 */
	final JPanel setupPanel = new JPanel(new GridBagLayout());
	private final JScrollPane setupScroll = new JScrollPane(setupPanel);
	private final JPanel chatPanel = new JPanel(new BorderLayout());
	private final JTextArea chatArea = new JTextArea(8, 30);
	private final JTextField chatField = new JTextField();

	private final JButton createButton = new JButton();
	private final JButton joinButton = new JButton();
	private final JButton spectateButton = new JButton();
	private final JButton leaveButton = new JButton();
	private final JButton startButton = new JButton();
	private final JButton sendButton = new JButton();

	private final JMenu serverMenu = new JMenu();
	private final JMenuItem disconnectItem = new JMenuItem();
	private final JMenu adminMenu = new JMenu();
	private final JMenuItem kickItem = new JMenuItem();
	private final JMenuItem banItem = new JMenuItem();
	private final JMenu optionsMenu = new JMenu();
	private final JCheckBoxMenuItem soundJoinItem = new JCheckBoxMenuItem();
	private final JCheckBoxMenuItem soundLeaveItem = new JCheckBoxMenuItem();
	private final JCheckBoxMenuItem soundSendItem = new JCheckBoxMenuItem();
	private final JCheckBoxMenuItem soundReceiveItem = new JCheckBoxMenuItem();
	private final JCheckBoxMenuItem soundKickItem = new JCheckBoxMenuItem();
	private final JCheckBoxMenuItem timestampItem = new JCheckBoxMenuItem();
	private final JMenu helpMenu = new JMenu();
	private final JMenuItem helpItem = new JMenuItem();

	/**
	 * Builds the lobby for a client that is not connected yet; it listens to the client at once, so that a topology
	 * received during the connection is shown. The frame does not show itself.
	 */
	public GameServerFrame(GameClient client) {
		this.client = client;
		setIconImage(Barricade.iconImage);
		// Closing the window must go through disconnect, so that the connection is closed and the
		// globals reset, instead of the frame just hiding.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				disconnect();
			}
		});

		// Menus
		JMenuBar bar = new JMenuBar();
		serverMenu.add(disconnectItem);
		disconnectItem.addActionListener(e -> disconnect());
		bar.add(serverMenu);
		adminMenu.add(kickItem);
		adminMenu.add(banItem);
		kickItem.addActionListener(e -> kickOrBan(false));
		banItem.addActionListener(e -> kickOrBan(true));
		bar.add(adminMenu);
		// Every option item calls optionChanged, which copies all six check states back to the
		// globals at once.
		for (JCheckBoxMenuItem item : new JCheckBoxMenuItem[] { soundJoinItem, soundLeaveItem, soundSendItem, soundReceiveItem, soundKickItem,
				timestampItem }) {
			optionsMenu.add(item);
			item.addActionListener(e -> optionChanged());
		}
		bar.add(optionsMenu);
		helpMenu.add(helpItem);
		helpItem.addActionListener(e -> openHelp());
		bar.add(helpMenu);
		setJMenuBar(bar);

		// Tables
		for (JTable table : new JTable[] { clientsTable, gamesTable }) {
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getTableHeader().setReorderingAllowed(false);
			table.setFillsViewportHeight(true);
			// A new selection changes which buttons apply: join needs a selected game, kick and
			// ban need a selected client.
			table.getSelectionModel().addListSelectionListener(e -> updateMainMenuState());
		}
		gamesTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click joins under the same rule as the join button.
				if (e.getClickCount() == 2 && joinButton.isEnabled()) {
					joinOrSpectate(false);
				}
			}
		});

		// Game buttons
		JPanel buttons = new JPanel(new GridLayout(1, 0, 4, 0));
		for (JButton button : new JButton[] { createButton, joinButton, spectateButton, leaveButton, startButton }) {
			button.setMargin(new Insets(2, 4, 2, 4));
			buttons.add(button);
		}
		createButton.addActionListener(e -> createGame());
		joinButton.addActionListener(e -> joinOrSpectate(false));
		spectateButton.addActionListener(e -> spectate());
		leaveButton.addActionListener(e -> leaveGame());
		startButton.addActionListener(e -> startGame());
		JPanel gamesPanel = new JPanel(new BorderLayout());
		gamesPanel.add(gamesScroll, BorderLayout.CENTER);
		gamesPanel.add(buttons, BorderLayout.SOUTH);

		// Chat
		chatArea.setEditable(false);
		chatArea.setLineWrap(true);
		chatArea.setWrapStyleWord(true);
		chatPanel.add(new JScrollPane(chatArea), BorderLayout.CENTER);
		JPanel input = new JPanel(new BorderLayout());
		input.add(chatField, BorderLayout.CENTER);
		input.add(sendButton, BorderLayout.EAST);
		chatPanel.add(input, BorderLayout.SOUTH);
		chatField.addActionListener(e -> sendChat());
		sendButton.addActionListener(e -> sendChat());

		JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, clientsScroll, gamesPanel);
		// Resize weights give the left or top part that share of extra space: 35% for the clients
		// list, half for set-up and chat, 40% for the upper half.
		top.setResizeWeight(0.35);
		JSplitPane bottom = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, setupScroll, chatPanel);
		bottom.setResizeWeight(0.5);
		JSplitPane main = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
		main.setResizeWeight(0.4);
		getContentPane().add(main, BorderLayout.CENTER);

		applyTexts();
		// With no topology yet, refresh shows empty tables and the no-game label.
		refresh();
		setSize(960, 640);
		setLocationRelativeTo(Barricade.barricade);
		// Registered last, once every component exists, because topologyReceived may post a
		// refresh from the reader thread straight away.
		client.addListener(this);
	}

	// ------------------------------------------------------------------
	// Members called by the rest of the program
	// ------------------------------------------------------------------

	/**
	 * Shows or hides the lobby on the event dispatch thread: NetworkGame may show it from the main thread while the
	 * lobby is filling, and laying it out on two threads at once deadlocks.
	 */
	@Override
	public void setVisible(boolean visible) {
		// Already on the event dispatch thread, the call is direct; invokeAndWait from it would
		// block forever.
		if (SwingUtilities.isEventDispatchThread()) {
			super.setVisible(visible);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> super.setVisible(visible));
			} catch (Exception e) {
				// setVisible cannot throw checked exceptions, so an interruption or a failure
				// inside the call is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Relabels the lobby from Barricade.messages.
	 */
	public void updateLocale() {
		// Runs at once on the event dispatch thread, otherwise posted to it.
		runOnEdt(() -> {
			applyTexts();
			refresh();
		});
	}

	/**
	 * Shows the server's welcome message in the chat, if there is one.
	 */
	public void displayWelcomeMessage(String message) {
		// A null or blank welcome message adds nothing to the chat.
		if (message != null && message.trim().length() > 0) {
			runOnEdt(() -> appendChat("*** " + message.trim()));
		}
	}

	/**
	 * Enables the lobby's menus and buttons from this client's rights and role.
	 */
	public void updateMainMenuState() {
		// Selection listeners call this on the event dispatch thread, other callers may not; the
		// call is re-posted there and the method returns.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::updateMainMenuState);
			return;
		}
		GameInfo mine = getMyGame();
		GameInfo selected = getSelectedGame();
		ClientInfo selectedClient = getSelectedClient();
		boolean admin = isClientAdmin();
		boolean creator = mine != null && mine.getCreatorId().equals(myId());
		createButton.setEnabled(mine == null);
		joinButton.setEnabled(mine == null && selected != null && selected.isGameInitializing());
		// With no current game, spectating needs a selected game in any state; within a game, it
		// turns a player into a spectator, only while the game is initializing.
		spectateButton.setEnabled(mine == null ? selected != null : !mine.isSpectator(myId()) && mine.isGameInitializing());
		leaveButton.setEnabled(mine != null);
		// creator is true only when mine is not null, so mine is never dereferenced as null here.
		startButton.setEnabled(creator && mine.isGameInitializing());
		adminMenu.setEnabled(admin);
		// An admin cannot kick or ban himself.
		boolean other = admin && selectedClient != null && !selectedClient.getClientId().equals(myId());
		kickItem.setEnabled(other);
		banItem.setEnabled(other);
		// The check items follow the globals, which optionChanged writes and the rest of the
		// program may change too.
		soundJoinItem.setSelected(Barricade.netSoundJoinOption);
		soundLeaveItem.setSelected(Barricade.netSoundLeaveOption);
		soundSendItem.setSelected(Barricade.netSoundSendOption);
		soundReceiveItem.setSelected(Barricade.netSoundReceiveOption);
		soundKickItem.setSelected(Barricade.netSoundKickOption);
		timestampItem.setSelected(Barricade.netMsgTimestampOption);
	}

	/**
	 * @return the name of the game in progress this client takes part in, null when none
	 */
	public String getCurrentPlayingGameName() {
		// Reads only the volatile topology and no Swing state, so it may be called from any
		// thread.
		GameInfo game = findMyGame(topology, myId());
		return game != null && game.isGameInProgress() ? game.getName() : null;
	}

	/**
	 * The connection to the server is lost: shows the message, stops a running network game, restores the main
	 * window's state and closes the lobby. Callable from any thread.
	 */
	public void serverConnectionLost(String message) {
		shutdown(message);
	}

	// ------------------------------------------------------------------
	// GameClient.Listener (reader thread)
	// ------------------------------------------------------------------

	@Override
	public void topologyReceived(TopologyMsg topologyMsg) {
		// Stored before posting, so the posted refresh reads this topology or a newer one;
		// topologies that arrive quickly may be drawn several times from the newest.
		topology = topologyMsg;
		SwingUtilities.invokeLater(this::refresh);
	}

	@Override
	public void chatReceived(String fromClientId, String fromName, String text) {
		// No receive sound for lines this client sent itself, which already got the send sound in
		// sendChat.
		boolean mine = fromClientId != null && fromClientId.equals(myId());
		SwingUtilities.invokeLater(() -> appendChat(fromName + ": " + text));
		if (!mine) {
			// The sound is played on the reader thread, not on the event dispatch thread.
			sound(Barricade.netSoundReceiveOption, Barricade.NET_RECEIVE_SOUND);
		}
	}

	@Override
	public void serverMessageReceived(String text) {
		SwingUtilities.invokeLater(() -> appendChat("*** " + text));
		// Server messages use the kick sound option and the event sound.
		sound(Barricade.netSoundKickOption, Barricade.NET_EVENT_SOUND);
	}

	@Override
	public void connectionLost(String reason) {
		String message = Barricade.messages.getString("game_server_frame_msg_server_com_lost");
		// The reason, when there is one, goes on a second line under the localized message.
		shutdown(reason == null || reason.length() == 0 ? message : message + "\n" + reason);
	}

	// ------------------------------------------------------------------
	// Display
	// ------------------------------------------------------------------

	private void applyTexts() {
		setTitle(MessageFormat.format(text("game_server_frame_title"), Barricade.PROGRAM_VERSION_FULL));
		serverMenu.setText(text("game_server_frame_menu_server"));
		disconnectItem.setText(text("game_server_frame_menu_disconnect"));
		adminMenu.setText(text("game_server_frame_menu_admin"));
		kickItem.setText(text("game_server_frame_menu_kick"));
		banItem.setText(text("game_server_frame_menu_ban"));
		optionsMenu.setText(text("game_server_frame_menu_options"));
		soundJoinItem.setText(text("game_server_frame_option_sound_join"));
		soundLeaveItem.setText(text("game_server_frame_option_sound_leave"));
		soundSendItem.setText(text("game_server_frame_option_sound_send"));
		soundReceiveItem.setText(text("game_server_frame_option_sound_receive"));
		soundKickItem.setText(text("game_server_frame_option_sound_kick"));
		timestampItem.setText(text("game_server_frame_option_timestamps"));
		helpMenu.setText(text("game_server_frame_menu_help"));
		helpItem.setText(text("game_server_frame_menu_network_help"));
		createButton.setText(text("game_server_frame_button_create"));
		joinButton.setText(text("game_server_frame_button_join"));
		spectateButton.setText(text("game_server_frame_button_spectate"));
		leaveButton.setText(text("game_server_frame_button_leave"));
		startButton.setText(text("game_server_frame_button_start"));
		sendButton.setText(text("game_server_frame_button_send"));
		clientsScroll.setBorder(new TitledBorder(text("game_server_frame_clients")));
		gamesScroll.setBorder(new TitledBorder(text("game_server_frame_games")));
		setupScroll.setBorder(new TitledBorder(text("game_server_frame_current_game")));
		chatPanel.setBorder(new TitledBorder(text("game_server_frame_chat")));
		// Header values are cached in the column model, so after a language change they are read
		// again from the model, which resolves them from the current bundle.
		for (JTable table : new JTable[] { clientsTable, gamesTable }) {
			for (int i = 0; i < table.getColumnCount(); i++) {
				table.getColumnModel().getColumn(i).setHeaderValue(table.getModel().getColumnName(i));
			}
			table.getTableHeader().repaint();
		}
	}

	/** Shows the last topology: both tables, the current game's set-up, the menus. On the EDT. */
	private void refresh() {
		// One local copy, so the whole refresh draws a single topology even if a new one arrives
		// meanwhile.
		TopologyMsg topo = topology;
		String me = myId();
		// Selections are saved by id before the models are cleared, since rows are rebuilt and the
		// same game or client may move to another row.
		String selectedGameId = selectedId(gamesTable, gamesModel);
		String selectedClientId = selectedId(clientsTable, clientsModel);
		clientsModel.clear();
		gamesModel.clear();
		if (topo != null) {
			Set<String> ids = new HashSet<String>();
			for (ClientInfo c : topo.getClients()) {
				ids.add(c.getClientId());
				clientsModel.add(c.getClientId(), c.getUserName(), c.isAdmin() ? icon(Barricade.serverAdminImage) : null,
						c.isRegistered() ? icon(Barricade.registeredImage) : null, c.getLocale(), c.getProgramVersion(),
						text(c.getState() == ClientInfo.IN_GAME ? "game_server_frame_client_in_game" : "game_server_frame_client_in_lobby"));
			}
			// Compares the id sets: known {a, b} and new {a, c} give the join sound (c is new) and
			// the leave sound (b is gone); the first topology sets the set without any sound.
			if (knownClientIds != null) {
				if (!knownClientIds.containsAll(ids)) {
					sound(Barricade.netSoundJoinOption, Barricade.NET_JOIN_SOUND);
				}
				if (!ids.containsAll(knownClientIds)) {
					sound(Barricade.netSoundLeaveOption, Barricade.NET_LEAVE_SOUND);
				}
			}
			knownClientIds = ids;
			for (GameInfo g : topo.getGames()) {
				// Games in progress get the grey variants of both icons.
				boolean grey = g.isGameInProgress();
				// The values are given in column order; the game id is kept apart as the row id.
				gamesModel.add(g.getGameId(), g.getName(), g.getCreatorUserName(), boardName(g.getBoardChecksum()),
						icon(g.isAccessPasswordNeeded() ? (grey ? Barricade.protectedGreyImage : Barricade.protectedImage)
								: (grey ? Barricade.notProtectedGreyImage : Barricade.notProtectedImage)),
						icon(g.isTeamGame() ? (grey ? Barricade.teamGreyImage : Barricade.teamImage)
								: (grey ? Barricade.notTeamGreyImage : Barricade.notTeamImage)),
						text(grey ? "game_server_frame_game_in_progress" : "game_server_frame_game_waiting"),
						g.getNPlayingPlayers() + "/" + g.getNEnabledPlayers());
			}
		}
		// clear and add fire no events, so the tables are told once here, after all rows exist.
		clientsModel.fireTableDataChanged();
		gamesModel.fireTableDataChanged();
		// Reselected after firing, because a full data change clears the table's selection; an id
		// no longer present leaves nothing selected.
		reselect(gamesTable, gamesModel, selectedGameId);
		reselect(clientsTable, clientsModel, selectedClientId);
		buildSetupPanel(findMyGame(topo, me), me);
		updateMainMenuState();
		// Only the lobby registered as Barricade.gameServerFrame updates the main window title.
		if (Barricade.barricade != null && Barricade.gameServerFrame == this) {
			Barricade.barricade.updateTitle();
		}
	}

	/** Lays out the set-up of the given game (null: none). Only its creator may change it, while it is initializing. */
	private void buildSetupPanel(GameInfo game, String me) {
		// The panel is rebuilt from nothing at each topology, so the components always show the
		// latest game.
		setupPanel.removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		if (game == null) {
			setupPanel.add(new JLabel(text("game_server_frame_no_current_game")), c);
			setupPanel.revalidate();
			setupPanel.repaint();
			return;
		}
		// Everyone sees the set-up, but only the creator of an initializing game gets enabled
		// controls.
		boolean editable = game.getCreatorId().equals(me) && game.isGameInitializing();
		// Every message sent from this panel carries the version of the topology the panel was
		// built from.
		int version = game.getVersion();
		c.gridwidth = 6;
		setupPanel.add(new JLabel(game.getName() + " - " + boardName(game.getBoardChecksum())), c);
		c.gridwidth = 1;
		ButtonGroup startGroup = new ButtonGroup();
		int robot = 0;
		// One grid row per slot: enabled box, type button, name, take button, team choice and
		// starter button, in columns 0 to 5.
		for (int i = 0; i < game.getNPlayers(); i++) {
			final byte slot = (byte) i;
			PlayerInfo player = game.getPlayer(i);
			boolean enabled = game.isPlayerEnabled(i);
			boolean bot = player.getType() == PlayerInfo.BOT_PLAYER;
			c.gridy++;
			c.gridx = 0;
			JCheckBox enabledBox = new JCheckBox(String.valueOf(i + 1), enabled);
			enabledBox.setIcon(icon(Barricade.tableForbiddenImage));
			enabledBox.setSelectedIcon(icon(Barricade.tableCheckedImage));
			enabledBox.setDisabledIcon(icon(Barricade.tableForbiddenGreyImage));
			enabledBox.setDisabledSelectedIcon(icon(Barricade.tableCheckedGreyImage));
			enabledBox.setEnabled(editable);
			enabledBox.addActionListener(e -> {
				// Refuses to disable a slot when that would leave too few: with 2 enabled slots in
				// a plain game, or 3 in a team game, unchecking is refused; enabling is always
				// sent.
				if (enabled && game.getNEnabledPlayers() <= (game.isTeamGame() ? 3 : 2)) {
					refuse("error_dialog_need_2_players");
					// The box already toggled itself on the click, so it is checked again to match
					// the server.
					enabledBox.setSelected(true);
				} else {
					// Enabling and disabling send the same toggle message for the slot.
					send(new ChangeGameParameterMsg(version, ChangeGameParameterMsg.MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS, slot));
				}
			});
			setupPanel.add(enabledBox, c);
			c.gridx++;
			JButton typeButton = new JButton(icon(bot ? Barricade.computerImage : Barricade.humanImage));
			typeButton.setDisabledIcon(icon(bot ? Barricade.computerGreyImage : Barricade.humanGreyImage));
			typeButton.setToolTipText(text(bot ? "game_server_frame_tip_robot" : "game_server_frame_tip_human"));
			// A disabled slot has no type to change.
			typeButton.setEnabled(editable && enabled);
			// Swaps the type: a bot slot asks to become human, a human slot asks to become a bot.
			typeButton.addActionListener(e -> send(new ChangeGameParameterMsg(version, ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TYPE, slot,
					bot ? PlayerInfo.HUMAN_PLAYER : PlayerInfo.BOT_PLAYER)));
			setupPanel.add(typeButton, c);
			c.gridx++;
			JLabel name = new JLabel();
			if (!enabled) {
				name.setText("-");
			} else if (bot) {
				// Bots are numbered by slot order among enabled bots, so the second enabled bot
				// shows as number 2.
				name.setText(text("start_dialog_robot") + " " + (++robot));
			} else if (player.getClientId().length() == 0) {
				name.setText(text("game_server_frame_free_slot"));
			} else {
				name.setText(player.getName());
				if (player.getClientId().equals(game.getCreatorId())) {
					name.setIcon(icon(Barricade.gameAdminImage));
				}
			}
			setupPanel.add(name, c);
			c.gridx++;
			// Any participant, not only the creator, may take a free human slot while the game is
			// initializing.
			if (enabled && !bot && player.getClientId().length() == 0 && game.isGameInitializing()) {
				JButton take = new JButton(text("game_server_frame_button_take_slot"));
				take.addActionListener(e -> send(new ChangeGameParameterMsg(version, ChangeGameParameterMsg.MSG_TYPE_CHOOSE_PLAYER, slot)));
				setupPanel.add(take, c);
			}
			c.gridx++;
			if (game.isTeamGame() && enabled) {
				JComboBox<String> team = new JComboBox<String>();
				// At least two entries; entry index t - 1 is team number t - 1, labelled with t
				// from 1.
				for (int t = 1; t <= Math.max(2, game.getNumberOfTeams()); t++) {
					team.addItem(MessageFormat.format(text("game_server_frame_team"), t));
				}
				// A team number outside the list leaves the combo box without a selection.
				if (player.getTeamNumber() >= 0 && player.getTeamNumber() < team.getItemCount()) {
					team.setSelectedIndex(player.getTeamNumber());
				} else {
					team.setSelectedIndex(-1);
				}
				team.setEnabled(editable);
				// Added after the selection was set, so building the panel sends no message; only
				// the user's choice does.
				team.addActionListener(e -> send(new ChangeGameParameterMsg(version, ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TEAM_NUMBER, slot,
						(byte) team.getSelectedIndex())));
				setupPanel.add(team, c);
			}
			c.gridx++;
			// Selected only when the start is not random and this slot is the starting one.
			JRadioButton starter = new JRadioButton(text("game_server_frame_starts"), !game.isRandomFirstPlayer() && game.getStartingPlayerIndex() == i);
			startGroup.add(starter);
			// With a random first player, every starter button is disabled.
			starter.setEnabled(editable && enabled && !game.isRandomFirstPlayer());
			starter.addActionListener(e -> send(new ChangeGameParameterMsg(version, ChangeGameParameterMsg.MSG_TYPE_SET_STARTING_PLAYER, slot)));
			setupPanel.add(starter, c);
		}

		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JCheckBox random = new JCheckBox(text("game_server_frame_random_first"), game.isRandomFirstPlayer());
		random.setEnabled(editable);
		random.addActionListener(e -> send(new ChangeGameParameterMsg(version, ChangeGameParameterMsg.MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS)));
		options.add(random);
		JCheckBox team = new JCheckBox(text("game_server_frame_team_game"), game.isTeamGame());
		// The team option needs a registered program and at least three enabled slots.
		team.setEnabled(editable && Barricade.isRegistered && game.getNEnabledPlayers() >= 3);
		team.addActionListener(e -> send(new ChangeGameParameterMsg(version, ChangeGameParameterMsg.MSG_TYPE_CHANGE_TEAM_GAME_STATUS)));
		options.add(team);
		if (game.isTeamGame() && game.getNEnabledPlayers() >= 3) {
			options.add(new JLabel(text("game_server_frame_number_of_teams")));
			JComboBox<Integer> teams = new JComboBox<Integer>();
			// Offers 2 up to computeMaxPossibleNumberOfTeams; an empty list results if that is
			// below 2.
			for (int t = 2; t <= game.computeMaxPossibleNumberOfTeams(); t++) {
				teams.addItem(t);
			}
			// Set before the listener is added, so the preset sends nothing.
			teams.setSelectedItem(game.getNumberOfTeams());
			teams.setEnabled(editable);
			teams.addActionListener(e -> send(new ChangeGameParameterMsg(version, ChangeGameParameterMsg.MSG_TYPE_SET_NUMBER_OF_TEAMS,
					((Integer) teams.getSelectedItem()).byteValue())));
			options.add(teams);
		}
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 6;
		setupPanel.add(options, c);
		if (!game.getSpectators().isEmpty()) {
			c.gridy++;
			// The values of the spectator map are joined with commas.
			setupPanel.add(new JLabel(String.join(", ", game.getSpectators().values()), icon(Barricade.spectatorImage), JLabel.LEFT), c);
		}
		c.gridy++;
		c.weighty = 1;
		// An empty label with vertical weight 1 takes the spare height, keeping the rows at the
		// top.
		setupPanel.add(new JLabel(), c);
		setupPanel.revalidate();
		setupPanel.repaint();
	}

	private void appendChat(String line) {
		if (Barricade.netMsgTimestampOption) {
			// The timestamp is the local time the line is shown, not when it was sent.
			line = "[" + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "] " + line;
		}
		chatArea.append(line + "\n");
		// Moving the caret to the end scrolls the chat to the newest line.
		chatArea.setCaretPosition(chatArea.getDocument().getLength());
	}

	// ------------------------------------------------------------------
	// User actions (EDT)
	// ------------------------------------------------------------------

	private void createGame() {
		// Parallel to the combo box entries: entry i stands for checksums.get(i).
		List<Long> checksums = new ArrayList<Long>();
		JComboBox<String> boards = new JComboBox<String>();
		for (ResourceFile board : ResourceFile.alphabeticalSort(Barricade.boardFiles)) {
			// An unregistered program lists only the authorized boards.
			if (Barricade.isRegistered || Initializer.isAuthorizedBoardChecksum(false, board.getChecksum())) {
				checksums.add(board.getChecksum());
				boards.addItem(board.getLocalizedName());
				// The board of boardIdOption is preselected when it is listed.
				if (board.getChecksum() == Barricade.boardIdOption) {
					boards.setSelectedIndex(boards.getItemCount() - 1);
				}
			}
		}
		LimitedTextField name = new LimitedTextField(16, GAME_NAME_MAX_SIZE);
		name.setText(MessageFormat.format(text("game_server_frame_default_game_name"), Barricade.networkPlayerName));
		JCheckBox moveHelp = new JCheckBox(text("game_server_frame_move_help_allowed"), true);
		JPasswordField password = new JPasswordField(12);
		JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
		panel.add(new JLabel(text("game_server_frame_game_name")));
		panel.add(name);
		panel.add(new JLabel(text("game_server_frame_column_board")));
		panel.add(boards);
		panel.add(new JLabel(text("game_server_frame_game_password")));
		panel.add(password);
		panel.add(moveHelp);
		// A refused name shows the same dialog again with the entries kept; Cancel or closing ends
		// the loop.
		while (JOptionPane.showConfirmDialog(this, panel, text("game_server_frame_create_title"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			String gameName = name.getText().trim();
			if (gameName.length() == 0) {
				refuse("error_dialog_empty_name");
			} else if (!Initializer.isProhibitedCharactersFree(gameName, Initializer.PROHIBITED_PLAYER_NAME_CHARACTERS)) {
				refuse(MessageFormat.format(text("error_dialog_prohibited_player_name_characters"), gameName,
						new String(Initializer.PROHIBITED_PLAYER_NAME_CHARACTERS)));
			} else if (boards.getSelectedIndex() < 0) {
				// With no board to choose, nothing is sent.
				return;
			} else {
				String pw = new String(password.getPassword());
				try {
					// An empty password is sent as null, making an unprotected game.
					client.createGame(gameName, checksums.get(boards.getSelectedIndex()), moveHelp.isSelected(), pw.length() == 0 ? null : pw);
				} catch (Exception e) {
					failed(e);
				}
				return;
			}
		}
	}

	private void joinOrSpectate(boolean spectate) {
		GameInfo game = getSelectedGame();
		if (game == null) {
			return;
		}
		String password = null;
		if (game.isAccessPasswordNeeded()) {
			password = InputDialog.askForString(this, text("network_input_message_password_title"), text("game_server_frame_game_password"), "");
			// Null means the password dialog was cancelled, so nothing is sent.
			if (password == null) {
				return;
			}
		}
		try {
			if (spectate) {
				client.spectateGame(game.getGameId(), password);
			} else {
				client.joinGame(game.getGameId(), password);
			}
			// The sound follows the request, before the server answers it.
			sound(Barricade.netSoundJoinOption, Barricade.NET_JOIN_SOUND);
		} catch (Exception e) {
			failed(e);
		}
	}

	/** Spectates the selected game, or turns this player of the current game into a spectator. */
	private void spectate() {
		GameInfo mine = getMyGame();
		if (mine == null) {
			joinOrSpectate(true);
		} else {
			// Sent with the version of the current game as last received.
			send(new ChangeGameParameterMsg(mine.getVersion(), ChangeGameParameterMsg.MSG_TYPE_SPECTATE_GAME));
		}
	}

	private void leaveGame() {
		try {
			client.leaveGame();
			sound(Barricade.netSoundLeaveOption, Barricade.NET_LEAVE_SOUND);
		} catch (Exception e) {
			failed(e);
		}
	}

	/** Checks the current game as StartDialog checks a local one, then asks the server to start it. */
	private void startGame() {
		GameInfo game = getMyGame();
		if (game == null) {
			return;
		}
		String error = checkGame(game);
		if (error != null) {
			refuse(error);
			return;
		}
		try {
			client.startGameRequest();
		} catch (Exception e) {
			failed(e);
		}
	}

	/**
	 * @return the key of the first rule the game breaks before a start, null when it may start
	 */
	static String checkGame(GameInfo game) {
		// Needs two playing players, a valid starting player unless the start is random, and in a
		// team game every playing player in a team with no team empty.
		if (game.getNPlayingPlayers() < 2) {
			return "error_dialog_need_2_players";
		}
		if (!game.isRandomFirstPlayer()
				&& (game.getStartingPlayerIndex() < 0 || game.getStartingPlayerIndex() >= game.getNPlayers() || !game.isPlayingPlayer(game.getStartingPlayerIndex()))) {
			return "error_dialog_choose_who_starts";
		}
		if (game.isTeamGame()) {
			// every player in one of the teams, no team empty
			boolean[] used = new boolean[Math.max(0, game.getNumberOfTeams())];
			for (int i = 0; i < game.getNPlayers(); i++) {
				int team = game.getPlayer(i).getTeamNumber();
				if (game.isPlayingPlayer(i)) {
					// Example with 2 teams: team numbers 0, 0, 1 pass; 0, 0, 0 leave team 1 unused
					// and fail below; -1 fails here.
					if (team < 0 || team >= used.length) {
						return "error_dialog_bad_team_numbers";
					}
					used[team] = true;
				}
			}
			for (boolean u : used) {
				if (!u) {
					return "error_dialog_bad_team_numbers";
				}
			}
		}
		return null;
	}

	private void sendChat() {
		String line = chatField.getText().trim();
		if (line.length() == 0) {
			return;
		}
		try {
			client.sendChatMessage(line);
			// The field is cleared only after the send succeeded, so a failure keeps the typed
			// line.
			chatField.setText("");
			sound(Barricade.netSoundSendOption, Barricade.NET_SEND_SOUND);
		} catch (Exception e) {
			failed(e);
		}
	}

	private void kickOrBan(boolean ban) {
		ClientInfo target = getSelectedClient();
		// Nothing happens without a selected client and a Yes in the confirmation.
		if (target == null || JOptionPane.showConfirmDialog(this,
				MessageFormat.format(text(ban ? "game_server_frame_confirm_ban" : "game_server_frame_confirm_kick"), target.getUserName()),
				text("confirm_dialog_title"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			if (ban) {
				client.banClient(target.getClientId());
			} else {
				client.kickClient(target.getClientId());
			}
			sound(Barricade.netSoundKickOption, Barricade.NET_EVENT_SOUND);
		} catch (Exception e) {
			failed(e);
		}
	}

	private void optionChanged() {
		Barricade.netSoundJoinOption = soundJoinItem.isSelected();
		Barricade.netSoundLeaveOption = soundLeaveItem.isSelected();
		Barricade.netSoundSendOption = soundSendItem.isSelected();
		Barricade.netSoundReceiveOption = soundReceiveItem.isSelected();
		Barricade.netSoundKickOption = soundKickItem.isSelected();
		Barricade.netMsgTimestampOption = timestampItem.isSelected();
		// Saves the options right away.
		Initializer.updatePropertyFile();
	}

	private void openHelp() {
		try {
			// Opens the localized network help page in the default browser; failure only logs and
			// beeps.
			Desktop.getDesktop().browse(new URI(Initializer.getLocalizedUrl(Barricade.PROGRAM_NETWORK_HELP_BASE_URL)));
		} catch (Exception e) {
			Barricade.logger.finest("Cannot open the network help: " + e);
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/** Disconnects from the server at the user's request. */
	private void disconnect() {
		shutdown(null);
	}

	private void send(ChangeGameParameterMsg message) {
		try {
			client.sendChangeGameParameterMessage(message);
		} catch (Exception e) {
			failed(e);
		}
	}

	private void failed(Exception e) {
		Barricade.logger.finest("Error sending to the game server: " + e);
		// Any failed send is handled as a lost connection and closes the lobby.
		serverConnectionLost(text("game_server_frame_msg_server_com_lost"));
	}

	private void refuse(String keyOrText) {
		Toolkit.getDefaultToolkit().beep();
		// Accepts a message key or a text already formatted: a known key is translated, anything
		// else is shown as is.
		JOptionPane.showMessageDialog(this, Barricade.messages.containsKey(keyOrText) ? text(keyOrText) : keyOrText, text("error_dialog_title"),
				JOptionPane.ERROR_MESSAGE);
	}

	// ------------------------------------------------------------------
	// Clean up
	// ------------------------------------------------------------------

	/**
	 * Stops a running network game, disconnects, resets the connection globals (and stops our own server), closes the
	 * lobby and refreshes the main window, on a thread of its own: the caller may hold the event generation section.
	 */
	private void shutdown(String message) {
		// getAndSet lets only the first caller go on, since the reader thread and the event
		// dispatch thread may both end the lobby.
		if (closed.getAndSet(true)) {
			return;
		}
		Thread thread = new Thread(() -> {
			try {
				// Unregistered first, so no further event reaches this frame while it closes.
				client.removeListener(this);
				// The client stops its running game on its dispatcher thread once the connection is closed
				client.disconnect();
				// Waits up to STOP_TIMEOUT, polling every 100 ms, for networkGame to turn false.
				long end = System.currentTimeMillis() + STOP_TIMEOUT;
				while (Barricade.networkGame && System.currentTimeMillis() < end) {
					Thread.sleep(100);
				}
				// Still running after the wait, the game is stopped from here.
				if (Barricade.networkGame && Barricade.barricade != null) {
					new NetworkGameManager(client, Barricade.barricade.stateKeeper).stopGame(false);
				}
			} catch (RuntimeException | InterruptedException e) {
				Barricade.logger.finest("Error while disconnecting: " + e);
			}
			// Cleared in every case, even after an error above, so the program no longer sees a
			// connection.
			Barricade.gameClient = null;
			Barricade.gameServerFrame = null;
			Barricade.connectedToServer = false;
			Barricade.networkGame = false;
			// A server started by this program is stopped with the connection; a remote one is
			// left alone.
			if (Barricade.localServer) {
				if (Barricade.gameServer != null) {
					Barricade.gameServer.stop(false);
				}
				Barricade.gameServer = null;
				Barricade.localServer = false;
			}
			sound(true, Barricade.NET_SERVER_DISCONNECT_SOUND);
			try {
				// Waits for the frame to be disposed, so the main window is refreshed after the
				// lobby is gone and networkGame is false.
				SwingUtilities.invokeAndWait(() -> {
					dispose();
					if (Barricade.barricade != null) {
						Barricade.barricade.updateTitle();
					}
				});
			} catch (Exception e) {
				Barricade.logger.finest("Error while closing the lobby: " + e);
			}
			if (Barricade.barricade != null) {
				Barricade.barricade.stateKeeper.takeEventGenerationSection();
				Barricade.barricade.stateKeeper.notifyNewEvent(StateMachine.EVENT_REFRESH);
			}
			if (message != null) {
				// Shown on the main window, since the lobby is already disposed.
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(Barricade.barricade, message, text("error_dialog_title"),
						JOptionPane.ERROR_MESSAGE));
			}
		}, "Lobby shutdown");
		thread.start();
	}

	// ------------------------------------------------------------------
	// Helpers
	// ------------------------------------------------------------------

	private String myId() {
		return client.getClientId();
	}

	private boolean isClientAdmin() {
		return client.isAdmin();
	}

	/**
	 * @return the game of the topology the given client takes part in, null when none
	 */
	static GameInfo findMyGame(TopologyMsg topo, String clientId) {
		// Returns the first game that includes the client; a null topology or id gives null.
		if (topo != null && clientId != null) {
			for (GameInfo game : topo.getGames()) {
				if (game.isPartOfGame(clientId)) {
					return game;
				}
			}
		}
		return null;
	}

	private GameInfo getMyGame() {
		return findMyGame(topology, myId());
	}

	private GameInfo getSelectedGame() {
		String id = selectedId(gamesTable, gamesModel);
		TopologyMsg topo = topology;
		if (id != null && topo != null) {
			for (GameInfo game : topo.getGames()) {
				if (game.getGameId().equals(id)) {
					return game;
				}
			}
		}
		return null;
	}

	private ClientInfo getSelectedClient() {
		String id = selectedId(clientsTable, clientsModel);
		TopologyMsg topo = topology;
		if (id != null && topo != null) {
			for (ClientInfo c : topo.getClients()) {
				if (c.getClientId().equals(id)) {
					return c;
				}
			}
		}
		return null;
	}

	private static String selectedId(JTable table, RowsModel model) {
		int row = table.getSelectedRow();
		// The bound check covers a selection pointing past the rows while the models are rebuilt.
		return row >= 0 && row < model.ids.size() ? model.ids.get(row) : null;
	}

	private static void reselect(JTable table, RowsModel model, String id) {
		// indexOf gives -1 for a null or vanished id, so nothing is selected.
		int row = model.ids.indexOf(id);
		if (row >= 0) {
			table.setRowSelectionInterval(row, row);
		}
	}

	private static String boardName(long checksum) {
		ResourceFile board = Barricade.boardFiles == null ? null : Barricade.boardFiles.get(checksum);
		// A board not present locally is shown by its checksum number.
		return board != null ? board.getLocalizedName() : String.valueOf(checksum);
	}

	private static Icon icon(Image image) {
		// A missing image gives a null icon, so the cell stays empty instead of failing.
		return image == null ? null : new ImageIcon(image);
	}

	private static String text(String key) {
		return Barricade.messages.getString(key);
	}

	private static void sound(boolean option, String soundId) {
		// Plays only when both the event's own option and the global sound option are on and a
		// sound manager exists.
		if (option && Barricade.soundEffectsOption && Barricade.soundManager != null) {
			Barricade.soundManager.playSound(soundId);
		}
	}

	private static void runOnEdt(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/** A table model of rows of values, each row with an id. */
	private static class RowsModel extends AbstractTableModel {
		/**
		 * Message keys of the columns, resolved at display time.
		 */
		private final String[] keys;
		private final Class<?>[] classes;
		/**
		 * rows and ids are parallel: ids.get(i) is the id of rows.get(i).
		 */
		private final List<Object[]> rows = new ArrayList<Object[]>();
		private final List<String> ids = new ArrayList<String>();

		RowsModel(String[] keys, Class<?>[] classes) {
			this.keys = keys;
			this.classes = classes;
		}

		void clear() {
			rows.clear();
			ids.clear();
		}

		void add(String id, Object... values) {
			ids.add(id);
			rows.add(values);
		}

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return keys.length;
		}

		public Object getValueAt(int row, int column) {
			// Each row array holds the values in column order, as passed to add.
			return rows.get(row)[column];
		}

		public String getColumnName(int column) {
			return text(keys[column]);
		}

		public Class<?> getColumnClass(int column) {
			return classes[column];
		}
	}
}
