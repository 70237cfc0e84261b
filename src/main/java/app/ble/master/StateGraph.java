package app.ble.master;

/**
 * A state machine for untyped state objects, bound to its state object by setInitialState.
 */
public class StateGraph extends StateMachine<ManagerState> {

	StateGraph(Named initial, Transition... transitions) {
		super(initial, transitions);
	}

	public void setInitialState(ManagerState state) {
		start(true, state);
	}

}
