// Stand-in for the lock SDK's result callback (a device).
package com.saltosystems.justinmobile.sdk.ble;

import c.d.a.b.c.b_2;

public interface c_2 {

	void onSuccess(c.d.a.b.d.b_2 result);

	void onFailure(b_2 error);

	void onPeripheralFound();

}
