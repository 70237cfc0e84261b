// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;

/**
 * Holds the scan and NFC settings; there are no readers to talk to here. While scanning, the
 * app's notification is shown, as the scan service shows it. Its caller may play a door reader
 * that reports a connection's result to the app's listener.
 */
public class ReaderConnectionController {
    private static final String SCAN_TAG = "readerScan";

    /** Hears the result of each connection to a door reader: the door and the battery code it reports. */
    public interface ReaderResultListener {
        void onReaderResult(String door, int batteryStatus);
    }

    private ReaderResultListener readerResultListener;

    private final Context context;
    private final ScanConfiguration scanConfiguration;
    private final NfcParameters nfcParameters;

    ReaderConnectionController(Context context, ScanConfiguration scanConfiguration, NfcParameters nfcParameters) {
        this.context = context;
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

    /** Starts looking for readers, showing the given notification while it does. */
    public void startScanning(Notification notification) {
        manager().notify(SCAN_TAG, 1, notification);
    }

    public void stopScanning() {
        manager().cancel(SCAN_TAG, 1);
    }

    public void setReaderResultListener(ReaderResultListener listener) {
        readerResultListener = listener;
    }

    /** Plays a door reader: the listener hears the door and battery code given. */
    public void readerReports(String door, int batteryStatus) {
        if (readerResultListener != null) {
            readerResultListener.onReaderResult(door, batteryStatus);
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
