/*
 * Drives the sign-in, dashboard, log-off, credentials-reminder, password-change, user-card and
 * menu screens under Robolectric, against the portal data that the PortalTest base holds. Most
 * tests sign in first through the base class's signIn, which returns the main activity, then open
 * a screen by menu key and fragment tag and assert on its views. Several expected figures are
 * counted from the portal's tables rather than written out, so those assertions follow whatever
 * rows the test data holds. Values that fill in asynchronously are polled with waitFor before they
 * are compared.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.torleza.parkgrove.residences.app.views.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends PortalTest {

    /**
     * Sets the text of the EditText with the given id under root; the cast throws
     * ClassCastException if that id belongs to another kind of view.
     */
    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /**
     * Returns the class name of the next activity the Robolectric shadow recorded as started from
     * the given activity, or null when none is pending; each call takes that intent off the queue,
     * so a second call sees the one after it.
     */
    private static String nextActivity(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void dashboardShowsTheMenuTheCountsAndTheBoard() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        View dash = main.getSupportFragmentManager().findFragmentByTag("Dashboard").getView();
        assertEquals("MY ACCOUNT", text(dash, R.id.textView1));
        assertEquals("LOG OFF", text(dash, R.id.textView12));
        // The packages line fills asynchronously, so the test waits until it begins with "You
        // have" before reading any count.
        waitFor(() -> text(dash, R.id.txtPackages).startsWith("You have"));
        // The unread count feeds both the sentence and the badge; with three unread rows for user
        // 101, txtMessage must read "You have 3 new messages" and txtCount "3".
        int unread = portal.rows("messages", "toUserID", "101", "read", "0").size();
        assertEquals("You have " + unread + " new messages", text(dash, R.id.txtMessage));
        assertEquals("You have " + portal.rows("packages", "unitID", "158", "status", "pending").size() + " pending packages",
                text(dash, R.id.txtPackages));
        assertEquals("You have 1 pending reservations", text(dash, R.id.txtResservation));
        assertEquals(String.valueOf(unread), text(dash, R.id.txtCount));
        assertEquals("Not available", text(dash, R.id.txtcoment));

        ListView board = dash.findViewById(R.id.lvmessageBoarding);
        // The adapter is asked for rows directly, so the checks do not depend on the ListView
        // having laid out children; clicking the first row's lymessage shows an alert titled with
        // that message.
        assertEquals(2, board.getAdapter().getCount());
        board.getAdapter().getView(0, null, board).findViewById(R.id.lymessage).performClick();
        assertEquals("Pool closed on Monday", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // a row recycled from the first message opens the second one
        board.getAdapter().getView(1, board.getAdapter().getView(0, null, board), board).findViewById(R.id.lymessage).performClick();
        // The second message is checked through the intent it starts: its data must be the PDF
        // path under TorlezaClass.PROJECT_URL, so the recycled row must be rebound to the second
        // entry and not keep the first one's action.
        assertEquals(TorlezaClass.PROJECT_URL + "graphics/1/house-rules.pdf", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void signInRefusesAWrongPasswordAndAnEmptyField() {
        // typeSignIn is used instead of signIn because both attempts are meant to fail; each
        // raises its own alert, and the last attempt must start no activity.
        Login login = typeSignIn("jdoe", "wrong");
        assertEquals("Wrong user name or password", alert());
        login = typeSignIn("jdoe", "");
        assertEquals("Please enter your user name and password", alert());
        assertNull(nextActivity(login));
    }

    @Test
    public void logOffEndsTheSessionAndReturnsToSignIn() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        // The session id is read before log-off so that its sessions row can be looked up
        // afterwards.
        String session = TorlezaClass.SessionId;
        open(main, "logoff", "Dashboard");
        // Log-off asks for confirmation; the positive button of the latest dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A lambda cannot assign a local, so a one-element array carries the polled value out; the
        // value is kept because each nextActivity call consumes the intent it returns.
        String[] next = new String[1];
        waitFor(() -> (next[0] = nextActivity(main)) != null);
        assertEquals(Login.class.getName(), next[0]);
        assertFalse(TorlezaClass.login);
        assertNull(portal.first("sessions", "sessionID", session));
    }

    @Test
    public void credentialsReminderSaysWhereItWentOrThatNoneMatches() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.txtForgot).performClick();
        // The intent that the Forgot link started is passed to buildActivity, so the reminder
        // screen gets exactly what Login sent.
        Activity reminder = Robolectric.buildActivity(CredentialsReminderActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        View submit = reminder.findViewById(R.id.btn_Submit);
        submit.performClick();
        assertEquals("Please enter your email!", alert());
        type(reminder.getWindow().getDecorView(), R.id.txtEmail_Forgot, "jdoe@mail.example");
        submit.performClick();
        assertEquals("Your user name has been sent to jdoe@mail.example", alert());
        // After btn_Forgot_Password is pressed, the same field is submitted with a name that
        // matches no resident, which gives its own alert.
        reminder.findViewById(R.id.btn_Forgot_Password).performClick();
        type(reminder.getWindow().getDecorView(), R.id.txtEmail_Forgot, "nobody");
        submit.performClick();
        assertEquals("No resident matches the user name nobody", alert());
        // Three submissions were made, but only the matching email is expected to write a reminder
        // row: exactly one row, for user 101.
        Map<String, String> sent = portal.table("reminders").get(0);
        assertEquals("101", sent.get("userID"));
        assertEquals(1, portal.table("reminders").size());
    }

    @Test
    public void changedPasswordSignsInNextTimeAndTheOldOneNoLonger() {
        View form = open(signIn("asmith", "maple77"), "changepassword", "ChangePass").getView();
        type(form, R.id.txtOldPass, "maple77");
        type(form, R.id.txtNewPass, "birch88");
        type(form, R.id.txtNewPassAgain, "birch88");
        form.findViewById(R.id.button_change).performClick();
        assertEquals("Your password has been changed", alert());
        // The old password must now be refused, and the closing signIn with the new password is
        // the check that it works.
        typeSignIn("asmith", "maple77");
        assertEquals("Wrong user name or password", alert());
        signIn("asmith", "birch88");
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndAMismatchedConfirmation() {
        signIn("asmith", "maple77");
        // The screen is built directly after signIn, so it runs with the session that sign-in left
        // in place.
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        View form = screen.getWindow().getDecorView();
        type(form, R.id.txtOldPass, "maple77");
        type(form, R.id.txtNewPass, "birch88");
        type(form, R.id.txtNewPassAgain, "birch89");
        form.findViewById(R.id.button_change).performClick();
        // A mismatched confirmation is reported as a toast and a wrong current password as an
        // alert; the stored password still being maple77 shows that neither attempt changed it.
        assertEquals("The new password confirmation is invalid, Verify", ShadowToast.getTextOfLatestToast());
        type(form, R.id.txtOldPass, "oak");
        type(form, R.id.txtNewPassAgain, "birch88");
        form.findViewById(R.id.button_change).performClick();
        assertEquals("The current password is not correct", alert());
        assertEquals("maple77", portal.first("users", "login", "asmith").get("password"));
    }

    @Test
    public void userCardShowsNameUnitAndType() {
        View card = open(signIn("asmith", "maple77"), "userid", "User").getView();
        assertEquals("Anna Smith", text(card, R.id.txt_name));
        assertEquals("4B", text(card, R.id.txt_unidad));
        assertEquals("Resident", text(card, R.id.txt_userType));
    }

    @Test
    public void everyMenuButtonOpensItsScreen() {
        // Each row is a user and password followed by pairs of menu key and expected fragment tag;
        // keys include page names and a full portal URL, several of which land on the Browser tag.
        String[][] menus = {{"jdoe", "grove2024", "myaccount", "AccountFragment", "messaging", "Messages", "packages", "Packages",
                "marketplace", "market", "restaurant", "Browser", "visitors", "Visitors", "maintenance", "maintenance",
                "ekeysview", "RequestKey", "activities", "Activities", "residentsdirectory", "Directory", "documents", "Documents"},
                {"asmith", "maple77", "streamingcameras", "StreamingCameras", "changepassword", "ChangePass", "myinfo", "MyInformation",
                        "userid", "User", "clicktocall", "Contacts", "valetservices", "valet", "events.aspx", "Browser",
                        portal.url() + "site.html", "Browser", "messaging", "Messages", "packages", "Packages", "activities", "Activities"}};
        for (String[] menu : menus) {
            ExampleActivity main = signIn(menu[0], menu[1]);
            // The loop starts at index 2 and steps by two, taking menu[i] as the key and menu[i +
            // 1] as the tag.
            for (int i = 2; i < menu.length; i += 2) {
                Fragment shown = open(main, menu[i], menu[i + 1]);
                assertTrue(menu[i], shown.isAdded());
                // commitNow puts the dashboard back synchronously, so each menu key is tried from
                // the dashboard and not from the previous screen.
                main.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new DashboardFragment(), "Dashboard").commitNow();
            }
        }
    }
}
