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

    /**
     * Asks the portal whether it issued an invitation code. Called off the main thread; an
     * IOException means the portal could not be asked.
     */
    public interface InvitationCodeValidator {
        boolean isIssued(String invitationCode) throws IOException;
    }

    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;
    private InvitationCodeValidator invitationCodeValidator;

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration,
                                        ScanConfiguration scanConfiguration) {
        mobileKeys = new MobileKeys(context.getApplicationContext(), this);
        readerConnectionController = new ReaderConnectionController(context.getApplicationContext(), scanConfiguration,
                apiConfiguration.nfcParameters);
        invitationCodeValidator = null;
    }

    /** With the portal set ("portal.url", its "mobile/" URL), the keys service asks it whether it issued the code. */
    private static final InvitationCodeValidator PORTAL = new InvitationCodeValidator() {
        @Override
        public boolean isIssued(String invitationCode) throws IOException {
            URL url = new URL(new URL(System.getProperty("portal.url")),
                    "../modules/assaAbloy/checkInvitationCode.aspx?invitationCode=" + URLEncoder.encode(invitationCode, "UTF-8"));
            try (Scanner in = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() && in.next().contains("success=\"1\"");
            }
        }
    };

    public boolean isInitialized() {
        return mobileKeys != null;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }

    /** Hook for the check of invitation codes; without one the portal is asked where it is set, else only the form is checked. */
    public void setInvitationCodeValidator(InvitationCodeValidator validator) {
        invitationCodeValidator = validator;
    }

    InvitationCodeValidator getInvitationCodeValidator() {
        return invitationCodeValidator == null && System.getProperty("portal.url") != null ? PORTAL : invitationCodeValidator;
    }
}
