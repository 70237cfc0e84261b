// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Entry point of the SDK: one instance per process, bound to the application by initialize.
 */
public class MobileKeysApi {

    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration,
                                        ScanConfiguration scanConfiguration) {
        mobileKeys = new MobileKeys(context.getApplicationContext(), this);
        readerConnectionController = new ReaderConnectionController(context.getApplicationContext(), scanConfiguration,
                apiConfiguration.nfcParameters);
    }

    /**
     * Asks the portal (the app's setting "portal.url", its "mobile/" URL) whether it issued the code. Called off the main
     * thread; an IOException means the portal could not be asked.
     */
    static boolean isIssued(String invitationCode) throws IOException {
        URL url = new URL(new URL(System.getProperty("portal.url", "https://portal.example/mobile/")),
                "../modules/assaAbloy/checkInvitationCode.aspx?invitationCode=" + URLEncoder.encode(invitationCode, "UTF-8"));
        try (Scanner in = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() && in.next().contains("success=\"1\"");
        }
    }

    public boolean isInitialized() {
        return mobileKeys != null;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
