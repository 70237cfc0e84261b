package app.ble.master;

/**
 * Builds a state machine from its initial state and the transitions out of it.
 */
public class StateMachineBuilder<S extends ManagerState> {

	private final Named initial;

	private StateMachineBuilder(Named initial) {
		this.initial = initial;
	}

	public static <S extends ManagerState> StateMachineBuilder<S> create(Named initial) {
		return new StateMachineBuilder<S>(initial);
	}

	public static Transition on(StateEvent event) {
		return new Transition(event);
	}

	public StateMachine<S> build(Transition... transitions) {
		return new StateMachine<S>(initial, transitions);
	}

	public StateGraph with(Transition... transitions) {
		return new StateGraph(initial, transitions);
	}

}
