package barricade;

import barricade.core.Game;
import barricade.init.Initializer;
import barricade.init.ResourceFile;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The test menu window: AI test sessions. Robots play game after game on the main window, with or without
 * randomness in the AI, and the window counts the games and the wins of each player slot until the session is
 * stopped. Its texts are fixed French strings, like the test menu's.
 */
public class TestWindow extends JFrame {

	public static volatile boolean testSessionInProgress = false;

	/** The AI's randomness; with it, the board and the first player are drawn at random too. */
	private final boolean withRandomness;

	private final Random random = new Random();

	private final JLabel statsLabel = new JLabel();

	/** The board of the session's current game. */
	private volatile String testBoardName = null;

	private volatile int gamesPlayed = 0;

	private int[] wins = new int[0];

	private final long startTime = System.currentTimeMillis();

	private TestWindow(boolean withRandomness) {
		super("Test de l'IA (" + (withRandomness ? "avec" : "sans") + " hasard)");
		this.withRandomness = withRandomness;
		setIconImage(Barricade.iconImage);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				stopAiTestSession();
			}
		});
		statsLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(statsLabel, BorderLayout.CENTER);
		JButton stopButton = new JButton("Arrêter le test");
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopAiTestSession();
			}
		});
		add(stopButton, BorderLayout.SOUTH);
		updateStats();
		pack();
		setLocation(0, 0);
		setVisible(true);
	}

	/**
	 * Starts a session from state 1: loads the test board and starts the first game.
	 */
	public static void startAiTestSession(boolean withRandomness) {
		if (testSessionInProgress) {
			return;
		}
		testSessionInProgress = true;
		Barricade.testWindow = new TestWindow(withRandomness);
		Barricade.menuBar.loadBoardForTestSession();
		Barricade.menuBar.newGame();
	}

	/**
	 * Stops the session and brings the main window back to a loaded board (state 1).
	 */
	public static void stopAiTestSession() {
		if (!testSessionInProgress) {
			return;
		}
		// Barricade.testWindow stays set: PlayBoard may still be reporting a win
		testSessionInProgress = false;
		BotPanel.botExecutorMustStop = true;
		TestWindow window = Barricade.testWindow;
		window.dispose();
		ResourceFile usersBoard = Barricade.boardFiles.get(Barricade.boardIdOption);
		if (usersBoard != null && usersBoard.getLocalizedName().equals(window.testBoardName)) {
			// Same board: reloaded without the question about stopping the running game
			Barricade.menuBar.reloadBoardForResizing();
		} else {
			Barricade.menuBar.loadDefaultBoard();
		}
	}

	/**
	 * Sets up a game of robots only (called by MenuBar.newGame inside the event generation section).
	 */
	public void initTestGame(Game game) {
		int nPlayers = game.getNPlayers();
		String[] names = new String[nPlayers];
		int[] types = new int[nPlayers];
		int[] teams = new int[nPlayers];
		for (int i = 0; i < nPlayers; i++) {
			names[i] = Barricade.messages.getString("start_dialog_robot") + " " + (i + 1);
			types[i] = 1;
			teams[i] = -1;
		}
		if (wins.length < nPlayers) {
			wins = Arrays.copyOf(wins, nPlayers);
			updateStats();
		}
		game.initialize(names, types, teams, withRandomness ? random.nextInt(nPlayers) : 0, 0);
	}

	/**
	 * @param boardNames the localized names of the boards
	 * @return the board of the next game, one of boardNames: the user's board without randomness, else one drawn
	 *         among those this copy may use locally
	 */
	public String initTestBoard(String[] boardNames) {
		List<String> names = Arrays.asList(boardNames);
		List<String> allowed = new ArrayList<String>();
		String usersBoard = null;
		for (ResourceFile board : Barricade.boardFiles.values()) {
			if (!names.contains(board.getLocalizedName())) {
				continue;
			}
			if (Barricade.isRegistered || Initializer.isAuthorizedBoardChecksum(true, board.getChecksum())) {
				allowed.add(board.getLocalizedName());
			}
			if (board.getChecksum() == Barricade.boardIdOption) {
				usersBoard = board.getLocalizedName();
			}
		}
		if (withRandomness && !allowed.isEmpty()) {
			testBoardName = allowed.get(random.nextInt(allowed.size()));
		} else {
			testBoardName = usersBoard != null ? usersBoard : boardNames[0];
		}
		return testBoardName;
	}

	/**
	 * Records the game just won (the winner is the current player) and starts the next one. Called by PlayBoard
	 * inside the event generation section, just before event 24: the next game starts on its own thread.
	 * @param aborted true when the game ended without a winner
	 */
	public void startNewTestGame(boolean aborted) {
		if (!aborted) {
			gamesPlayed++;
			wins[Barricade.game.getPlayerTurn()]++;
		}
		updateStats();
		Thread restarter = new Thread("Test game restarter") {
			public void run() {
				// newGame waits for the section until event 24 is notified
				if (withRandomness && testSessionInProgress) {
					Barricade.menuBar.loadBoardForTestSession();
				}
				if (testSessionInProgress) {
					Barricade.menuBar.newGame();
				}
			}
		};
		restarter.setDaemon(true);
		restarter.start();
	}

	boolean isWithRandomness() {
		return withRandomness;
	}

	int getGamesPlayed() {
		return gamesPlayed;
	}

	private void updateStats() {
		StringBuilder text = new StringBuilder("<html>Parties jouées : " + gamesPlayed + "<br>Durée : "
				+ (System.currentTimeMillis() - startTime) / 1000 + " s<br>");
		for (int i = 0; i < wins.length; i++) {
			text.append("<br>Joueur " + (i + 1) + " : " + wins[i] + " victoire(s)"
					+ (gamesPlayed > 0 ? " (" + (100 * wins[i] / gamesPlayed) + " %)" : ""));
		}
		final String html = text.append("</html>").toString();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				statsLabel.setText(html);
				pack();
			}
		});
	}
}
