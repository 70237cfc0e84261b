// Stand-in for the lock SDK's client interface (a device).
package com.saltosystems.justinmobile.sdk.ble;

import c.d.a.b.c.b_2;
import c.d.a.b.d.a_2;

public interface h_2 {

	/** Sends the mobile key to the lock in range and reports the result through the callback. */
	void a(a_2 mobileKey, c_2 callback) throws b_2;

}
