package app.ble.master;

/**
 * Thrown by StateMachine.process for an event that has no transition from the current state.
 */
public class LogicViolationException extends RuntimeException {

	public LogicViolationException(String message) {
		super(message);
	}

}
