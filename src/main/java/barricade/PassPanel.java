package barricade;

import barricade.core.AIPlayerResult;
import barricade.core.Game;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import tools.Misc;
import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/**
 * Lets a local human pass the turn: in state 3, while holding no pawn. Locally the pass is event 23, sent from a
 * "Pass handler" thread; in a network game it is a passing move sent to the server.
 */
public class PassPanel extends JPanel implements EventProvider {

	private StateKeeper stateKeeper;

	private final JButton passButton;

	/** Shows the current player's hand cursors over the button. */
	private MouseAdapter mouseListener = null;

	/** Passes the turn. */
	private ActionListener actionListener = null;

	/** Counts the real state changes: a pass started in an older one does nothing. */
	private volatile int generation = 0;

	public PassPanel() {
		super(new GridBagLayout());
		setBackground(Color.BLACK);
		setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		passButton = new JButton(Barricade.messages.getString("pass_panel_pass"));
		passButton.setFocusable(false);
		passButton.setEnabled(false);
		add(passButton);
	}

	public StateKeeper getStateKeeper() {
		return stateKeeper;
	}

	public void setStateKeeper(StateKeeper stateKeeper) {
		this.stateKeeper = stateKeeper;
	}

	public void updateWithNewState(int newState) {
		if (stateKeeper.getLastEvent() != StateMachine.EVENT_REFRESH) {
			generation++;
		}
		stopMouseListener();
		stopActionListener();
		passButton.setEnabled(false);
		setGlobalCursor(Cursor.getDefaultCursor());
		passButton.setText(Barricade.messages.getString("pass_panel_pass"));
		passButton.setToolTipText(Barricade.messages.getString("pass_panel_pass_tooltip"));

		Game game = Barricade.game;
		// A local human who can move (PlayBoard passes by itself for one who cannot) and holds no pawn; in a network
		// test a robot plays for the human.
		if (newState != StateMachine.STATE_ACTION || (Barricade.networkGame && Barricade.networkTest)
				|| game.getCurrentPlayer().getType() != 0 || game.getHandyPawn() != null || !game.currentPlayerCanPlay()) {
			return;
		}
		final int playerTurn = game.getPlayerTurn();
		mouseListener = new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				passButton.setCursor(Barricade.openedHandCursors[playerTurn]);
			}

			public void mousePressed(MouseEvent e) {
				passButton.setCursor(Barricade.closedHandCursors[playerTurn]);
			}

			public void mouseReleased(MouseEvent e) {
				passButton.setCursor(Barricade.openedHandCursors[playerTurn]);
			}

			public void mouseExited(MouseEvent e) {
				passButton.setCursor(Cursor.getDefaultCursor());
			}
		};
		passButton.addMouseListener(mouseListener);
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pass();
			}
		};
		passButton.addActionListener(actionListener);
		passButton.setEnabled(true);
	}

	/**
	 * Removes the hover and press cursors listener. Idempotent.
	 */
	public void stopMouseListener() {
		if (mouseListener != null) {
			passButton.removeMouseListener(mouseListener);
			mouseListener = null;
		}
	}

	/**
	 * Removes the pass action: clicks do nothing until the next state. Idempotent.
	 */
	public void stopActionListener() {
		if (actionListener != null) {
			passButton.removeActionListener(actionListener);
			actionListener = null;
		}
	}

	/**
	 * Sets the cursor on the panel and its children.
	 */
	public void setGlobalCursor(Cursor cursor) {
		setCursor(cursor);
		passButton.setCursor(cursor);
	}

	/**
	 * The pass button's action, on the Swing thread.
	 */
	private void pass() {
		if (Barricade.game.getHandyPawn() != null) {
			// A pawn taken in hand must be set down first
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		stopMouseListener();
		stopActionListener();
		passButton.setEnabled(false);
		setGlobalCursor(Cursor.getDefaultCursor());

		if (Barricade.networkGame) {
			// The server passes the turn on
			Barricade.barricade.enableNetworkReplayMode();
			try {
				Barricade.gameClient.sendPlayerPlayedMessage(new AIPlayerResult());
			} catch (Exception e) {
				Barricade.logger.finest("Error sending a passing move to server : " + Misc.throwableToString(e) + " \n-> disconnecting from server");
				Barricade.gameServerFrame.serverConnectionLost(Barricade.messages.getString("game_server_frame_msg_server_com_lost"));
			}
			return;
		}

		final int gen = generation;
		Thread passHandler = new Thread("Pass handler") {
			public void run() {
				stateKeeper.takeEventGenerationSection();
				boolean notify = false;
				try {
					if (gen == generation && stateKeeper.getCurrentState() == StateMachine.STATE_ACTION && Barricade.game.getHandyPawn() == null) {
						Barricade.game.nextPlayerTurn();
						notify = true;
					} else {
						Barricade.logger.finest("Pass handler: aborting in state " + stateKeeper.getCurrentState());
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
		};
		passHandler.setDaemon(true);
		passHandler.start();
	}
}
