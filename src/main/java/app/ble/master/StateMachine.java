package app.ble.master;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a state graph on a state object. Transitions are looked up from the object's current state,
 * so callers may set that state directly. Each key holds one listener; adding another replaces it.
 * Listeners run synchronously and may fire further events.
 */
public class StateMachine<S extends ManagerState> {

	private final Named initial;

	private final Map<Named, Map<StateEvent, Transition>> transitions = new HashMap<>();

	private final Map<Named, StateListener<? super S>> stateListeners = new HashMap<>();

	private final Map<Named, StateListener<? super S>> enterListeners = new HashMap<>();

	private final Map<StateEvent, StateListener<? super S>> eventListeners = new HashMap<>();

	private DefaultErrorListener errorListener;

	StateMachine(Named initial, Transition... outgoing) {
		this.initial = initial;
		index(initial, outgoing);
	}

	private void index(Named from, Transition[] outgoing) {
		for (Transition t : outgoing) {
			transitions.computeIfAbsent(from, k -> new HashMap<>()).put(t.event, t);
			index(t.target, t.children);
		}
	}

	/**
	 * Binds the state object to this machine and, if reset, puts it in the initial state.
	 */
	public void start(boolean reset, S state) {
		state.setStateMachine(this);
		if (reset) {
			state.setState(initial);
		}
	}

	public void setErrorListener(DefaultErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void addStateListener(Named state, StateListener<? super S> listener) {
		stateListeners.put(state, listener);
	}

	/**
	 * The listener runs only when the state is reached from another state.
	 */
	public void addEnterListener(Named state, StateListener<? super S> listener) {
		enterListeners.put(state, listener);
	}

	public void addEventListener(StateEvent event, StateListener<? super S> listener) {
		eventListeners.put(event, listener);
	}

	/**
	 * @return false when the event has no transition from the current state
	 */
	public boolean fire(StateEvent event, S state) {
		final Map<StateEvent, Transition> outgoing = transitions.get(state.getState());
		final Transition t = outgoing == null ? null : outgoing.get(event);
		if (t == null) {
			if (errorListener != null) {
				errorListener.onRejected(event, state);
			}
			return false;
		}
		final Named from = state.getState();
		state.setState(t.target);
		if (t.terminal) {
			state.markDone();
		}
		notify(eventListeners.get(event), state);
		if (from != t.target) {
			notify(enterListeners.get(t.target), state);
		}
		notify(stateListeners.get(t.target), state);
		return true;
	}

	/**
	 * Like fire, but throws LogicViolationException when the event has no transition.
	 */
	public void process(StateEvent event, S state) {
		if (!fire(event, state)) {
			throw new LogicViolationException("No transition on " + event + " from " + state.getState());
		}
	}

	private void notify(StateListener<? super S> listener, S state) {
		if (listener != null) {
			listener.onState(state);
		}
	}

}
