package barricade;

import java.awt.Cursor;

import javax.swing.JPanel;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/**
 * Lets a local human pass the turn.
 */
public class PassPanel extends JPanel implements EventProvider {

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

	public void stopMouseListener() {
		throw new UnsupportedOperationException();
	}

	public void stopActionListener() {
		throw new UnsupportedOperationException();
	}

	public void setGlobalCursor(Cursor cursor) {
		throw new UnsupportedOperationException();
	}
}
