package app.ble.master;

/**
 * A protocol layer could not handle a command.
 */
public class LayerException extends RuntimeException {

	public LayerException(String message) {
		super(message);
	}

}
