/*
 * Robolectric tests of the my information screen, signed in as a second seeded user. They cover
 * saving and checking contact numbers, choosing notification channels in per-channel dialogs,
 * saving those channels and changing the password. Every save is checked both by the alert the
 * screen shows and by the row in the portal's tables, and reopening the screen from the dashboard
 * shows that the saved value comes back. lastAlert() only reads the latest alert without clearing
 * it, so waitFor can poll it until the expected message appears.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyInformationTest extends PortalTest {

    /** Opens my information and waits until my notification channels are loaded. */
    private static View myInfo(ExampleActivity main) {
        View v = open(main, "myinfo", "MyInformation").getView();
        // The channel buttons are filled by a background load, and a non-empty tag_m text is taken
        // as its end.
        waitFor(() -> text(v, R.id.tag_m).length() > 0);
        return v;
    }

    /** The message of the latest alert, "" when there is none. */
    private static String lastAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The result is empty when no alert has been shown yet or the alert has no message, so
        // polling never throws.
        CharSequence m = d == null ? null : shadowOf(d).getMessage();
        return m == null ? "" : m.toString();
    }

    @Test
    public void showsAndSavesMyContactData() {
        ExampleActivity main = signIn("asmith", "maple77");
        View v = myInfo(main);
        assertEquals("asmith@mail.example", text(v, R.id.edt_email));
        ((EditText) v.findViewById(R.id.edt_mobile)).setText("13055550777");
        v.findViewById(R.id.btnSave_Inf).performClick();
        waitFor(() -> lastAlert().equals("Your information has been saved"));
        assertEquals("13055550777", portal.first("users", "userID", "102").get("mobile"));
        // Going back to the dashboard and opening the screen again shows that the number comes
        // from the saved data, not just from the edited field.
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Dashboard") != null);
        assertEquals("13055550777", text(myInfo(main), R.id.edt_mobile));
    }

    @Test
    public void refusesAShortPhoneOrMobile() {
        View v = myInfo(signIn("asmith", "maple77"));
        ((EditText) v.findViewById(R.id.edt_phone)).setText("305555011");
        v.findViewById(R.id.btnSave_Inf).performClick();
        // 305555011 has 9 digits, one short of the phone's minimum of 10.
        waitFor(() -> lastAlert().equals("The phone must contain at least 10 digits"));
        ((EditText) v.findViewById(R.id.edt_phone)).setText("");
        ((EditText) v.findViewById(R.id.edt_mobile)).setText("3055550102");
        v.findViewById(R.id.btnSave_Inf).performClick();
        // With the phone emptied, the phone check no longer fails. 3055550102 has 10 digits, one
        // short of the mobile's minimum of 11.
        waitFor(() -> lastAlert().equals("The mobile must contain at least 11 digits"));
        // Neither refused save wrote anything, so the phone still holds its seeded value.
        assertEquals("3055550112", portal.first("users", "userID", "102").get("phone"));
    }

    @Test
    public void savedChannelsAreReadBack() {
        ExampleActivity main = signIn("asmith", "maple77");
        View v = myInfo(main);
        // These labels show the seeded channel choice of each notification row.
        assertEquals("Mobile", text(v, R.id.btn_p_voice));
        assertEquals("Phone", text(v, R.id.btn_v_voice));
        assertEquals("None", text(v, R.id.btn_c_email));
        v.findViewById(R.id.btn_c_email).performClick();
        // The channel dialog has its own layout, so its views are found through the window's decor
        // view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("eMail notifications for Classifieds", text(dialog, R.id.title));
        // Turning switch1 on picks eMail, which the button shows once the dialog is saved.
        dialog.findViewById(R.id.switch1).performClick();
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("eMail", text(v, R.id.btn_c_email));
        v.findViewById(R.id.btnSave_Not).performClick();
        waitFor(() -> lastAlert().equals("Your notifications have been saved"));
        // The save reaches the portal: notification 23 now has email set to 1.
        assertEquals("1", portal.first("notifications", "notificationID", "23").get("email"));
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Dashboard") != null);
        assertEquals("eMail", text(myInfo(main), R.id.btn_c_email));
    }

    @Test
    public void aVoiceChannelIsEitherMobileOrPhone() {
        View v = myInfo(signIn("asmith", "maple77"));
        v.findViewById(R.id.btn_p_voice).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The seeded Mobile choice shows as switch1 checked.
        assertTrue(((Switch) dialog.findViewById(R.id.switch1)).isChecked());
        dialog.findViewById(R.id.switch2).performClick();
        // The voice switches exclude each other: turning switch2 on turns switch1 off. The count
        // text follows the index of the switch turned on, 2 here and 0 after switch0.
        assertFalse(((Switch) dialog.findViewById(R.id.switch1)).isChecked());
        assertEquals("2", text(v, R.id.txtPackagesVoice));
        dialog.findViewById(R.id.switch0).performClick();
        assertFalse(((Switch) dialog.findViewById(R.id.switch2)).isChecked());
        assertEquals("0", text(v, R.id.txtPackagesVoice));
    }

    @Test
    public void aChannelThePortalRefusesIsNamed() {
        View v = myInfo(signIn("asmith", "maple77"));
        // Deleting row 22 after the screen has loaded makes the portal refuse that row's save, and
        // the alert names the channel by its label.
        portal.table("notifications").removeIf(n -> "22".equals(n.get("notificationID")));
        v.findViewById(R.id.btnSave_Not).performClick();
        waitFor(() -> lastAlert().equals("Your Visitors notifications could not be saved"));
    }

    @Test
    public void changesMyPassword() {
        View v = myInfo(signIn("asmith", "maple77"));
        v.findViewById(R.id.btnChangePassword).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.txtOldPass)).setText("maple77");
        ((EditText) dialog.findViewById(R.id.txtNewPass)).setText("birch88");
        ((EditText) dialog.findViewById(R.id.txtNewPassAgain)).setText("birch88");
        dialog.findViewById(R.id.btnSave).performClick();
        waitFor(() -> lastAlert().equals("Your password has been changed"));
        // The users row now holds the new password, which also shows that the old password typed
        // in the dialog was accepted.
        assertEquals("birch88", portal.first("users", "userID", "102").get("password"));
    }
}
