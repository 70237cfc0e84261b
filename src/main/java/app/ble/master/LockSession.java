package app.ble.master;

import app.ble.model.lock.LockInfo;

/**
 * The session with a lock, opened once the lock's protocol version is accepted.
 */
public class LockSession {

	private LockInfo lockInfo;

	public void open(LockInfo lockInfo) {
		this.lockInfo = lockInfo;
	}

	public boolean isActive() {
		return lockInfo != null;
	}

	public void close() {
		lockInfo = null;
	}

}
