package tools.gui.mvc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.IntBinaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the current state of the GUI and the single event generation section.<br>
 * A sender takes the section, reads the state, then either calls notifyNewEvent (which sets the new state,
 * notifies every consumer in registration order and releases the section) or releases the section itself.<br>
 * Code running inside updateWithNewState must never take the section on its own thread.
 */
public class StateKeeper {

	/** The event generation section: a fair lock held by one thread. */
	private final ReentrantLock section = new ReentrantLock(true);

	/** Gives the new state for (state, event), or a negative value when the event is not allowed. */
	private final IntBinaryOperator transitions;

	private final List<EventConsumer> consumers;

	private final Logger logger;

	private volatile int currentState;

	private volatile int lastEvent = -1;

	/**
	 * @param initialState the state to start with
	 * @param transitions gives the new state for (state, event), negative when refused
	 * @param consumers the consumers, notified in this order
	 * @param logger where refused events and failing consumers are logged (null: this class's logger)
	 */
	public StateKeeper(int initialState, IntBinaryOperator transitions, List<? extends EventConsumer> consumers, Logger logger) {
		this.currentState = initialState;
		this.transitions = transitions;
		this.consumers = new ArrayList<EventConsumer>(consumers);
		this.logger = logger != null ? logger : Logger.getLogger(StateKeeper.class.getName());
	}

	/**
	 * Enters the event generation section, waiting until it is free.
	 * @throws IllegalStateException if the calling thread already holds it
	 */
	public void takeEventGenerationSection() {
		if (section.isHeldByCurrentThread()) {
			throw new IllegalStateException("The event generation section is already held by " + Thread.currentThread().getName());
		}
		section.lock();
	}

	/**
	 * Leaves the event generation section without an event.
	 */
	public void releaseEventGenerationSection() {
		section.unlock();
	}

	/**
	 * Applies an event while the section is held: sets the new state, notifies every consumer with it in
	 * registration order, then releases the section. An event the transitions refuse is logged and changes nothing.
	 * @param event the event
	 */
	public void notifyNewEvent(int event) {
		if (!section.isHeldByCurrentThread()) {
			throw new IllegalStateException("notifyNewEvent(" + event + ") called outside the event generation section");
		}
		try {
			int newState = transitions.applyAsInt(currentState, event);
			if (newState < 0) {
				logger.warning("Event " + event + " refused in state " + currentState);
				return;
			}
			logger.fine("Event " + event + ": state " + currentState + " -> " + newState);
			currentState = newState;
			lastEvent = event;
			dispatchCurrentState();
		} finally {
			section.unlock();
		}
	}

	/**
	 * Calls updateWithNewState with the current state on every consumer, in registration order.
	 * A consumer that throws is logged and the others are still notified.
	 */
	public void dispatchCurrentState() {
		int state = currentState;
		for (EventConsumer consumer : consumers) {
			try {
				consumer.updateWithNewState(state);
			} catch (RuntimeException e) {
				logger.log(Level.SEVERE, "Consumer " + consumer.getClass().getName() + " failed in state " + state, e);
			}
		}
	}

	/**
	 * @return the current state
	 */
	public int getCurrentState() {
		return currentState;
	}

	/**
	 * @return the last event that changed or refreshed the state, -1 before any
	 */
	public int getLastEvent() {
		return lastEvent;
	}
}
