/*
 * Covers the mobile-key screens and services against the portal and the lock SDK classes whose
 * statics the tests set. The tests cover requesting and listing keys, key and endpoint details,
 * unregistering and setting the endpoint up again with an invitation code, and transferring a key
 * with a validation code. They also cover opening a door, battery reports, device registration
 * with push notifications, and invitation code formatting. Tests steer the app through statics on
 * TorlezaClass and JustinBleClient and through portal rows. They then wait on portal rows or shown
 * fragments, since much of the work finishes asynchronously.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysException.ErrorCode;
import com.saltosystems.justinmobile.sdk.ble.JustinBleClient;
import com.torleza.parkgrove.residences.app.notifications.ServiceNotification;
import com.torleza.parkgrove.residences.app.views.InviteCodeEditText;
import com.torleza.parkgrove.residences.app.views.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KeysTest extends PortalTest {

    /**
     * Clears the phone-side endpoint ID and the key flag before signing in, so the key screens
     * start as they would on a phone that holds no key.
     */
    private static ExampleActivity signInWithoutKeyOnPhone(String user, String password) {
        TorlezaClass.AAHSEOSEndpointID = "0";
        TorlezaClass.HaveKey = false;
        return signIn(user, password);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing body text into "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void requestKeyIssuesAKeyThatMyKeysListsAndOpensAndTheSdkScansWithTheUnlockNotification() {
        ExampleActivity main = signInWithoutKeyOnPhone("jdoe", "grove2024");
        View screen = open(main, "ekeysview", "RequestKey").getView();
        // For jdoe the transfer button is hidden, so requesting a key is the only path offered.
        assertEquals(View.GONE, screen.findViewById(R.id.btnTransferKey).getVisibility());
        screen.findViewById(R.id.btnRequestKey).performClick();

        RecyclerView keys = (RecyclerView) shown(main, "MyKeys").getView();
        waitFor(() -> TorlezaClass.HaveKey); // the key is issued off the main thread
        Map<String, String> jdoe = portal.first("users", "userID", "101");
        // The portal must now give jdoe a key ID other than "0", and a keys row must exist for
        // that ID and user.
        assertNotEquals("0", jdoe.get("mobileKeyID"));
        assertNotNull(portal.first("keys", "keyID", jdoe.get("mobileKeyID"), "userID", "101"));
        assertEquals(1, keys.getAdapter().getItemCount());
        // The RecyclerView gets no layout pass here, so it is measured and laid out by hand.
        // Without that, findViewHolderForAdapterPosition would return null.
        keys.measure(0, 0);
        keys.layout(0, 0, 1000, 1000);
        keys.findViewHolderForAdapterPosition(0).itemView.performClick();
        DialogFragment details = (DialogFragment) shown(main, "KeyDetails");
        // The details dialog must show the identifier of the first key the SDK lists.
        assertEquals(main.getMobileKeys().listMobileKeys().get(0).getIdentifier().value(),
                ((TextView) details.getDialog().findViewById(R.id.infoTableRowValue)).getText().toString());

        // Issuing the key must also post a notification under tag "readerScan" and ID 1, titled
        // with the unlock string.
        Notification scan = shadowOf(notifications()).getNotification("readerScan", 1);
        assertEquals(main.getString(R.string.unlock_notification_title),
                String.valueOf(scan.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void aReaderReportingWarningShowsTheHalfBatteryOnTheDashboardAndThePortalHoldsIt() {
        ExampleActivity main = signInWithoutKeyOnPhone("jdoe", "grove2024");
        open(main, "ekeysview", "RequestKey").getView().findViewById(R.id.btnRequestKey).performClick();
        shown(main, "MyKeys");
        try {
            // Reader LOBBY-1 reports 0x01. The test expects the portal to store status "1" in a
            // batteries row and the dashboard to show the half-battery string.
            main.getReaderConnectionController().readerReports("LOBBY-1", 0x01);
            waitFor(() -> portal.first("batteries", "door", "LOBBY-1") != null);
            assertEquals("1", portal.first("batteries", "door", "LOBBY-1").get("status"));
            main.onBackPressed();
            View dashboard = shown(main, "Dashboard").getView();
            assertEquals(main.getString(R.string.battery_half), text(dashboard, R.id.txtfont));
        } finally {
            TorlezaClass.batteryLevel = ""; // no reader heard yet, for the tests after this one
        }
    }

    @Test
    public void transferMovesTheKeyFromTheOtherPhoneAfterTheValidationCode() {
        ExampleActivity main = signInWithoutKeyOnPhone("kchen", "cedar88");
        View screen = open(main, "ekeysview", "RequestKey").getView();
        // kchen's screen offers only a transfer: both the request button and the code field start
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btnRequestKey).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txtCode).getVisibility());
        screen.findViewById(R.id.btnTransferKey).performClick();
        // The transfer ends in an alert; by then the portal has reset kchen's endpoint ID to "0"
        // and the code field is shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("0", portal.first("users", "userID", "104").get("seosEndpointID"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtCode).getVisibility());

        EditText code = screen.findViewById(R.id.txtCode);
        // Picks whichever of two six-digit codes differs from TorlezaClass.Code, so this entry is
        // wrong whatever code was issued.
        code.setText("000000".equals(TorlezaClass.Code) ? "111111" : "000000");
        screen.findViewById(R.id.btnValidationCode).performClick();
        // Idling the main looper runs whatever the click posted before the test asserts that the
        // screen stayed on RequestKey.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("RequestKey").isResumed());
        // The code the portal stored for user 104 is the right one. It must lead to MyKeys and
        // later to a key ID other than "0".
        code.setText(portal.first("transfers", "userID", "104").get("code"));
        screen.findViewById(R.id.btnValidationCode).performClick();

        shown(main, "MyKeys");
        waitFor(() -> !"0".equals(portal.first("users", "userID", "104").get("mobileKeyID")));
    }

    /** Requests a key, checks the endpoint details and unregisters; returns the set-up screen shown then. */
    private static View requestKeyAndUnregister(ExampleActivity main) {
        open(main, "ekeysview", "RequestKey").getView().findViewById(R.id.btnRequestKey).performClick();
        shown(main, "MyKeys");
        // The SDK's Seos ID is read first so it can be compared with the details dialog and with
        // the app's stored ID.
        String seosId = main.getMobileKeys().getEndpointInfo().getSeosId();

        // Menu item 1 opens the endpoint details.
        shadowOf(main).clickMenuItem(1);
        Dialog details = ((DialogFragment) shown(main, "EndpointInfo")).getDialog();
        assertEquals(seosId, ((TextView) details.findViewById(R.id.infoTableRowValue)).getText().toString());
        assertEquals(seosId, TorlezaClass.AAHSEOSEndpointID);
        details.findViewById(R.id.unregister_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shown(main, "EndpointRegister").getView();
    }

    @Test
    public void requestKeyAfterUnregisterAsksThePortalForANewCode() {
        ExampleActivity main = signInWithoutKeyOnPhone("jdoe", "grove2024");
        requestKeyAndUnregister(main);
        // After unregistering, requesting a key again from the dashboard must end on MyKeys with
        // the endpoint set up again.
        main.onBackPressed();
        shown(main, "Dashboard");
        open(main, "ekeysview", "RequestKey").getView().findViewById(R.id.btnRequestKey).performClick();
        shown(main, "MyKeys");
        assertTrue(main.isEndpointSetUpComplete());
    }

    @Test
    public void unregisterEndingAfterTheScreenTurnedLeavesTheEndpointUnregistered() {
        ExampleActivity main = signInWithoutKeyOnPhone("jdoe", "grove2024");
        open(main, "ekeysview", "RequestKey").getView().findViewById(R.id.btnRequestKey).performClick();
        shown(main, "MyKeys");
        shadowOf(main).clickMenuItem(1);
        ((DialogFragment) shown(main, "EndpointInfo")).getDialog().findViewById(R.id.unregister_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity is recreated right after confirming, so the unregister result arrives after
        // the screen turned. Idling lets it finish, and the endpoint must still end up not set up.
        main.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(main.isEndpointSetUpComplete());
    }

    @Test
    public void endpointDetailsShowTheEndpointUnregisterClearsItAndOnlyAnIssuedTypedCodeSetsItUpAgain() {
        ExampleActivity main = signInWithoutKeyOnPhone("jdoe", "grove2024");
        View register = requestKeyAndUnregister(main);
        assertFalse(main.isEndpointSetUpComplete());
        assertEquals(0, main.getMobileKeys().listMobileKeys().size());
        EditText code = register.findViewById(R.id.invitationCode);
        // A well-formed code that the portal never issued must fail with a snackbar naming
        // NOT_ISSUED. One second later the set-up button must be enabled again.
        code.setText("ZZZZ-ZZZZ-ZZZZ-ZZZZ");
        register.findViewById(R.id.endpointSetupButton).performClick();
        waitFor(() -> register.findViewById(R.id.snackbar_text) != null);
        assertTrue(((TextView) register.findViewById(R.id.snackbar_text)).getText().toString().contains("NOT_ISSUED"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(register.findViewById(R.id.endpointSetupButton).isEnabled());
        assertFalse(main.isEndpointSetUpComplete());

        // A HashMap keeps the row mutable so it can be marked redeemed; a Map.of row would reject
        // the change.
        portal.table("invitations").add(new HashMap<>(Map.of("invitationCode", "ABCD-EFGH-JKLM-NPQR", "userID", "101", "redeemed", "0")));
        // Typed in lower case and without dashes, the code is reformatted to ABCD-EFGH-JKLM-NPQR,
        // as the formatting test below shows, and so matches the new invitation.
        code.setText("abcdefghjklmnpqr");
        register.findViewById(R.id.endpointSetupButton).performClick();
        shown(main, "MyKeys");
        assertTrue(main.isEndpointSetUpComplete());
        assertEquals("1", portal.first("invitations", "invitationCode", "ABCD-EFGH-JKLM-NPQR").get("redeemed"));
    }

    @Test
    public void retryOnTheSetUpScreenSubmitsTheCodeAgainWhenThePortalWasUnreachable() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        // endpointNotPersonalized brings up the set-up screen directly, without a key request.
        main.endpointNotPersonalized();
        View register = shown(main, "EndpointRegister").getView();
        portal.table("invitations").add(new HashMap<>(Map.of("invitationCode", "ABCD-EFGH-JKLM-NPQR", "userID", "101", "redeemed", "0")));
        String portalUrl = System.getProperty("portal.url");
        // Points the portal URL at port 1 on the loopback address, where nothing answers, so the
        // submit fails as unreachable and the snackbar offers a retry. The URL is restored before
        // retry is clicked.
        System.setProperty("portal.url", "http://127.0.0.1:1/mobile/");
        ((EditText) register.findViewById(R.id.invitationCode)).setText("ABCD-EFGH-JKLM-NPQR");
        register.findViewById(R.id.endpointSetupButton).performClick();
        waitFor(() -> register.findViewById(R.id.snackbar_action) != null);
        System.setProperty("portal.url", portalUrl);
        register.findViewById(R.id.snackbar_action).performClick();
        shown(main, "MyKeys");
        assertEquals("1", portal.first("invitations", "invitationCode", "ABCD-EFGH-JKLM-NPQR").get("redeemed"));
    }

    @Test
    public void openDoorSendsTheUsersKeyAndShowsTheLocksAnswerAndEveryAnswerEnablesTheButtonAgain() {
        ExampleActivity main = signIn("bnguyen", "birch55");
        View door = open(main, "ekeysview", "OpenDoor").getView();
        View button = door.findViewById(R.id.ImgBtnOpen);
        // With no lock in range, the button is disabled while the attempt runs and is enabled
        // again without any alert.
        JustinBleClient.lockInRange = false;
        button.performClick();
        assertFalse(button.isEnabled());
        waitFor(button::isEnabled);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        JustinBleClient.lockInRange = true;
        // acceptedKey sets which key the lock takes. The test expects bnguyen's key to be rejected
        // with "8" and granted with "9". Each answer must hide the progress bar and enable the
        // button again.
        JustinBleClient.acceptedKey = "8";
        button.performClick();
        assertEquals("Access rejected", alert());
        assertEquals(View.INVISIBLE, door.findViewById(R.id.progressBarHorizontal).getVisibility());
        assertTrue(button.isEnabled());
        main.onBackPressed();
        shown(main, "Dashboard");
        JustinBleClient.acceptedKey = "9";
        open(main, "ekeysview", "OpenDoor").getView().findViewById(R.id.ImgBtnOpen).performClick();
        assertEquals("Access granted", alert());
    }

    @Test
    public void afterSignInThePortalHoldsTheDeviceAndAQueuedPushMessageShowsAsANotification() {
        // Clearing deviceID lets the wait below show that the token came back from the portal.
        TorlezaClass.deviceID = "";
        ExampleActivity main = signIn("jdoe", "grove2024");
        // Step 2 ties the device to the user, and the app keeps the token it answers.
        waitFor(() -> portal.first("devices", "userID", "101") != null
                && TorlezaClass.deviceID.equals(portal.first("devices", "userID", "101").get("deviceToken")));
        // Signing in must also start ServiceNotification.
        assertEquals(ServiceNotification.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // Queues a push row for the service to pick up. The service is then created and started by
        // hand with start ID 1, and the message must appear as notification 1.
        portal.table("push").add(new HashMap<>(Map.of("accountId", "YOUR_ACCOUNT_ID", "message", "Your package \"A12\" arrived")));
        ServiceController<ServiceNotification> service = Robolectric.buildService(ServiceNotification.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
        assertEquals("Your package \"A12\" arrived", text(shadowOf(notifications()).getNotification(1)));
        // Tapping it opens the app at sign-in.
        assertEquals(Login.class.getName(), shadowOf(shadowOf(notifications()).getNotification(1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void theRequestKeyScreenFollowsTheServerAndPhoneEndpointIds() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        // Each case is {server ID, phone ID}. Case 0, both "0", shows only the request button, and
        // case 1, server set and phone "0", shows only transfer. In case 2 both IDs are "SE-1",
        // and new String makes them equal in content but distinct objects, so the screen must
        // compare them by equals; it shows only request. Case 3, server "0" and phone set, shows
        // only request and must set NoPhone.
        String[][] cases = {{"0", "0"}, {"SE-1", "0"}, {new String("SE-1"), "SE-1"}, {"0", "SE-1"}};
        boolean[] noPhone = {false, false, false, true};
        for (int i = 0; i < cases.length; i++) {
            TorlezaClass.VLLSEOSEndpointID = cases[i][0];
            TorlezaClass.AAHSEOSEndpointID = cases[i][1];
            // NoPhone is reset each round, so only case 3's screen can have set it.
            TorlezaClass.NoPhone = false;
            RequestKey screen = new RequestKey();
            // Each round commits a fresh RequestKey with commitNow, so its view is built from that
            // round's IDs before the checks.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen, "RequestKey").commitNow();
            View v = screen.getView();
            assertEquals(i == 0 ? View.VISIBLE : i == 1 ? View.GONE : View.VISIBLE, v.findViewById(R.id.btnRequestKey).getVisibility());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, v.findViewById(R.id.btnTransferKey).getVisibility());
            assertEquals(noPhone[i], TorlezaClass.NoPhone);
        }
        // Cancel on the last screen must return to the dashboard.
        main.findViewById(R.id.btnCancel).performClick();
        shown(main, "Dashboard");
    }

    @Test
    public void invitationCodesAreFormattedAndOnlyAnUnreachablePortalIsRetried() {
        InviteCodeEditText code = new InviteCodeEditText(org.robolectric.RuntimeEnvironment.getApplication());
        // Spaces and dashes are dropped and letters upper-cased. The sixteen characters are
        // regrouped in fours joined by dashes.
        code.setText("ab cd-efgh ijklmnop");
        assertEquals("ABCD-EFGH-IJKL-MNOP", code.getText().toString());
        assertTrue(code.isValid());
        code.setText("abcd-ef");
        assertFalse(code.isValid());
        // Of all the MobileKeysException error codes, only SERVER_UNREACHABLE must be retried.
        for (ErrorCode e : ErrorCode.values()) {
            assertEquals(e == ErrorCode.SERVER_UNREACHABLE, ExampleActivity.shouldRetry(new MobileKeysException(e)));
        }
    }
}
