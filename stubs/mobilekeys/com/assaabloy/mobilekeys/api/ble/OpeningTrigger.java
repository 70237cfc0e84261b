// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api.ble;

/**
 * A user action that opens a door reader in range.
 */
public interface OpeningTrigger {
}
