// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/**
 * Entry point of the SDK: one instance per process, bound to the application by initialize.
 */
public class MobileKeysApi {

    /**
     * Asks the portal whether it issued an invitation code. Called off the main thread; an
     * IOException means the portal could not be asked.
     */
    public interface InvitationCodeValidator {
        boolean isIssued(String invitationCode) throws java.io.IOException;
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
        readerConnectionController = new ReaderConnectionController(scanConfiguration, apiConfiguration.nfcParameters);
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

    /** Hook for the portal check of invitation codes; without one only the form is checked. */
    public void setInvitationCodeValidator(InvitationCodeValidator validator) {
        invitationCodeValidator = validator;
    }

    InvitationCodeValidator getInvitationCodeValidator() {
        return invitationCodeValidator;
    }
}
