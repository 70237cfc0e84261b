/*
 * Exercises the visitors, packages and valet screens under Robolectric, against the portal tables
 * of the PortalTest base. Visitor tests sign in and open the list, then use helpers that wait for
 * the container's fragment to carry an expected tag and be resumed, and for the list to reach an
 * expected row count, before tapping, swiping or editing. After each save, the visitor row is read
 * back from the portal by id or name. Dates are built from the current day in MM/dd/yyyy form, so
 * expected values move with the clock. Contacts, permissions, dialogs and started intents are
 * faked or captured through Robolectric shadows.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VisitorsValetPackagesTest extends PortalTest {

    private static String day(int fromToday) {
        // Adds fromToday whole days of 86,400,000 ms to now and formats the result as MM/dd/yyyy,
        // so day(3) is three days ahead and day(-1) is yesterday; the long literal keeps the
        // product in long arithmetic.
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /** The screen in the container once it is the one under the tag and resumed. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T current(ExampleActivity main, String tag) {
        // The array carries the fragment out of the lambda; all three conditions must hold in the
        // same poll, so a fragment that is still being replaced or not yet resumed is never
        // returned.
        Fragment[] f = new Fragment[1];
        waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) != null
                && tag.equals(f[0].getTag()) && f[0].isResumed());
        // The cast to T is unchecked; a caller that names the wrong type gets ClassCastException
        // at its own assignment.
        return (T) f[0];
    }

    private static VisitorsFragment visitors(ExampleActivity main, String tag, int rows) {
        VisitorsFragment f = current(main, tag);
        // Waits first for the tagged fragment and then for its list to have an adapter and exactly
        // the given row count, so callers act only on a fully loaded list.
        waitFor(() -> f.lv.getAdapter() != null && f.lv.getCount() == rows);
        return f;
    }

    private static View row(ListView lv, int position) {
        // Passing no convertView builds a fresh row from the adapter's data, whether or not the
        // list has laid out children.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static void tap(ListView lv, int position) {
        // Passes the position as both position and id, which fires the list's item click listener
        // as a real tap would.
        lv.performItemClick(row(lv, position), position, position);
    }

    private static void type(Fragment f, int id, String value) {
        ((EditText) f.getView().findViewById(id)).setText(value);
    }

    private static Switch sw(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Opens the editor on the visitor in the given row of the list. */
    private static AddVisitorFragment edit(ExampleActivity main, VisitorsFragment list, int position) {
        // Tapping a row replaces the list with the editor, so the result is the resumed fragment
        // under the AddVisitor tag.
        tap(list.lv, position);
        return current(main, "AddVisitor");
    }

    private static AddVisitorFragment addNew(ExampleActivity main) {
        // Starts from a list of two visitors and fills name, last name and phone, the valid
        // baseline that later validation cases spoil one field at a time.
        VisitorsFragment list = visitors(main, "Visitors", 2);
        list.getView().findViewById(R.id.btn_addVisitor).performClick();
        AddVisitorFragment a = current(main, "AddVisitor");
        type(a, R.id.edt_name, "Nina");
        type(a, R.id.edt_lastname, "Park");
        type(a, R.id.edt_phone, "3055550300");
        return a;
    }

    private static void save(Fragment f) {
        f.getView().findViewById(R.id.btnSave).performClick();
    }

    /** One row of the phone's contacts, as the contacts provider answers the screen's query. */
    private static BaseCursor contact(String[] columns, String... values) {
        // The MatrixCursor holds the one row, and the BaseCursor wrapper forwards only the calls
        // listed here, with the count fixed at 1; other cursor methods keep BaseCursor's
        // behaviour.
        MatrixCursor m = new MatrixCursor(columns);
        m.addRow(values);
        return new BaseCursor() {
            @Override public int getCount() { return 1; }
            @Override public boolean moveToFirst() { return m.moveToFirst(); }
            @Override public String[] getColumnNames() { return columns; }
            @Override public int getColumnIndex(String c) { return m.getColumnIndex(c); }
            @Override public String getString(int i) { return m.getString(i); }
        };
    }

    private static ExampleActivity visitorsOf(String user, String password) {
        ExampleActivity main = signIn(user, password);
        open(main, "visitors", "Visitors");
        return main;
    }

    @Test
    public void listsMyUnitsVisitorsAndATapOpensOneForEditing() {
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        VisitorsFragment list = visitors(main, "Visitors", 2);
        assertEquals("Carla Reyes", text(row(list.lv, 0), R.id.txt_name));
        assertEquals("Denied", text(row(list.lv, 1), R.id.txt_type));
        AddVisitorFragment a = edit(main, list, 0);
        assertEquals("CARLA", ((EditText) a.getView().findViewById(R.id.edt_name)).getText().toString());
        assertEquals("3055550201", ((EditText) a.getView().findViewById(R.id.edt_phone)).getText().toString());
        assertTrue(sw(a, R.id.switch_permanent).isChecked());
    }

    /** Swipes the row at the position of the list aside, as a finger would; returns the row. */
    private static ViewGroup swipe(VisitorsFragment list, int position) {
        // The gesture needs the row's real laid-out position, so the test waits until the row
        // exists as a child; child index equals adapter position while the list is at the top.
        waitFor(() -> list.lv.getChildCount() > position);
        ViewGroup row = (ViewGroup) list.lv.getChildAt(position);
        // Events run along the row's vertical centre, and x advances 30% of the row width per
        // event at times 0, 10, 20 and 30 ms; for a 1000-pixel row they land at 2, 302, 602 and
        // 902.
        float y = row.getTop() + row.getHeight() / 2f;
        int[] moves = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < moves.length; i++) {
            list.lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, moves[i], 2 + row.getWidth() * 0.3f * i, y, 0));
        }
        return row;
    }

    @Test
    public void aSwipedVisitorIsDeletedOnceAnotherRowIsTouched() {
        VisitorsFragment list = visitors(visitorsOf("jdoe", "grove2024"), "Visitors", 2);
        swipe(list, 0);
        // Swiping only marks the row; the delete runs once a touch-down lands on the second row,
        // after which the list drops to one, visitor 501 is gone and Tom Baker is first.
        View second = list.lv.getChildAt(1);
        list.lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_DOWN, 2, second.getTop() + second.getHeight() / 2f, 0));
        waitFor(() -> list.lv.getCount() == 1);
        assertNull(portal.first("visitors", "visitorID", "501"));
        assertEquals("Tom Baker", text(row(list.lv, 0), R.id.txt_name));
    }

    @Test
    public void swipingARowShowsItsUndoAndATapUndoesIt() {
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        VisitorsFragment list = visitors(main, "Visitors", 2);
        ViewGroup first = swipe(list, 0);
        // Child 1 of the swiped row is the undo view and child 0 the normal content; a tap swaps
        // them back, and the list stays in the container rather than the editor opening.
        assertEquals(View.VISIBLE, first.getChildAt(1).getVisibility());
        tap(list.lv, 0);
        assertEquals(View.GONE, first.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, first.getChildAt(0).getVisibility());
        assertEquals(list, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void addsAOneTimeVisitorWithADate() {
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        AddVisitorFragment a = addNew(main);
        // READ_CONTACTS is granted, and the content resolver answers three queries: the contacts
        // table, the picked phone entry and its email.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowContentResolver contacts = shadowOf(main.getContentResolver());
        Uri picked = Uri.withAppendedPath(Phone.CONTENT_URI, "9");
        contacts.setCursor(ContactsContract.Contacts.CONTENT_URI, contact(new String[]{"_id"}, "4"));
        contacts.setCursor(picked, contact(new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, "9", "4", "Nina Park", "3055550377"));
        contacts.setCursor(Email.CONTENT_URI, contact(new String[]{Email.ADDRESS}, "nina@mail.example"));
        a.getView().findViewById(R.id.selectionButton).performClick();
        // The picker's started intent is answered with RESULT_OK and the picked uri, as the
        // contacts app would answer it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        sw(a, R.id.switch_onetime).setChecked(true);
        type(a, R.id.edt_dateOne, day(3));
        save(a);
        // The saved visitor is the third and last row. Its portal row must store access type -1
        // with the same day as from and to, unit 158, and the phone and email from the picked
        // contact rather than the typed phone.
        VisitorsFragment list = visitors(main, "Visitors", 3);
        assertEquals("The visitor has been saved", alert());
        assertEquals("Nina Park", text(row(list.lv, 2), R.id.txt_name));
        Map<String, String> saved = portal.first("visitors", "name", "Nina");
        assertEquals("-1", saved.get("accessType"));
        assertEquals(day(3), saved.get("from"));
        assertEquals(day(3), saved.get("to"));
        assertEquals("158", saved.get("unitID"));
        assertEquals("3055550377", saved.get("phone"));
        assertEquals("nina@mail.example", saved.get("email"));
    }

    @Test
    public void editsAVisitorsPhoneAndEntrance() {
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        AddVisitorFragment a = edit(main, visitors(main, "Visitors", 2), 0);
        // Carla starts with entrance allowed; after switchNAllow is turned on, the row must store
        // allowEntrance 0, keep access type 3, and show the new phone when reopened.
        assertTrue(sw(a, R.id.switchAllow).isChecked());
        type(a, R.id.edt_phone, "3055559999");
        sw(a, R.id.switchNAllow).setChecked(true);
        save(a);
        VisitorsFragment list = visitors(main, "Visitors", 2);
        Map<String, String> carla = portal.first("visitors", "visitorID", "501");
        assertEquals("3055559999", carla.get("phone"));
        assertEquals("0", carla.get("allowEntrance"));
        assertEquals("3", carla.get("accessType"));
        a = edit(main, list, 0);
        assertEquals("3055559999", ((EditText) a.getView().findViewById(R.id.edt_phone)).getText().toString());
    }

    @Test
    public void deletesAVisitor() {
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        // Row 1 is visitor 502; deletion asks for confirmation, and after the positive button only
        // Carla remains.
        AddVisitorFragment a = edit(main, visitors(main, "Visitors", 2), 1);
        a.getView().findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VisitorsFragment list = visitors(main, "Visitor", 1);
        assertEquals("Carla Reyes", text(row(list.lv, 0), R.id.txt_name));
        assertNull(portal.first("visitors", "visitorID", "502"));
    }

    @Test
    public void validationsAlertAndSaveNothing() {
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        AddVisitorFragment a = addNew(main);
        // Each case pairs the field to spoil with the alert expected.
        String[][] cases = {{"name", "You must enter the visitor's name"}, {"lastname", "You must enter the visitor's lastname"},
                {"past", "Invalid date range"}, {"range", "Invalid date range"}, {"ekey", "You must enter the visitor's email or phone"}};
        // Every pass resets all fields to the valid baseline, so only one rule is broken at a
        // time: a blank name or last name, a one-time date of yesterday, a temporary range from
        // day 5 back to day 2, or an e-key with no phone.
        for (String[] c : cases) {
            type(a, R.id.edt_name, c[0].equals("name") ? "" : "Nina");
            type(a, R.id.edt_lastname, c[0].equals("lastname") ? "" : "Park");
            type(a, R.id.edt_phone, c[0].equals("ekey") ? "" : "3055550300");
            sw(a, R.id.switch_ekey).setChecked(c[0].equals("ekey"));
            sw(a, R.id.switch_onetime).setChecked(true);
            type(a, R.id.edt_dateOne, c[0].equals("past") ? day(-1) : day(1));
            if (c[0].equals("range")) {
                sw(a, R.id.switch_tempory).setChecked(true);
                type(a, R.id.edt_datefrom, day(5));
                type(a, R.id.edt_dateuntil, day(2));
            }
            save(a);
            assertEquals(c[0], c[1], alert());
        }
        // The visitors table stays at three rows and the editor stays in the container, so no
        // refused save wrote a row or closed the form.
        assertEquals(3, portal.table("visitors").size());
        assertEquals("AddVisitor", main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag());
    }

    @Test
    public void accessTypesAreSavedAndDeniedReloadsAsDenied() {
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        AddVisitorFragment a = addNew(main);
        // A temporary visit with an e-key must save as access type 4 with eKeyHolder 1 and the
        // typed range.
        sw(a, R.id.switch_tempory).setChecked(true);
        type(a, R.id.edt_datefrom, day(1));
        type(a, R.id.edt_dateuntil, day(4));
        sw(a, R.id.switch_ekey).setChecked(true);
        save(a);
        VisitorsFragment list = visitors(main, "Visitors", 3);
        Map<String, String> nina = portal.first("visitors", "name", "Nina");
        assertEquals("4", nina.get("accessType"));
        assertEquals("1", nina.get("eKeyHolder"));
        assertEquals(day(1), nina.get("from"));
        assertEquals(day(4), nina.get("to"));

        // Row 1 is listed as Denied; it must reopen with switch_denied and switchNAllow on, and an
        // unchanged save keeps it at type 2 with entrance 0.
        a = edit(main, list, 1);
        assertTrue(sw(a, R.id.switch_denied).isChecked());
        assertTrue(sw(a, R.id.switchNAllow).isChecked());
        save(a);
        visitors(main, "Visitors", 3);
        Map<String, String> tom = portal.first("visitors", "visitorID", "502");
        assertEquals("2", tom.get("accessType"));
        assertEquals("0", tom.get("allowEntrance"));
    }

    @Test
    public void anEKeyVisitorsKeyIsReissuedThenRevoked() {
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        AddVisitorFragment a = edit(main, visitors(main, "Visitors", 2), 0);
        // Turning on the e-key for Carla stores type 4 with eKeyHolder 0.
        sw(a, R.id.switch_ekey).setChecked(true);
        save(a);
        Map<String, String> carla = portal.first("visitors", "visitorID", "501");
        assertEquals("4", carla.get("accessType"));
        assertEquals("0", carla.get("eKeyHolder"));
        String[][] steps = {{"reissue", "1", "4"}, {"revoke", "0", "3"}};
        // Each step reopens Carla, expects the issue panel hidden and the edit panel shown, then
        // saves. Reissue must give holder 1 and type 4, and revoke holder 0 and type 3, both read
        // from the carla map fetched before the loop.
        for (String[] step : steps) {
            a = edit(main, visitors(main, "Visitors", 2), 0);
            assertEquals(View.GONE, a.getView().findViewById(R.id.lyissue).getVisibility());
            assertEquals(View.VISIBLE, a.getView().findViewById(R.id.lyekeyedit).getVisibility());
            sw(a, step[0].equals("reissue") ? R.id.switch_reissue : R.id.switch_revokeekey).setChecked(true);
            save(a);
            assertEquals(step[0], step[1], carla.get("eKeyHolder"));
            assertEquals(step[0], step[2], carla.get("accessType"));
        }
    }

    @Test
    public void parkingPassMakesAOneTimeVisitAndKeepsItsDates() {
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        // The flag is set before addNew, so the editor opens with it in place.
        TorlezaClass.visitorsVehicleAndLicense = "0";
        AddVisitorFragment a = addNew(main);
        sw(a, R.id.switch_parking).setChecked(true);
        // Turning on parking must also turn on the one-time switch and prefill today's date as the
        // parking date.
        assertTrue(sw(a, R.id.switch_onetime).isChecked());
        assertEquals(day(0), ((EditText) a.getView().findViewById(R.id.edt_dateparking)).getText().toString());
        // A visit on day 2 with parking on day 3 is refused. After the visit date is typed again
        // and a vehicle added, the saved row must have a pass id other than "0", duration 2 and
        // parking date day 2.
        type(a, R.id.edt_dateOne, day(2));
        type(a, R.id.edt_dateparking, day(3));
        save(a);
        assertEquals("The parking date is after the visit", alert());
        type(a, R.id.edt_dateOne, day(2));
        type(a, R.id.edt_vehicle, "Red Mini");
        save(a);
        VisitorsFragment list = visitors(main, "Visitors", 3);
        Map<String, String> nina = portal.first("visitors", "name", "Nina");
        assertNotEquals("0", nina.get("passID"));
        assertEquals("2", nina.get("duration"));
        assertEquals(day(2), nina.get("parkingDate"));
        assertEquals("Red Mini", nina.get("vehicle"));

        // Row 2 is the new visitor; reopening it must show parking on and both dates at day 2.
        a = edit(main, list, 2);
        assertTrue(sw(a, R.id.switch_parking).isChecked());
        assertEquals(day(2), ((EditText) a.getView().findViewById(R.id.edt_dateOne)).getText().toString());
        assertEquals(day(2), ((EditText) a.getView().findViewById(R.id.edt_dateparking)).getText().toString());
    }

    @Test
    public void theTappedVisitorOfAUserWithTwoIsEditedAndKeepsWhatTheFormDoesNotShow() {
        // Ana is a copy of Carla's row with id 504, receivePackages 1 and no vehicle or license
        // keys, added before sign-in so that she is listed third.
        Map<String, String> ana = new HashMap<>(portal.first("visitors", "visitorID", "501"));
        ana.put("visitorID", "504");
        ana.put("name", "Ana");
        ana.put("receivePackages", "1");
        ana.remove("vehicle");
        ana.remove("license");
        portal.table("visitors").add(ana);
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        // The editor shows names upper-cased, and the missing vehicle key shows as an empty field.
        // Saving a new phone must change Ana's row, leave her receivePackages as stored, and leave
        // Carla's phone untouched.
        AddVisitorFragment a = edit(main, visitors(main, "Visitors", 3), 2);
        assertEquals("ANA", ((EditText) a.getView().findViewById(R.id.edt_name)).getText().toString());
        assertEquals("", ((EditText) a.getView().findViewById(R.id.edt_vehicle)).getText().toString());
        type(a, R.id.edt_phone, "3055550404");
        save(a);
        visitors(main, "Visitors", 3);
        assertEquals("3055550404", ana.get("phone"));
        assertEquals("1", ana.get("receivePackages"));
        assertEquals("3055550201", portal.first("visitors", "visitorID", "501").get("phone"));
    }

    @Test
    public void aPermanentVisitorsParkingPassReloadsAsPermanentWithItsDate() {
        Map<String, String> carla = portal.first("visitors", "visitorID", "501");
        // Carla gets pass 901, duration 4 and a parking date before sign-in; the editor must show
        // parking on while keeping the permanent switch.
        carla.put("passID", "901");
        carla.put("duration", "4");
        carla.put("parkingDate", day(1));
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        AddVisitorFragment a = edit(main, visitors(main, "Visitors", 2), 0);
        assertTrue(sw(a, R.id.switch_parking).isChecked());
        assertTrue(sw(a, R.id.switch_permanent).isChecked());
        assertEquals(day(1), ((EditText) a.getView().findViewById(R.id.edt_dateparking)).getText().toString());
        // An unchanged save must keep type 3 and all three pass fields as they were.
        save(a);
        visitors(main, "Visitors", 2);
        assertEquals("3", carla.get("accessType"));
        assertEquals("901", carla.get("passID"));
        assertEquals("4", carla.get("duration"));
        assertEquals(day(1), carla.get("parkingDate"));
    }

    @Test
    public void theDatePickerStillFillsItsFieldAfterARotation() {
        ExampleActivity main = visitorsOf("jdoe", "grove2024");
        AddVisitorFragment a = addNew(main);
        sw(a, R.id.switch_onetime).setChecked(true);
        a.getView().findViewById(R.id.edt_dateOne).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog before = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // recreate rebuilds the activity, so the wait requires a different DatePickerDialog that
        // is showing.
        main.recreate();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the date 2031, 0, 3 must appear as 01/03/2031 in the field of the
        // picker's owner activity, the recreated one.
        picker.updateDate(2031, 0, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        assertEquals("01/03/2031", ((EditText) picker.getOwnerActivity().findViewById(R.id.edt_dateOne)).getText().toString());
    }

    @Test
    public void packagesShowPendingThenDelivered() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        PackagesFragment p = (PackagesFragment) open(main, "packages", "Packages");
        waitFor(() -> p.lv.getAdapter() != null);
        assertEquals(2, p.lv.getCount());
        assertEquals("Grocery Market", text(row(p.lv, 0), R.id.txt_from));
        assertEquals("05/06/2024 10:30", text(row(p.lv, 1), R.id.txt_deliveredOn));
        // Pending packages are listed first, with the empty panel ly hidden; btn_call must start
        // an intent whose uri has a space after "tel:".
        assertEquals(View.GONE, p.ly.getVisibility());
        p.btn_call.performClick();
        assertEquals("tel: 3055550100", shadowOf(main).getNextStartedActivity().getData().toString());
        // btn_packages switches to delivered packages and relabels itself View Pending, leaving
        // one delivered row.
        p.btn_packages.performClick();
        assertEquals("View Pending", p.btn_packages.getText().toString());
        assertEquals(1, p.lv.getCount());
        assertEquals("Shoe Shop", text(row(p.lv, 0), R.id.txt_from));
        assertEquals("04/20/2024 18:00", text(row(p.lv, 0), R.id.txt_deliveredOn));
    }

    @Test
    public void noPackagesShowTheEmptyPanel() {
        // Removing every package of unit 158 before sign-in leaves an empty list, which must show
        // the panel ly.
        portal.table("packages").removeIf(r -> "158".equals(r.get("unitID")));
        ExampleActivity main = signIn("jdoe", "grove2024");
        PackagesFragment p = (PackagesFragment) open(main, "packages", "Packages");
        waitFor(() -> p.lv.getAdapter() != null);
        assertEquals(0, p.lv.getCount());
        assertEquals(View.VISIBLE, p.ly.getVisibility());
    }

    @Test
    public void valetListsMyCarAndRequestsIt() {
        ExampleActivity main = signIn("asmith", "maple77");
        ValetFragment v = (ValetFragment) open(main, "valetservices", "valet");
        waitFor(() -> v.lv.getAdapter() != null);
        assertEquals(1, v.lv.getCount());
        assertEquals("Blue Honda Civic", text(row(v.lv, 0), R.id.txt_name));
        // Tapping the only car must raise an alert and write a valetRequests row for vehicle 801
        // and user 102. The row's type is then polled until it reads Requested, because the list
        // refreshes asynchronously.
        tap(v.lv, 0);
        assertEquals("Your vehicle Blue Honda Civic has been requested", alert());
        Map<String, String> request = portal.table("valetRequests").get(0);
        assertEquals("801", request.get("vehicleID"));
        assertEquals("102", request.get("userID"));
        waitFor(() -> "Requested".equals(text(row(v.lv, 0), R.id.txt_type)));
        v.getView().findViewById(R.id.btn_call).performClick();
        assertEquals("tel: 3055550120", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void valetGuestTicketRegistersTheGuestCar() {
        ExampleActivity main = signIn("asmith", "maple77");
        ValetFragment v = (ValetFragment) open(main, "valetservices", "valet");
        Button add = v.getView().findViewById(R.id.btn_addTicket);
        // The ticket is tried empty, then unknown, then known; the known ticket G-5521 must tie
        // vehicle 803 to unit 158 and grow the list to two.
        add.performClick();
        assertEquals("You must enter the ticket", alert());
        ((EditText) v.getView().findViewById(R.id.edt_ticket)).setText("G-9999");
        add.performClick();
        assertEquals("Ticket G-9999 was not found", alert());
        ((EditText) v.getView().findViewById(R.id.edt_ticket)).setText("G-5521");
        add.performClick();
        assertEquals("The guest car with ticket G-5521 has been registered", alert());
        waitFor(() -> v.lv.getCount() == 2);
        assertEquals("158", portal.first("valet", "vehicleID", "803").get("unitID"));
        // This only requires some valetRequests row to exist after the guest car is registered.
        assertFalse(portal.table("valetRequests").isEmpty());
    }
}
