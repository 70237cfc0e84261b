// Stand-in for the lock SDK's client (a device): one lock that grants the key it is set to accept.
package com.saltosystems.justinmobile.sdk.ble;

import android.content.Context;
import android.os.Handler;

import c.d.a.b.c.b_2;
import c.d.a.b.d.a_2;

public class g_2 implements h_2 {

	/** Whether a lock is in range. */
	public static boolean lockInRange = true;

	/** The mobile key the lock accepts; null accepts none. */
	public static String acceptedKey;

	private final Handler handler;

	public g_2(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/** Answers on the main looper after it returns: 2 granted, 3 rejected, or a failure with no lock in range. */
	@Override
	public void a(final a_2 mobileKey, final c_2 callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!lockInRange) {
					callback.onFailure(new b_2("No lock in range"));
					return;
				}
				callback.onPeripheralFound();
				callback.onSuccess(new c.d.a.b.d.b_2(mobileKey.a().equals(acceptedKey) ? 2 : 3));
			}
		});
	}

}
