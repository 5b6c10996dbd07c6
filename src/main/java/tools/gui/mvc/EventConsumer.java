package tools.gui.mvc;

/**
 * Consumes the states of the GUI state machine.
 */
public interface EventConsumer {

	/**
	 * Called after every transition with the new state.
	 * @param newState the state just entered
	 */
	void updateWithNewState(int newState);
}
