package com.torleza.parkgrove.residences.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.torleza.parkgrove.residences.app.keys.KeysFragment;
import com.torleza.parkgrove.residences.app.notification.UnlockNotification;
import com.torleza.parkgrove.residences.app.notifications.ServiceNotification;
import com.torleza.parkgrove.residences.app.registration.EndpointRegisterFragment;
import com.torleza.parkgrove.residences.app.views.EndpointInfoDialogFragment;

/**
 * The signed-in shell: runs the Mobile Keys start-up, then the dashboard, and hosts every screen
 * in R.id.fragment_container.
 */
public class ExampleActivity extends AppCompatActivity
        implements MobileKeysApiFacade, EndpointInfoDialogFragment.DidUnregisterCallback,
        ReaderConnectionController.ReaderResultListener {

    private static final int MENU_ENDPOINT_DETAILS = 1;

    /**
     * Only a failure to reach the server is worth retrying; a bad or unissued code stays bad.
     */
    public static boolean shouldRetry(MobileKeysException e) {
        return e.getErrorCode() == MobileKeysException.ErrorCode.SERVER_UNREACHABLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Several screens read the portal synchronously on the main thread (e.g. the account screen).
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        setContentView(R.layout.activity_example);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            showFragment(new StartupFragment(), "Startup");
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag).commit();
    }

    private void showFragment(Class<? extends Fragment> cls, String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        showFragment(fragment != null ? fragment : Fragment.instantiate(this, cls.getName()), tag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ENDPOINT_DETAILS, Menu.NONE, R.string.action_endpoint_details);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ENDPOINT_DETAILS) {
            EndpointInfoDialogFragment.getInstance(this, getMobileKeys().getEndpointInfo())
                    .show(getSupportFragmentManager(), "EndpointInfo");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The web module goes back through its own history (BrowserFragment's errorTextWeb2 hook);
     * other screens go back to the dashboard, and the dashboard leaves.
     */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof BrowserFragment) {
            ((BrowserFragment) current).textView4.setText("back");
        } else if (current == null || current instanceof DashboardFragment || current instanceof StartupFragment) {
            super.onBackPressed();
        } else {
            showFragment(DashboardFragment.class, "Dashboard");
        }
    }

    /* MOBILE KEYS API FACADE */

    @Override
    public MobileKeys getMobileKeys() {
        return ((MobileKeysApiFactory) getApplication()).getMobileKeys();
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        return ((MobileKeysApiFactory) getApplication()).getScanConfiguration();
    }

    @Override
    public ReaderConnectionController getReaderConnectionController() {
        return ((MobileKeysApiFactory) getApplication()).getReaderConnectionController();
    }

    @Override
    public boolean isEndpointSetUpComplete() {
        return getMobileKeys().isEndpointSetupComplete();
    }

    /**
     * Signed in and started up: the dashboard shows, the portal records this device, the push
     * messages are polled, and a set-up phone looks for readers.
     */
    @Override
    public void onStartUpComplete() {
        setTitle(R.string.app_name);
        showFragment(DashboardFragment.class, "Dashboard");
        getSupportFragmentManager().executePendingTransactions();
        ((DashboardFragment) getSupportFragmentManager().findFragmentByTag("Dashboard")).updateDeviceInVLLDB();
        startService(new Intent(this, ServiceNotification.class));
        if (isEndpointSetUpComplete()) {
            startScanning();
        }
    }

    /**
     * The phone holds its keys: My keys replaces the set-up screen, and the keys SDK looks for
     * readers.
     */
    @Override
    public void onEndpointSetUpComplete() {
        showFragment(KeysFragment.class, "MyKeys");
        startScanning();
    }

    /** The keys SDK looks for readers, and tells this activity each reader connection's result. */
    private void startScanning() {
        getReaderConnectionController().setReaderResultListener(this);
        getReaderConnectionController().startScanning(UnlockNotification.create(this));
    }

    /** A door reader's battery code becomes the level the dashboard shows, and the portal stores it for the door. */
    @Override
    public void onReaderResult(String door, int batteryStatus) {
        Integer level = ReaderBatteryStatus.fromInt(batteryStatus).getValueBatteryStatus();
        TorlezaClass.batteryLevel = String.valueOf(level);
        DashboardFragment.updateLockBatteryStatus(door, level);
    }

    @Override
    public void endpointNotPersonalized() {
        showFragment(EndpointRegisterFragment.class, "EndpointRegister");
    }

    @Override
    public void didUnregister(DialogFragment endpointInfoDialogFragment) {
        endpointInfoDialogFragment.dismiss();
        getReaderConnectionController().stopScanning();
        TorlezaClass.AAHSEOSEndpointID = "0";
        endpointNotPersonalized();
    }
}
