package app.ble.model.lock;

/**
 * The lock a connection run opens a session with. It is also the device LockInfo that is reported.
 */
public class LockInfo extends app.ble.model.device.LockInfo {

	/** The AES-128 key shared with a BLUEnet lock, which signs its random nonce. */
	public byte[] key;

}
