/*
 * Keeps one shared manager per advertisement kind for the whole process and routes each
 * advertisement to it: BLUEnet data, or null data, goes to the BLUEnet manager, and everything
 * else goes to the legacy one. The chosen manager stores the advertisement through addEntry and is
 * returned.
 */
package app.ble.master;

import android.content.Context;

import com.saltosystems.justinmobile.sdk.ble.JustinBleService;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceManagerFactory {

	private static ConcurrentHashMap<AdvertisementType, EntryCollector> managers =
			new ConcurrentHashMap<AdvertisementType, EntryCollector>();

	/**
	 * Gets the manager for the advertisement type, creating it on first use, and hands it the advertisement.
	 * @return the manager
	 */
	public static EntryCollector create(final Context context, final JustinBleService bleService,
			final AdvertisementData data) {

		final Logger logger = LoggerFactory.getLogger(DeviceManagerFactory.class);

		if (data == null || data.isBluenet()) {
			logger.info("BLUEnet advertisement");
			// A new manager is built on every call, but putIfAbsent keeps only the first one
			// stored for the type, so later calls reuse it and get their data through addEntry
			// below.
			managers.putIfAbsent(AdvertisementType.BLUENET, new BluenetDeviceManager(context,bleService, data));
		} else {
			logger.info("Legacy advertisement");
			managers.putIfAbsent(AdvertisementType.LEGACY, new LegacyDeviceManager(context,bleService, data));
		}

		final EntryCollector manager;
		if (data == null || data.isBluenet()) {
			manager = managers.get(AdvertisementType.BLUENET);
		} else {
			manager = managers.get(AdvertisementType.LEGACY);
		}
		manager.addEntry(data);

		return manager;
	}

	private enum AdvertisementType {
		LEGACY,
		BLUENET
	}

}
