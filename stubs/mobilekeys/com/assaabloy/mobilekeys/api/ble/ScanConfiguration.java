// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api.ble;

/**
 * What to scan for: the opening triggers, the lock service codes and the Bluetooth mode.
 */
public class ScanConfiguration {
    private final OpeningTrigger[] openingTriggers;
    private final Integer[] lockServiceCodes;
    private final BluetoothMode bluetoothMode;

    private ScanConfiguration(Builder builder) {
        openingTriggers = builder.openingTriggers;
        lockServiceCodes = builder.lockServiceCodes;
        bluetoothMode = builder.bluetoothMode;
    }

    public static class Builder {
        private final OpeningTrigger[] openingTriggers;
        private final Integer[] lockServiceCodes;
        private BluetoothMode bluetoothMode;

        public Builder(OpeningTrigger[] openingTriggers, Integer... lockServiceCodes) {
            this.openingTriggers = openingTriggers;
            this.lockServiceCodes = lockServiceCodes;
        }

        public Builder setBluetoothModeIfSupported(BluetoothMode bluetoothMode) {
            this.bluetoothMode = bluetoothMode;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }
}
