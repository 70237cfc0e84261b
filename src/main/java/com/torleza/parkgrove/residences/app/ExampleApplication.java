/*
 * Sets up the Mobile Keys API once when the app process starts and hands its objects to the rest
 * of the app through the MobileKeysApiFactory methods. initializeMobileKeysApi builds a scan
 * configuration (a tap trigger, two service codes, dual Bluetooth mode where supported) and an API
 * configuration. It then initializes the library instance with them, throws if that fails, logs
 * the NFC parameters and enables host card emulation. The getters delegate to the stored instance,
 * so they work only after onCreate has run.
 */
package com.torleza.parkgrove.residences.app;

import android.app.Application;
import android.util.Log;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;

import java.util.LinkedList;
import java.util.List;

public class ExampleApplication extends Application implements MobileKeysApiFactory
{

    private static final String TAG = ExampleApplication.class.getName();

    private static final int LOCK_SERVICE_CODE = 22;

    /**
     * Set once in initializeMobileKeysApi; every getter reads through it.
     */
    private MobileKeysApi mobileKeysFactory;


    @Override
    public void onCreate()
    {
        super.onCreate();

        initializeMobileKeysApi();
    }


/* MOBILE KEYS API FACTORY */

    @Override
    public MobileKeys getMobileKeys()
    {
        return mobileKeysFactory.getMobileKeys();
    }

    @Override
    public ReaderConnectionController getReaderConnectionController()
    {
        return mobileKeysFactory.getReaderConnectionController();
    }

    /**
     * Taken from the reader connection controller rather than kept from initialization.
     */
    @Override
    public ScanConfiguration getScanConfiguration()
    {
        return getReaderConnectionController().getScanConfiguration();
    }


    /* INIT MOBILE KEYS API */

    private void initializeMobileKeysApi()
    {
        // Specifies the opening triggers: open when any key is tapped.
        List<OpeningTrigger> lock = new LinkedList<>();
        lock.add(new TapOpeningTrigger(this));

        Integer serviceCodes[] = {LOCK_SERVICE_CODE, 9};
        // The trigger list is converted to the array the builder expects, and dual Bluetooth mode
        // applies only when the device supports it.
        ScanConfiguration scanConfig = new ScanConfiguration.Builder(lock.toArray(new OpeningTrigger[]{}), serviceCodes)
                .setBluetoothModeIfSupported(BluetoothMode.DUAL)
                .build();

        // API Configuration
        ApiConfiguration apiConfig = new ApiConfiguration.Builder()
                .setApplicationId("YOUR_APPLICATION_ID")
                .setApplicationDescription("Example Tower Application")
                .setNfcParameters(new NfcConfiguration.Builder().unsafe_setAttemptNfcWithScreenOff(false).build())
                .build();

        this.mobileKeysFactory = MobileKeysApi.getInstance();

        this.mobileKeysFactory.initialize(this, apiConfig, scanConfig);

        // A failed initialization stops the app in onCreate instead of failing later in the
        // getters.
        if (!mobileKeysFactory.isInitialized()) {
            throw new IllegalStateException();
        }

        NfcParameters nfcParams = this.mobileKeysFactory.getReaderConnectionController().getNfcParameters();
        Log.d(TAG, "NfcParams Config " + "numberOfNfcTransactionsNeeded: " + nfcParams.numberOfNfcTransactionsNeeded() + ", transactionBackOff: " + nfcParams.transactionBackOff());

        // HCE is enabled only after the check and logging above have succeeded.
        MobileKeysApi.getInstance().getReaderConnectionController().enableHce();

    }

}
