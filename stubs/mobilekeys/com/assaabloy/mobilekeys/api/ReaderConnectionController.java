// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;

/**
 * Holds the scan and NFC settings; there are no readers to talk to here.
 */
public class ReaderConnectionController {
    private final ScanConfiguration scanConfiguration;
    private final NfcParameters nfcParameters;

    ReaderConnectionController(ScanConfiguration scanConfiguration, NfcParameters nfcParameters) {
        this.scanConfiguration = scanConfiguration;
        this.nfcParameters = nfcParameters != null ? nfcParameters : new NfcConfiguration.Builder().build();
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public NfcParameters getNfcParameters() {
        return nfcParameters;
    }

    /** Card emulation needs a reader; nothing to switch on here. */
    public void enableHce() {
    }
}
