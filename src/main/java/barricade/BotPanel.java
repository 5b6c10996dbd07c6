package barricade;

import java.awt.Container;

import javax.swing.JPanel;

import barricade.core.AIPlayerResult;
import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/**
 * The glass pane that plays the robots' moves with an animated hand.
 */
public class BotPanel extends JPanel implements EventProvider {

	public static volatile boolean botExecutorMustGenerateEvent = false;

	public static volatile boolean botExecutorMustStop = false;

	public BotPanel(MenuBar menuBar, Container contentPane, PlayBoard playBoard, PassPanel passPanel, DicePanel dicePanel) {
		throw new UnsupportedOperationException();
	}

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

	public void startPlayingBotMoves(AIPlayerResult result) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void startPassingBotMoves() throws Exception {
		throw new UnsupportedOperationException();
	}
}
