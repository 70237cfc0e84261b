package app.ble.master;

import app.ble.model.error.ConnectionError;

/**
 * Hears how a lock connection run fails: at most one report per run.
 */
public interface ManagerListener {

	void onError(ConnectionError error, boolean retry);

	void onGattError(GattError gattError);

}
