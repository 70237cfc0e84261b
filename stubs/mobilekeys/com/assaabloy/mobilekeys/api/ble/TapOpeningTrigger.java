// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

/**
 * Opens when the phone is tapped against the reader.
 */
public class TapOpeningTrigger implements OpeningTrigger {
    private final Context context;

    public TapOpeningTrigger(Context context) {
        this.context = context;
    }
}
