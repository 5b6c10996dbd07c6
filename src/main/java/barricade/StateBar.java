package barricade;

import barricade.core.Game;
import barricade.core.Player;

import java.awt.Color;
import java.awt.FlowLayout;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/**
 * One line telling what happens now, in the current player's colour. Shown only when the state bar option is on;
 * the option is read at every state change.
 */
public class StateBar extends JPanel implements EventProvider {

	private StateKeeper stateKeeper;

	private final JLabel textLabel;

	public StateBar() {
		super(new FlowLayout(FlowLayout.LEFT, 10, 2));
		setBackground(Color.BLACK);
		textLabel = new JLabel(" ");
		textLabel.setForeground(Color.WHITE);
		add(textLabel);
		setVisible(Barricade.displayStateBarOption);
	}

	public StateKeeper getStateKeeper() {
		return stateKeeper;
	}

	public void setStateKeeper(StateKeeper stateKeeper) {
		this.stateKeeper = stateKeeper;
	}

	public void updateWithNewState(int newState) {
		setVisible(Barricade.displayStateBarOption);
		Game game = Barricade.game;
		if (newState < StateMachine.STATE_DICE || newState > StateMachine.STATE_WON) {
			showText(Barricade.messages.getString("state_bar_no_game"), Color.WHITE);
			return;
		}
		Player player = game.getCurrentPlayer();
		String name = player.getName();
		int type = player.getType();
		String key;
		if (newState == StateMachine.STATE_WON) {
			key = "state_bar_won";
			if (game.isTeamGame()) {
				name = Barricade.messages.getString("won_dialog_team") + " " + (player.getTeamNumber() + 1);
			}
		} else if (type == 2) {
			// A remote human of a network game
			key = "state_bar_waiting_for_player";
		} else if (newState == StateMachine.STATE_DICE) {
			key = type == 0 && !Barricade.automaticDiceOption && !Barricade.networkGame ? "state_bar_roll_dice" : "state_bar_rolls_dice";
		} else {
			key = type == 0 ? "state_bar_move_pawn" : "state_bar_bot_moves";
		}
		String text = MessageFormat.format(Barricade.messages.getString(key), name, game.getDice().getLastResult());
		showText(text, player.getColor());
	}

	/**
	 * Tells that the local human's move is being sent; the next state replaces the text.
	 */
	public void displaySendingMoveToOthers() {
		showText(Barricade.messages.getString("state_bar_sending_move_to_others"), Color.WHITE);
	}

	private void showText(String text, Color color) {
		textLabel.setText(text);
		textLabel.setForeground(color);
	}
}
