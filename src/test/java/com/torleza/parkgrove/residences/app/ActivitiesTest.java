/*
 * Exercises activity reservations end to end: sign in, open the Activities grid, tap an activity,
 * open the calendar on tomorrow, tap Reserve on a facility row, fill in the booking screen and
 * submit. The outcome is then read back from the reservations table that the portal object holds.
 * The helpers chain in that order (detail, calendar, book, until), each returning the view the
 * next one needs, and detail stores the signed-in activity in main for the shown lookups. Tests
 * seed reservations, shifts and facilities straight into the portal tables beforehand to set up
 * quotas, overlaps, full rooms and days without shifts.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.torleza.parkgrove.residences.app.entities.mainUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.simpleframework.xml.core.Persister;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends PortalTest {
    /**
     * Grid positions of the three activities; in these tests tennis uses facilities 211 and 212,
     * the party room 221 and the guest suite 231.
     */
    private static final int TENNIS = 0, PARTY_ROOM = 1, GUEST_SUITE = 2;
    /**
     * The day every booking is made on; the initializer below moves it one day past the moment the
     * test instance is built.
     */
    private final Calendar tomorrow = Calendar.getInstance();
    private ExampleActivity main;

    { tomorrow.add(Calendar.DAY_OF_MONTH, 1); }

    /**
     * Gives the date prefix of the stored from and to values, so day(tomorrow) + "1400" is how a 2
     * PM start tomorrow is saved.
     */
    private String day(Calendar c) {
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** Signs in, opens Activities, taps the activity and returns its detail screen. */
    private View detail(String user, String password, int activity) {
        main = signIn(user, password);
        AdapterView<?> grid = open(main, "activities", "Activities").getView().findViewById(R.id.gridActivities);
        // The grid's adapter fills asynchronously, so the tap waits until all three activities are
        // there.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.performItemClick(grid.getAdapter().getView(activity, null, grid), activity, activity);
        return shown("ActivitiesDetail");
    }

    private View shown(String tag) {
        return shown(main, tag).getView();
    }

    /** From a detail screen: Reserve, then tomorrow in the calendar; returns the calendar. */
    private View calendar(View detail) {
        detail.findViewById(R.id.btn_reservation).performClick();
        return pick(shown("Calendar"), tomorrow);
    }

    /** Picks the day in the calendar as a tap would. */
    private static View pick(View calendar, Calendar day) {
        // Reaches the listener held by the view's private delegate and calls it directly with the
        // day, so the app reacts as it would to a tap; the month goes in zero-based, as Calendar
        // keeps it.
        CalendarView picker = calendar.findViewById(R.id.calendarView);
        try {
            Object delegate = field(picker, "mDelegate");
            ((CalendarView.OnDateChangeListener) field(delegate, "mOnDateChangeListener")).onSelectedDayChange(picker,
                    day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test rather than being skipped.
            throw new AssertionError(e);
        }
        return calendar;
    }

    /**
     * Walks from the object's class up through its superclasses until one of them declares the
     * field. NoSuchFieldException is rethrown only once a class with no superclass has also been
     * checked.
     */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** The row of a list as the screen draws it, once the list has that many rows. */
    private static View row(View screen, int list, int position, int count) {
        ListView lv = screen.findViewById(list);
        // Waits until the adapter holds exactly count rows. With a count of 0 there is no row to
        // draw, so null is returned.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return count == 0 ? null : lv.getAdapter().getView(position, null, lv);
    }

    /** Taps Reserve on the facility row and returns the booking screen. */
    private View book(View calendar, int facility, int facilities) {
        // The row is drawn without a recycled view and its Reserve button is clicked there.
        row(calendar, R.id.lv_facilities, facility, facilities).findViewById(R.id.btn_reserve).performClick();
        return shown("ActivitiesRequest");
    }

    /** Sets the end time (and day, for 24-hour facilities) in the end dialog; quarter is 0..3. */
    private static void until(View booking, Calendar date, int hour, int quarter) {
        booking.findViewById(R.id.edt_until).performClick();
        AlertDialog d = dialog();
        ((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) d.findViewById(R.id.timePicker1)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.timePicker1)).setMinute(quarter);
        d.findViewById(R.id.btnSubmit).performClick();
    }

    private static List<Map<String, String>> reservations(String facility) {
        return portal.rows("reservations", "facilityID", facility);
    }

    /**
     * Inserts a reservation row directly, bypassing the app, for unit 158 with a fresh ID. The
     * date column is the first eight characters of from, the yyyyMMdd prefix.
     */
    private void reserve(String user, String facility, String activity, String from, String to) {
        Map<String, String> b = new HashMap<>(Map.of("reservationID", portal.newId(), "recurrenceID", "0", "userID", user,
                "reservedBy", user, "unitID", "158", "facilityID", facility, "activityID", activity, "from", from, "to", to, "note", ""));
        b.put("date", from.substring(0, 8));
        portal.table("reservations").add(b);
    }

    @Test
    public void gridOpensTheDetailWithFacilitiesRulesAndDocuments() {
        View detail = detail("jdoe", "grove2024", TENNIS);
        // The documents button only becomes visible once the activity's documents have loaded.
        waitFor(() -> detail.findViewById(R.id.btn_documents).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_reservation).getVisibility());
        assertEquals("Tennis\nReservations of at least 60 minutes", text(detail, R.id.txtActivity));
        // Before any booking, the detail list shows the activity's two courts.
        View court = row(detail, R.id.lv_reservation, 0, 2);
        assertEquals("Court 1", text(court, android.R.id.text1));
        assertTrue(text(court, android.R.id.text2).contains("Up to 120 minutes a reservation"));
        detail.findViewById(R.id.btn_documents).performClick();
        ListView docs = dialog().findViewById(R.id.lvdocuments_act);
        assertEquals(2, docs.getAdapter().getCount());
        // Tapping the second document starts an ACTION_VIEW intent on that PDF's URL.
        docs.performItemClick(docs.getAdapter().getView(1, null, docs), 1, 1);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(portal.url() + "graphics/activities/documents/52.pdf", view.getDataString());
    }

    @Test
    public void anAnswerWithoutResidentsStillGivesItsError() throws Exception {
        // Non-strict parsing lets an answer carrying only attributes and no resident elements
        // still map, so the error text reaches description.
        mainUsers none = new Persister().read(mainUsers.class, "<users success=\"0\" error=\"Unknown unit\"/>", false);
        assertEquals("Unknown unit", none.description);
    }

    @Test
    public void bookingAnAfternoonTimeIsSavedAndListedOnThatDay() {
        // Shift 2111 is made to start at 13:50, yet the booking screen offers 02:00 PM and the
        // saved start is 1400.
        portal.first("shifts", "shiftsID", "2111").putAll(Map.of("hourFrom", "13", "minuteFrom", "50"));
        View booking = book(calendar(detail("jdoe", "grove2024", TENNIS)), 0, 2);
        assertEquals("02:00 PM", text(booking, R.id.edt_datefrom));
        until(booking, tomorrow, 16, 0);
        ((EditText) booking.findViewById(R.id.edt_email)).setText("Singles");
        booking.findViewById(R.id.btnSubmit).performClick();
        dialog().findViewById(R.id.btnAccept).performClick();
        assertEquals("\nYour reservation has been successfully created", alert());
        Map<String, String> saved = reservations("211").get(0);
        assertEquals(day(tomorrow) + "1400", saved.get("from"));
        assertEquals(day(tomorrow) + "1600", saved.get("to"));
        // 101 is jdoe's userID, the one the seeding calls below use for jdoe.
        assertEquals("101", saved.get("userID"));
        assertEquals("Singles", saved.get("note"));
        // Back on the detail screen, reopening the calendar must list the new booking, with the
        // imageButton that the cancellation test uses to cancel it.
        View listed = row(calendar(shown("Detail")), R.id.lv_reservation, 0, 1);
        assertEquals("From 02:00 PM until 04:00 PM", text(listed, R.id.txt_until));
        assertEquals("Tennis - Court 1", text(listed, R.id.txt_activity));
        assertEquals(View.VISIBLE, listed.findViewById(R.id.imageButton).getVisibility());
    }

    @Test
    public void theLengthMustStayWithinTheMinimumAndTheMaximum() {
        View booking = book(calendar(detail("jdoe", "grove2024", TENNIS)), 0, 2);
        // An end of 2:45 PM is refused as shorter than the minimum. The end field then holds 10:00
        // PM, which the submit below refuses as longer than the maximum, so nothing is saved.
        until(booking, tomorrow, 14, 3);
        assertEquals("\n\nReservations cannot be for less than 1 hours!", alert());
        assertTrue(text(booking, R.id.edt_until).endsWith("10:00 PM"));
        booking.findViewById(R.id.btnSubmit).performClick();
        dialog().findViewById(R.id.btnAccept).performClick();
        assertEquals("Reservations cannot be for more than 2 hours!", alert());
        assertTrue(reservations("211").isEmpty());
    }

    @Test
    public void quotasAndOverlapsRefuseABooking() {
        // jdoe already holds court 1 from 14:00 to 15:00 tomorrow, so tapping Reserve again that
        // day must hit the daily quota.
        reserve("101", "211", "21", day(tomorrow) + "1400", day(tomorrow) + "1500");
        View calendar = calendar(detail("jdoe", "grove2024", TENNIS));
        // Waits for the seeded booking to be listed before tapping, so the quota check sees it.
        row(calendar, R.id.lv_reservation, 0, 1);
        row(calendar, R.id.lv_facilities, 0, 2).findViewById(R.id.btn_reserve).performClick();
        assertTrue(alert().startsWith("You have used your quota of reservations for the selected day!"));

        // asmith's booking on court 1 ending 3:30 PM overlaps jdoe's 14:00 to 15:00, so it is
        // refused and the table keeps its one row.
        View booking = book(calendar(detail("asmith", "maple77", TENNIS)), 0, 2);
        until(booking, tomorrow, 15, 2);
        booking.findViewById(R.id.btnSubmit).performClick();
        dialog().findViewById(R.id.btnAccept).performClick();
        assertEquals("\n\nYour reservation conflicts with an existing one", alert());
        assertEquals(1, reservations("211").size());

        // A second seeded booking, on court 2 from 08:00 to 09:00; a court 2 booking ending 9:15
        // AM must also be refused as overlapping.
        reserve("101", "212", "21", day(tomorrow) + "0800", day(tomorrow) + "0900");
        booking.findViewById(R.id.btnCancel).performClick();
        // Cancel returns to the detail screen; the reopened calendar must then list both seeded
        // bookings.
        View courts = calendar(shown("Detail"));
        row(courts, R.id.lv_reservation, 0, 2);
        View around = book(courts, 1, 2);
        until(around, tomorrow, 9, 1);
        around.findViewById(R.id.btnSubmit).performClick();
        dialog().findViewById(R.id.btnAccept).performClick();
        assertEquals("\n\nYour reservation conflicts with an existing one", alert());
        assertEquals(1, reservations("212").size());
    }

    @Test
    public void aShiftBookingAsksForTheWaiverThenFillsTheRoom() {
        View detail = detail("jdoe", "grove2024", PARTY_ROOM);
        waitFor(() -> detail.findViewById(R.id.btn_documents).getVisibility() == View.VISIBLE);
        // With a single document, the button opens the PDF at once instead of a list dialog.
        detail.findViewById(R.id.btn_documents).performClick();
        assertEquals(portal.url() + "graphics/activities/documents/53.pdf", shadowOf(main).getNextStartedActivity().getDataString());
        View booking = book(calendar(detail), 0, 1);
        // A shift facility offers whole shifts, preselected here as 6 to 11 PM.
        assertEquals("06:00 PM until 11:00 PM", ((Spinner) booking.findViewById(R.id.sp_from)).getSelectedItem().toString());
        assertEquals("Tom Doe (Child)", ((Spinner) booking.findViewById(R.id.sp_for)).getAdapter().getItem(2).toString());
        booking.findViewById(R.id.btnSubmit).performClick();
        AlertDialog waiver = dialog();
        waiver.findViewById(R.id.btnAccept).performClick();
        // Accepting the waiver with an empty signature is refused and saves nothing; the signature
        // typed next is stored in the waivers table with the booking.
        assertEquals("Please sign before you continue", alert());
        assertTrue(reservations("221").isEmpty());
        ((EditText) waiver.findViewById(R.id.txt_signature)).setText("John Doe");
        waiver.findViewById(R.id.btnAccept).performClick();
        assertEquals("\nYour reservation has been successfully created", alert());
        Map<String, String> saved = reservations("221").get(0);
        assertEquals(day(tomorrow) + "1800", saved.get("from"));
        assertEquals(day(tomorrow) + "2300", saved.get("to"));
        assertEquals("John Doe", portal.first("waivers", "activityID", "22", "userID", "101").get("signature"));
        // A booking for 102 on the same shift fills the room.
        reserve("102", "221", "22", day(tomorrow) + "1800", day(tomorrow) + "2300");

        View calendar = calendar(shown("Detail"));
        assertEquals("101", text(row(calendar, R.id.lv_reservation, 0, 1), R.id.txt_userID));
        View full = row(calendar, R.id.lv_facilities, 0, 1);
        // A full facility hides Reserve and shows No Availability with the date in MM/dd/yyyy.
        assertEquals(View.GONE, full.findViewById(R.id.btn_reserve).getVisibility());
        assertEquals("No Availability on " + new SimpleDateFormat("MM/dd/yyyy").format(tomorrow.getTime()), text(full, R.id.txtReserva));
    }

    @Test
    public void eachRoomShowsItsOwnAvailabilityAndADayWithoutShiftsIsRefused() {
        Calendar next = (Calendar) tomorrow.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        // Copies room 221 as a second room, 222 Terrace, and copies its shift as 2221.
        Map<String, String> terrace = new HashMap<>(portal.first("facilities", "facilityID", "221"));
        terrace.putAll(Map.of("facilityID", "222", "facility", "Terrace"));
        portal.table("facilities").add(terrace);
        Map<String, String> shift = new HashMap<>(portal.first("shifts", "shiftsID", "2211"));
        // The copied shift's days string loses the digit of next's weekday. Calendar numbers the
        // weekdays 1 to 7 from Sunday, so if next is a Tuesday, "1234567" becomes "124567" and
        // Terrace has no shift that day.
        shift.putAll(Map.of("shiftsID", "2221", "facilityID", "222", "days", "1234567".replace("" + next.get(Calendar.DAY_OF_WEEK), "")));
        portal.table("shifts").add(shift);
        // Fills room 221 tomorrow, so only Terrace can be booked.
        reserve("102", "221", "22", day(tomorrow) + "1800", day(tomorrow) + "2300");

        View calendar = calendar(detail("jdoe", "grove2024", PARTY_ROOM));
        View full = row(calendar, R.id.lv_facilities, 0, 2);
        assertEquals(View.GONE, full.findViewById(R.id.btn_reserve).getVisibility());
        ListView rooms = calendar.findViewById(R.id.lv_facilities);
        // Redraws row 1 into the view of the full row 0. Reserve must be visible again, so the
        // adapter has to reset the visibility on a recycled view rather than keep GONE.
        View recycled = rooms.getAdapter().getView(1, full, rooms);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.btn_reserve).getVisibility());
        recycled.findViewById(R.id.btn_reserve).performClick();
        View booking = shown("ActivitiesRequest");
        assertEquals("Terrace", text(booking, R.id.txtFacility));
        booking.findViewById(R.id.edt_dateblock).performClick();
        AlertDialog d = dialog();
        ((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.btnSubmit).performClick();
        booking.findViewById(R.id.btnSubmit).performClick();
        assertEquals("No Availability on " + new SimpleDateFormat("MM/dd/yyyy").format(next.getTime()), alert());
        assertTrue(reservations("222").isEmpty());
    }

    @Test
    public void aMultiDayGuestSuiteBookingAddsOneSegmentPerDay() {
        View booking = book(calendar(detail("jdoe", "grove2024", GUEST_SUITE)), 0, 1);
        // A guest suite booking defaults to a start of 12:15 AM and an end of 11:59 PM.
        assertEquals("12:15 AM", text(booking, R.id.edt_datefrom));
        assertTrue(text(booking, R.id.edt_until).endsWith("11:59 PM"));
        ((Spinner) booking.findViewById(R.id.sp_for)).setSelection(2);
        Calendar last = (Calendar) tomorrow.clone();
        last.add(Calendar.DAY_OF_MONTH, 3);
        // An end three days after tomorrow at 10:00 yields four rows, one per day. The first runs
        // from 0015 to 2359 and the last ends at 1000.
        until(booking, last, 10, 0);
        booking.findViewById(R.id.btnSubmit).performClick();
        assertEquals("\nYour reservation has been successfully created", alert());
        // Segments are saved asynchronously, so the test waits for all four.
        waitFor(() -> reservations("231").size() == 4);
        assertEquals(day(tomorrow) + "0015", reservations("231").get(0).get("from"));
        assertEquals(day(tomorrow) + "2359", reservations("231").get(0).get("to"));
        assertTrue(reservations("231").stream().allMatch(b -> b.get("userID").equals("201") && b.get("reservedBy").equals("101")));
        assertTrue(reservations("231").stream().anyMatch(b -> b.get("to").equals(day(last) + "1000")));
    }

    @Test
    public void aMultiDayStayWithADayTakenIsNotReportedAsCreated() {
        Calendar third = (Calendar) tomorrow.clone();
        third.add(Calendar.DAY_OF_MONTH, 2);
        // The third day of the stay is already taken by 102.
        reserve("102", "231", "23", day(third) + "0000", day(third) + "2359");
        View booking = book(calendar(detail("jdoe", "grove2024", GUEST_SUITE)), 0, 1);
        Calendar last = (Calendar) tomorrow.clone();
        last.add(Calendar.DAY_OF_MONTH, 3);
        until(booking, last, 10, 0);
        booking.findViewById(R.id.btnSubmit).performClick();
        // The table reaches three rows, the seeded one included. No success alert may appear, and
        // the booking screen stays open.
        waitFor(() -> reservations("231").size() == 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ActivitiesRequest").isResumed());
    }

    @Test
    public void anOvernightGuestSuiteStayEndsTheNextMorning() {
        View booking = book(calendar(detail("jdoe", "grove2024", GUEST_SUITE)), 0, 1);
        booking.findViewById(R.id.edt_datefrom).performClick();
        AlertDialog start = dialog();
        ((TimePicker) start.findViewById(R.id.timePicker1)).setHour(15);
        ((TimePicker) start.findViewById(R.id.timePicker1)).setMinute(0);
        // The stay starts at 3 PM tomorrow and ends at 11 AM the next day.
        start.findViewById(R.id.btnSubmit).performClick();
        Calendar next = (Calendar) tomorrow.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        until(booking, next, 11, 0);
        assertTrue(text(booking, R.id.edt_until).endsWith("11:00 AM"));
        booking.findViewById(R.id.btnSubmit).performClick();
        assertEquals("\nYour reservation has been successfully created", alert());
        waitFor(() -> reservations("231").size() == 1);
        // Unlike a stay that runs past one night, this one is saved as a single row from tomorrow
        // 1500 to the next day 1100.
        assertEquals(day(tomorrow) + "1500", reservations("231").get(0).get("from"));
        assertEquals(day(next) + "1100", reservations("231").get(0).get("to"));
    }

    @Test
    public void cancellingMyReservationRemovesItAndAnotherMonthListsAllOfIt() {
        Calendar later = (Calendar) tomorrow.clone();
        later.add(Calendar.MONTH, 1);
        // The 10th of next month, whose only reservation belongs to 102.
        later.set(Calendar.DAY_OF_MONTH, 10);
        reserve("101", "212", "21", day(tomorrow) + "0900", day(tomorrow) + "1000");
        reserve("102", "212", "21", day(tomorrow) + "0800", day(tomorrow) + "0900");
        reserve("102", "212", "21", day(later) + "0900", day(later) + "1000");
        View calendar = calendar(detail("jdoe", "grove2024", TENNIS));
        ListView list = calendar.findViewById(R.id.lv_reservation);
        // Row 0, jdoe's own booking, is drawn into the view of row 1, and row 1 into the view of
        // row 0. The cancel button's visibility must follow each row's owner even on a recycled
        // view.
        View mine = list.getAdapter().getView(0, row(calendar, R.id.lv_reservation, 1, 2), list);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.imageButton).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, row(calendar, R.id.lv_reservation, 0, 2), list).findViewById(R.id.imageButton).getVisibility());
        mine.findViewById(R.id.imageButton).performClick();
        // Confirming removes jdoe's booking, leaving two rows for facility 212 and only 102's row
        // listed tomorrow.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> reservations("212").size() == 2);
        assertEquals("102", text(row(calendar, R.id.lv_reservation, 0, 1), R.id.txt_userID));
        // Picking the later date lists that month's booking; it belongs to 102, so its cancel
        // button stays invisible.
        View others = row(pick(calendar, later), R.id.lv_reservation, 0, 1);
        assertEquals(View.INVISIBLE, others.findViewById(R.id.imageButton).getVisibility());
    }
}
