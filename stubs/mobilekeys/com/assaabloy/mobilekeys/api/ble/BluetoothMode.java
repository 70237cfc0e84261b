// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api.ble;

public enum BluetoothMode {
    DUAL
}
