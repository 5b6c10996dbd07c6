package barricade;

import java.awt.Cursor;

import javax.swing.JPanel;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/**
 * Shows and rolls the die.
 */
public class DicePanel extends JPanel implements EventProvider {

	private StateKeeper stateKeeper;

	public StateKeeper getStateKeeper() {
		return stateKeeper;
	}

	public void setStateKeeper(StateKeeper stateKeeper) {
		this.stateKeeper = stateKeeper;
	}

	public void updateWithNewState(int newState) {
		throw new UnsupportedOperationException();
	}

	public void setGlobalCursor(Cursor cursor) {
		throw new UnsupportedOperationException();
	}

	public void engageDiceRollNetworkGame(int diceValue) throws Exception {
		throw new UnsupportedOperationException();
	}
}
