package tools.gui.mvc;

/**
 * A GUI part that sends events to the state keeper and consumes its states.
 */
public interface EventProvider extends EventConsumer {

	/**
	 * @return the state keeper given by setStateKeeper
	 */
	StateKeeper getStateKeeper();

	/**
	 * Called by the state machine before any event.
	 * @param stateKeeper the shared state keeper
	 */
	void setStateKeeper(StateKeeper stateKeeper);
}
