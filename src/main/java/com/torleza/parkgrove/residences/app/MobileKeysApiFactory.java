/*
 * Declares the getters through which other code obtains the mobile keys object, the BLE scan
 * configuration and the reader connection controller.
 */
package com.torleza.parkgrove.residences.app;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public interface MobileKeysApiFactory {
    MobileKeys getMobileKeys();
    ScanConfiguration getScanConfiguration();
    ReaderConnectionController getReaderConnectionController();

}
