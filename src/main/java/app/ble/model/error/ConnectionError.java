package app.ble.model.error;

/**
 * Failure of a lock connection run, identified by its code (500 no service, 400 no connection,
 * 406 disconnected, 409 not one service, 412 unsupported version).
 */
public class ConnectionError extends Exception {

	private final int code;

	public ConnectionError(int code) {
		super("Connection error " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
