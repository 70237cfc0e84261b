/*
 * Checks the residents directory against the portal's users, directory and favorites tables. It
 * covers the main and favourites lists, search, per-row sharing icons, adding and removing
 * favourites, messages, and the user's own sharing settings. The lists fill asynchronously, so
 * directory opens the screen and polls until both adapters hold the expected counts and rows are
 * laid out. names and row then read residents by cursor column 3, the full name. Several tests
 * edit portal rows before or after opening the screen to show which values the app reads from the
 * portal and which it keeps itself.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest extends PortalTest {

    /** Opens jdoe's directory and waits until both lists show the portal's residents. */
    private static DirectoryFragment directory(ExampleActivity main, int others, int favourites) {
        DirectoryFragment d = (DirectoryFragment) open(main, "residentsdirectory", "Directory");
        // An empty favourites list has no children, so its child check is skipped when favourites
        // is 0. The main adapter is null-checked because the screen may not have set it yet.
        waitFor(() -> d.lv.getAdapter() != null && d.lv.getAdapter().getCount() == others && d.lv_fav.getAdapter().getCount() == favourites
                && d.lv.getChildCount() > 0 && (favourites == 0 || d.lv_fav.getChildCount() > 0));
        return d;
    }

    /**
     * Waits until the dashboard is resumed, not just added, so that the next open starts from a
     * live dashboard.
     */
    static void back(ExampleActivity main) {
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Dashboard") != null
                && main.getSupportFragmentManager().findFragmentByTag("Dashboard").isResumed());
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads column 3 of each cursor row, in adapter order, as the resident's full name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Cursor) list.getAdapter().getItem(i)).getString(3));
        return out;
    }

    private static View row(ListView list, String name) {
        // Uses the adapter index as the child index. This holds only while the list is at its top
        // and the row is on screen. A name that is not listed gives index -1, and getChildAt then
        // returns null.
        return list.getChildAt(names(list).indexOf(name));
    }

    @Test
    public void listsResidentsWithFavouritesApartAndSearches() {
        DirectoryFragment d = directory(signIn("jdoe", "grove2024"), 3, 1);
        // Carl Reyes (userID 10) is no favourite although "[103]" holds "10".
        assertEquals(List.of("Anna Smith", "Carl Reyes", "John Doe"), names(d.lv));
        assertEquals(List.of("Maria Lopez"), names(d.lv_fav));
        // The search box filters asynchronously, hence the waits; "an" leaves only Anna Smith.
        d.edtxtbusqueda.setText("an");
        waitFor(() -> d.lv.getAdapter().getCount() == 1);
        assertEquals(List.of("Anna Smith"), names(d.lv));
        // "4b" appears in no shown name yet leaves two residents, so the search also matches some
        // other field; clearing the box restores all three.
        d.edtxtbusqueda.setText("4b");
        waitFor(() -> d.lv.getAdapter().getCount() == 2);
        d.edtxtbusqueda.setText("");
        waitFor(() -> d.lv.getAdapter().getCount() == 3);
    }

    @Test
    public void sharingFlagsHideResidenceCallsAndMessages() {
        DirectoryFragment d = directory(signIn("jdoe", "grove2024"), 3, 1);
        // Maria Lopez is looked up in the favourites list, while Carl Reyes and Anna Smith are
        // looked up in the main list.
        View maria = row(d.lv_fav, "Maria Lopez"), carl = row(d.lv, "Carl Reyes"), anna = row(d.lv, "Anna Smith");
        assertEquals(View.GONE, maria.findViewById(R.id.txt_residence).getVisibility());
        assertEquals(View.GONE, maria.findViewById(R.id.img_call).getVisibility());
        assertEquals(View.GONE, carl.findViewById(R.id.img_email).getVisibility());
        assertEquals(View.VISIBLE, anna.findViewById(R.id.txt_residence).getVisibility());
        anna.findViewById(R.id.img_call).performClick();
        Intent dial = shadowOf(d.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel: 3055550102", dial.getData().toString());
    }

    /** Scrolls the list a page on; each row then shown hides or shows its icons by its own resident's sharing. */
    private static void scrolledRowsShowTheirOwnSharing(ListView list) {
        // Scrolling by the list's height brings new rows into view in reused row views. Each
        // visible child i is matched to adapter position firstVisible + i.
        list.scrollListBy(list.getHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            View row = list.getChildAt(i);
            assertEquals(c.getString(3), text(row, R.id.txt_fullname));
            // Columns 6 and 8 are read as the flags for the e-mail icon and the residence line:
            // "0" must hide the view and any other value must show it. The resident's name is the
            // assertion message, so a failure names the row.
            assertEquals(c.getString(3), "0".equals(c.getString(6)) ? View.GONE : View.VISIBLE, row.findViewById(R.id.img_email).getVisibility());
            assertEquals(c.getString(3), "0".equals(c.getString(8)) ? View.GONE : View.VISIBLE, row.findViewById(R.id.txt_residence).getVisibility());
        }
    }

    @Test
    public void rowsScrolledIntoBothListsShowTheirOwnSharing() {
        // Twelve more residents who share nothing; jdoe's favourites are the first six of them and Maria.
        for (int i = 0; i < 12; i++) {
            String id = String.valueOf(200 + i);
            portal.table("users").add(Map.of("userID", id, "name", "Resident " + (char) ('A' + i), "unit", "1" + id));
            portal.table("directory").add(Map.of("directoryID", id, "userID", id, "shareResidence", "0", "receiveCalls", "0",
                    "receiveMsg", "0", "phoneNumber", ""));
        }
        // Seven favourites out of sixteen listed residents leave nine in the main list, which are
        // the counts passed to directory below.
        portal.first("favorites", "userID", "101").put("favorites", "[103][200][201][202][203][204][205]");
        DirectoryFragment d = directory(signIn("jdoe", "grove2024"), 9, 7);
        scrolledRowsShowTheirOwnSharing(d.lv);
        scrolledRowsShowTheirOwnSharing(d.lv_fav);
    }

    @Test
    public void favouriteAddedStaysAfterReopeningAndCanBeRemoved() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        DirectoryFragment d = directory(main, 3, 1);
        // The star on a main-list row adds that resident to favourites, so the favourites list
        // must grow to two.
        row(d.lv, "Anna Smith").findViewById(R.id.img_start).performClick();
        waitFor(() -> d.lv_fav.getAdapter().getCount() == 2);
        back(main);
        // Reopening proves the favourite was saved: Anna has moved from the main list, now 2, to
        // favourites, now 2.
        DirectoryFragment again = directory(main, 2, 2);
        assertEquals(List.of("Anna Smith", "Maria Lopez"), names(again.lv_fav));
        row(again.lv_fav, "Anna Smith").findViewById(R.id.img_start).performClick();
        waitFor(() -> again.lv_fav.getAdapter().getCount() == 1);
        // Removing Anna leaves the portal's favourites string as it began.
        assertEquals("[103]", portal.first("favorites", "userID", "101").get("favorites"));
    }

    @Test
    public void messageReachesTheResident() {
        DirectoryFragment d = directory(signIn("jdoe", "grove2024"), 3, 1);
        row(d.lv, "Anna Smith").findViewById(R.id.img_email).performClick();
        // The message dialog is the latest dialog shown, and its recipient line must name the
        // row's resident.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Anna Smith", ((TextView) dialog.findViewById(R.id.txtto)).getText().toString());
        ((EditText) dialog.findViewById(R.id.txtmessage)).setText("Your parcel is at my door");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("1", TorlezaClass.successSendMessage);
        // The portal must hold a message from user 101 to user 102 with the typed body; the row is
        // found by recipient and body.
        assertEquals("101", portal.first("messages", "toUserID", "102", "body", "Your parcel is at my door").get("fromUserID"));
    }

    /** In the settings dialog: shares the name and the residence, takes calls on the second phone, and saves. */
    private static void shareNameAndSecondPhone(DirectoryFragment d) {
        // Waits until both of the user's phones are loaded before opening the dialog, so checkBox2
        // has a second phone behind it.
        waitFor(() -> TorlezaClass.lmyphone.size() == 2);
        d.settings.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.switch_name)).setChecked(true);
        ((Switch) dialog.findViewById(R.id.switch_residence)).setChecked(true);
        ((Switch) dialog.findViewById(R.id.switch_calls)).setChecked(true);
        dialog.findViewById(R.id.checkBox2).performClick();
        dialog.findViewById(R.id.btnSubmit).performClick();
        // Saving ends asynchronously, and shareName turning "1" marks it finished.
        waitFor(() -> "1".equals(TorlezaClass.shareName));
    }

    @Test
    public void sharedResidenceStaysTickedWhenTheSettingsAreSavedAgain() {
        DirectoryFragment d = directory(signIn("jdoe", "grove2024"), 3, 1);
        shareNameAndSecondPhone(d);
        // The portal row is changed after saving. The dialog must still show the residence as
        // shared, and submitting must write "1" back to the portal.
        portal.first("directory", "userID", "101").put("shareResidence", "0");
        d.settings.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((Switch) dialog.findViewById(R.id.switch_residence)).isChecked());
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "1".equals(portal.first("directory", "userID", "101").get("shareResidence")));
    }

    @Test
    public void turningOffMyNameRemovesMeFromTheDirectory() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        DirectoryFragment d = directory(main, 3, 1);
        shareNameAndSecondPhone(d);
        // Taking calls on the second phone must store the user's mobile number as the directory
        // phone.
        assertEquals(portal.first("users", "userID", "101").get("mobile"), portal.first("directory", "userID", "101").get("phoneNumber"));
        d.settings.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.switch_name)).setChecked(false);
        dialog.findViewById(R.id.btnSubmit).performClick();
        // Turning the name off must set shareName and type to "0" and delete the user's directory
        // row.
        waitFor(() -> "0".equals(TorlezaClass.shareName));
        assertEquals("0", TorlezaClass.type);
        assertNull(portal.first("directory", "userID", "101"));
        back(main);
        // Reopened, the main list holds two residents and no longer includes John Doe.
        assertTrue(names(directory(main, 2, 1).lv).indexOf("John Doe") < 0);
        // The phone count is the user's phones, however often the directory opens.
        assertEquals(2, TorlezaClass.TotalPhones);
    }
}
