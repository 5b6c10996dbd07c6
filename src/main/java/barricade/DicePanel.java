package barricade;

import barricade.core.Game;
import barricade.init.Initializer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/**
 * Shows and rolls the die. In state 2 of a local game a local human with manual dice rolls it with a click; for a
 * robot, in a test session or with the automatic dice option it rolls by itself. Every local roll runs on its own
 * "Dice roller" thread, which takes the event generation section, checks that the turn it was started for is still
 * current, rolls and sends event 22. In a network game the server rolls: engageDiceRollNetworkGame shows its value.
 */
public class DicePanel extends JPanel implements EventProvider {

	/** Delay between two frames of the roll animation, in milliseconds. */
	private static final int FRAME_MILLIS = 50;

	private StateKeeper stateKeeper;

	/** Face v at index v - 1. */
	private final ImageIcon[] faceIcons;

	private final JLabel diceLabel;

	private final Random random = new Random();

	/** Present only while a local human may click the die. */
	private DiceClickListener clickListener = null;

	/** Counts the real state changes (not the refreshes): a roller started for an older one does nothing. */
	private volatile int generation = 0;

	private volatile Thread roller = null;

	public DicePanel() {
		super(new GridBagLayout());
		// Game, skin and hands do not exist yet: only the faces are loaded here.
		setBackground(Color.BLACK);
		setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		Image[] faces = Initializer.loadDiceFacesImages();
		faceIcons = new ImageIcon[faces.length];
		for (int i = 0; i < faces.length; i++) {
			// ImageIcon waits for the image to be loaded
			faceIcons[i] = new ImageIcon(faces[i]);
		}
		diceLabel = new JLabel(faceIcons[0]);
		// A disabled label shows its icon greyed: the die is inactive until a game runs
		diceLabel.setEnabled(false);
		add(diceLabel);
	}

	public StateKeeper getStateKeeper() {
		return stateKeeper;
	}

	public void setStateKeeper(StateKeeper stateKeeper) {
		this.stateKeeper = stateKeeper;
	}

	public void updateWithNewState(int newState) {
		// A refresh (language change, connection) only refreshes the texts: no second roll
		boolean refresh = stateKeeper.getLastEvent() == StateMachine.EVENT_REFRESH;
		if (!refresh) {
			generation++;
		}
		stopClickListener();
		// Undoes the wait cursor of Barricade.enableNetworkReplayMode
		setGlobalCursor(Cursor.getDefaultCursor());
		diceLabel.setToolTipText(null);

		Game game = Barricade.game;
		showFace(game != null ? game.getDice().getLastResult() : 0, newState >= StateMachine.STATE_DICE);
		if (newState != StateMachine.STATE_DICE || Barricade.networkGame) {
			return;
		}

		int playerTurn = game.getPlayerTurn();
		if (game.getCurrentPlayer().getType() == 0 && !Barricade.automaticDiceOption && !TestWindow.testSessionInProgress) {
			clickListener = new DiceClickListener(playerTurn);
			addMouseListener(clickListener);
			diceLabel.addMouseListener(clickListener);
			setGlobalCursor(Barricade.openedHandCursors[playerTurn]);
			diceLabel.setToolTipText(Barricade.messages.getString("dice_panel_roll_tooltip"));
		} else if (!refresh || roller == null || !roller.isAlive()) {
			startRoller();
		}
	}

	/**
	 * Sets the cursor on the panel and its children.
	 */
	public void setGlobalCursor(Cursor cursor) {
		setCursor(cursor);
		diceLabel.setCursor(cursor);
	}

	/**
	 * Network game: plays the roll animation ending on the server's value, sets that value in the game and returns
	 * once it is shown. Sends no event: the server's next message does.
	 */
	public void engageDiceRollNetworkGame(int diceValue) throws Exception {
		playDiceSound();
		animate(generation);
		Barricade.game.getDice().setLastResult(diceValue);
		showFace(diceValue, true);
		// Leaves the Swing thread the time to show the final face
		Thread.sleep(FRAME_MILLIS);
	}

	/**
	 * Shows a face (value 0: the first face), greyed when inactive. Safe from any thread.
	 */
	private void showFace(int value, boolean active) {
		final ImageIcon icon = faceIcons[Math.max(1, Math.min(value, faceIcons.length)) - 1];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				diceLabel.setIcon(icon);
				diceLabel.setEnabled(active);
			}
		});
	}

	private void playDiceSound() {
		if (Barricade.soundEffectsOption) {
			Barricade.soundManager.playSound(Barricade.DICE_SOUND);
		}
	}

	/**
	 * Shows random faces for a time that follows the robots' speed, or until the turn it was started for is over.
	 */
	private void animate(int gen) {
		// 500 ms at the default speed of 600 pixels per second
		long end = System.currentTimeMillis() + 300000L / Math.max(1, Barricade.botMovesSpeed);
		while (System.currentTimeMillis() < end && gen == generation) {
			showFace(1 + random.nextInt(faceIcons.length), true);
			try {
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void startRoller() {
		roller = new DiceRoller(generation);
		roller.start();
	}

	private void stopClickListener() {
		if (clickListener != null) {
			removeMouseListener(clickListener);
			diceLabel.removeMouseListener(clickListener);
			clickListener = null;
		}
	}

	/**
	 * Rolls the die of a local game, on its own thread, then sends event 22.
	 */
	private class DiceRoller extends Thread {

		private final int gen;

		DiceRoller(int gen) {
			super("Dice roller");
			this.gen = gen;
			setDaemon(true);
		}

		public void run() {
			playDiceSound();
			animate(gen);
			// Taken before reading the state; the state and the turn are rechecked because another thread may have
			// moved them on meanwhile (new game, stop).
			stateKeeper.takeEventGenerationSection();
			boolean notify = false;
			try {
				if (gen == generation && stateKeeper.getCurrentState() == StateMachine.STATE_DICE) {
					showFace(Barricade.game.getDice().roll(), true);
					notify = true;
				} else {
					Barricade.logger.finest("Dice roller: aborting in state " + stateKeeper.getCurrentState());
				}
			} finally {
				if (!notify) {
					stateKeeper.releaseEventGenerationSection();
				}
			}
			if (notify) {
				stateKeeper.notifyNewEvent(StateMachine.EVENT_DICE_ROLLED);
			}
		}
	}

	/**
	 * A local human's die: hand cursors, and the roll on a press.
	 */
	private class DiceClickListener extends MouseAdapter {

		private final int playerTurn;

		DiceClickListener(int playerTurn) {
			this.playerTurn = playerTurn;
		}

		public void mousePressed(MouseEvent e) {
			stopClickListener();
			setGlobalCursor(Barricade.closedHandCursors[playerTurn]);
			startRoller();
		}
	}
}
