package app.ble.master;

/**
 * running: a run is live and its errors may be forwarded. connected: the GATT connected broadcast
 * has been seen in this run.
 */
public class ConnectionFlags {

	private volatile boolean running;

	private volatile boolean connected;

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

}
