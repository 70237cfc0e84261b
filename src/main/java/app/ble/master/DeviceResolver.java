package app.ble.master;

import android.util.Pair;

import app.ble.model.lock.LockInfo;

/**
 * Supplies lock info, either the current one or one looked up by address.
 */
public interface DeviceResolver {

	/**
	 * Gives the lock info object.
	 * @return the lock info object
	 */
	LockInfo getLockInfo();

	/**
	 * Looks up the lock info for an address.
	 * @param address the address refering to the lock
	 * @return a pair with the lock info and a flag
	 */
	Pair<LockInfo,Boolean> lookup(String address);

}
