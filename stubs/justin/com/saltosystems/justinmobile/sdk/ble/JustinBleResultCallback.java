// Stand-in for the lock SDK's result callback (a device).
package com.saltosystems.justinmobile.sdk.ble;

import com.saltosystems.justinmobile.sdk.exceptions.JustinBleException;
import com.saltosystems.justinmobile.sdk.model.Result;

public interface JustinBleResultCallback {

	void onSuccess(Result result);

	void onFailure(JustinBleException error);

	void onPeripheralFound();

}
