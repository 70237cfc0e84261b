package app.ble.master;

import android.content.Context;
import android.content.IntentFilter;

import com.saltosystems.justinmobile.sdk.ble.JustinBleService;

public class ManagerUtils {

	/**
	 * @return a filter for the GATT broadcasts of the lock service
	 */
	public static IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.saltosystems.bluetooth.ACTION_GATT_CONNECTED");
		filter.addAction("com.saltosystems.bluetooth.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.saltosystems.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.saltosystems.bluetooth.ACTION_DATA_AVAILABLE");
		return filter;
	}

	/**
	 * @param description a version as given by ProtocolVersionParser.parse
	 * @return true for major version 1
	 */
	public static boolean isSupportedVersion(String description) {
		return description.startsWith("1.");
	}

	public static LockSession createSession(String description, Context context, JustinBleService bleService,
			ManagerListener listener, ConnectionFlags flags) {
		return new LockSession();
	}

}
