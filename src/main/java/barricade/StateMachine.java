package barricade;

import java.util.ArrayList;
import java.util.List;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/**
 * The GUI state machine: the providers, the transition table, and the one StateKeeper they share.
 */
public class StateMachine {

	/** Frame built, no board loaded. */
	public static final int STATE_INIT = 0;
	/** A board is loaded, no game runs. */
	public static final int STATE_LOADED = 1;
	/** A game runs, the current player must roll the die. */
	public static final int STATE_DICE = 2;
	/** The die is rolled, the current player must act. */
	public static final int STATE_ACTION = 3;
	/** The game is won. */
	public static final int STATE_WON = 4;

	public static final int EVENT_BOARD_LOADED = 20;
	public static final int EVENT_GAME_STARTED = 21;
	public static final int EVENT_DICE_ROLLED = 22;
	public static final int EVENT_NEXT_PLAYER = 23;
	public static final int EVENT_PLAYER_WON = 24;
	public static final int EVENT_REFRESH = 25;

	private static final String[] STATE_NAMES = { "INIT", "LOADED", "DICE", "ACTION", "WON" };

	/** The providers, in registration order. */
	private final List<EventProvider> providers = new ArrayList<EventProvider>();

	private StateKeeper stateKeeper;

	public StateMachine() {
	}

	/**
	 * Registers a provider; providers are notified in registration order.
	 * @param provider the provider
	 */
	public void addEventProvider(EventProvider provider) {
		providers.add(provider);
	}

	/**
	 * Creates the state keeper with the initial state, gives it to every provider, then notifies them all of that state.
	 * @param initialState the state to start with
	 */
	public void startStateMachineWithState(int initialState) {
		stateKeeper = new StateKeeper(initialState, StateMachine::computeNewState, providers, Barricade.logger);
		for (EventProvider provider : providers) {
			provider.setStateKeeper(stateKeeper);
		}
		stateKeeper.dispatchCurrentState();
	}

	/**
	 * The transition table.
	 * @param state the current state
	 * @param event the event
	 * @return the new state, or -1 when the event is not allowed in this state
	 */
	public static int computeNewState(int state, int event) {
		if (state < STATE_INIT || state > STATE_WON) {
			return -1;
		}
		switch (event) {
		case EVENT_BOARD_LOADED:
			return STATE_LOADED;
		case EVENT_GAME_STARTED:
			return state != STATE_INIT ? STATE_DICE : -1;
		case EVENT_DICE_ROLLED:
			return state == STATE_LOADED || state == STATE_DICE ? STATE_ACTION : -1;
		case EVENT_NEXT_PLAYER:
			return state == STATE_ACTION ? STATE_DICE : -1;
		case EVENT_PLAYER_WON:
			return state == STATE_DICE || state == STATE_ACTION ? STATE_WON : -1;
		case EVENT_REFRESH:
			return state;
		default:
			return -1;
		}
	}

	/**
	 * @param state a GUI state
	 * @return its readable name, UNKNOWN(n) for any other value
	 */
	public static String stateToString(int state) {
		return state >= STATE_INIT && state <= STATE_WON ? STATE_NAMES[state] : "UNKNOWN(" + state + ")";
	}
}
