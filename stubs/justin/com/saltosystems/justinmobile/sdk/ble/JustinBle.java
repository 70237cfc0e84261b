// Stand-in for the lock SDK's client interface (a device).
package com.saltosystems.justinmobile.sdk.ble;

import com.saltosystems.justinmobile.sdk.exceptions.JustinBleException;
import com.saltosystems.justinmobile.sdk.model.MobileKey;

public interface JustinBle {

	/** Sends the mobile key to the lock in range and reports the result through the callback. */
	void openLock(MobileKey mobileKey, JustinBleResultCallback callback) throws JustinBleException;

}
