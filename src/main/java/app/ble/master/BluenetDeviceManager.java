package app.ble.master;

import android.content.Context;

import com.saltosystems.justinmobile.sdk.ble.JustinBleService;

/**
 * Handles BLUEnet advertisements. Its lock answers the same GATT handshake up to the version check.
 */
public class BluenetDeviceManager extends LegacyDeviceManager {

	public BluenetDeviceManager(Context context, JustinBleService bleService, AdvertisementData advertisement) {
		super(context, bleService, advertisement);
	}

}
