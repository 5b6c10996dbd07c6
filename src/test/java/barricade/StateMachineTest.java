/*
 * Drives a StateMachine through its StateKeeper with two recording providers and checks the
 * transition table, refused events, the order in which providers are told and the event-generation
 * section. Each test builds a fresh machine with startAt, which registers providers "a" and "b" on
 * one shared log and starts it. Events are sent with fire, which takes the section before
 * notifying. notifyNewEvent is expected to release the section, so fire can be called again on the
 * same keeper.
 */
package barricade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

public class StateMachineTest {

	/** A provider that records the states it is given, in a log shared by all. */
	static class Recorder implements EventProvider {
		final String name;
		final List<String> log;
		/**
		 * Set by the machine through setStateKeeper; startAt checks that both providers were given
		 * the same keeper.
		 */
		StateKeeper keeper;

		Recorder(String name, List<String> log) {
			this.name = name;
			this.log = log;
		}

		public StateKeeper getStateKeeper() {
			return keeper;
		}

		public void setStateKeeper(StateKeeper stateKeeper) {
			keeper = stateKeeper;
		}

		public void updateWithNewState(int newState) {
			// Entries look like "a2", so the log shows both which provider was told and which
			// state, in call order.
			log.add(name + newState);
		}
	}

	private StateKeeper startAt(int state, List<String> log) {
		StateMachine machine = new StateMachine();
		Recorder first = new Recorder("a", log), second = new Recorder("b", log);
		machine.addEventProvider(first);
		machine.addEventProvider(second);
		machine.startStateMachineWithState(state);
		assertTrue(first.keeper == second.keeper);
		return first.keeper;
	}

	private int fire(StateKeeper keeper, int event) {
		keeper.takeEventGenerationSection();
		keeper.notifyNewEvent(event);
		return keeper.getCurrentState();
	}

	@Test
	public void everyAllowedTransitionOfTheTable() {
		// Each row is state, event, expected state; events 20 and 25 are accepted from every
		// state, and 25 keeps the state unchanged.
		int[][] allowed = { // state, event, new state
				{ 0, 20, 1 }, { 1, 20, 1 }, { 2, 20, 1 }, { 3, 20, 1 }, { 4, 20, 1 },
				{ 1, 21, 2 }, { 2, 21, 2 }, { 3, 21, 2 }, { 4, 21, 2 },
				{ 1, 22, 3 }, { 2, 22, 3 },
				{ 3, 23, 2 },
				{ 2, 24, 4 }, { 3, 24, 4 },
				{ 0, 25, 0 }, { 1, 25, 1 }, { 2, 25, 2 }, { 3, 25, 3 }, { 4, 25, 4 } };
		for (int[] t : allowed) {
			List<String> log = new ArrayList<String>();
			StateKeeper keeper = startAt(t[0], log);
			assertEquals("state " + t[0] + " event " + t[1], t[2], fire(keeper, t[1]));
			assertEquals(t[1], keeper.getLastEvent());
			// Providers are told in order a then b, so the second-to-last entry is a's; for the
			// row {3, 23, 2} the log ends a2, b2.
			assertEquals("a" + t[2], log.get(log.size() - 2));
		}
	}

	@Test
	public void aRefusedEventChangesNothingAndNotifiesNobody() {
		List<String> log = new ArrayList<String>();
		StateKeeper keeper = startAt(1, log);
		log.clear();
		assertEquals(1, fire(keeper, 23));
		// This second fire only gets the section because the refused 23 still released it; a held
		// section would make the take throw, as aNestedTakeFailsFast shows.
		assertEquals(2, fire(keeper, 21));
		assertEquals(2, fire(keeper, 23));
		assertEquals("[a2, b2]", log.toString());
		// From state 0 only 20 and 25 are allowed, so 21 leaves the machine at 0.
		assertEquals(0, fire(startAt(0, log), 21));
	}

	@Test
	public void providersAreCalledInRegistrationOrder() {
		List<String> log = new ArrayList<String>();
		StateKeeper keeper = startAt(0, log);
		fire(keeper, 20);
		assertEquals("[a0, b0, a1, b1]", log.toString());
	}

	@Test
	public void notifyNewEventReleasesTheSection() throws Exception {
		final StateKeeper keeper = startAt(0, new ArrayList<String>());
		fire(keeper, 20);
		final AtomicBoolean taken = new AtomicBoolean();
		Thread other = new Thread(() -> {
			keeper.takeEventGenerationSection();
			taken.set(true);
			keeper.releaseEventGenerationSection();
		});
		other.start();
		// The other thread can only set the flag if fire left the section free; the bounded join
		// keeps a held section from hanging the test.
		other.join(TimeUnit.SECONDS.toMillis(5));
		assertTrue(taken.get());
	}

	@Test(expected = IllegalStateException.class)
	public void aNestedTakeFailsFast() {
		StateKeeper keeper = startAt(0, new ArrayList<String>());
		keeper.takeEventGenerationSection();
		// The same thread taking the section twice without a release throws IllegalStateException.
		keeper.takeEventGenerationSection();
	}
}
