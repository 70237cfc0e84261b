// Stand-in for the lock SDK's client (a device): one lock that grants the key it is set to accept.
package com.saltosystems.justinmobile.sdk.ble;

import android.content.Context;
import android.os.Handler;

import com.saltosystems.justinmobile.sdk.exceptions.JustinBleException;
import com.saltosystems.justinmobile.sdk.model.MobileKey;
import com.saltosystems.justinmobile.sdk.model.Result;

public class JustinBleClient implements JustinBle {

	/** Whether a lock is in range. */
	public static boolean lockInRange = true;

	/** The mobile key the lock accepts; null accepts none. */
	public static String acceptedKey;

	private final Handler handler;

	public JustinBleClient(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/** Answers on the main looper after it returns: 2 granted, 3 rejected, or a failure with no lock in range. */
	@Override
	public void openLock(final MobileKey mobileKey, final JustinBleResultCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!lockInRange) {
					callback.onFailure(new JustinBleException("No lock in range"));
					return;
				}
				callback.onPeripheralFound();
				callback.onSuccess(new Result(mobileKey.getKey().equals(acceptedKey) ? 2 : 3));
			}
		});
	}

}
