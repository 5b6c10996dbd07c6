package barricade;

import barricade.core.AIPlayerResult;
import barricade.core.Board;
import barricade.core.CellCoordinates;
import barricade.core.Game;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/**
 * The glass pane that plays the robots' moves with an animated hand, drawn over the whole window.<br>
 * In a local game, when a robot is to act (state 3), it asks the AI for the move and a "Bot executor" thread
 * replays it through PlayBoard.performClickOnBoard(null, cell), the hand moving at Barricade.botMovesSpeed pixels
 * per second, then ends the turn (event 23) unless the game was won. In a network game it only replays the moves
 * NetworkGameManager hands it, and sends no event.
 */
public class BotPanel extends JPanel implements EventProvider {

	/** Set by PlayBoard when a robot's action dropped the held pawn: the executor then ends the turn. */
	public static volatile boolean botExecutorMustGenerateEvent = false;

	/** Set by PlayBoard on a win (and by a test session's stop): the running executor stops at once. */
	public static volatile boolean botExecutorMustStop = false;

	/** Delay between two frames of the hand, in milliseconds. */
	private static final int FRAME_MILLIS = 20;

	private final PlayBoard playBoard;

	private final PassPanel passPanel;

	private final DicePanel dicePanel;

	private StateKeeper stateKeeper;

	/** The hand drawn, null for none, and its centre in this pane's coordinates. */
	private volatile Image handImage = null;

	private volatile int xHand, yHand;

	/** Counts the real state changes: an executor started in an older one stops. */
	private volatile int generation = 0;

	/**
	 * Keeps the components the robots' moves are shown on. The menu bar and the content pane are those the glass
	 * pane covers: positions are converted through the component tree.
	 */
	public BotPanel(MenuBar menuBar, Container contentPane, PlayBoard playBoard, PassPanel passPanel, DicePanel dicePanel) {
		super(null);
		this.playBoard = playBoard;
		this.passPanel = passPanel;
		this.dicePanel = dicePanel;
		setOpaque(false);
		setVisible(false);
	}

	public StateKeeper getStateKeeper() {
		return stateKeeper;
	}

	public void setStateKeeper(StateKeeper stateKeeper) {
		this.stateKeeper = stateKeeper;
	}

	public void updateWithNewState(int newState) {
		// A refresh must not start a second executor
		if (stateKeeper.getLastEvent() == StateMachine.EVENT_REFRESH) {
			return;
		}
		// A running executor stops at its next step
		generation++;
		Game game = Barricade.game;
		if (newState != StateMachine.STATE_ACTION || Barricade.networkGame || game.getCurrentPlayer().getType() != 1) {
			return;
		}
		boolean withRandomness = !TestWindow.testSessionInProgress || Barricade.testWindow.isWithRandomness();
		// Computed here, inside the event generation section, on the game of this turn
		startExecutor(game.computeAIPlayerResult(withRandomness), true);
	}

	/**
	 * Network game: replays a remote player's or a robot's move. Asynchronous; Barricade.endOfBotMoves is set back
	 * to true when it ends, whatever the way.
	 */
	public void startPlayingBotMoves(AIPlayerResult result) throws Exception {
		startExecutor(result, false);
	}

	/**
	 * Network game: shows a pass. Asynchronous, like startPlayingBotMoves.
	 */
	public void startPassingBotMoves() throws Exception {
		startExecutor(new AIPlayerResult(), false);
	}

	public void paintComponent(Graphics g) {
		Image image = handImage;
		if (image != null) {
			g.drawImage(image, xHand - image.getWidth(this) / 2, yHand - image.getHeight(this) / 2, this);
		}
	}

	private void startExecutor(AIPlayerResult result, boolean localGame) {
		botExecutorMustStop = false;
		new BotExecutor(result, localGame, generation).start();
	}

	/**
	 * @return the centre of a component in this pane's coordinates
	 */
	private Point centreOf(Component component) {
		return SwingUtilities.convertPoint(component, component.getWidth() / 2, component.getHeight() / 2, this);
	}

	/**
	 * @return the centre of a board cell in this pane's coordinates
	 */
	private Point centreOf(CellCoordinates cell) {
		Board board = Barricade.game.getBoard();
		int x = board.xCellToXPixel(cell.getXPosition()) + board.getXPixelSize() / 2;
		int y = board.yCellToYPixel(cell.getYPosition()) + board.getYPixelSize() / 2;
		return SwingUtilities.convertPoint(playBoard, x, y, this);
	}

	private void setHand(Image image, int x, int y) {
		handImage = image;
		xHand = x;
		yHand = y;
		repaint();
	}

	/**
	 * Replays one move: the hand goes from the die to the pawn, takes it, carries it to its destination, then
	 * carries the stone taken there, if any. A pass: the pointing hand goes to the pass button.
	 */
	private class BotExecutor extends Thread {

		private final AIPlayerResult result;

		private final boolean localGame;

		private final int gen;

		BotExecutor(AIPlayerResult result, boolean localGame, int gen) {
			super("Bot executor");
			this.result = result;
			this.localGame = localGame;
			this.gen = gen;
			setDaemon(true);
		}

		public void run() {
			boolean endTurn = false;
			try {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setVisible(true);
					}
				});
				endTurn = replay() && localGame;
			} catch (RuntimeException e) {
				Barricade.logger.severe("Bot executor failed on " + result + ": " + tools.Misc.throwableToString(e));
			} finally {
				// Hidden before the turn ends, so that the next executor's showing comes after this hiding
				handImage = null;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (handImage == null) {
							setVisible(false);
						}
					}
				});
				Barricade.endOfBotMoves = true;
			}
			if (endTurn) {
				endTurn();
			}
		}

		private boolean mustStop() {
			return botExecutorMustStop || gen != generation;
		}

		/**
		 * @return true when the whole move was replayed
		 */
		private boolean replay() {
			Game game = Barricade.game;
			int playerTurn = game.getPlayerTurn();
			Point from = centreOf(dicePanel);
			if (result.isPassing()) {
				return moveHand(from, centreOf(passPanel), Barricade.pointingHandImage) && pause();
			}
			Image hand = Barricade.coloredOpenedHandImages[playerTurn];
			CellCoordinates[] cells = { result.getPlayerPawnOrigCell(), result.getPlayerPawnDestCell(), result.getStonePawnDestCell() };
			for (CellCoordinates cell : cells) {
				if (cell == null) {
					break;
				}
				Point to = centreOf(cell);
				if (!moveHand(from, to, hand)) {
					return false;
				}
				// The hand holding the pawn taken, null when the pawn was set down
				Image carrying = playBoard.performClickOnBoard(null, cell);
				if (mustStop()) {
					return false;
				}
				hand = carrying != null ? carrying : Barricade.coloredOpenedHandImages[playerTurn];
				from = to;
			}
			if (localGame && !botExecutorMustGenerateEvent) {
				Barricade.logger.severe("Bot executor: the move " + result + " did not end the robot's action");
				return false;
			}
			return pause();
		}

		/**
		 * Moves the hand in a straight line at the robots' speed.
		 * @return false when the executor must stop
		 */
		private boolean moveHand(Point from, Point to, Image image) {
			long duration = (long) (from.distance(to) * 1000 / Math.max(1, Barricade.botMovesSpeed));
			long start = System.currentTimeMillis();
			while (!mustStop()) {
				double done = duration <= 0 ? 1 : Math.min(1, (System.currentTimeMillis() - start) / (double) duration);
				setHand(image, (int) Math.round(from.x + done * (to.x - from.x)), (int) Math.round(from.y + done * (to.y - from.y)));
				if (done >= 1) {
					return true;
				}
				try {
					Thread.sleep(FRAME_MILLIS);
				} catch (InterruptedException e) {
					return false;
				}
			}
			return false;
		}

		/**
		 * A short stop at the end of the move, as long as 50 pixels of moves.
		 * @return false when the executor must stop
		 */
		private boolean pause() {
			try {
				Thread.sleep(50000L / Math.max(1, Barricade.botMovesSpeed));
			} catch (InterruptedException e) {
				return false;
			}
			return !mustStop();
		}

		/**
		 * Local game: the next player's turn, if the state is still the one of this move.
		 */
		private void endTurn() {
			stateKeeper.takeEventGenerationSection();
			boolean notify = false;
			try {
				if (gen == generation && stateKeeper.getCurrentState() == StateMachine.STATE_ACTION) {
					Barricade.game.nextPlayerTurn();
					notify = true;
				} else {
					Barricade.logger.finest("Bot executor: aborting changing player in state " + stateKeeper.getCurrentState());
				}
			} finally {
				if (!notify) {
					stateKeeper.releaseEventGenerationSection();
				}
			}
			if (notify) {
				stateKeeper.notifyNewEvent(StateMachine.EVENT_NEXT_PLAYER);
			}
		}
	}
}
