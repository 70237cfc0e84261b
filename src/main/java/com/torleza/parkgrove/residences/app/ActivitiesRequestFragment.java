/*
 * Runs the screen where a user requests a reservation for one facility. It fills the start, end,
 * shift and for-whom inputs, applies quota, advance-day, duration, capacity and overlap rules, and
 * sends the accepted request to the server's setReservation page. onCreateView derives the day's
 * time bounds from the shared shift rows, or the shift list for block-time types, and onClick
 * opens the date and time dialogs. The Save button runs ConsultaLimites, then the optional
 * acknowledgement and waiver dialogs, then saveNewReservation2. Most state lives in static
 * TorlezaClass fields, so call order matters: the query that last assigned TorlezaClass.myrs
 * decides which rows the overlap check counts, and tmpDesde, tmpHasta and mynewmessage must be set
 * before the checks that read them. A successful reply for a multi-day 24-hour stay is followed by
 * one request per extra day, and then the detail fragment replaces this screen.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import com.torleza.parkgrove.residences.app.data.Globals;
import com.torleza.parkgrove.residences.app.entities.mainSetReservation;
import com.torleza.parkgrove.residences.app.entities.mainSetReservationRecurrence24Hours;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.core.Persister;

/**
 * Registered as the click listener of the block-date, start-time and end-time fields. onClick
 * dispatches on the view id, so a new field using this listener needs its own case or it reaches
 * the throwing default.
 */
public class ActivitiesRequestFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "";
    /**
     * Declares three callbacks, a card tap and one for each of two buttons, each given the tapped
     * view and its list position.
     */
    public interface OnItemTouchListener {
        public void onCardViewTap(View view, int position);

        public void onButton1Click(View view, int position);

        public void onButton2Click(View view, int position);
    }
    /**
     * Per-fragment helper through which this screen opens and closes the local database, shows
     * alerts and toasts, reads resource texts and reads date parts. onCreateView hands it the host
     * activity before the rest of the setup runs.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    View view;
    /**
     * Shift id and for-whom user chosen in the spinners. The spinner listeners fill them on each
     * pick, and the save methods overwrite them again from the current selections just before
     * building the request.
     */
    public String shiftsID, for_user, for_userID;
    /**
     * Held in a static field. Each onCreateView points it at the newly inflated spinner, and the
     * listeners and the shift adapter read whichever spinner was stored last.
     */
    private static Spinner sp_from;
    private static Spinner sp_for;
    /**
     * Static, so one list is shared by every instance of this screen. loadcombofrom clears and
     * refills it in step with TorlezaClass.from.
     */
    public static ArrayList<HashMap<String, String>> myshifts = new ArrayList<HashMap<String, String>>();
    TextView txtFacility;
    TextView txtDate;
    ListView lvfacilities;
    Button btnCancel, btnSaveSubmit;
    TextView txtNotes;
    /**
     * Month and year text taken from the helper when the fragment object is built; they are not
     * reassigned afterwards.
     */
    String mesactual = myTorlezaClass.getMonth();
    String anoactual = myTorlezaClass.getYear();
    public static int mypos = -1;
    /**
     * myposfor is the index in lusuarios of the user whose id equals TorlezaClass.UserID.
     * loadcombousuarios finds it and setSelection uses it, and it stays 0 when no row matches.
     * myposshift holds the last shift position picked.
     */
    Integer myposfor = 0,myposshift = 0;
    CalendarView calender;
    /**
     * Two-digit month and day of the date being booked, as text. onCreateView takes them from
     * selectedDate and the block date dialog replaces them. Being static, they are the values
     * loadcombofrom passes to getAvailabilityForShift as query parameters.
     */
    public static String tmpmes ="0";
    public static String tmpdia ="0";
    private ConstraintLayout velo;
    public WebView webView;
    private CoordinatorLayout mConstraintLayout;
    private Handler handler;
    TextView txtCapacity;
    TextView txtAvailability;
    ListView lv;
    private ProgressDialog dialog;
    EditText edt_from;
    EditText edt_email;
    EditText edt_until;
    EditText edt_dateblock;
    LinearLayout lydate,lydate_block;
    LinearLayout lyuntil;
    LinearLayout lyavailability;
    LinearLayout lyblock;
    LinearLayout ly24;
    /**
     * Shift spinner listener. It records the position and the shift id of the chosen item and
     * shows that shift's availability and capacity from myshifts at the same position. This works
     * because loadcombofrom adds each adapter item and its map in one step.
     */
    private AdapterView.OnItemSelectedListener myOnItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
                                           long id) {
                    // AdapterView.INVALID_POSITION is -1; skipping it keeps myshifts.get from
                    // being called with a negative index.
                    if (pos > -1) {
                        myposshift = pos;
                        // The id is read from the spinner's item, not from myshifts, so a full
                        // shift yields "0" here, the value the Save handler refuses.
                        TorlezaClass.clsfrom from = (TorlezaClass.clsfrom)sp_from.getSelectedItem();
                        shiftsID = from.getValue();
                        // A capacity of "0" is treated as no limit by loadcombofrom and by the
                        // overlap count. There is no count to show, so the availability row is
                        // hidden.
                        if (myshifts.get(pos).get("capacity").equals("0")){
                            lyavailability.setVisibility(View.GONE);
                        }
                        else {
                            lyavailability.setVisibility(View.VISIBLE);
                            // Both values are text from the map. Availability can be 0 or below
                            // when the shift is full.
                            txtAvailability.setText(myshifts.get(pos).get("availability"));
                            txtCapacity.setText(myshifts.get(pos).get("capacity"));
                        }
                        System.out.println("serviceID :" + shiftsID);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
    /**
     * For-whom spinner listener. It keeps the picked user's id and the item's text, which may
     * carry the suffix loadcombousuarios adds for some profile ids.
     */
    private AdapterView.OnItemSelectedListener myOnItemSelectedListener2 =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
                                           long id) {
                    // Here you get the current item (a User object) that is
                    // selected by its position
                    if (pos > -1) {
                        TorlezaClass.clsusuarios user = (TorlezaClass.clsusuarios)sp_for.getSelectedItem();
                        for_userID = user.getValue();
                        for_user = user.toString();
                        System.out.println("userID :" + for_userID);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
    public ActivitiesRequestFragment() {
        // Required empty public constructor
    }
    /**
     * Returns true when the new interval still fits and false when overlapping reservations
     * already reach Capacity. It reads whichever cursor TorlezaClass.myrs holds at call time, so
     * the last query that assigned myrs decides which rows are counted. The new interval comes
     * from myhourfrom/myminfrom/myhourto/myminto, which saveNewReservation2 sets just before
     * calling.
     */
    public static Boolean conflictingReservations() {
        // The result starts at true, so a cursor with no rows lets the reservation through.
        Boolean blnReturn = true;
        Integer lresult = 0;
        if (TorlezaClass.activityTypeID.equals(TorlezaClass.ACTIVITY_BLOCK_TIME)) {
            //No Checkings for Block Time Activity Types
            return true;
        }

        // Each stored row is compared in minutes since midnight. A row that overlaps the new
        // interval in any of the three ways below adds one to lresult.
        if (TorlezaClass.myrs.getCount() > 0) {
            if (TorlezaClass.myrs.moveToFirst()) {
                do {
                    Boolean cumple1 = true;
                    Boolean cumple2 = true;
                    Boolean cumple3 = true;
                    // Columns 10 and 11 are fromm and too in the select lists that fill myrs. They
                    // are read as text whose characters 8-9 are the hour and 10-11 the minute, the
                    // layout formatDateToXMLFormat produces. Example: text ending in 1030 gives
                    // 600 + 30 = 630.
                    Integer res1horadesde = Integer.valueOf(TorlezaClass.myrs.getString(10).substring(8, 10));
                    res1horadesde = res1horadesde * 60;
                    Integer res1mindesde = Integer.valueOf(TorlezaClass.myrs.getString(10).substring(10, 12));
                    Integer res1horahasta = Integer.valueOf(TorlezaClass.myrs.getString(11).substring(8, 10));
                    res1horahasta = res1horahasta * 60;
                    Integer res1minhasta = Integer.valueOf(TorlezaClass.myrs.getString(11).substring(10, 12));
                    // Column 3 is facilityID in those select lists, so each test below also
                    // requires the same facility as the one being booked.
                    String tmpfacilityid = TorlezaClass.myrs.getString(3);

                    // Example: myhourfrom 10, myminfrom 30, myhourto 12 and myminto 0 give 630 and
                    // 720.
                    Integer reshorafrom = TorlezaClass.myhourfrom * 60;
                    reshorafrom = reshorafrom + TorlezaClass.myminfrom;
                    Integer reshorato = TorlezaClass.myhourto * 60;
                    reshorato = reshorato + TorlezaClass.myminto;

                    Integer Desde = res1horadesde + res1mindesde;
                    Integer Hasta = res1horahasta + res1minhasta;

                    // Start strictly inside an existing interval. With 600-720 stored, a new
                    // 660-780 trips this; a new 720-780 does not, so a booking may begin where
                    // another ends.
                    if ((reshorafrom > Desde) && (reshorafrom < Hasta) && (tmpfacilityid.equals( TorlezaClass.facilityID))) {
                        cumple1 = false;
                    }

                    // End inside an existing interval, with the start excluded and the end
                    // included. With 600-720 stored, a new 540-660 trips this, while 480-600 does
                    // not, so a booking may end where another begins.
                    if ((reshorato > Desde) && (reshorato <= Hasta) && (tmpfacilityid.equals( TorlezaClass.facilityID))) {
                        cumple2 = false;
                    }

                    // New interval lies within an existing one, or encloses it, both ends
                    // inclusive. An exact repeat of 600-720, or 540-780 around it, trips this even
                    // though the two checks above do not.
                    if ((((reshorafrom >= Desde) && (reshorato <= Hasta)) || ((reshorafrom <= Desde) && (reshorato >= Hasta))) && (tmpfacilityid.equals( TorlezaClass.facilityID))) {
                        cumple3 = false;
                    }

                    // A row counts once however many of the three tests it trips. lresult is
                    // therefore the number of overlapping reservations, not the number of tests
                    // failed.
                    if ((!cumple1) || (!cumple2) || (!cumple3)) {
                        lresult = lresult + 1;
                    }
                } while (TorlezaClass.myrs.moveToNext());
            }
        }

        // The slot is full once the overlaps reach Capacity, and a Capacity of 0 never refuses.
        // Example: Capacity 2 with two overlapping rows returns false, and with one it returns
        // true. In saveNewReservation2, getCapacityFromTO sets Capacity before this runs.
        if ((lresult >= TorlezaClass.Capacity)  && (TorlezaClass.Capacity>0)){
            blnReturn = false;
        }

        return blnReturn;
    }
    /**
     * Counts whole calendar days from startDate to endDate. Both are moved to midnight, then the
     * start is stepped one day at a time until it is no longer before the end. A three-day gap
     * returns 3; the same day, or an end before the start, returns 0.
     */
    public static long daysBetween(Date startDate, Date endDate) {
        Calendar sDate = getDatePart(startDate);
        Calendar eDate = getDatePart(endDate);
        long daysBetween = 0;
        // Stepping through the calendar one day at a time keeps month lengths and leap years
        // right; the loop runs once per day in the gap.
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }
    /** The minutes of the days from the start date to the end date of a 24-hour facility's stay; 0 for any other facility. */
    private int minutosDeDias(Date hasta) {
        // Example: a stay that ends two days after the start day adds 2 * 24 * 60 = 2880 minutes.
        // is24HourFacility is text, and the exact string "1" is what turns the count on.
        return TorlezaClass.is24HourFacility.equals("1") ? (int) daysBetween(TorlezaClass.SelectDate, hasta) * 24 * 60 : 0;
    }
    /**
     * Returns a new Calendar in the default time zone, set to 00:00:00.000 of the given day, so
     * daysBetween compares days without the time of day.
     */
    public static Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);                           // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }
    /**
     * Reuses the fragment the manager still holds under fragmentTag, otherwise creates className
     * through its public no-argument constructor, then puts it in fragment_container. commit()
     * schedules the change rather than running it at once. getActivity() is dereferenced, so this
     * must run while the fragment is attached.
     */
    private void replaceFragment(String className, String fragmentTag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), className);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
        fragmentTransaction.commit();

    }

    private void setTimePickerInterval(TimePicker timePicker) {
        try {
            // Looks up the picker's internal minute wheel by the system id "minute". When that
            // view is absent, the cast or the first call fails and the catch below leaves the
            // picker as it was.
            NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            minutePicker.setMinValue(0);
            // The wheel now runs 0-3 and shows 00, 15, 30 and 45, so its value is a quarter-hour
            // index. Callers multiply the picked value by 15 and divide a stored minute by 15
            // before presetting it. Example: index 2 shows and means 30.
            minutePicker.setMaxValue((60 / 15)-1);
            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += 15) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }

    }

    /**
     * Applies the quota and advance-booking rules of each activity row for pfacilityID and shows
     * any refusal as an alert, so the Save handler only has to stop on false. Every limit is
     * parsed from text, and a limit of 0 means that limit is not applied.
     */
    public boolean ConsultaLimites(String pfacilityID){
        boolean lReturn = true;
        String mymensaje = "";
        Integer ActiveRByUser=0;
        Integer MaxActiveRByUser=0;
        Integer ActiveRByUnit=0;
        Integer MaxActiveRByUnit=0;
        Integer MaxrsvperDayPerUser=0;
        Integer MaxrsvperDayPerUnit=0;

        // Every activity row with this facility id is checked, and lReturn carries over from one
        // matching row to the next.
        for (int i=0; i<TorlezaClass.Activitie.size();i++ ){
            if (TorlezaClass.Activitie.get(i).get("facilityID").equals(pfacilityID)){
                MaxActiveRByUnit = Integer.valueOf(TorlezaClass.Activitie.get(i).get("maxNumReservationsByUnit"));
                MaxrsvperDayPerUnit = Integer.valueOf(TorlezaClass.Activitie.get(i).get("maxNumDailyReservationsByUnit"));
                MaxActiveRByUser = Integer.valueOf(TorlezaClass.Activitie.get(i).get("maxNumReservationsByUser"));
                MaxrsvperDayPerUser = Integer.valueOf(TorlezaClass.Activitie.get(i).get("maxNumDailyReservationsByUser"));

                // The usage counts in llimites are looked at only when at least one of the four
                // limits is set.
                if ((MaxActiveRByUnit !=0) || (MaxrsvperDayPerUnit !=0) || (MaxActiveRByUser!=0) || (MaxrsvperDayPerUser!=0)){
                    for (int j=0; j<TorlezaClass.llimites.size();j++){
                        if (TorlezaClass.llimites.get(j).get("facilityID").equals(pfacilityID)){
                            ActiveRByUnit = Integer.valueOf(TorlezaClass.llimites.get(j).get("activeReservationsByUnit"));
                            ActiveRByUser = Integer.valueOf(TorlezaClass.llimites.get(j).get("activeReservationsByUser"));
                            Integer cantReservacionesUnitEnElDía = Integer.valueOf(TorlezaClass.llimites.get(j).get("todayReservationsByUnit"));
                            Integer cantReservacionesUserEnElDía = Integer.valueOf(TorlezaClass.llimites.get(j).get("todayReservationsByUser"));
                            // The limits form a chain: unit active, then unit daily, then user
                            // active, then user daily. Each later limit is looked at only when the
                            // one before it is above 0 and not yet reached. A limit is reached
                            // when the count is at least the limit: a limit of 2 with 2 active
                            // reservations refuses, and with 1 it passes.
                            if (MaxActiveRByUnit > 0) {
                                if (!(MaxActiveRByUnit > ActiveRByUnit)) {
                                    lReturn = false;
                                    mymensaje = "Your unit has used the quota of active reservations!";
                                }
                                else if (MaxrsvperDayPerUnit > 0 ){
                                    //Validación para Máximo de reservaciones por Unit por Día
                                    if (!(MaxrsvperDayPerUnit > cantReservacionesUnitEnElDía)) {
                                        lReturn = false;
                                        mymensaje = "Your unit has used the quota of reservations for the selected day!" + "\n" + "\n" + "Please try a different date to place your reservation";
                                    }
                                    else if (MaxActiveRByUser > 0 ){
                                        if (!(MaxActiveRByUser > ActiveRByUser)) {
                                            lReturn = false;
                                            mymensaje = "You have used your quota of active reservations!";
                                        }
                                        else if (MaxrsvperDayPerUser > 0 ){
                                            //Validación para Máximo de reservaciones por User por Día
                                            if (!(MaxrsvperDayPerUser > cantReservacionesUserEnElDía)) {
                                                lReturn = false;
                                                mymensaje = "You have used your quota of reservations for the selected day!" + "\n" + "\n" + "Please try a different date to place your reservation";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The advance-booking rules run only when the quotas passed. currentDate is the
                // present moment, but daysBetween drops its time, so only calendar days count.
                if (lReturn) {
                    Integer minAdvancedReservation = Integer.valueOf(TorlezaClass.Activitie.get(i).get("minDaysInTheFuture"));
                    Date currentDate = getDate();
                    sumarRestarDiasFecha(currentDate,minAdvancedReservation);
                    if (minAdvancedReservation > 0) {
                        // Too early when fewer than minDaysInTheFuture days separate today from
                        // the selected day. Example: a minimum of 2 and a date one day ahead is
                        // refused, and the message names the day two days from today as the first
                        // one allowed.
                        if (daysBetween(currentDate,TorlezaClass.SelectDate)<minAdvancedReservation) {
                            currentDate = sumarRestarDiasFecha(currentDate, minAdvancedReservation);
                            SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
                            String dateText = format1.format(currentDate);
                            mymensaje = String.format("This Facility must be reserved with at least %s day(s) in advanced!\n\nYou can place a reservation starting on %s", minAdvancedReservation, dateText);
                            lReturn = false;
                        }
                    }

                    if (lReturn) {
                        Integer maxAdvancedReservation = Integer.valueOf(TorlezaClass.Activitie.get(i).get("maxUntilDays"));
                        if (maxAdvancedReservation > 0) {
                            // Too far when the gap is greater than maxUntilDays, so a date exactly
                            // that many days ahead is still accepted. The message names today plus
                            // the limit as the last date allowed, and a limit of 0 skips the test.
                            if (daysBetween(currentDate,TorlezaClass.SelectDate)>maxAdvancedReservation) {
                                currentDate = sumarRestarDiasFecha(currentDate, maxAdvancedReservation);
                                SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
                                String dateText = format1.format(currentDate);
                                mymensaje = String.format("This Facility cannot be reserved on a date more than %s day(s) in advanced!\nMaximum date to reserve this facility is on %s", maxAdvancedReservation, dateText);
                                lReturn = false;
                            }
                        }
                    }
                }
                // The alert is raised here, so callers do not show one themselves.
                if (!lReturn) {
                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, mymensaje);
                }
            }
        }

        return lReturn;
    }

    /**
     * Returns false and sets the message when the span from horaini to horafin, both in minutes,
     * is longer than maxTimePermitted, also in minutes; 0 turns the rule off. Example: a limit of
     * 120 with 600 to 780 (180 minutes) is refused. This check assigns TorlezaClass.mynewmessage
     * instead of appending to it, so in saveNewReservation2 it has to run before the checks that
     * append, or their lines would be lost.
     */
    public boolean ConsultaLimitesHoraMaxima(Integer horaini, Integer horafin){
        boolean lReturn = true;

        if (TorlezaClass.maxTimePermitted != 0) {
            //Validación para la Máxima cantidad de Horas para las Reservaciones
            if (TorlezaClass.maxTimePermitted < (horafin - horaini)) {
                lReturn = false;
                String myhours;
                if (TorlezaClass.maxTimePermitted >= 60) {
                    // The limit is split into whole hours and leftover minutes, each followed by a
                    // resource text: 150 gives 2 and 30. A limit under 60 is shown as minutes
                    // alone.
                    Integer TotalHoras = TorlezaClass.maxTimePermitted % 60;
                    Integer CantHoras = TorlezaClass.maxTimePermitted / 60;
                    if (TotalHoras > 0) {
                        myhours = String.valueOf(CantHoras) + " " + myTorlezaClass.consultaresource("1665") + " " + myTorlezaClass.consultaresource("1665") + " " + String.valueOf(TotalHoras) + " " + myTorlezaClass.consultaresource("1676");
                    } else {
                        myhours = String.valueOf(CantHoras) + " " + myTorlezaClass.consultaresource("1665");
                    }
                }
                else
                {
                    myhours = String.valueOf(TorlezaClass.maxTimePermitted) + " " + myTorlezaClass.consultaresource("1676");
                }
                // The resource text is used when it is not empty, otherwise the built-in English
                // sentence. Either way <MAXHOURS> is replaced by the duration built above.
                String lmessage = myTorlezaClass.consultaresource("4507");
                if (lmessage.equals("")) {
                    lmessage = "Reservations cannot be for more than <MAXHOURS>!";
                    lmessage=String.format("%s",lmessage);
                } else {
                    lmessage = String.format("%s",myTorlezaClass.consultaresource("4507"));
                }
                lmessage = lmessage.replace("<MAXHOURS>", myhours);
                TorlezaClass.mynewmessage = lmessage;
            }
        }
        return lReturn;
    }
    /**
     * Counterpart of ConsultaLimitesHoraMaxima for the shortest allowed span. It refuses when the
     * span is below minHoursByReservation minutes, and 0 turns the rule off. Example: a minimum of
     * 60 with 600 to 630 is refused. Its message is appended after a blank line, adding to
     * whatever mynewmessage already holds.
     */
    public boolean ConsultaLimitesHoraMinima(Integer horaini, Integer horafin){
        boolean lReturn = true;

        if (TorlezaClass.minHoursByReservation != 0) {
            //Validación para la Minima cantidad de Horas para las Reservaciones
            if (TorlezaClass.minHoursByReservation > (horafin - horaini)) {
                lReturn = false;
                String myhours;
                // Split as in the maximum check: 90 becomes 1 and 30.
                if (TorlezaClass.minHoursByReservation >= 60) {
                    Integer TotalHoras = TorlezaClass.minHoursByReservation % 60;
                    Integer CantHoras = TorlezaClass.minHoursByReservation / 60;
                    if (TotalHoras > 0) {
                        myhours = String.valueOf(CantHoras) + " " + myTorlezaClass.consultaresource("1665") + " " + myTorlezaClass.consultaresource("1665") + " " + String.valueOf(TotalHoras) + " " + myTorlezaClass.consultaresource("1676");
                    } else {
                        myhours = String.valueOf(CantHoras) + " " + myTorlezaClass.consultaresource("1665");
                    }
                }
                else
                {
                    myhours = String.valueOf(TorlezaClass.minHoursByReservation) + " " + myTorlezaClass.consultaresource("1676");
                }
                // Resource text when present, else the English default; <MINHOURS> is then
                // replaced by the duration.
                String lmessage = myTorlezaClass.consultaresource("4508");
                if (lmessage.equals("")) {
                    lmessage = "Reservations cannot be for less than <MINHOURS>!";
                    lmessage=String.format("%s",lmessage);
                } else {
                    lmessage = String.format("%s",myTorlezaClass.consultaresource("4508"));
                }
                lmessage = lmessage.replace("<MINHOURS>", myhours);
                TorlezaClass.mynewmessage = TorlezaClass.mynewmessage + "\n\n" + lmessage;
            }
        }
        return lReturn;
    }

    /**
     * Applies the maximum-span rule to tmpDesde and tmpHasta, which saveNewReservation2 sets
     * first. With no limit configured it returns true and leaves the message alone.
     */
    public boolean FechaMaxima(){
        boolean lReturn = true;
        if (TorlezaClass.maxTimePermitted != 0) {
            lReturn = ConsultaLimitesHoraMaxima(TorlezaClass.tmpDesde, TorlezaClass.tmpHasta);
            if (lReturn) {
                lReturn = true;
            }
            else{
                lReturn = false;
            }
        }
        else{
            lReturn=true;
        }
        return lReturn;
    }

    /**
     * Applies the minimum-span rule to tmpDesde and tmpHasta, and returns true without touching
     * the message when no minimum is set.
     */
    public boolean FechaMinima(){
        boolean lReturn = true;
        if (TorlezaClass.minHoursByReservation != 0) {
            lReturn = ConsultaLimitesHoraMinima(TorlezaClass.tmpDesde, TorlezaClass.tmpHasta);
            if (lReturn) {
                lReturn = true;
            }
            else{
                lReturn = false;
            }
        }
        else{
            lReturn=true;
        }
        return lReturn;
    }

    /**
     * Refuses an end that is not later than the start, both in minutes as held in tmpDesde and
     * tmpHasta. The second test catches the equal case: 600 to 600 passes the first test and fails
     * the second. A 24-hour stay's end includes its extra days, so an end clock time earlier than
     * the start still passes when it falls on a later day.
     */
    public boolean FechaValida() {
        boolean lReturn = true;
        if( TorlezaClass.tmpDesde > TorlezaClass.tmpHasta) {
            lReturn = false;
            TorlezaClass.mynewmessage = TorlezaClass.mynewmessage + "\n\nYou have selected a time that is not available";
        }
        else if(TorlezaClass.tmpHasta <= TorlezaClass.tmpDesde) {
            lReturn = false;
            TorlezaClass.mynewmessage = TorlezaClass.mynewmessage+"\n\nYou have selected a time that is not available";
        }
        return lReturn;
    }
    /**
     * Turns the overlap count's verdict into an appended message line and a false result.
     * saveNewReservation2 can then run all its checks and report every failure together.
     */
    public boolean HaveconflictingReservations() {
        boolean lReturn = true;
        if (!conflictingReservations()) {
            TorlezaClass.mynewmessage = TorlezaClass.mynewmessage+"\n\nYour reservation conflicts with an existing one";
            lReturn = false;
        }
        return lReturn;
    }
    /**
     * Date.toString gives its fixed English layout in the default time zone, not the MM/dd/yyyy
     * form used elsewhere on this screen.
     */
    public String formatDateToString(Date date) {
        String dateText = date.toString();
        return dateText;
    }
    /**
     * Form-encodes a query value, so spaces become + and reserved characters are percent-escaped.
     * null stays null, which String.format then writes as the text "null". Every Java platform
     * must support UTF-8, so the fallback to the raw value is not expected to run.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    /**
     * Turns the screen's date text into the compact form sent to the server. A 10-character
     * MM/dd/yyyy becomes yyyyMMdd, and a longer "MM/dd/yyyy hh:mm AM" becomes yyyyMMddHHmm in
     * 24-hour time. Positions are fixed (hour at 11-12, minute at 14-15, AM or PM at 17-18), so
     * both time fields must be zero-padded with single spaces between the parts.
     */
    public String formatDateToXMLFormat(String yourDate) {
        String dateText = "";

        if (yourDate.length()==10){
            dateText = yourDate.substring(6,10) + yourDate.substring(0,2) + yourDate.substring(3,5);
        }
        else {
            // For PM, 12 stays 12 and 1-11 gain 12, so 02:30 PM ends in 1430 and 12:15 PM in 1215.
            // Both results are already two digits.
            if (yourDate.substring(17,19).equals("PM")){
                if (Integer.valueOf(yourDate.substring(11,13)) == 12) {
                    dateText = yourDate.substring(6,10) + yourDate.substring(0,2) + yourDate.substring(3,5) + Integer.valueOf(yourDate.substring(11,13));
                }
                else{
                    dateText = yourDate.substring(6,10) + yourDate.substring(0,2) + yourDate.substring(3,5) + String.valueOf(Integer.valueOf(yourDate.substring(11,13)) + 12);
                }
            }
            else {
                // AM hours are copied as written, except 12 AM, which is hour 00.
                dateText = yourDate.substring(6,10) + yourDate.substring(0,2) + yourDate.substring(3,5) + String.format("%02d", Integer.valueOf(yourDate.substring(11,13)) % 12);
            }
            // The two minute digits are copied as written.
            dateText = dateText + yourDate.substring(14,16);
        }
        return dateText;
    }
    /**
     * Reads MM/dd/yyyy from the start of the text. DateFormat.parse(String) need not use the whole
     * string, so "MM/dd/yyyy hh:mm AM" yields that day at midnight. Text that does not begin with
     * a matching date throws ParseException.
     */
    public Date formatStringToDate(String yourDate) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        Date date = formatter.parse(yourDate);
        return date;
    }
    /**
     * Reads month, day, year, hour and minute from the start of the text; anything after the
     * minutes is not parsed.
     */
    public Date formatStringToDateTime(String yourDate) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm");
        Date date = formatter.parse(yourDate);
        return date;
    }

    /**
     * Starts from the shift capacity and subtracts one for each stored reservation on that month,
     * day and facility whose start and end HHmm equal timeFrom/timeTo exactly. Reservations only
     * overlapping the shift do not count. The query also replaces TorlezaClass.myrs.
     */
    public Integer getAvailabilityForShift(String timeFrom, String timeTo, Integer capacity, String _month, String _day){
        // The count starts at the full capacity. It can fall below 0 when more exact matches are
        // stored than the capacity, and loadcombofrom treats any value under 1 as full.
        Integer myavailability = 0;
        myavailability = capacity;
        // The column order matters: conflictingReservations reads facilityID at index 3 and the
        // start and end at 10 and 11 from whichever of these cursors is in myrs. Values are bound
        // through ? placeholders.
        String sql_q = "Select reservationID as _id, recurrenceID, activityID, facilityID, userID, activity, facility, month, day, year, fromm, too, from_, to_, note from FACILITIES where month=? and day=?  and facilityID=?  order by fromm desc";
        myTorlezaClass.opendb();
        TorlezaClass.myrs = myTorlezaClass.db2.rawQuery(sql_q, new String[] {String.valueOf(_month), String.valueOf(_day), String.valueOf(TorlezaClass.facilityID)});
        if (TorlezaClass.myrs.getCount() > 0) {
            if (TorlezaClass.myrs.moveToFirst()) {
                do {
                    String y = TorlezaClass.myrs.getString(10);
                    String z = TorlezaClass.myrs.getString(11);
                    // Characters 8-11 of the stored start and end are HHmm, compared with the
                    // hourFrom+minuteFrom text loadcombofrom passes in, such as "0930". Example:
                    // capacity 3 and two rows stored as 0930 to 1100 leave 1.
                    String shifttimefrom = y.substring(8,12);
                    String shifttimeto = z.substring(8,12);
                    if (timeFrom.equals(shifttimefrom) && timeTo.equals(shifttimeto))
                    {
                        myavailability = myavailability - 1;
                    }
                } while (TorlezaClass.myrs.moveToNext());
            }
        }
        myTorlezaClass.closedb();
        return  myavailability;

    }

    /**
     * Sets Capacity from the last shift row for SelectDay and TorlezaClass.facilityID, and adds
     * one to CantidadShift for each such row. Capacity keeps its earlier value when no row
     * matches.
     */
    public void getCapacity(String _facilityID) {
        for (int i=0; i<TorlezaClass.lshifts.size(); i++) {
            String shiftsIDs = TorlezaClass.lshifts.get(i).get("shiftsID");
            String dayNum = TorlezaClass.lshifts.get(i).get("dayNum");
            String facilityID = TorlezaClass.lshifts.get(i).get("facilityID");
            String hourFrom = TorlezaClass.lshifts.get(i).get("hourFrom");
            String minuteFrom = TorlezaClass.lshifts.get(i).get("minuteFrom");
            String hourTo = TorlezaClass.lshifts.get(i).get("hourTo");
            String minuteTo = TorlezaClass.lshifts.get(i).get("minuteTo");
            String capacity = TorlezaClass.lshifts.get(i).get("capacity");

            if (TorlezaClass.lshifts.get(i).get("dayNum").equals(TorlezaClass.SelectDay)) {
                if (facilityID.equals(TorlezaClass.facilityID)) {
                    TorlezaClass.CantidadShift = TorlezaClass.CantidadShift + 1;
                    TorlezaClass.Capacity = Integer.valueOf(capacity);
                }
            }
        }
    }
    /**
     * Resets CantidadShift, Capacity and TotalHoras, then copies capacity and horas from the shift
     * row for SelectDay and the current facility. When several rows match the last one wins; when
     * none match both stay 0, which conflictingReservations reads as no limit. Every row's hour
     * and minute fields are parsed, including rows of other days, so each must be numeric.
     */
    public void getCapacityFromTO() {

        TorlezaClass.CantidadShift = 0;
        TorlezaClass.Capacity = 0;
        TorlezaClass.TotalHoras = 0;

        for (int i=0; i<TorlezaClass.lshifts.size(); i++) {
            String shiftsIDs = TorlezaClass.lshifts.get(i).get("shiftsID");
            String dayNum = TorlezaClass.lshifts.get(i).get("dayNum");
            String facilityID = TorlezaClass.lshifts.get(i).get("facilityID");
            String horas = TorlezaClass.lshifts.get(i).get("horas");
            String hourFrom = TorlezaClass.lshifts.get(i).get("hourFrom");
            String minuteFrom = TorlezaClass.lshifts.get(i).get("minuteFrom");
            String hourTo = TorlezaClass.lshifts.get(i).get("hourTo");
            String minuteTo = TorlezaClass.lshifts.get(i).get("minuteTo");
            String capacity = TorlezaClass.lshifts.get(i).get("capacity");

            Integer hora1 = Integer.valueOf(hourFrom);
            Integer min1 = Integer.valueOf(minuteFrom);
            Integer hora2 = Integer.valueOf(hourTo);
            Integer min2 = Integer.valueOf(minuteTo);


            if (TorlezaClass.lshifts.get(i).get("dayNum").equals(TorlezaClass.SelectDay)) {
                if (facilityID.equals(TorlezaClass.facilityID)) {
                    TorlezaClass.Capacity = Integer.valueOf(capacity);
                    TorlezaClass.TotalHoras = Integer.valueOf(horas);
                }
            }
        }
    }

    /**
     * Adds the integer column 15 of every row in myrs into HorasOcupadas, starting from 0. The
     * result is true whatever the sum.
     */
    public boolean getCapacityHour() {
        boolean lReturn = true;
        TorlezaClass.HorasOcupadas = 0;

        if ((TorlezaClass.myrs.getCount() > 0)) {
            if (TorlezaClass.myrs.moveToFirst()) {
                do {
                    TorlezaClass.HorasOcupadas = TorlezaClass.HorasOcupadas + TorlezaClass.myrs.getInt(15);
                } while (TorlezaClass.myrs.moveToNext());
            }
        }
        return lReturn;
    }

    /**
     * Returns the current date and time. ConsultaLimites passes it through daysBetween, which
     * drops the time.
     */
    public Date getDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        Date date2 = new Date();
        return date2;
    }
    /**
     * Rebuilds the shift adapter and myshifts from lshifts for SelectDay and the current facility.
     * Both lists are cleared together, and each matching row adds one adapter item and one map, so
     * spinner position i matches myshifts index i.
     */
    public void loadcombofrom() {

        TorlezaClass.from.clear();
        myshifts.clear();
        if (TorlezaClass.from.getCount() == 0) {
            for (int i=0; i<TorlezaClass.lshifts.size(); i++) {
                String shiftsIDs = TorlezaClass.lshifts.get(i).get("shiftsID");
                String dayNum = TorlezaClass.lshifts.get(i).get("dayNum");
                String facilityID = TorlezaClass.lshifts.get(i).get("facilityID");
                String hourFrom = TorlezaClass.lshifts.get(i).get("hourFrom");
                // Values below 10 get a leading 0, so hour "9" and minute "5" form "0905", the
                // HHmm text getAvailabilityForShift compares. The padded text still parses as the
                // same number below.
                if (Integer.valueOf(hourFrom)<10) {
                    hourFrom = "0" + hourFrom;
                }
                String minuteFrom = TorlezaClass.lshifts.get(i).get("minuteFrom");
                if (Integer.valueOf(minuteFrom)<10) {
                    minuteFrom = "0" + minuteFrom;
                }
                String hourTo = TorlezaClass.lshifts.get(i).get("hourTo");
                if (Integer.valueOf(hourTo)<10) {
                    hourTo = "0" + hourTo;
                }
                String minuteTo = TorlezaClass.lshifts.get(i).get("minuteTo");
                if (Integer.valueOf(minuteTo)<10) {
                    minuteTo = "0" + minuteTo;
                }
                String capacity = TorlezaClass.lshifts.get(i).get("capacity");

                // maxCapacity is overwritten for every row, so after the loop it holds the
                // capacity of the last row in lshifts, whatever its day or facility.
                TorlezaClass.maxCapacity = Integer.valueOf(capacity);

                Integer yy = Integer.valueOf(capacity);

                // Only rows for the selected weekday and the current facility become spinner
                // items.
                if (TorlezaClass.lshifts.get(i).get("dayNum").equals(TorlezaClass.SelectDay)){
                    if (facilityID.equals(TorlezaClass.facilityID)) {
                        String amfrom;
                        String amto;
                        // The shift start is shown on a 12-hour clock: 14 gives 02 PM, 12 gives 12
                        // PM and 0 gives 12 AM.
                        if (Integer.valueOf(hourFrom)>12){
                            amfrom = String.format("%02d:%02d %s", Integer.valueOf(hourFrom) == 0 ? 12 : Integer.valueOf(hourFrom)-12, Integer.valueOf(minuteFrom), Integer.valueOf(hourFrom) < 12 ? "AM" : "PM");
                        }
                        else{
                            amfrom = String.format("%02d:%02d %s", Integer.valueOf(hourFrom) == 0 ? 12 : Integer.valueOf(hourFrom), Integer.valueOf(minuteFrom), Integer.valueOf(hourFrom) < 12 ? "AM" : "PM");
                        }
                        // The end is formatted the same way, so 17:30 gives "05:30 PM" and a label
                        // reads like "09:00 AM until 05:30 PM".
                        if (Integer.valueOf(hourTo)>12){
                            amto = String.format("%02d:%02d %s", Integer.valueOf(hourTo) == 0 ? 12 : Integer.valueOf(hourTo)-12, Integer.valueOf(minuteTo), Integer.valueOf(hourTo) >= 12 ? "PM" : "AM");
                        }
                        else {
                            amto = String.format("%02d:%02d %s", Integer.valueOf(hourTo) == 0 ? 12 : Integer.valueOf(hourTo), Integer.valueOf(minuteTo), Integer.valueOf(hourTo) >= 12 ? "PM" : "AM");
                        }
                        HashMap<String, String> map = new HashMap<String, String>();

                        if (minuteFrom.equals("0"))
                        {
                        }

                        // Availability is computed against the reservations stored for
                        // tmpmes/tmpdia. It replaces TorlezaClass.myrs with this facility's
                        // rows.
                        Integer Availability = getAvailabilityForShift(hourFrom + minuteFrom, hourTo + minuteTo, yy, tmpmes, tmpdia);

                        // There are three outcomes. Capacity 0 keeps the real id and is never
                        // marked full. Availability under 1 stores id "0", which the drop-down
                        // draws red and italic and the Save handler refuses. Otherwise the real id
                        // is kept. Example: capacity 2 with two exact bookings gives availability
                        // 0 and id "0".
                        if (yy==0) {
                            TorlezaClass.from.add(new TorlezaClass.clsfrom(shiftsIDs, amfrom + " until " + amto));
                            map.put("shiftsID", shiftsIDs);
                        } else if (Availability < 1)
                        {
                            TorlezaClass.from.add(new TorlezaClass.clsfrom("0", amfrom + " until " + amto));
                            map.put("shiftsID", "0");
                        }
                        else {
                            TorlezaClass.from.add(new TorlezaClass.clsfrom(shiftsIDs, amfrom + " until " + amto));
                            map.put("shiftsID", shiftsIDs);
                        }

                        // availability and capacity are kept as text for the shift listener, which
                        // hides the counts when capacity is "0".
                        map.put("availability", String.valueOf(Availability));
                        map.put("capacity", capacity);

                        myshifts.add(map);
                    }
                }
            }
        }
    }
    /**
     * Rebuilds the for-whom adapter from lusuarios with one item per row. The adapter position
     * therefore equals the lusuarios index, and myposfor can go straight to setSelection.
     */
    public void loadcombousuarios() {
        TorlezaClass.usuarios.clear();
        if (TorlezaClass.usuarios.getCount() == 0) {
            for (int i=0; i<TorlezaClass.lusuarios.size(); i++) {
                String userIDs = TorlezaClass.lusuarios.get(i).get("userID");
                String residentName = TorlezaClass.lusuarios.get(i).get("residentName");
                String profileID = TorlezaClass.lusuarios.get(i).get("profileID");

                // The last row whose id equals UserID sets the position to preselect.
                if (TorlezaClass.lusuarios.get(i).get("userID").equals(TorlezaClass.UserID)) {
                    myposfor = i;
                }

                String myExtra="";
                // profileID values "4" and "-2" add a suffix to the label shown in the spinner.
                if (profileID.equals("4")) {
                    myExtra = " (Guest)";
                }
                else
                if (profileID.equals("-2")) {
                    myExtra = " (Child)";
                }

                residentName = residentName + myExtra;
                if (true){
                    TorlezaClass.usuarios.add(new TorlezaClass.clsusuarios(userIDs, residentName));
                }
            }
        }
    }
    /**
     * Opens the dialog for the tapped field. Each dialog writes its field only from its own Submit
     * button, so Cancel or dismissing the dialog leaves the field as it was.
     */
    @Override
    public void onClick(View object) {
        switch (object.getId()) {
            case R.id.edt_dateblock: {
                LayoutInflater inflaterdate = LayoutInflater.from(getActivity());
                View subViewdate = inflaterdate.inflate(R.layout.dialogdate, null);
                final AlertDialog.Builder builderdate = new AlertDialog.Builder(getActivity());
                builderdate.setView(subViewdate);
                builderdate.setCancelable(true);

                final Button btnCancel = (Button) subViewdate.findViewById(R.id.btnCancel);
                final Button btnSubmit = (Button) subViewdate.findViewById(R.id.btnSubmit);
                final DatePicker datePicker = (DatePicker) subViewdate.findViewById(R.id.datePicker1);

                Calendar c = Calendar.getInstance();
                final int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                final int day = c.get(Calendar.DAY_OF_MONTH);

                // The dialog opens on the date already in the field when it parses as MM/dd/yyyy,
                // otherwise on today. A parse failure is printed and the picker keeps its default
                // date.
                if (edt_dateblock.getText().toString().length() > 0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    try {
                        Date date2 = simpleDateFormat.parse(edt_dateblock.getText().toString());
                        c.setTime(date2);
                        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    datePicker.init(year, month, day, null);
                }

                final AlertDialog ad = builderdate.create();

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.dismiss();
                    }
                });

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // DatePicker months are 0-based, hence the +1. Both parts are zero-padded
                        // so tmpmes and tmpdia match the MM and dd text the local queries compare.
                        // Example: January gives "01".
                        String strmonth = String.format("%02d", datePicker.getMonth()+1);
                        String strday = String.format("%02d", datePicker.getDayOfMonth());
                        edt_dateblock.setText(strmonth + "/" + strday + "/" + datePicker.getYear());
                        tmpmes = strmonth;
                        tmpdia = strday;
                        // The date's reservations are loaded before the capacity test below, so
                        // Reservas is current. This also replaces TorlezaClass.myrs.
                        reservaciones(String.valueOf(datePicker.getYear()), strmonth, strday);

                        Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                                datePicker.getMonth(),
                                datePicker.getDayOfMonth());
                        Date date = calendar.getTime();
                        TorlezaClass.SelectDate = date;
                        // Calendar.SUNDAY through SATURDAY are 1 to 7, so SelectDay gets the same
                        // 1-7 number as text, the form compared with the dayNum field of lshifts.
                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                        switch (day) {
                            case Calendar.SUNDAY:
                                // Current day is Sunday
                                TorlezaClass.SelectDay = String.valueOf(1);
                                break;
                            case Calendar.MONDAY:
                                // Current day is Monday
                                TorlezaClass.SelectDay = String.valueOf(2);
                                break;
                            case Calendar.TUESDAY:
                                TorlezaClass.SelectDay = String.valueOf(3);
                                break;
                            case Calendar.WEDNESDAY:
                                TorlezaClass.SelectDay = String.valueOf(4);
                                break;
                            case Calendar.THURSDAY:
                                TorlezaClass.SelectDay = String.valueOf(5);
                                break;
                            case Calendar.FRIDAY:
                                TorlezaClass.SelectDay = String.valueOf(6);
                                break;
                            case Calendar.SATURDAY:
                                TorlezaClass.SelectDay = String.valueOf(7);
                                break;
                        }

                        // Runs after SelectDay is set, because it picks the shift row by weekday.
                        getCapacity(TorlezaClass.facilityID);

                        // Reservas counts this facility's reservations on that month and day, as
                        // loaded by reservaciones above. Capacity 0 means no limit.
                        if ((TorlezaClass.Capacity > 0) && (TorlezaClass.Reservas >= TorlezaClass.Capacity)) {
                            myTorlezaClass.showtoastshort("No Availability on " + TorlezaClass.selectedDate);
                        }

                        // Reloads the shift list for the new date, then attaches the adapter and
                        // listener again. loadcombofrom reads tmpmes and tmpdia, so they must be
                        // assigned first.
                        loadcombofrom();
                        TorlezaClass.from.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_from.setAdapter(TorlezaClass.from);
                        sp_from.setOnItemSelectedListener(myOnItemSelectedListener);

                        ad.dismiss();
                    }
                });

                ad.show();
                break;
            }
            case R.id.edt_datefrom: {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View subView = inflater.inflate(R.layout.dialogtime, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(subView);
                builder.setCancelable(true);

                final Button btn_Cancel = (Button) subView.findViewById(R.id.btnCancel);
                final Button btn_Submit = (Button) subView.findViewById(R.id.btnSubmit);
                final TimePicker timePicker = (TimePicker) subView.findViewById(R.id.timePicker1);
                // The picker opens at the earliest start allowed for the day, computed in
                // onCreateView.
                timePicker.setCurrentHour(TorlezaClass.minHour);
                timePicker.setCurrentMinute(TorlezaClass.minMinute);
                setTimePickerInterval(timePicker);

                if (edt_from.getText().toString().length() > 0) {
                    Integer mytimehh = 0;
                    // edt_from is read from "hh:mm AM": hour at 0-1, minute at 3-4, suffix at 6-7.
                    // "12 AM" becomes hour 0 and "12 PM" hour 12.
                    if (edt_from.getText().toString().substring(6, 8).equals("AM")) {
                        mytimehh = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
                        if (mytimehh == 12) {
                            mytimehh = 0;
                        }
                    } else {
                        mytimehh = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
                        mytimehh = mytimehh % 12 + 12;
                    }

                    Integer mytimemm = Integer.valueOf(edt_from.getText().toString().substring(3, 5));
                    timePicker.setCurrentHour(mytimehh);
                    // The stored minute becomes the wheel's quarter index: 45 gives 3.
                    timePicker.setCurrentMinute((mytimemm/15));
                }

                final AlertDialog ad1 = builder.create();

                btn_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad1.dismiss();
                    }
                });
                btn_Submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getHour and getMinute exist from API 23; older releases use the
                        // deprecated getters, which return the same values.
                        int hour;
                        int minute;
                        if (Build.VERSION.SDK_INT >= 23) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }

                        // The current end is read back from edt_until's "MM/dd/yyyy hh:mm AM" text
                        // and turned into minutes since midnight: 12 PM stays 12, other PM hours
                        // gain 12, and AM hours are taken mod 12.
                        String mynewamuntil = edt_until.getText().toString().substring(17, 19);
                        Integer mytimexx = 0;
                        if (mynewamuntil.equals("PM")) {
                            mytimexx = Integer.valueOf(edt_until.getText().toString().substring(11, 13));
                            if (mytimexx == 12) {
                                mytimexx = Integer.valueOf(edt_until.getText().toString().substring(11, 13));
                            } else {
                                mytimexx = Integer.valueOf(edt_until.getText().toString().substring(11, 13));
                                mytimexx = mytimexx + 12;
                            }
                        } else {
                            mytimexx = Integer.valueOf(edt_until.getText().toString().substring(11, 13)) % 12;
                        }
                        mytimexx = mytimexx * 60;
                        Integer mytimexy = Integer.valueOf(edt_until.getText().toString().substring(14, 16));

                        // The start is accepted when its hour is not before minHour and it is
                        // strictly before the end's clock time. The minute part of minHour and the
                        // end's extra days are not part of this test. Example: an end of 11:00 AM
                        // is 660, and a pick of hour 10 at index 2 is 630, so it is taken.
                        if (hour >= TorlezaClass.minHour) {
                            Integer mytimein = hour * 60 + minute*15;
                            Integer mytimefi = mytimexx + mytimexy;
                            if (mytimein < mytimefi) {
                                String ampm = "PM";
                                TorlezaClass.NewMinuteFrom = minute*15;
                                if (hour > 11) {
                                    TorlezaClass.NewHourFrom = hour;
                                    hour = hour - 12;
                                } else {
                                    ampm = "AM";
                                }
                                // For PM, hour has already lost 12, so hour % 12 == 0 maps both
                                // midnight and noon to 12. Hour 13 becomes "01:.. PM", 12 becomes
                                // "12:.. PM" and 0 becomes "12:.. AM".
                                TorlezaClass.NewTextHourFrom = String.format("%02d:%02d %s", hour % 12 == 0 ? 12 : hour, minute*15, ampm);
                                edt_from.setText(TorlezaClass.NewTextHourFrom);
                                ad1.dismiss();
                            }
                            else
                            {
                                myTorlezaClass.showalert("Alert", "You have selected a time that is not available");
                            }
                        }
                        else
                        {
                            myTorlezaClass.showalert("Alert", "You have selected a time that is not available");
                        }
                    }
                });

                ad1.show();
                break;
            }
            case R.id.edt_until: {
                LayoutInflater inflater1 = LayoutInflater.from(getActivity());
                View subView1 = inflater1.inflate(R.layout.dialogdatetime, null);
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setView(subView1);
                builder1.setCancelable(true);

                final Button btnCancel1 = (Button) subView1.findViewById(R.id.btnCancel);
                final Button btnSubmit1 = (Button) subView1.findViewById(R.id.btnSubmit);
                final TimePicker timePicker1 = (TimePicker) subView1.findViewById(R.id.timePicker1);
                final DatePicker datePicker1 = (DatePicker) subView1.findViewById(R.id.datePicker1);
                timePicker1.setCurrentHour(TorlezaClass.minHour);
                timePicker1.setCurrentMinute(TorlezaClass.minMinute);
                setTimePickerInterval(timePicker1);

                // When the field has text, the pickers open on its time and date, with the hour
                // converted by the same AM/PM rules as the start field.
                if (edt_until.getText().toString().length() > 0) {
                    Integer mytimehh = 0;
                    if (edt_until.getText().toString().substring(17, 19).equals("AM")) {
                        mytimehh = Integer.valueOf(edt_until.getText().toString().substring(11, 13)) % 12;
                    } else {
                        mytimehh = Integer.valueOf(edt_until.getText().toString().substring(11, 13));
                        mytimehh = mytimehh % 12 + 12;
                    }

                    Integer mytimemm = Integer.valueOf(edt_until.getText().toString().substring(14, 16));
                    timePicker1.setCurrentHour(mytimehh);
                    timePicker1.setCurrentMinute((mytimemm/15));
                    final Calendar cal = Calendar.getInstance();
                    final int year = cal.get(Calendar.YEAR);
                    final int month = cal.get(Calendar.MONTH);
                    final int day = cal.get(Calendar.DAY_OF_MONTH);

                    if (edt_until.getText().toString().length() > 0) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                        Date date = null;
                        try {
                            // SimpleDateFormat reads only the leading MM/dd/yyyy, so the time
                            // after it does not change the parsed day.
                            date = simpleDateFormat.parse(edt_until.getText().toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        cal.setTime(date);
                        // The date picker follows the date in the field, which for a 24-hour
                        // facility may be later than the start day.
                        datePicker1.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
                    }
                }

                else{
                    final Calendar cal = Calendar.getInstance();
                    final int year = cal.get(Calendar.YEAR);
                    final int month = cal.get(Calendar.MONTH);
                    final int day = cal.get(Calendar.DAY_OF_MONTH);
                    if (edt_until.getText().toString().length() > 0) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                        try {
                            Date date1 = simpleDateFormat.parse(edt_until.getText().toString());
                            cal.setTime(date1);
                            datePicker1.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only a 24-hour facility can end on a later day. For any other facility the date
                // picker is hidden, and minutosDeDias returns 0, so the end stays on the start
                // day.
                if (TorlezaClass.is24HourFacility.equals("1")) {
                    datePicker1.setVisibility(View.VISIBLE);
                } else {
                    datePicker1.setVisibility(View.GONE);
                }

                final AlertDialog ad2 = builder1.create();
                btnCancel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad2.dismiss();
                    }
                });
                btnSubmit1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The start is read from edt_from's "hh:mm AM" layout and turned into
                        // minutes since midnight, with the same 12-hour rules as elsewhere.
                        String mynewamfrom = edt_from.getText().toString().substring(6, 8);
                        Integer myhourfrom = 0;
                        if (mynewamfrom.equals("PM")) {
                            myhourfrom = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
                            if (myhourfrom == 12) {
                                myhourfrom = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
                            } else {
                                myhourfrom = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
                                myhourfrom = myhourfrom + 12;
                            }
                        } else {
                            myhourfrom = Integer.valueOf(edt_from.getText().toString().substring(0, 2)) % 12;
                        }
                        myhourfrom = myhourfrom * 60;
                        Integer myminutefrom = Integer.valueOf(edt_from.getText().toString().substring(3, 5));
                        int hour;
                        int minute;
                        if (Build.VERSION.SDK_INT >= 23) {
                            hour = timePicker1.getHour();
                            minute = timePicker1.getMinute();
                        } else {
                            hour = timePicker1.getCurrentHour();
                            minute = timePicker1.getCurrentMinute();
                        }
                        // The end in minutes counts from midnight of the start day. Example for a
                        // 24-hour stay: 09:00 two days after the start is 540 + 2880 = 3420, later
                        // than a 10:00 start at 600.
                        Integer mytimein = hour * 60 + minute*15;
                        Integer mytimeuntil = mytimein + minutosDeDias(new GregorianCalendar(datePicker1.getYear(), datePicker1.getMonth(), datePicker1.getDayOfMonth()).getTime());
                        // The latest end the day's shift allows, in minutes. It is compared with
                        // the picked clock time alone, without the extra days.
                        Integer mytimesfi = TorlezaClass.maxHour * 60 + TorlezaClass.maxMinute;

                        // maxHour 0 means the day has no upper bound. The end, with the days of a
                        // 24-hour stay, must also be strictly later than the start.
                        if (((mytimein > mytimesfi) && (TorlezaClass.maxHour > 0)) || (mytimeuntil <= (myhourfrom + myminutefrom))) {
                            myTorlezaClass.showalert("Alert", "You have selected a time that is not available");
                        } else {
                            // Cleared so the minimum check's appended text starts fresh. The
                            // maximum check runs only after the minimum passes, so its assignment
                            // replaces an empty message.
                            TorlezaClass.mynewmessage = "";
                            if (ConsultaLimitesHoraMinima(myhourfrom + myminutefrom, mytimeuntil)) {
                                if (ConsultaLimitesHoraMaxima(myhourfrom + myminutefrom, mytimeuntil)) {
                                    String ampm = "PM";
                                    TorlezaClass.NewMinuteTo = minute*15;
                                    if (hour > 11) {
                                        TorlezaClass.NewHourFrom = hour;
                                        hour = hour - 12;
                                    } else {
                                        ampm = "AM";
                                    }
                                    // The same 12-hour label rule as the start field: 0 and 12
                                    // both show as 12, with AM or PM taken from the original hour.
                                    TorlezaClass.NewTextHourTo = String.format("%02d:%02d %s", hour % 12 == 0 ? 12 : hour, minute*15, ampm);
                                    String strmonth = String.format("%02d", datePicker1.getMonth()+1);
                                    String strday = String.format("%02d", datePicker1.getDayOfMonth());
                                    // The field is rebuilt in the 19-character "MM/dd/yyyy hh:mm
                                    // AM" layout that every reader of edt_until indexes into. The
                                    // date comes from the picker, which stays at the field's date
                                    // when it is hidden.
                                    edt_until.setText(strmonth + "/" + strday + "/" + datePicker1.getYear() + " " + TorlezaClass.NewTextHourTo);
                                    ad2.dismiss();
                                } else
                                    myTorlezaClass.showalert("Alert", TorlezaClass.mynewmessage);
                            } else
                                myTorlezaClass.showalert("Alert", TorlezaClass.mynewmessage);
                        }
                    }
                });
                ad2.show();
                break;
            }
            // onCreateView gives this listener to the three fields handled above; any other view
            // id passed here throws.
            default:
                throw new IllegalStateException("Unexpected value: " + object.getId());
        }
    }
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int min = calendar.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) this, hour, min, DateFormat.is24HourFormat(getActivity()));
    }
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The helper gets the host activity before anything below uses it for alerts or resources.
        myTorlezaClass.miact = getActivity();
        view =  inflater.inflate(R.layout.activitiesrequest_fragment, container, false);
        TorlezaClass.ModuloActivo = "ActivitiesRequestFragment";
        txtFacility = (TextView) view.findViewById(R.id.txtFacility);
        txtDate = (TextView)view.findViewById(R.id.txtDate);
        txtNotes = (TextView)view.findViewById(R.id.txttexto);
        txtAvailability =  (TextView)view.findViewById(R.id.txtAvailability);
        txtCapacity =  (TextView)view.findViewById(R.id.txtCapacity);
        edt_dateblock= (EditText)view.findViewById(R.id.edt_dateblock);
        edt_email= (EditText)view.findViewById(R.id.edt_email);
        ly24 = (LinearLayout)view.findViewById(R.id.ly24);
        lyuntil = (LinearLayout)view.findViewById(R.id.lyuntil);
        lydate_block = (LinearLayout)view.findViewById(R.id.lydate_block);
        lyavailability = (LinearLayout)view.findViewById(R.id.lyavailability);
        lydate = (LinearLayout)view.findViewById(R.id.lydate);
        lyblock = (LinearLayout)view.findViewById(R.id.lyblock);
        txtFacility.setText(TorlezaClass.facility);
        txtDate.setText(TorlezaClass.selectedDate);
        edt_dateblock.setText(TorlezaClass.selectedDate);
        // selectedDate is read as MM/dd/yyyy: characters 0-1 are the month and 3-4 the day, the
        // same two-digit text the date dialog stores later.
        tmpmes = TorlezaClass.selectedDate.substring(0,2);
        tmpdia = TorlezaClass.selectedDate.substring(3,5);
        sp_for = (Spinner)view.findViewById(R.id.sp_for);
        sp_from = (Spinner)view.findViewById(R.id.sp_from);
        edt_from = (EditText)view.findViewById(R.id.edt_datefrom);
        edt_dateblock = (EditText)view.findViewById(R.id.edt_dateblock);
        edt_until = (EditText)view.findViewById(R.id.edt_until);
        edt_from.setOnClickListener(this);
        edt_from.setOnClickListener(this);
        edt_dateblock.setOnClickListener(this);
        edt_until.setOnClickListener(this);

        // The literal text "null" stands for no notes and is shown as an empty field.
        if (TorlezaClass.notes.equals("null")) {
            txtNotes.setText("");
        }
        else {
            txtNotes.setText(TorlezaClass.notes);
        }
        btnCancel = (Button)view.findViewById(R.id.btnCancel);
        // Cancel leaves without saving and shows the detail fragment under the tag "Detail".
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
            }
        });
        btnSaveSubmit = (Button)view.findViewById(R.id.btnSubmit );
        btnSaveSubmit.setOnClickListener(new View.OnClickListener() {

            // Save runs the quota and advance-day checks first, and ConsultaLimites shows its own
            // alert on failure. After that come the acknowledgement dialog, then the waiver dialog
            // when one is required and unsigned, and each of them leads on to saveNewReservation2
            // when accepted.
            public void onClick(View v) {
                try {
                    if (ConsultaLimites(TorlezaClass.facilityID)) {
                        if (TorlezaClass.activityTypeID.equals(TorlezaClass.ACTIVITY_BLOCK_TIME)) {
                            // Id "0" marks a shift with no remaining availability, as set in
                            // loadcombofrom. Nothing is sent for it, nor for a day without shifts.
                            if (sp_from.getSelectedItem() == null) {
                                myTorlezaClass.showalert("Alert", "No Availability on " + edt_dateblock.getText());
                                return;
                            }
                            if (((TorlezaClass.clsfrom)sp_from.getSelectedItem()).getValue().equals("0")) {
                                myTorlezaClass.showtoastshort("No Availability on " + TorlezaClass.selectedDate);
                                return;
                            } else {

                                // For block-time types the acknowledgement dialog opens whenever
                                // myusesAcknowledgement is set, even with empty text. For other
                                // types it also needs text.
                                if (TorlezaClass.myusesAcknowledgement) {
                                    showAcknowledgementWindow();
                                } else if ((TorlezaClass.myusesWaiver == true) && (TorlezaClass.mywaiverSigned == false)) {
                                    signWaiver();
                                } else {
                                    saveNewReservation2();
                                }
                            }
                        } else {

                            if ((TorlezaClass.myusesAcknowledgement) && (TorlezaClass.acknowledgement.length() > 0)) {
                                showAcknowledgementWindow();
                            } else if ((TorlezaClass.myusesWaiver == true) && (TorlezaClass.mywaiverSigned == false)) {
                                signWaiver();
                            } else {
                                saveNewReservation2();
                            }
                        }
                    }
                }
                catch (ParseException e) {
                    // A date field that cannot be parsed when saving is only printed. No request
                    // goes out and no alert appears.
                    e.printStackTrace();
                }
            }
        });

        // Bounds and the 24-hour flag are reset on each view creation so values from an earlier
        // facility are not reused. A day without a shift row leaves them at 0.
        TorlezaClass.minHour = 0;
        TorlezaClass.minMinute = 0;
        TorlezaClass.maxHour = 0;
        TorlezaClass.maxMinute = 0;
        TorlezaClass.canReserve = "1";
        TorlezaClass.is24HourFacility = "0";

        // Activity type "1" uses free start and end times; any other type uses the block date and
        // the shift spinner.
        if (TorlezaClass.activityTypeID.equals("1")) {
            lydate.setVisibility(View.VISIBLE);
            lydate_block.setVisibility(View.GONE);
            ly24.setVisibility(View.VISIBLE);
            lyuntil.setVisibility(View.VISIBLE);
            lyblock.setVisibility(View.GONE);

            // A facility counts as open 24 hours only when it has exactly seven shift rows, all
            // from 00:00 to 23:59. Any other row of it clears the flag.
            int filas = 0;
            // Counts this facility's shift rows across all days.
            for (HashMap<String, String> turno : TorlezaClass.lshifts) if (TorlezaClass.facilityID.equals(turno.get("facilityID"))) filas++;
            if (filas == 7) {
                TorlezaClass.is24HourFacility = "1";
                for (int i = 0; i < TorlezaClass.lshifts.size(); i++) {
                    if (!TorlezaClass.facilityID.equals(TorlezaClass.lshifts.get(i).get("facilityID"))) continue;
                    String hourFrom = TorlezaClass.lshifts.get(i).get("hourFrom");
                    String minuteFrom = TorlezaClass.lshifts.get(i).get("minuteFrom");
                    String hourTo = TorlezaClass.lshifts.get(i).get("hourTo");
                    String minuteTo = TorlezaClass.lshifts.get(i).get("minuteTo");
                    // Every row of this facility must run from 00:00 to 23:59. The values are
                    // parsed as numbers, so "0" and "00" both pass.
                    if (!((Double.valueOf(hourFrom) == 0) && (Double.valueOf(minuteFrom) == 0) && (Double.valueOf(hourTo) == 23) && (Double.valueOf(minuteTo) == 59))) {
                        TorlezaClass.is24HourFacility = "0";
                        break;
                    }
                }
            }
            // The first shift row for the selected weekday and facility gives the day's bounds.
            for (int i = 0; i < TorlezaClass.lshifts.size(); i++) {
                String dayNum = TorlezaClass.lshifts.get(i).get("dayNum");
                String facilityID = TorlezaClass.lshifts.get(i).get("facilityID");
                String hourFrom = TorlezaClass.lshifts.get(i).get("hourFrom");
                String minuteFrom = TorlezaClass.lshifts.get(i).get("minuteFrom");
                String hourTo = TorlezaClass.lshifts.get(i).get("hourTo");
                String minuteTo = TorlezaClass.lshifts.get(i).get("minuteTo");

                if (TorlezaClass.lshifts.get(i).get("dayNum").equals(TorlezaClass.SelectDay)) {
                    if (facilityID.equals(TorlezaClass.facilityID)) {
                        Integer hora1 = Integer.valueOf(hourFrom);
                        Integer min1 = Integer.valueOf(minuteFrom);
                        // The matching shift (a start at hour 0 included) sets all four bounds.
                        TorlezaClass.minHour =  hora1;
                        TorlezaClass.minMinute =  min1;
                        TorlezaClass.maxHour =  Integer.valueOf(hourTo);
                        TorlezaClass.maxMinute =  Integer.valueOf(minuteTo);

                        // When the selected date is today and the shift has begun, the earliest
                        // start becomes the current clock time. The comparison is plain text, so
                        // both sides must use the same MM/dd/yyyy padding.
                        if (TorlezaClass.selectedDate.equals(myTorlezaClass.getMonth() + "/" + myTorlezaClass.getDay() + "/" + myTorlezaClass.getYear())) {
                            TorlezaClass.IsToday = "1";
                            // Example: at 14:10, with a shift starting at 09:00, the earliest
                            // start moves to 14:10, which the rounding below turns into 14:15.
                            if (Integer.valueOf(myTorlezaClass.getHour()) * 60 + Integer.valueOf(myTorlezaClass.getMinutes()) > hora1 * 60 + min1) {
                                TorlezaClass.minHour = Integer.valueOf(myTorlezaClass.getHour());
                                TorlezaClass.minMinute = Integer.valueOf(myTorlezaClass.getMinutes());
                            }
                        } else {
                            TorlezaClass.IsToday = "0";
                        }

                        // The earliest start minute is rounded up to the next quarter hour. For
                        // example, 10:05 becomes 10:15 and 10:50 becomes 11:00. An exact :00 also
                        // moves to :15.
                        if ((TorlezaClass.minMinute >= 00) && (TorlezaClass.minMinute < 15)) {
                            TorlezaClass.minMinute = 15;
                        } else if ((TorlezaClass.minMinute >= 15) && (TorlezaClass.minMinute < 30)) {
                            TorlezaClass.minMinute = 30;
                        } else if ((TorlezaClass.minMinute >= 30) && (TorlezaClass.minMinute < 45)) {
                            TorlezaClass.minMinute = 45;
                        }
                        else  {
                            TorlezaClass.minMinute = 0;
                            TorlezaClass.minHour = TorlezaClass.minHour + 1;
                        }
                        // Stops at the first matching shift, so other shifts on the same day do
                        // not change the bounds.
                        break;
                    }
                }
            }
        }
        else
        {
            lydate.setVisibility(View.GONE);
            lydate_block.setVisibility(View.VISIBLE);
            lyuntil.setVisibility(View.GONE);
            ly24.setVisibility(View.GONE);
            lyblock.setVisibility(View.VISIBLE);

            // Shift adapter whose drop-down rows for full shifts are red and italic. It looks each
            // row up in myshifts by position, which relies on loadcombofrom keeping the two lists
            // aligned.
            TorlezaClass.from = new ArrayAdapter<TorlezaClass.clsfrom>(this.getContext(), R.layout.textview_spinner) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent){
                    // super.getDropDownView supplies the row's TextView with the item's text; only
                    // its color and style are changed here.
                    TextView tv = (TextView) super.getDropDownView(position,convertView,parent);

                    // position 0-based
                    TorlezaClass.clsfrom name = (TorlezaClass.clsfrom)sp_from.getSelectedItem();
                    String mm = name.getValue();
                    System.out.println("load! " + myshifts.get(position).get("shiftsID") );

                    // Position i reads myshifts at index i, so the two lists need the same length
                    // and order.
                    if (myshifts.get(position).get("shiftsID").equals("0")) {
                        tv.setTextColor(Color.RED);
                        tv.setTypeface(tv.getTypeface(),Typeface.ITALIC);
                    }
                    else {
                        tv.setTextColor(Color.BLACK);
                    }
                    return tv;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // The closed spinner shows the chosen shift in black, full or not.
                    TextView tv = (TextView) super.getView(position, convertView, parent);
                    tv.setTextColor(Color.BLACK);
                    return tv;
                }
            };

            // Filled before it is attached, with tmpmes and tmpdia already taken from
            // selectedDate.
            loadcombofrom();
            TorlezaClass.from.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_from.setAdapter(TorlezaClass.from);
            sp_from.setOnItemSelectedListener(myOnItemSelectedListener);

        }

        // A new adapter for each view. The setSelection below preselects the user whose id matched
        // UserID.
        TorlezaClass.usuarios = new ArrayAdapter<TorlezaClass.clsusuarios>(this.getContext(), R.layout.textview_spinner);
        loadcombousuarios();
        TorlezaClass.usuarios.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_for.setAdapter(TorlezaClass.usuarios);
        sp_for.setOnItemSelectedListener(myOnItemSelectedListener2);

        sp_for.setSelection(myposfor, true);

        // The start field shows the earliest start on a 12-hour clock: minHour 14 with minMinute
        // 15 gives "02:15 PM", and minHour 0 gives a 12 AM time.
        TorlezaClass.NewTextHourFrom = String.format("%02d:%02d %s", TorlezaClass.minHour % 12 == 0 ? 12 : TorlezaClass.minHour % 12, TorlezaClass.minMinute, TorlezaClass.minHour < 12 ? "AM" : "PM");
        edt_from.setText(TorlezaClass.NewTextHourFrom);

        // The end field shows the shift end: maxHour 17 with maxMinute 30 gives "05:30 PM". A day
        // with no shift leaves 0 and 0, and the resulting "00:00 AM" is replaced by "11:45 PM".
        TorlezaClass.NewTextHourFrom = String.format("%02d:%02d %s", TorlezaClass.maxHour > 12 ?  TorlezaClass.maxHour-12: TorlezaClass.maxHour, TorlezaClass.maxMinute, TorlezaClass.maxHour >= 12 ? "PM" : "AM");
        TorlezaClass.NewTextHourFrom = TorlezaClass.NewTextHourFrom.replace("00:00 AM", "11:45 PM");
        // edt_until holds the date and time together, in the layout the end-time parsers index
        // into.
        edt_until.setText(TorlezaClass.selectedDate + " " + TorlezaClass.NewTextHourFrom);

        System.out.println("is24HourFacility :" + TorlezaClass.is24HourFacility);

        final ImageView img = new ImageView(this.getContext());
        mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);
        // The background image is fetched from the project URL. On success it becomes the
        // container's background; on error nothing changes.
        Picasso.with(img.getContext()).load(String.format("%smobile/graphics/backgrounds/%s", TorlezaClass.PROJECT_URL,TorlezaClass.background3Content)).into(img, new com.squareup.picasso.Callback() {

            @Override
            public void onSuccess() {
                mConstraintLayout.setBackground(img.getDrawable());
            }

            @TargetApi(21)
            @Override
            public void onError() {
            }
        });
        velo = (ConstraintLayout)view.findViewById(R.id.velo);

        // The velo layout is hidden when velo3Content is "0" and shown for any other value.
        if (TorlezaClass.velo3Content.equals("0")) {
            velo.setVisibility(View.GONE);
        }
        else {
            velo.setVisibility(View.VISIBLE);
        }

        return view;
    }
    /**
     * Loads the facility's reservations for the month and day into TorlezaClass.myrs. Reservas
     * gets the row count.
     */
    public void reservaciones(String _year, String _month, String _day) {
        // Same select list as in getAvailabilityForShift, so the column numbers
        // conflictingReservations reads hold for either cursor.
        String sql_q = "Select reservationID as _id, recurrenceID, activityID, facilityID, userID, activity, facility, month, day, year, fromm, too, from_, to_, note from FACILITIES where month=? and day=? and facilityID=? order by fromm desc";
        myTorlezaClass.opendb();
        TorlezaClass.myrs = myTorlezaClass.db2.rawQuery(sql_q, new String[] {String.valueOf(_month), String.valueOf(_day), TorlezaClass.facilityID});
        TorlezaClass.Reservas = TorlezaClass.myrs.getCount();
        myTorlezaClass.closedb();
    }

    /**
     * Dialog fragment around the system time picker that writes the chosen time into a given
     * EditText as "hh:mm AM" text. It opens at the current time, in the device's 12- or 24-hour
     * style.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        private EditText editText;
        /**
         * Factory that hands the target field to the new fragment.
         */
        public static TimePickerFragment newInstance(EditText editText) {
            TimePickerFragment fragment = new TimePickerFragment();
            fragment.setEditText(editText);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Both calendars start at now and only the hour and minute of cSelected are replaced,
            // so the comparison is made on today's date.
            final Calendar c = Calendar.getInstance();
            final Calendar cSelected = Calendar.getInstance();

            cSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cSelected.set(Calendar.MINUTE, minute);

            // A time earlier than the current moment is refused with a toast. Example: at 10:20,
            // 10:15 is refused and 10:30 is written.
            if (cSelected.getTimeInMillis()>= c.getTimeInMillis()) {
                // Hour 0 gives 12 AM and 13 gives 01 PM.
                String amt1 = String.format("%02d:%02d %s", hourOfDay % 12 == 0 ? 12 : hourOfDay % 12, minute, hourOfDay < 12 ? "AM" : "PM");
                editText.setText(amt1);
            } else {
                Toast toast = Toast.makeText(getActivity(), "Invalid Time", Toast.LENGTH_LONG);
                toast.show();
            }

        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }
    }
    /**
     * Sends one recurrence per day for days 1..TotalDias after nextDate, each tied to
     * tmpReservationID. Every day spans 00:00-23:59 except the day equal to DateReserveTo, which
     * ends at the edt_until time. Each day is sent and answered in turn, as the callers read the
     * result at once; a day refused or unanswered ends the loop and makes the result false.
     */
    public boolean saveContinuosReservations(String reservationID, Date nextDate) {

        String url = "";
        String xmlFrom = "";
        String xmlTo = "";

        // blnOK starts true and is only changed by the response handling below.
        TorlezaClass.blnOK = true;

        // i starts at 1, so the start day itself is left to the main request. Example: TotalDias 3
        // sends three requests, for the days sumarRestarDiasFecha gives at offsets 1, 2 and 3. The
        // loop also stops as soon as blnOK turns false.
        for (int i=1; i <= TorlezaClass.TotalDias && TorlezaClass.blnOK; i++) {
            TorlezaClass.finalDate = myTorlezaClass.sumarRestarDiasFecha(nextDate, i);

            // The day's text from getDateFormat goes through formatDateToXMLFormat, then 0000 is
            // appended as the start.
            xmlFrom = formatDateToXMLFormat(myTorlezaClass.getDateFormat(TorlezaClass.finalDate)) + "0000";

            // Days are compared as formatted date text. The day equal to DateReserveTo ends at the
            // edt_until time; other days end at 2359.
            if (myTorlezaClass.getDateFormat(TorlezaClass.finalDate).equals(myTorlezaClass.getDateFormat(TorlezaClass.DateReserveTo))) {
                xmlTo = formatDateToXMLFormat(edt_until.getText().toString());
            } else {
                xmlTo = formatDateToXMLFormat(myTorlezaClass.getDateFormat(TorlezaClass.finalDate))  + "2359";
            }
            // Each recurrence is tied to the id from the first request, held in tmpReservationID.
            url = String.format("%smodules/activities/setReservationRecurrence24Hours.aspx?reservationID=%s&recurrenceID=0&from=%s&to=%s", TorlezaClass.PROJECT_URL, TorlezaClass.tmpReservationID, xmlFrom, xmlTo);
            System.out.println("urlsaveReservation :" + url);
            Call<ResponseBody> call = Globals.restAPI.getSetReservation(url);
            try {
                Callback<ResponseBody> respuesta = new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A reply without a body, as for an HTTP error, throws here and counts
                            // as a failure.
                            StringReader reader = new StringReader(response.body().string());

                            Persister serializer = new Persister();
                            Globals.globalMainSetReservationRecurrence24Hours = serializer.read(mainSetReservationRecurrence24Hours.class, reader);
                            // Any success value other than 1 ends the loop and makes the result
                            // false.
                            if (Globals.globalMainSetReservationRecurrence24Hours.success == 1) {
                                TorlezaClass.blnOK = true;
                            }
                            else{
                                TorlezaClass.blnOK = false;
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            TorlezaClass.blnOK = false;
                        }
                    }
                };
                // execute() sends the request on the calling thread and returns its Response. That
                // Response is passed straight to the callback, so each reply is parsed before the
                // next day is sent.
                respuesta.onResponse(call, call.execute());
            } catch (Exception e) {
                e.printStackTrace();
                TorlezaClass.blnOK = false;
            }
        }
        return TorlezaClass.blnOK;
    }
    /**
     * Builds and sends a reservation request from the screen's fields, with its own time checks.
     * The Save handler and both dialogs call saveNewReservation2.
     */
    public void saveNewReservation() throws ParseException {
        String Parametro;
        String xmlfrom = "";
        String xmlto = "";
        String Mydate1;
        String Mydate2;
        java.util.Date res1 = formatStringToDate(txtDate.getText().toString() + " " + edt_from.getText().toString());
        // formatStringToDate keeps only the leading MM/dd/yyyy, so these are the start and end
        // days at midnight; myDateReserveFrom and myDateReserveTo also keep hours and minutes.
        TorlezaClass.DateReserveTo = formatStringToDate(edt_until.getText().toString());
        TorlezaClass.tmpDateReserveFrom = formatStringToDate(txtDate.getText().toString() + " " + edt_from.getText().toString());
        TorlezaClass.tmpDateReserveTo = formatStringToDate(edt_until.getText().toString());
        TorlezaClass.myDateReserveFrom = formatStringToDateTime(txtDate.getText().toString() + " " + edt_from.getText().toString());
        TorlezaClass.myDateReserveTo = formatStringToDateTime(edt_until.getText().toString());
        Mydate1 = txtDate.getText().toString() + " " + edt_from.getText().toString();
        Mydate2 = edt_until.getText().toString();
        xmlfrom = formatDateToXMLFormat(Mydate1);
        xmlto = formatDateToXMLFormat(Mydate2);
        Boolean blnFacilityContinuous = false;

        // An end of 12:00 AM is sent as 23:59 of the end date, and the end day is set to the start
        // day. Example: text ending in 12:00 AM gives yyyyMMdd0000, which becomes yyyyMMdd2359.
        if (xmlto.substring(8,12).equals("0000")){
            xmlto = xmlto.substring(0,8)+ "2359";
            TorlezaClass.tmpDateReserveTo = TorlezaClass.tmpDateReserveFrom;
            TorlezaClass.reserveToDate=xmlto;
        }

        // A 24-hour stay is split when TorlezaClass.daysBetween from the selected day to the end
        // day is above 1. The first request covers the start day up to 2359, TotalDias takes that
        // count, and the following days go out after the first request succeeds.
        if ((TorlezaClass.is24HourFacility.equals("1")) && (TorlezaClass.daysBetween(TorlezaClass.SelectDate,formatStringToDate(edt_until.getText().toString()))>1)){
            TorlezaClass.TotalDias = (int) TorlezaClass.daysBetween(TorlezaClass.SelectDate, formatStringToDate(edt_until.getText().toString()));
            xmlto = xmlfrom.substring(0, 8) + "2359";
            TorlezaClass.tmpDateReserveTo = TorlezaClass.tmpDateReserveFrom;
            blnFacilityContinuous = true;
        }

        // For a block-time type the times come from the chosen shift row on the block date, not
        // from the time fields. The hour gets a leading 0 when below 10 and the minute a trailing
        // 0 when it is 0: hour 9, minute 0 gives 0900, and hour 14, minute 30 gives 1430.
        if (TorlezaClass.activityTypeID.equals(TorlezaClass.ACTIVITY_BLOCK_TIME)){
            TorlezaClass.clsfrom mifrom = (TorlezaClass.clsfrom)sp_from.getSelectedItem();
            shiftsID = mifrom.getValue();
            for (int i=0; i<TorlezaClass.lshifts.size(); i++) {
                if (TorlezaClass.lshifts.get(i).get("shiftsID").equals(shiftsID)) {
                    if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourFrom")) == 0)) {
                        if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteFrom")) != 0)) {
                            xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) ;
                        }
                        else {
                            xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) + "0";
                        }
                    }
                    else {
                        if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourFrom")) < 10)) {
                            if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteFrom")) != 0)) {
                                xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) ;
                            }
                            else {
                                xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) + "0";
                            }
                        }
                        else if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourFrom")) > 9)) {
                            if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteFrom")) == 0)) {
                                xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) + "0";
                            }
                            else {
                                xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) ;
                            }
                            }
                      }

                    if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourTo")) == 0)) {
                        if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteTo")) != 0)) {
                            xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourTo")) + (TorlezaClass.lshifts.get(i).get("minuteTo")) ;
                        }
                        else {
                            xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourTo")) + (TorlezaClass.lshifts.get(i).get("minuteTo")) + "0";
                        }
                    }
                    else {
                        if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourTo")) < 10)) {
                            if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteTo")) != 0)) {
                                xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourTo")) + ( TorlezaClass.lshifts.get(i).get("minuteTo")) ;
                            }
                            else {
                                xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourTo")) + (TorlezaClass.lshifts.get(i).get("minuteTo")) + "0";
                            }
                        }
                        else if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourTo")) > 9)) {
                            if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteTo")) == 0)) {
                                xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + (TorlezaClass.lshifts.get(i).get("hourTo")) + (TorlezaClass.lshifts.get(i).get("minuteTo")) + "0";
                            }
                            else {
                                xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + (TorlezaClass.lshifts.get(i).get("hourTo")) + (TorlezaClass.lshifts.get(i).get("minuteTo")) ;
                            }
                        }
                    }
                }
            }
        }
        else {
            // Other types send shift id "0".
            getCapacity(TorlezaClass.facilityID);
            shiftsID = "0";
        }

        // The chosen user's id is sent as userID. The item's text is sent as other when that id is
        // "0", and other is empty for any other id.
        TorlezaClass.clsusuarios myuserfor = (TorlezaClass.clsusuarios)sp_for.getSelectedItem();
        for_userID = myuserfor.getValue();
        if (for_userID.equals("0")) {
            myuserfor = (TorlezaClass.clsusuarios)sp_for.getSelectedItem();
            for_userID = myuserfor.getValue();
            for_user = myuserfor.toString();
        }
        else{
            for_user="";
        }

        // The start is converted to minutes since midnight with the usual 12-hour rules.
        String hhselected = edt_from.getText().toString().substring(6,8);
        Integer horasselected = 0;
        if (hhselected.equals("PM")){
            horasselected = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
            if (horasselected == 12){
                horasselected = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
            }
            else {
                horasselected = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
                horasselected = horasselected + 12;
            }
        }
        else
        {
            horasselected = Integer.valueOf(edt_from.getText().toString().substring(0, 2)) % 12;
        }
        horasselected = horasselected * 60;

        Integer minuteselected = Integer.valueOf(edt_from.getText().toString().substring(3, 5));
        Integer horaselected=0,minuteselecteduntil=0;

        if (edt_until.getText().toString().length() > 0) {
            hhselected = edt_until.getText().toString().substring(17,19);
            if (hhselected.equals("AM")) {
                horaselected = Integer.valueOf(edt_until.getText().toString().substring(11, 13)) % 12;
            }
            else {
                horaselected = Integer.valueOf(edt_until.getText().toString().substring(11, 13));
                horaselected = horaselected % 12 + 12;
            }
            minuteselecteduntil = Integer.valueOf(edt_until.getText().toString().substring(14, 16));
        }

        Integer timeselecteduntil = horaselected * 60 + minuteselecteduntil *15;
        Integer maxTime = TorlezaClass.maxHour * 60 + TorlezaClass.maxMinute;

        // Block-time requests are sent without the time checks.
        if (TorlezaClass.activityTypeID.equals(TorlezaClass.ACTIVITY_BLOCK_TIME)) {
            Parametro = String.format("%smodules/activities/setReservation.aspx?fromBO=1&reservationID=0&recurrenceID=0&activityID=%s&facilityID=%s&towels=0&chairs=1&reservedBy=%s&userID=%s&other=%s&from=%s&to=%s&shiftsID=%s&note=%s&activityType=%s",
                    TorlezaClass.PROJECT_URL, TorlezaClass.ActivityID, TorlezaClass.facilityID, TorlezaClass.UserID, for_userID, encodeQueryValue(for_user), xmlfrom, xmlto, shiftsID, encodeQueryValue(edt_email.getText().toString()),TorlezaClass.activityTypeID);
            System.out.println("urlsaveReservation :" + Parametro);
            Call<ResponseBody> call = Globals.restAPI.getReservationActivities(Parametro);

            try {
                Boolean ContinuosReservations = blnFacilityContinuous;
                // enqueue returns at once, and the reply is handled in the callback, which
                // Retrofit on Android runs on the main thread.
                call.enqueue(new Callback<ResponseBody>() {
                    // A request that fails in transport lands here and changes nothing on screen.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            StringReader reader = new StringReader(response.body().string());

                            Persister serializer = new Persister();
                            Globals.globalMainSetReservation = serializer.read(mainSetReservation.class, reader);
                            // success 1 with a reservation id saves the id, sends the extra days
                            // of a split 24-hour stay, then confirms and shows the detail
                            // fragment. A failed extra day returns before the confirmation, and
                            // success 1 without an id shows nothing.
                            if (Globals.globalMainSetReservation.success == 1) {
                                if (Globals.globalMainSetReservation.reservationID != null) {
                                    TorlezaClass.tmpReservationID = Globals.globalMainSetReservation.reservationID.toString();
                                    if (TorlezaClass.is24HourFacility.equals("1") && ContinuosReservations) {
                                        if (!saveContinuosReservations(TorlezaClass.tmpReservationID, TorlezaClass.tmpDateReserveTo)) {
                                            return;
                                        } else {
                                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation has been successfully created");
                                            replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
                                        }
                                    } else {
                                        myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation has been successfully created");
                                        replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
                                    }
                                }
                            } else {
                                // On refusal the message is the lresources description with code
                                // "4447", with <FACILITY>, <DATE> and <NEWLINE> filled in. When no
                                // such row exists, the earlier MessageSetReservation text is used.
                                for (int i=0; i<TorlezaClass.lresources.size(); i++) {
                                    if (TorlezaClass.lresources.get(i).get("code").equals("4447")) {
                                        TorlezaClass.MessageSetReservation = TorlezaClass.lresources.get(i).get("description");
                                        break;
                                    }
                                }
                                TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<FACILITY>", TorlezaClass.facility);
                                TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<DATE>", txtDate.getText().toString() + " " + edt_from.getText().toString());
                                TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<NEWLINE>", "\n");
                                myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, TorlezaClass.MessageSetReservation);
                                return;
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            if ((timeselecteduntil > maxTime) && (TorlezaClass.maxHour > 0)) {
                myTorlezaClass.showalert("Alert", "You have selected a time that is not available");
                return;
            }
            if ((TorlezaClass.maxTimePermitted != 0) || (TorlezaClass.minHoursByReservation != 0)) {
                if (ConsultaLimitesHoraMinima(horasselected + minuteselected, timeselecteduntil)) {
                    return;
                } else if (ConsultaLimitesHoraMaxima(horasselected + minuteselected, timeselecteduntil)) {
                    return;
                } else {
                    if (conflictingReservations()) {
                        myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation conflicts with an existing one");
                        return;
                    } else {
                        Parametro = String.format("%smodules/activities/setReservation.aspx?fromBO=1&reservationID=0&recurrenceID=0&activityID=%s&facilityID=%s&towels=0&chairs=1&reservedBy=%s&userID=%s&other=%s&from=%s&to=%s&shiftsID=%s&note=%s&activityType=%s",
                                TorlezaClass.PROJECT_URL, TorlezaClass.ActivityID, TorlezaClass.facilityID, TorlezaClass.UserID, for_userID, encodeQueryValue(for_user), xmlfrom, xmlto, shiftsID, encodeQueryValue(edt_email.getText().toString()),TorlezaClass.activityTypeID);
                        System.out.println("urlsaveReservation :" + Parametro);
                        Call<ResponseBody> call = Globals.restAPI.getReservationActivities(Parametro);
                        try {
                            Boolean ContinuosReservations = blnFacilityContinuous;
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }

                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        StringReader reader = new StringReader(response.body().string());
                                        Persister serializer = new Persister();
                                        Globals.globalMainSetReservation = serializer.read(mainSetReservation.class, reader);

                                        if (Globals.globalMainSetReservation.success == 1) {
                                            if (Globals.globalMainSetReservation.reservationID != null) {
                                                TorlezaClass.tmpReservationID = Globals.globalMainSetReservation.reservationID.toString();
                                                if (TorlezaClass.is24HourFacility.equals("1") && ContinuosReservations) {
                                                    if (!saveContinuosReservations(TorlezaClass.tmpReservationID, TorlezaClass.tmpDateReserveTo)) {
                                                        return;
                                                    } else {
                                                        myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation has been successfully created");
                                                        replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
                                                    }
                                                } else {
                                                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation has been successfully created");
                                                    replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
                                                }
                                            }
                                        } else {

                                            for (int i=0; i<TorlezaClass.lresources.size(); i++) {
                                                if (TorlezaClass.lresources.get(i).get("code").equals("4447")) {
                                                    TorlezaClass.MessageSetReservation = TorlezaClass.lresources.get(i).get("description");
                                                    break;
                                                }
                                            }
                                            TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<FACILITY>", TorlezaClass.facility);
                                            TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<DATE>", txtDate.getText().toString() + " " + edt_from.getText().toString());
                                            TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<NEWLINE>", "\n");
                                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, TorlezaClass.MessageSetReservation);
                                            return;
                                        }
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else {
                // With no duration limits configured, the request goes out once the end lies after
                // the start.
                if (timeselecteduntil <= (horasselected + minuteselected)) {
                    myTorlezaClass.showalert("Alert", "You have selected a time that is not available");
                    return;
                }
                // Free-text values pass through encodeQueryValue, while the ids and the
                // yyyyMMddHHmm times are inserted as they are.
                Parametro = String.format("%smodules/activities/setReservation.aspx?fromBO=1&reservationID=0&recurrenceID=0&activityID=%s&facilityID=%s&towels=0&chairs=1&reservedBy=%s&userID=%s&other=%s&from=%s&to=%s&shiftsID=%s&note=%s&activityType=%s",
                        TorlezaClass.PROJECT_URL, TorlezaClass.ActivityID, TorlezaClass.facilityID, TorlezaClass.UserID, for_userID, encodeQueryValue(for_user), xmlfrom, xmlto, shiftsID, encodeQueryValue(edt_email.getText().toString()),TorlezaClass.activityTypeID);
                System.out.println("urlsaveReservation :" + Parametro);
                Call<ResponseBody> call = Globals.restAPI.getReservationActivities(Parametro);
                try {
                    Boolean ContinuosReservations = blnFacilityContinuous;
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                StringReader reader = new StringReader(response.body().string());
                                Persister serializer = new Persister();
                                Globals.globalMainSetReservation = serializer.read(mainSetReservation.class, reader);

                                // Handled as in the other callbacks: confirm and leave on success,
                                // the code "4447" message on refusal.
                                if (Globals.globalMainSetReservation.success == 1) {
                                    if (Globals.globalMainSetReservation.reservationID != null) {
                                        TorlezaClass.tmpReservationID = Globals.globalMainSetReservation.reservationID.toString();
                                        if (TorlezaClass.is24HourFacility.equals("1") && ContinuosReservations) {
                                            if (!saveContinuosReservations(TorlezaClass.tmpReservationID, TorlezaClass.tmpDateReserveTo)) {
                                                return;
                                            } else {
                                                myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation has been successfully created");
                                                replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
                                            }
                                        } else {
                                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation has been successfully created");
                                            replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
                                        }
                                    }
                                } else {

                                    for (int i=0; i<TorlezaClass.lresources.size(); i++) {
                                        if (TorlezaClass.lresources.get(i).get("code").equals("4447")) {
                                            TorlezaClass.MessageSetReservation = TorlezaClass.lresources.get(i).get("description");
                                            break;
                                        }
                                    }
                                    TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<FACILITY>", TorlezaClass.facility);
                                    TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<DATE>", txtDate.getText().toString() + " " + edt_from.getText().toString());
                                    TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<NEWLINE>", "\n");
                                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, TorlezaClass.MessageSetReservation);
                                    return;
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Main save path: derives the start and end from the fields, validates them for time-range
     * types and sends the reservation. It throws ParseException when txtDate or edt_until does not
     * start with MM/dd/yyyy; the callers print it and nothing is sent.
     */
    public void saveNewReservation2() throws ParseException {
        // Cleared first so a value from an earlier save does not reach createWaiver; the sending
        // branches below set it again.
        TorlezaClass.reservationDateTime = "";
        String Parametro;
        String xmlfrom = "";
        String xmlto = "";
        String Mydate1;
        String Mydate2;
        java.util.Date res1 = formatStringToDate(txtDate.getText().toString() + " " + edt_from.getText().toString());
        // DateReserveTo is the end day at midnight, which saveContinuosReservations compares each
        // extra day with.
        TorlezaClass.DateReserveTo = formatStringToDate(edt_until.getText().toString());
        TorlezaClass.tmpDateReserveFrom = formatStringToDate(txtDate.getText().toString() + " " + edt_from.getText().toString());
        TorlezaClass.tmpDateReserveTo = formatStringToDate(edt_until.getText().toString());
        Mydate1 = txtDate.getText().toString() + " " + edt_from.getText().toString();
        Mydate2 = edt_until.getText().toString();
        xmlfrom = formatDateToXMLFormat(Mydate1);
        xmlto = formatDateToXMLFormat(Mydate2);
        Boolean blnFacilityContinuous = false;

        // An end at 12:00 AM is sent as 2359 of the end date, and the end day is reset to the
        // start day.
        if (xmlto.substring(8,12).equals("0000")){
            xmlto = xmlto.substring(0,8)+ "2359";
            TorlezaClass.tmpDateReserveTo = TorlezaClass.tmpDateReserveFrom;
            TorlezaClass.reserveToDate=xmlto;
        }

        // A 24-hour stay over more than one day sends the start day up to 2359 first and leaves
        // the TotalDias following days to saveContinuosReservations.
        if ((TorlezaClass.is24HourFacility.equals("1")) && (TorlezaClass.daysBetween(TorlezaClass.SelectDate,formatStringToDate(edt_until.getText().toString()))>1)){
            TorlezaClass.TotalDias = (int) TorlezaClass.daysBetween(TorlezaClass.SelectDate, formatStringToDate(edt_until.getText().toString()));
            xmlto = xmlfrom.substring(0, 8) + "2359";
            TorlezaClass.tmpDateReserveTo = TorlezaClass.tmpDateReserveFrom;
            blnFacilityContinuous = true;
        }

        // Block-time types take the start and end from the chosen shift row on the block date,
        // padded to HHmm as in saveNewReservation.
        if (TorlezaClass.activityTypeID.equals(TorlezaClass.ACTIVITY_BLOCK_TIME)){
            TorlezaClass.clsfrom mifrom = (TorlezaClass.clsfrom)sp_from.getSelectedItem();
            shiftsID = mifrom.getValue();
            for (int i=0; i<TorlezaClass.lshifts.size(); i++) {
                if (TorlezaClass.lshifts.get(i).get("shiftsID").equals(shiftsID)) {
                    if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourFrom")) == 0)) {
                        if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteFrom")) != 0)) {
                            xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) ;
                            // reservationDateTime is the block date plus the first nine characters
                            // of the shift label: the start in "hh:mm AM" form and the space after
                            // it.
                            TorlezaClass.reservationDateTime = edt_dateblock.getText().toString() + " " + ((TorlezaClass.clsfrom)sp_from.getSelectedItem()).toString().substring(0,9);
                        }
                        else {
                            xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) + "0";
                            TorlezaClass.reservationDateTime = edt_dateblock.getText().toString() + " " + ((TorlezaClass.clsfrom)sp_from.getSelectedItem()).toString().substring(0,9);
                        }
                    }
                    else {
                        if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourFrom")) < 10)) {
                            if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteFrom")) != 0)) {
                                xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) ;
                                TorlezaClass.reservationDateTime = edt_dateblock.getText().toString() + " " + ((TorlezaClass.clsfrom)sp_from.getSelectedItem()).toString().substring(0,9);
                            }
                            else {
                                xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) + "0";
                                TorlezaClass.reservationDateTime = edt_dateblock.getText().toString() + " " + ((TorlezaClass.clsfrom)sp_from.getSelectedItem()).toString().substring(0,9);
                            }
                        }
                        else if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourFrom")) > 9)) {
                            if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteFrom")) == 0)) {
                                xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) + "0";
                                TorlezaClass.reservationDateTime = edt_dateblock.getText().toString() + " " + ((TorlezaClass.clsfrom)sp_from.getSelectedItem()).toString().substring(0,9);
                            }
                            else {
                                xmlfrom = formatDateToXMLFormat(edt_dateblock.getText().toString()) + (TorlezaClass.lshifts.get(i).get("hourFrom")) + (TorlezaClass.lshifts.get(i).get("minuteFrom")) ;
                                TorlezaClass.reservationDateTime = edt_dateblock.getText().toString() + " " + ((TorlezaClass.clsfrom)sp_from.getSelectedItem()).toString().substring(0,9);
                            }
                        }
                    }

                    if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourTo")) == 0)) {
                        if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteTo")) != 0)) {
                            xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourTo")) + (TorlezaClass.lshifts.get(i).get("minuteTo")) ;
                        }
                        else {
                            xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourTo")) + (TorlezaClass.lshifts.get(i).get("minuteTo")) + "0";
                        }
                    }
                    else {
                        if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourTo")) < 10)) {
                            if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteTo")) != 0)) {
                                xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourTo")) + ( TorlezaClass.lshifts.get(i).get("minuteTo")) ;
                            }
                            else {
                                xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + "0" + (TorlezaClass.lshifts.get(i).get("hourTo")) + (TorlezaClass.lshifts.get(i).get("minuteTo")) + "0";
                            }
                        }
                        else if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("hourTo")) > 9)) {
                            if ((Integer.valueOf(TorlezaClass.lshifts.get(i).get("minuteTo")) == 0)) {
                                xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + (TorlezaClass.lshifts.get(i).get("hourTo")) + (TorlezaClass.lshifts.get(i).get("minuteTo")) + "0";
                            }
                            else {
                                xmlto = formatDateToXMLFormat(edt_dateblock.getText().toString()) + (TorlezaClass.lshifts.get(i).get("hourTo")) + (TorlezaClass.lshifts.get(i).get("minuteTo")) ;
                            }
                        }
                    }
                    // After the lookup, reservationDateTime is set from the shift label once more,
                    // whichever branch above ran.
                    TorlezaClass.reservationDateTime = edt_dateblock.getText().toString() + " " + ((TorlezaClass.clsfrom)sp_from.getSelectedItem()).toString().substring(0,9);

                }
            }
        }
        else {
            // Loads Capacity for the selected weekday. The overlap check below reads it, and 0
            // means no limit.
            getCapacityFromTO();
            shiftsID = "0";
        }

        TorlezaClass.clsusuarios myuserfor = (TorlezaClass.clsusuarios)sp_for.getSelectedItem();
        for_userID = myuserfor.getValue();
        if (for_userID.equals("0")) {
            myuserfor = (TorlezaClass.clsusuarios)sp_for.getSelectedItem();
            for_userID = myuserfor.getValue();
            for_user = myuserfor.toString();
        }
        else{
            for_user="";
        }
        String hhselected = edt_from.getText().toString().substring(6,8);

        Integer horasselected = 0;
        Integer horaselected=0,minuteselecteduntil=0;

        // The start is converted to minutes since midnight. 12 PM stays 12, other PM hours gain
        // 12, and 12 AM is 0.
        if (edt_from.getText().toString().substring(6,8).equals("PM")){
            horasselected = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
            if (horasselected == 12){
                horasselected = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
            }
            else {
                horasselected = Integer.valueOf(edt_from.getText().toString().substring(0, 2));
                horasselected = horasselected + 12;
            }
        }
        else
        {
            horasselected = Integer.valueOf(edt_from.getText().toString().substring(0, 2)) % 12;
        }
        horasselected = horasselected * 60;

        Integer minuteselected = Integer.valueOf(edt_from.getText().toString().substring(3, 5));
        // The end in edt_until is converted the same way: text ending in 05:30 PM gives 17 * 60 +
        // 30 = 1050, and 12:00 AM gives 0.
        if (edt_until.getText().toString().length() > 0) {
            if (edt_until.getText().toString().substring(17,19).equals("AM")) {
                horaselected = Integer.valueOf(edt_until.getText().toString().substring(11, 13)) % 12;
            }
            else {
                hhselected = edt_until.getText().toString().substring(11,13);
                horaselected = Integer.valueOf(edt_until.getText().toString().substring(11, 13));
                if (horaselected == 12){
                    horaselected = Integer.valueOf(edt_until.getText().toString().substring(11, 13));
                }
                else {
                    horaselected = Integer.valueOf(edt_until.getText().toString().substring(11, 13));
                    horaselected = horaselected + 12;
                }
            }
            horaselected = horaselected * 60;
            minuteselecteduntil = Integer.valueOf(edt_until.getText().toString().substring(14, 16));
        }

        Integer maxTime = TorlezaClass.maxHour * 60 + TorlezaClass.maxMinute;

        // tmpDesde/tmpHasta are minutes since midnight of the start date (a 24-hour stay's end
        // counts its days) and are read by FechaMaxima, FechaMinima and FechaValida. They must be
        // set before those calls.
        TorlezaClass.tmpDesde = horasselected + minuteselected;
        // Example: a 10:00 start gives tmpDesde 600; an end at 09:00 two days later on a 24-hour
        // facility gives tmpHasta 540 + 2880 = 3420.
        TorlezaClass.tmpHasta = horaselected + minuteselecteduntil + minutosDeDias(TorlezaClass.DateReserveTo);

        // Block-time requests skip the time checks and go out at once.
        if (TorlezaClass.activityTypeID.equals(TorlezaClass.ACTIVITY_BLOCK_TIME)) {
            Parametro = String.format("%smodules/activities/setReservation.aspx?fromBO=1&reservationID=0&recurrenceID=0&activityID=%s&facilityID=%s&towels=0&chairs=1&reservedBy=%s&userID=%s&other=%s&from=%s&to=%s&shiftsID=%s&note=%s&activityType=%s",
                    TorlezaClass.PROJECT_URL, TorlezaClass.ActivityID, TorlezaClass.facilityID, TorlezaClass.UserID, for_userID, encodeQueryValue(for_user), xmlfrom, xmlto, shiftsID, encodeQueryValue(edt_email.getText().toString()),TorlezaClass.activityTypeID);
            System.out.println("urlsaveReservation :" + Parametro);
            Call<ResponseBody> call = Globals.restAPI.getReservationActivities(Parametro);

            try {
                Boolean ContinuosReservations = blnFacilityContinuous;
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            StringReader reader = new StringReader(response.body().string());

                            Persister serializer = new Persister();
                            Globals.globalMainSetReservation = serializer.read(mainSetReservation.class, reader);
                            if (Globals.globalMainSetReservation.success == 1) {
                                if (Globals.globalMainSetReservation.reservationID != null) {
                                    TorlezaClass.tmpReservationID = Globals.globalMainSetReservation.reservationID.toString();
                                    // The waiver is created after the server accepts the
                                    // reservation, and only when the signature dialog set
                                    // blnCreateWaiver.
                                    if (TorlezaClass.blnCreateWaiver == true) {
                                        myTorlezaClass.createWaiver(TorlezaClass.ActivityID, "0",TorlezaClass.reservationDateTime);
                                    }
                                    if (TorlezaClass.is24HourFacility.equals("1") && ContinuosReservations) {
                                        if (!saveContinuosReservations(TorlezaClass.tmpReservationID, TorlezaClass.tmpDateReserveTo)) {
                                            return;
                                        } else {
                                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation has been successfully created");
                                            replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
                                        }
                                    } else {
                                        myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation has been successfully created");
                                        replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
                                    }
                                }
                            } else {
                                for (int i=0; i<TorlezaClass.lresources.size(); i++) {
                                    if (TorlezaClass.lresources.get(i).get("code").equals("4447")) {
                                        TorlezaClass.MessageSetReservation = TorlezaClass.lresources.get(i).get("description");
                                        break;
                                    }
                                }
                                TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<FACILITY>", TorlezaClass.facility);
                                TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<DATE>", txtDate.getText().toString() + " " + edt_from.getText().toString());
                                TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<NEWLINE>", "\n");
                                myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, TorlezaClass.MessageSetReservation);
                                return;
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // The overlap check reads the new interval from these parts of the HHmm tail of
            // xmlfrom and xmlto. For a split 24-hour stay, xmlto ends at 2359 of the start day, so
            // only that first day is checked. Example: xmlfrom ending in 1030 gives 10 and 30.
            TorlezaClass.myhourfrom = Integer.valueOf(xmlfrom.substring(8,10));
            TorlezaClass.myminfrom = Integer.valueOf(xmlfrom.substring(10,12));
            TorlezaClass.myhourto = Integer.valueOf(xmlto.substring(8,10));
            TorlezaClass.myminto = Integer.valueOf(xmlto.substring(10,12));

            // All four checks run even when an earlier one fails, so the alert lists every
            // problem. FechaMaxima assigns the message and the others append, which is why it
            // comes first.
            TorlezaClass.mynewmessage = "";

            Boolean blnValida = FechaMaxima();
            Boolean blnValidaMin = FechaMinima();
            Boolean blnValidavalida = HaveconflictingReservations();
            Boolean blnValidaavalida = FechaValida();


            if ((!blnValida) || (!blnValidaMin) || (!blnValidavalida) || (!blnValidaavalida))  {
                myTorlezaClass.showalert("Alert", TorlezaClass.mynewmessage);
                return;
            }

            // The time-range path records the start date and time for the waiver.
            TorlezaClass.reservationDateTime = txtDate.getText().toString() + " " + edt_from.getText().toString();
            Parametro = String.format("%smodules/activities/setReservation.aspx?fromBO=1&reservationID=0&recurrenceID=0&activityID=%s&facilityID=%s&towels=0&chairs=1&reservedBy=%s&userID=%s&other=%s&from=%s&to=%s&shiftsID=%s&note=%s&activityType=%s",
                        TorlezaClass.PROJECT_URL, TorlezaClass.ActivityID, TorlezaClass.facilityID, TorlezaClass.UserID, for_userID, encodeQueryValue(for_user), xmlfrom, xmlto, shiftsID, encodeQueryValue(edt_email.getText().toString()),TorlezaClass.activityTypeID);
                System.out.println("urlsaveReservation :" + Parametro);
                Call<ResponseBody> call = Globals.restAPI.getReservationActivities(Parametro);
                try {
                    Boolean ContinuosReservations = blnFacilityContinuous;
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                StringReader reader = new StringReader(response.body().string());
                                Persister serializer = new Persister();
                                Globals.globalMainSetReservation = serializer.read(mainSetReservation.class, reader);

                                // As in the block-time callback: success with an id may create the
                                // waiver, sends any extra days, confirms and returns to the detail
                                // fragment; a refusal shows the code "4447" message.
                                if (Globals.globalMainSetReservation.success == 1) {
                                    if (Globals.globalMainSetReservation.reservationID != null) {
                                        TorlezaClass.tmpReservationID = Globals.globalMainSetReservation.reservationID.toString();
                                        if (TorlezaClass.blnCreateWaiver == true) {
                                            myTorlezaClass.createWaiver(TorlezaClass.ActivityID, "0",TorlezaClass.reservationDateTime);
                                        }
                                        if (TorlezaClass.is24HourFacility.equals("1") && ContinuosReservations) {
                                            if (!saveContinuosReservations(TorlezaClass.tmpReservationID, TorlezaClass.tmpDateReserveTo)) {
                                                return;
                                            } else {
                                                myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation has been successfully created");
                                                replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
                                            }
                                        } else {
                                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "\nYour reservation has been successfully created");
                                            replaceFragment(ActivitiesDetailFragment.class.getName(), "Detail");
                                        }
                                    }
                                } else {
                                    for (int i=0; i<TorlezaClass.lresources.size(); i++) {
                                        if (TorlezaClass.lresources.get(i).get("code").equals("4447")) {
                                            TorlezaClass.MessageSetReservation = TorlezaClass.lresources.get(i).get("description");
                                            break;
                                        }
                                    }
                                    TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<FACILITY>", TorlezaClass.facility);
                                    TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<DATE>", txtDate.getText().toString() + " " + edt_from.getText().toString());
                                    TorlezaClass.MessageSetReservation = TorlezaClass.MessageSetReservation.replace("<NEWLINE>", "\n");
                                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, TorlezaClass.MessageSetReservation);
                                    return;
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    /**
     * Shows the acknowledgement text in a dialog whose Accept button continues the save. It goes
     * to the waiver dialog when a waiver is required and unsigned, else straight to
     * saveNewReservation2. Dismissing the dialog with back or an outside tap ends the save
     * attempt.
     */
    public void showAcknowledgementWindow() {
        LayoutInflater inflaterdate = LayoutInflater.from(getContext());
        View subViewdate = inflaterdate.inflate(R.layout.dialogacknow, null);
        final AlertDialog.Builder builderdate = new AlertDialog.Builder(getContext());
        builderdate.setView(subViewdate);
        builderdate.setCancelable(true);
        final Button btnAccept = (Button) subViewdate.findViewById(R.id.btnAccept);
        final TextView txt_acknowledgement = (TextView) subViewdate.findViewById(R.id.txt_acknowledgement);
        txt_acknowledgement.setText(TorlezaClass.acknowledgement);
        final AlertDialog ad = builderdate.create();
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A required waiver still unsigned comes next; otherwise the reservation is saved
                // at once.
                if ((TorlezaClass.myusesWaiver == true) && (TorlezaClass.mywaiverSigned == false)) {
                    ad.dismiss();
                    signWaiver();
                }
                else
                {
                    ad.dismiss();
                    try {
                        saveNewReservation2();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ad.show();

    }
    /**
     * Shows TimePickerFragment for editText under the tag "timePicker"; the fragment writes the
     * chosen time into the field.
     */
    public void showTimePickerDialog(EditText editText) {
        TimePickerFragment newFragment = TimePickerFragment.newInstance(editText);
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }
    /**
     * Shows the activity's waiver in a WebView, with a signature field and, when
     * mywaiverAdditionalInfo is set, a notes field. Accept needs a non-empty signature; it then
     * stores the signature and note, marks the waiver for creation and runs saveNewReservation2,
     * whose success handler calls createWaiver.
     */
    public void signWaiver() {

        LayoutInflater inflaterdate = LayoutInflater.from(getContext());
        View subViewdate = inflaterdate.inflate(R.layout.dialogwaiver, null);
        final AlertDialog.Builder builderdate = new AlertDialog.Builder(getContext());
        builderdate.setView(subViewdate);
        builderdate.setCancelable(true);
        final Button btnAccept = (Button) subViewdate.findViewById(R.id.btnAccept);
        final Button btnCancel = (Button) subViewdate.findViewById(R.id.btnCancel);
        final TextView txt_signature = (TextView) subViewdate.findViewById(R.id.txt_signature);
        final TextView txt_notes = (TextView) subViewdate.findViewById(R.id.txt_notes);
        final TextView tsignature = (TextView) subViewdate.findViewById(R.id.tsignature);
        final TextView tnotes = (TextView) subViewdate.findViewById(R.id.tnotes);
        LinearLayout lynotes = (LinearLayout) subViewdate.findViewById(R.id.lynotes);

        String file_name = String.format("waiver-%s.htm", TorlezaClass.ActivityID);
        // The template is addressed by activity id under the project URL, with the helper's
        // getDate() value passed as the flag query parameter.
        String sitePath = String.format("%sservices/templates/%s?flag=%s", TorlezaClass.PROJECT_URL,file_name, myTorlezaClass.getDate());

        webView = (WebView) subViewdate.findViewById(R.id.webview);
        // Settings for the template page: JavaScript on, file and content access allowed, and a
        // wide viewport.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(1);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Button and label texts come from resource codes through consultaresource.
        btnAccept.setText(myTorlezaClass.consultaresource("245"));
        btnCancel.setText(myTorlezaClass.consultaresource("187"));
        tsignature.setText(myTorlezaClass.consultaresource("1555"));
        tnotes.setText(myTorlezaClass.consultaresource("125"));
        System.out.println("siteURL: " + sitePath);
        webView.loadUrl(sitePath);

        if (TorlezaClass.mywaiverAdditionalInfo) {
            lynotes.setVisibility(View.VISIBLE);
        }
        else {
            lynotes.setVisibility(View.GONE);
        }
        txt_signature.setText("");
        txt_notes.setText("");

        final AlertDialog ad = builderdate.create();

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TorlezaClass.mySignature = txt_signature.getText().toString().trim();
                TorlezaClass.myNote = txt_notes.getText().toString().trim();
                // A blank or whitespace-only signature is refused with a resource message, and the
                // dialog stays open.
                if (TorlezaClass.mySignature.length() == 0) {
                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,  myTorlezaClass.consultaresource("4534"));
                }
                else {
                    // Set before saving so the success handler calls createWaiver once the
                    // reservation is accepted.
                    TorlezaClass.blnCreateWaiver = true;
                    ad.dismiss();
                    try {
                        saveNewReservation2();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        ad.show();

    }
        /**
         * Returns a new Date moved by dias days, going back when dias is negative. Calendar
         * handles month and year changes, so adding 2 to the 30th of a 31-day month gives the 1st
         * of the next month. The Date passed in is not changed.
         */
        public Date sumarRestarDiasFecha(Date fecha, int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        calendar.add( Calendar.DAY_OF_YEAR, dias);

        SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
        String dateText = format1.format(calendar.getTime());

        return  calendar.getTime(); // Devuelve el objeto Date con los nuevos días añadidos
    }
}
