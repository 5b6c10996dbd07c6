package barricade;

import javax.swing.JPanel;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/**
 * One line telling what happens now.
 */
public class StateBar extends JPanel implements EventProvider {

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

	public void displaySendingMoveToOthers() {
		throw new UnsupportedOperationException();
	}
}
