/*
 * A fragment for booking shared facilities: a calendar to pick a day, a list of facilities with a
 * Reserve button or a "No Availability" note, and a list of reservations on the picked day. On
 * create, Consultafac requests the month's reservations as XML through Retrofit, parses them with
 * Simple XML, rewrites the local FACILITIES table and then queries it for the selected day. Most
 * state lives in static TorlezaClass fields (selectedDate, SelectDay, SelectDate, myrs, Reservas,
 * Capacity, HorasOcupadas), so call order matters: reservaciones, then onlistviewreservationsall,
 * then onlistviewreservations, because each row binding reads what the earlier calls left behind.
 * Reserving goes through ConsultaLimites before swapping to ActivitiesRequestFragment, and
 * deleting reloads everything through Consultafac.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.torleza.parkgrove.residences.app.data.Globals;
import com.torleza.parkgrove.residences.app.entities.itemReservation;
import com.torleza.parkgrove.residences.app.entities.mainReservationActivities;

import jp.wasabeef.picasso.transformations.MaskTransformation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ActivitiesCalendarFragment extends Fragment  {

    /**
     * Root view inflated in onCreateView; the long-click listener registers and opens the context
     * menu on it.
     */
    View view;
    Button btn_reservation;
    Button btn_documents;

    CalendarView calender;
    TextView date_view;
    /**
     * Month of the last loaded period, compared with the zero-padded month of each calendar pick
     * to decide whether dateReservation must change.
     */
    String mesactual;
    String anoactual;

    private ConstraintLayout velo;
    private ProgressDialog dialog;
    private Handler handler;
    private CoordinatorLayout mConstraintLayout;
    private TorlezaClass myTorlezaClass = new TorlezaClass();

    ListView lv;
    ListView lvfacilities;
    TextView txtTituloReservaciones;
    /**
     * Row index of the last long-clicked item, written by listContentOnItemLongClickListener.
     */
    public static int mypos=-1;

    /**
     * The Reserve button acts only while this is true; the constructor and every calendar pick set
     * it to true.
     */
    Boolean inicio;

    /**
     * Seeding mesactual and anoactual with the current month and year, and loading that month,
     * means a first pick inside this month only re-queries the local table.
     */
    public ActivitiesCalendarFragment (){
        this.mesactual=myTorlezaClass.getMonth();
        this.anoactual=myTorlezaClass.getYear();
        // Clearing dateReservation makes Consultafac fall back to the current year and month on
        // its first run.
        TorlezaClass.dateReservation="";
        this.inicio=true;
    }

    /**
     * Truncates both dates to midnight and steps the start forward one day at a time until it is
     * no longer before the end, so the result counts calendar days and ignores time of day.
     * Example: one at 10:00 on a Monday and two at 08:00 on the Wednesday gives 2. If two is on or
     * before one, the loop never runs and 0 is returned. The cost grows with the gap in days.
     */
    public static long daysBetween(Date one, Date two) {
        Calendar startCal, endCal;
        startCal = getDatePart( one );
        endCal = getDatePart( two );
        long diffDays = 0;
        while (startCal.before( endCal ))
        {
            startCal.add( Calendar.DAY_OF_MONTH, 1 );
            diffDays++;
        }
        return diffDays;
    }

    /**
     * Stores the row position in both mypos fields, then registers the fragment's root view for a
     * context menu and opens it, which leads to onCreateContextMenu. Returning true consumes the
     * long click, so no normal click follows.
     */
    private AdapterView.OnItemLongClickListener listContentOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


            mypos=position;
            fijarposition(position);
            registerForContextMenu(ActivitiesCalendarFragment.this.view);
            getActivity().openContextMenu(ActivitiesCalendarFragment.this.view);

            return true;
        }
    };

    /**
     * Negative positions leave TorlezaClass.mypos unchanged.
     */
    private void fijarposition(Integer position) {
        if (position>-1) {
            TorlezaClass.mypos=position;
        }
    }

    /**
     * Moves the shared cursor myrs to the given row (first row for -1) and copies out columns 0, 1
     * and 10. In the reservation query these are _id (the reservationID), recurrenceID and fromm.
     * This only holds while myrs is the cursor built by onlistviewreservationsall, because the
     * positions come from that list.
     */
    private void fijarpositionreserv(Integer position) {
        if (position==-1) {
            TorlezaClass.myrs.moveToFirst();
        } else {
            TorlezaClass.myrs.moveToPosition(position);
        }
        TorlezaClass.pcli=TorlezaClass.myrs.getPosition();
        TorlezaClass.reservationID=TorlezaClass.myrs.getString(0);;
        TorlezaClass.reservation_recurrenceID=TorlezaClass.myrs.getString(1);;
        TorlezaClass.reserfrom=TorlezaClass.myrs.getString(10);;
    }

    /**
     * Returns a new Calendar in the default time zone with the date's hour, minute, second and
     * millisecond set to zero, so daysBetween compares whole days.
     */
    public static Calendar getDatePart( Date date ){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime( date );
        cal.set( Calendar.HOUR_OF_DAY, 0 );
        cal.set( Calendar.MINUTE, 0 );
        cal.set( Calendar.SECOND, 0 );
        cal.set( Calendar.MILLISECOND, 0 );

        return cal;
    }


    /**
     * Inflates R.menu.context_menu for the view opened by the long-click listener.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gives TorlezaClass the hosting activity, which its dialog and database helpers use.
        myTorlezaClass.miact=getActivity();

        view=inflater.inflate(R.layout.activitiescalendar_fragment,container,false);
        lv = view.findViewById(R.id.lv_reservation);
        lvfacilities = view.findViewById(R.id.lv_facilities);
        TorlezaClass.ModuloActivo="ActivitiesCalendarFragment";

        final ImageView img = new ImageView(getContext());

        mConstraintLayout = view.findViewById(R.id.container);
        txtTituloReservaciones=view.findViewById(R.id.txtTituloReservaciones);

        // The background image URL is built from PROJECT_URL and background3Content. Picasso loads
        // it into an off-screen ImageView, and on success its drawable becomes the container
        // background. On error the layout keeps its own background.
        String mybackimg = String.format("%smobile/graphics/backgrounds/%s",
                TorlezaClass.PROJECT_URL,TorlezaClass.background3Content);

        Picasso.with(img.getContext())
                .load(mybackimg)
                .into(img, new com.squareup.picasso.Callback(){
                    @Override
                    public void onSuccess()
                    {
                        mConstraintLayout.setBackground(img.getDrawable());
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onError()
                    {
                    }
                });

        velo = view.findViewById(R.id.velo);

        // The "velo" overlay is hidden only when velo3Content is exactly "0". Any other value
        // shows it.
        if (TorlezaClass.velo3Content.equals("0")) {
            velo.setVisibility(View.GONE);
        } else {
            velo.setVisibility(View.VISIBLE);

        }

        // Starts the asynchronous month load. Retrofit on Android delivers the response on the
        // main thread after this method returns, so the refresh in the callback sees the
        // selectedDate set below.
        Consultafac();



        calender = view.findViewById(R.id.calendarView);
        date_view = view.findViewById(R.id.date_view);
        // The calendar's date defaults to today. Making it the minimum date blocks picking past
        // days.
        long date = calender.getDate();
        calender.setMinDate(date);
        TorlezaClass.SelectDate=getDate();
        // The later substring reads in Consultafac, getCapacity and the delete check expect the
        // MM/dd/yyyy form with two-digit month and day.
        TorlezaClass.selectedDate = myTorlezaClass.getMonth() + "/" + myTorlezaClass.getDay() + "/" + myTorlezaClass.getYear();

        // GregorianCalendar months are zero-based, so the one-based month from getMes is reduced
        // by one.
        Calendar c = new GregorianCalendar(myTorlezaClass.getAno(), myTorlezaClass.getMes()-1, myTorlezaClass.getDia());

        myTorlezaClass.ConsultaLimites();

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. SelectDay keeps that number as a
        // string, and getCapacity matches it against each shift's dayNum, so both must use the
        // same numbering.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case 1:     myTorlezaClass.showtoastshort("It's SUNDAY ! "+TorlezaClass.selectedDate);
                TorlezaClass.SelectDay=String.valueOf(1);

                break;

            case 2:     myTorlezaClass.showtoastshort("It's Monday ! "+TorlezaClass.selectedDate);
                TorlezaClass.SelectDay=String.valueOf(2);
                break;

            case 3:     myTorlezaClass.showtoastshort("It's TUESDAY ! "+TorlezaClass.selectedDate);
                TorlezaClass.SelectDay=String.valueOf(3);
                break;

            case 4:   myTorlezaClass.showtoastshort("It's WEDNESDAY ! "+TorlezaClass.selectedDate);
                TorlezaClass.SelectDay=String.valueOf(4);
                break;

            case 5:   myTorlezaClass.showtoastshort("It's THURSDAY ! "+TorlezaClass.selectedDate);
                TorlezaClass.SelectDay=String.valueOf(5);
                break;

            case 6:     myTorlezaClass.showtoastshort("It's FRIDAY ! "+TorlezaClass.selectedDate);
                TorlezaClass.SelectDay=String.valueOf(6);
                break;

            case 7:     myTorlezaClass.showtoastshort("It's SATURDAY ! "+TorlezaClass.selectedDate);
                TorlezaClass.SelectDay=String.valueOf(7);
                break;

            default:     break;

        }



        // dateSeleccionada is the year, month and day joined, followed by "0000". It is set before
        // ConsultaLimites runs for the chosen day.
        TorlezaClass.dateSeleccionada=  myTorlezaClass.getYear()+myTorlezaClass.getMonth()+ myTorlezaClass.getDay()+"0000";
        myTorlezaClass.ConsultaLimites();

        // With activity type "1" the reservation list shows every user's bookings for the day, and
        // otherwise only the current user's. onlistviewreservationsall uses the same split.
        if (TorlezaClass.activityTypeID.equals("1")) {
            txtTituloReservaciones.setText("Reservations for " + TorlezaClass.selectedDate);
        } else {
            txtTituloReservaciones.setText("My Reservations on " + TorlezaClass.selectedDate);
        }

        calender.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                inicio=true;

                // CalendarView months are zero-based, hence month + 1. Both parts are zero-padded
                // so selectedDate has fixed positions. Example: day 7 with month index 2 gives
                // "03/07/" followed by the year.
                String ddd=String.format("%02d",dayOfMonth);
                String mmm=String.format("%02d",month + 1);
                // This unpadded day-month-year text is only shown in date_view. For the same pick
                // it reads "7-3-" followed by the year.
                String selectedDate = dayOfMonth + "-" + (month + 1) + "-" + year;

                TorlezaClass.selectedDate =  mmm + "/" + ddd + "/" + year;

                // SelectDate is midnight of the picked day, and ConsultaLimites measures it
                // against today with daysBetween.
                Calendar c = new GregorianCalendar(year, month, dayOfMonth);
                TorlezaClass.SelectDate=c.getTime();


                switch (c.get(Calendar.DAY_OF_WEEK)) {
                    case 1:     myTorlezaClass.showtoastshort("It's SUNDAY ! "+TorlezaClass.selectedDate);
                        TorlezaClass.SelectDay=String.valueOf(1);

                        break;

                    case 2:     myTorlezaClass.showtoastshort("It's Monday ! "+TorlezaClass.selectedDate);
                        TorlezaClass.SelectDay=String.valueOf(2);

                        break;

                    case 3:     myTorlezaClass.showtoastshort("It's TUESDAY ! "+TorlezaClass.selectedDate);
                        TorlezaClass.SelectDay=String.valueOf(3);
                        break;

                    case 4:   myTorlezaClass.showtoastshort("It's WEDNESDAY ! "+TorlezaClass.selectedDate);
                        TorlezaClass.SelectDay=String.valueOf(4);
                        break;

                    case 5:   myTorlezaClass.showtoastshort("It's THURSDAY ! "+TorlezaClass.selectedDate);
                        TorlezaClass.SelectDay=String.valueOf(5);
                        break;

                    case 6:     myTorlezaClass.showtoastshort("It's FRIDAY ! "+TorlezaClass.selectedDate);
                        TorlezaClass.SelectDay=String.valueOf(6);
                        break;

                    case 7:     myTorlezaClass.showtoastshort("It's SATURDAY ! "+TorlezaClass.selectedDate);
                        TorlezaClass.SelectDay=String.valueOf(7);
                        break;

                    default:    break;

                }

                if (TorlezaClass.activityTypeID.equals("1")) {
                    txtTituloReservaciones.setText("Reservations for " + TorlezaClass.selectedDate);
                } else {
                    txtTituloReservaciones.setText("My Reservations on " + TorlezaClass.selectedDate);
                }



                // Within the current month and year, only the local table is queried again. A new
                // month (or the same month of another year) first updates dateReservation and the
                // remembered month and year, so later picks in that month take this branch.
                if (mesactual.equals(mmm) && anoactual.equals(String.valueOf(year))) {

                        // Order matters: reservaciones sets Reservas, onlistviewreservationsall
                        // then replaces myrs with the cursor behind the reservation list, and
                        // onlistviewreservations rebuilds the facility rows, whose getCapacityHour
                        // reads that cursor.
                        reservaciones(String.valueOf(year), mmm, ddd);
                        onlistviewreservationsall(String.valueOf(year), mmm, ddd);
                        onlistviewreservations();

                } else {

                    // The period key is the year and padded month followed by "000000", the same
                    // shape Consultafac builds when dateReservation is empty.
                    TorlezaClass.dateReservation=String.valueOf(year)+mmm+"000000";
                    myTorlezaClass.ConsultaFacilities();

                    // Remembering the new month and year sends later picks in that month to the
                    // first branch.
                    mesactual=mmm;
                    anoactual=String.valueOf(year);

                    reservaciones(String.valueOf(year), mmm, ddd);
                    onlistviewreservationsall(String.valueOf(year), mmm, ddd);
                    onlistviewreservations();





                }

                // Recomputed for the picked day so ConsultaLimites works on the new date.
                TorlezaClass.dateSeleccionada=  String.valueOf(year)+mmm+ ddd+"0000";
                myTorlezaClass.ConsultaLimites();

                date_view.setText(selectedDate);

            }
        });

        return view;
    }

    /**
     * The return value is always false and says nothing about the load, whose result arrives later
     * in the callback. An empty dateReservation is first set to the current year and month
     * followed by "000000".
     */
    boolean Consultafac() {
        if (TorlezaClass.dateReservation.equals("")) {
            TorlezaClass.dateReservation=myTorlezaClass.getYear()+myTorlezaClass.getMonth()+"000000";
        }

        // The shared lallreservation_facility list is emptied and not refilled by this method.
        TorlezaClass.lallreservation_facility.clear();

        // The request uses userID=0 with the month key and ActivityID, so it asks for every user's
        // reservations in that period.
        String myUrl = String.format("%smodules/activities/getReservationsForApp.aspx?userID=0&date=%s&activityID=%s",
                TorlezaClass.PROJECT_URL, TorlezaClass.dateReservation, TorlezaClass.ActivityID);
        System.out.println("urlreservation_facility :" + myUrl);

        Globals.restAPI.getReservationActivities(myUrl).enqueue(new Callback<ResponseBody>() {
            // On a network failure nothing changes: the table and both lists keep their earlier
            // content.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // FACILITIES is emptied before the XML is parsed. If parsing or any later step
                    // throws, the catch only prints the stack trace, so the table may be left
                    // empty or partly filled and the lists are not refreshed.
                    StringReader reader = new StringReader(response.body().string());
                    Serializer serializer = new Persister();

                    myTorlezaClass.opendb();
                    myTorlezaClass.db2.execSQL("DELETE FROM FACILITIES");

                    mainReservationActivities activities = serializer.read(mainReservationActivities.class, reader, false);
                    Globals.globalMainReservationActivities = activities;

                    // Only a response with success 1 and a non-null item list inserts rows.
                    // Otherwise the table stays empty and the lists below refresh with no
                    // reservations.
                    if (activities.success == 1 && activities.item != null) {
                        for (itemReservation reservation : activities.item) {
                            ContentValues values = new ContentValues();
                            values.put("reservationID", String.valueOf(reservation.reservationID));
                            values.put("recurrenceID", String.valueOf(reservation.recurrenceID));
                            values.put("activityID", String.valueOf(reservation.activityID));
                            values.put("facilityID", String.valueOf(reservation.facilityID));
                            values.put("userID", String.valueOf(reservation.userID));

                            // The numeric activity code is turned into its description through
                            // lliterales. When no entry matches, "activity" is left unset, the
                            // column is NULL, and SQLite's || in the queries then gives a NULL
                            // label.
                            for (int i=0; i<TorlezaClass.lliterales.size(); i++) {
                                if (TorlezaClass.lliterales.get(i).get("code").equals(String.valueOf(reservation.activity))) {
                                    values.put("activity", TorlezaClass.lliterales.get(i).get("description"));
                                }
                            }

                            // from/to are yyyyMMddHHmm...
                            String mfrom = String.valueOf(reservation.from);
                            // All slices assume at least 12 characters with hour and minute at
                            // offsets 8 to 12. A shorter value makes substring throw, which ends
                            // the whole load in the catch.
                            String mto = String.valueOf(reservation.to);
                            String myear = mfrom.substring(0, 4);
                            String mmonth = mfrom.substring(4, 6);
                            String mday = mfrom.substring(6, 8);
                            Integer fromHour = Integer.valueOf(mfrom.substring(8, 10));
                            Integer toHour = Integer.valueOf(mto.substring(8, 10));
                            Integer fromMinute = Integer.valueOf(mfrom.substring(10, 12));
                            Integer toMinute = Integer.valueOf(mto.substring(10, 12));
                            // horas holds a length in minutes, not hours. Example: from 14:30 to
                            // 16:00 gives 960 - 870 = 90. An end hour earlier than the start hour
                            // gives a negative value.
                            String horas = String.valueOf(toHour * 60 + toMinute - (fromHour * 60 + fromMinute));

                            String suffix = " PM";
                            String until;
                            String on;

                            // Start hours 13 to 23 are shown as PM minus 12. Example: 14:30 to
                            // 16:00 becomes "From 02:30 PM until 04:00 PM". An end hour of 12 or
                            // less is printed as stored with AM, so 22:00 to 01:00 becomes "From
                            // 10:00 PM until 01:00 AM".
                            if (Double.valueOf(mfrom.substring(8, 10)) > 12.0) {
                                if (Double.valueOf(mto.substring(8, 10)) > 12.0) {
                                    until = "From " + String.format("%02d", fromHour == 12 ? fromHour : fromHour - 12)
                                            + ":" + mfrom.substring(10, 12) + " PM until "
                                            + String.format("%02d", toHour == 12 ? toHour : toHour - 12)
                                            + ":" + mto.substring(10, 12) + " PM";
                                } else {
                                    until = "From " + String.format("%02d", fromHour - 12)
                                            + ":" + mfrom.substring(10, 12) + " PM until " + mto.substring(8, 10) + ":"
                                            + mto.substring(10, 12) + " AM";
                                }
                                on = "On " + mfrom.substring(4, 6) + "/" + mfrom.substring(6, 8) + "/" + mfrom.substring(0, 4);
                            } else if (Double.valueOf(mto.substring(8, 10)) > 12.0) {
                                until = "From " + fromHour + ":" + mfrom.substring(10, 12)
                                        + (fromHour == 12 ? " PM" : " AM") + " until "
                                        + String.format("%02d", toHour == 12 ? toHour : toHour - 12)
                                        + ":" + mto.substring(10, 12) + " PM";
                                on = "On " + mfrom.substring(4, 6) + "/" + mfrom.substring(6, 8) + "/" + mfrom.substring(0, 4);
                            } else {
                                if (toHour != 12) {
                                    suffix = " AM";
                                }
                                until = "From " + mfrom.substring(8, 10) + ":" + mfrom.substring(10, 12)
                                        + (fromHour == 12 ? " PM" : " AM") + " until "
                                        + mto.substring(8, 10) + ":" + mto.substring(10, 12) + suffix;
                                on = "On " + mfrom.substring(4, 6) + "/" + mfrom.substring(6, 8) + "/" + mfrom.substring(0, 4);
                            }

                            // Every column is stored as text. Because fromm is fixed-width digits,
                            // the "order by fromm desc" in the queries sorts it by time.
                            values.put("year", myear);
                            values.put("month", mmonth);
                            values.put("day", mday);
                            values.put("facility", String.valueOf(reservation.facility));
                            values.put("fromm", String.valueOf(reservation.from));
                            values.put("too", String.valueOf(reservation.to));
                            values.put("from_", on);
                            values.put("to_", until);
                            values.put("note", String.valueOf(reservation.note));
                            values.put("horas", horas);

                            myTorlezaClass.db2.insert("FACILITIES", null, values);
                            values.clear();
                        }
                    }

                    // The refresh shows the day picked in the calendar (selectedDate, MM/dd/yyyy).
                    String dia = TorlezaClass.selectedDate;
                    // Splits the MM/dd/yyyy selectedDate into year, month and day for the same
                    // three refresh calls the calendar listener makes.
                    reservaciones(dia.substring(6, 10), dia.substring(0, 2), dia.substring(3, 5));
                    onlistviewreservationsall(dia.substring(6, 10), dia.substring(0, 2), dia.substring(3, 5));
                    onlistviewreservations();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return false;
    }

    /**
     * Filters only on month and day, with the values formatted into the SQL text. The column order
     * fixes the indexes other methods use: 0 _id, 1 recurrenceID, 3 facilityID, 10 fromm, 15
     * horas. Reservas becomes the count, and the cursor stays in myrs until
     * onlistviewreservationsall replaces it.
     */
    public void reservaciones(String ano, String mes, String dia) {

        String qry = String.format("Select reservationID as _id, recurrenceID, activityID, facilityID, userID, " +
                        "activity || ' - ' || rtrim(facility) as activity, facility, " +
                        "month, day, year, fromm, too, from_, to_, note, horas from FACILITIES where month='%s' and day='%s' order by fromm desc",
                mes, dia );

        myTorlezaClass.opendb();
        TorlezaClass.myrs = myTorlezaClass.db2.rawQuery(qry, null);
        // Reservas counts every row for that month and day across all facilities. The facility
        // adapter counts each facility's own rows again (getCapacity).
        TorlezaClass.Reservas=TorlezaClass.myrs.getCount();
        myTorlezaClass.closedb();


    }

    /**
     * Sums the capacity of every lshifts entry of the facility whose dayNum equals SelectDay.
     * TotalHoras takes the "horas" of the last such entry rather than a sum. Reservas gets the
     * facility's reservations on the selected day.
     */
    public void getCapacity(String facilityID) {
        Integer TotalCapacida=0;
        TorlezaClass.TotalHoras=0;
        String mCapacity = "0";
        String mhour = "0";

        for(int i=0; i<TorlezaClass.lshifts.size(); i++)
        {
            // Both values are read for every entry, but only entries matching the day and the
            // facility use them. Example: two matching shifts with capacity 10 and 5 give Capacity
            // 15.
            mhour = TorlezaClass.lshifts.get(i).get("horas");
            mCapacity = TorlezaClass.lshifts.get(i).get("capacity");
            // dayNum is compared as text with SelectDay, so it has to hold the same "1" to "7"
            // digits.
            if (TorlezaClass.lshifts.get(i).get("dayNum").equals(TorlezaClass.SelectDay)) {
                if (TorlezaClass.lshifts.get(i).get("facilityID").equals(facilityID)) {
                    TotalCapacida = TotalCapacida + Integer.valueOf(mCapacity);
                    TorlezaClass.TotalHoras = Integer.valueOf(mhour);
                }
            }
        }


        TorlezaClass.Capacity=Integer.valueOf(TotalCapacida);
        myTorlezaClass.opendb();
        // This count of the facility's rows for the selected month and day replaces the
        // all-facility Reservas set in reservaciones.
        TorlezaClass.Reservas = myTorlezaClass.db2.rawQuery("Select reservationID from FACILITIES where month=? and day=? and facilityID=?",
                new String[] {TorlezaClass.selectedDate.substring(0, 2), TorlezaClass.selectedDate.substring(3, 5), facilityID}).getCount();
        myTorlezaClass.closedb();
    }

    /**
     * Sums column 15 (horas, in minutes) over the rows of myrs whose column 3 (facilityID)
     * matches, so the total depends on which query last filled myrs. Example: rows of 90 and 60
     * minutes give 150. An empty cursor leaves HorasOcupadas at 0. The cursor is left past its
     * last row.
     */
    public void getCapacityHour(String facilityID) {
        TorlezaClass.HorasOcupadas=0;

        if (TorlezaClass.myrs.getCount() > 0 ) {
            if (TorlezaClass.myrs.moveToFirst()) {
                do{
                    if (TorlezaClass.myrs.getString(3).equals(facilityID) ) {
                        TorlezaClass.HorasOcupadas=TorlezaClass.HorasOcupadas + TorlezaClass.myrs.getInt(15);
                    }
                }
                while(TorlezaClass.myrs.moveToNext());
            }
        }

    }

    /**
     * Each map in Activitie becomes one facility row, with facilityID and facility copied into the
     * two text views. The binder returns false, so SimpleAdapter does the default binding.
     */
    public void onlistviewreservations() {

        SimpleAdapter sda = new SpecialAdapter5(
                getContext(),                        //Contexto donde se aloja la lista (no nos preocupamos por esto al principio)
                TorlezaClass.Activitie,
                R.layout.list_facilities,  //Layout xml que creamos con anterioridad para cada ítem de la lista
                new String[] { "facilityID", "facility" },

                new int[] {R.id.txt_facilityID, R.id.txt_facility});

        sda.setViewBinder(myViewBinder);

        lvfacilities.setAdapter(sda);
    }

    /**
     * Facility rows that decide, during binding, whether the Reserve button or a "No Availability"
     * note is shown, and that load each row's picture.
     */
    public class SpecialAdapter5 extends SimpleAdapter {

        public SpecialAdapter5(Context con, List<HashMap<String, String>> datos, int recurso, String[] from, int[] to)
        {
            super(con, datos, recurso, from, to);
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // super.getView binds txt_facilityID first. The lookups below read the facility from
            // that text, so they must come after it.
            View v = super.getView(position, convertView, parent);
            // The row position is captured for the click listener, which reads Activitie at that
            // index. Every row, a recycled one too, is bound again.
            final Integer finalPos = position;

            {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                inflater.inflate(R.layout.list_facilities, null, true);

                TextView txt_facilityID = v.findViewById(R.id.txt_facilityID);
                TextView txtReserva = v.findViewById(R.id.txtReserva);
                Button btn_reserve = v.findViewById(R.id.btn_reserve);

                // These calls set Capacity, TotalHoras and HorasOcupadas in TorlezaClass, which
                // the checks just below read. They must run first.
                getCapacity(txt_facilityID.getText().toString());
                getCapacityHour(txt_facilityID.getText().toString());

                // Type "1" compares booked minutes with the shift hours from getCapacity. Example:
                // 150 below 240 shows the button, and 240 or more shows the note. Other types
                // compare the day's reservation count with the summed capacity, where a capacity
                // of 0 always means no availability.
                if (TorlezaClass.activityTypeID.equals("1")) {
                    if (TorlezaClass.HorasOcupadas < TorlezaClass.TotalHoras) {
                        btn_reserve.setVisibility(View.VISIBLE);
                        txtReserva.setVisibility(View.GONE);
                    } else {
                        btn_reserve.setVisibility(View.GONE);
                        txtReserva.setVisibility(View.VISIBLE);
                        txtReserva.setText("No Availability on " + TorlezaClass.selectedDate);
                    }
                } else {
                    if ( TorlezaClass.Capacity == 0) {
                        btn_reserve.setVisibility(View.GONE);
                        txtReserva.setVisibility(View.VISIBLE);
                        txtReserva.setText("No Availability on " + TorlezaClass.selectedDate);
                    } else {
                        if ( TorlezaClass.Reservas < TorlezaClass.Capacity) {
                            btn_reserve.setVisibility(View.VISIBLE);
                            txtReserva.setVisibility(View.GONE);
                        } else {
                            btn_reserve.setVisibility(View.GONE);
                            txtReserva.setVisibility(View.VISIBLE);
                            txtReserva.setText("No Availability on " + TorlezaClass.selectedDate);
                        }
                    }
                }

                final LinearLayout lyfondo = v.findViewById(R.id.lyfondo);

                // The facility picture is named F- plus the facilityID, with a rounded mask
                // applied. If it fails, onError tries the activity picture named A- plus
                // ActivityID. If that also fails, the row keeps its layout background.
                String myUrl = String.format("%sgraphics/activities/F-%s.jpg?flag=now()",
                        TorlezaClass.PROJECT_URL,txt_facilityID.getText().toString());

                final ImageView img = new ImageView(getContext());

                MaskTransformation transformation = new MaskTransformation(getContext(), R.drawable.rounded_convers_transformation);
                RequestCreator mybuild=Picasso.with(img.getContext())
                        .load(myUrl);
                mybuild.transform(transformation);
                mybuild.into(img, new com.squareup.picasso.Callback(){
                            @Override
                            public void onSuccess()
                            {
                                lyfondo.setBackground(img.getDrawable());
                            }

                            @Override
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onError()
                            {
                                String myUrl = String.format("%sgraphics/activities/A-%s.jpg?flag=now()",
                                        TorlezaClass.PROJECT_URL,TorlezaClass.ActivityID);
                                final ImageView img = new ImageView(getContext());

                                MaskTransformation transformation = new MaskTransformation(getContext(), R.drawable.rounded_convers_transformation);
                                RequestCreator mybuild=Picasso.with(img.getContext())
                                        .load(myUrl);
                                mybuild.transform(transformation);
                                mybuild.into(img, new com.squareup.picasso.Callback(){
                                    @Override
                                    public void onSuccess() {
                                        lyfondo.setBackground(img.getDrawable());
                                    }

                                    @Override
                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                    public void onError() {

                                    }
                                });

                            }
                        });




                // A reservation needs inicio to be true and ConsultaLimites to pass for this row's
                // facility. Only then are facility, facilityID and notes copied to TorlezaClass
                // and ActivitiesRequestFragment shown under the tag "ActivitiesRequest".
                btn_reserve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (inicio) {
                            String facility=TorlezaClass.Activitie.get(finalPos).get("facility");
                            TorlezaClass.facility=facility;

                            String facilityID=TorlezaClass.Activitie.get(finalPos).get("facilityID");
                            TorlezaClass.facilityID=facilityID;



                            if ( ConsultaLimites(facilityID) ) {
                                String notes=TorlezaClass.Activitie.get(finalPos).get("notes");
                                TorlezaClass.notes=notes;

                                replaceFragment(ActivitiesRequestFragment.class.getName(), "ActivitiesRequest");
                            }
                        } else {
                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,"Please select the day you want to reserve");
                        }

                    }
                });

            }

            return v;

        }

    }

    /**
     * Returning false lets SimpleAdapter apply its default text binding to every mapped view.
     */
    private SimpleAdapter.ViewBinder myViewBinder = new SimpleAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            return false;
        }

    };

    /**
     * Returns the current date and time, not midnight. daysBetween truncates it when comparing
     * days.
     */
    public Date getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        Date date = new Date();

        return date;
    }

    /**
     * Adds the given number of days, or subtracts them when dias is negative. Calendar.add carries
     * the change across month and year ends.
     */
    public Date sumarRestarDiasFecha(Date fecha, int dias){

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha); // Configuramos la fecha que se recibe
        calendar.add(Calendar.DAY_OF_YEAR, dias);  // numero de días a añadir, o restar en caso de días<0

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        return calendar.getTime(); // Devuelve el objeto Date con los nuevos días añadidos

    }

    /**
     * Runs the checks for every Activitie entry whose facilityID matches. The quota checks are
     * skipped when all four maximums are 0. Each rule shows its own alert and makes the result
     * false. When no entry matches, the result is true. Integer.valueOf throws
     * NumberFormatException on non-numeric limit text, and this method does not catch it.
     */
    public boolean ConsultaLimites(String mfacilityID ) {
        boolean bRet=true;
        String asunto="";
        Integer maxNumReservationsByUnit=0;
        Integer activeReservationsByUnit=0;

        Integer maxNumDailyReservationsByUnit=0;
        Integer todayReservationsByUnit=0;

        Integer maxNumDailyReservationsByUser=0;
        Integer todayReservationsByUser=0;

        Integer maxNumReservationsByUser=0;
        Integer activeReservationsByUser=0;

        Integer minDaysInTheFuture=0;
        Integer maxUntilDays=0;

        for(int i=0; i<TorlezaClass.Activitie.size(); i++)
        {
            if ( TorlezaClass.Activitie.get(i).get("facilityID").equals(mfacilityID) ) {

                maxNumReservationsByUnit=Integer.valueOf( TorlezaClass.Activitie.get(i).get("maxNumReservationsByUnit") );

                maxNumDailyReservationsByUnit=Integer.valueOf(TorlezaClass.Activitie.get(i).get("maxNumDailyReservationsByUnit"));

                maxNumReservationsByUser=Integer.valueOf(TorlezaClass.Activitie.get(i).get("maxNumReservationsByUser") );
                maxNumDailyReservationsByUser=Integer.valueOf(TorlezaClass.Activitie.get(i).get("maxNumDailyReservationsByUser"));

                TorlezaClass.maxTimePermitted=Integer.valueOf(TorlezaClass.Activitie.get(i).get("maxTimePermitted"));

                // The checks are nested, so each runs only when the one before it passed with a
                // positive maximum. Example: a unit limit of 3 with 3 active reservations fails
                // with the unit quota message. With maxNumReservationsByUnit at 0, none of the
                // other quotas is checked.
                if (!(maxNumReservationsByUnit==0 && maxNumDailyReservationsByUnit==0 && maxNumReservationsByUser==0 && maxNumDailyReservationsByUser==0 )) {

                    for(int j=0; j<TorlezaClass.llimites.size(); j++)
                    {
                        if ( TorlezaClass.llimites.get(j).get("facilityID").equals(mfacilityID) ) {
                            activeReservationsByUnit=Integer.valueOf( TorlezaClass.llimites.get(j).get("activeReservationsByUnit") );
                            todayReservationsByUnit=Integer.valueOf(TorlezaClass.llimites.get(j).get("todayReservationsByUnit"));

                            activeReservationsByUser=Integer.valueOf( TorlezaClass.llimites.get(j).get("activeReservationsByUser") );
                            todayReservationsByUser=Integer.valueOf(TorlezaClass.llimites.get(j).get("todayReservationsByUser"));
                                if ( maxNumReservationsByUnit>0 ) {
                                    if ( maxNumReservationsByUnit>activeReservationsByUnit ) {
                                        if ( maxNumDailyReservationsByUnit>0 ) {
                                            if ( maxNumDailyReservationsByUnit>todayReservationsByUnit ) {
                                                if ( maxNumReservationsByUser>0 ) {
                                                    if ( maxNumReservationsByUser>activeReservationsByUser ) {
                                                        if ( maxNumDailyReservationsByUser>0 ) {
                                                            // The daily user quota fails when today's count has
                                                            // reached the maximum. Example: a limit of 1 with 1
                                                            // reservation already today fails.
                                                            if ( maxNumDailyReservationsByUser<=todayReservationsByUser ) {
                                                                asunto="You have used your quota of reservations for the selected day!\n\n" +
                                                                        "Please try a different date to place your reservation";
                                                                bRet=false;
                                                            }
                                                        }
                                                    } else {
                                                        asunto="You have used your quota of active reservations!";
                                                        bRet=false;
                                                    }
                                                }
                                            } else {
                                                asunto="Your unit has used the quota of reservations for the selected day!\n\n" +
                                                        "Please try a different date to place your reservation";
                                                bRet=false;
                                            }
                                        }
                                    } else {
                                        asunto="Your unit has used the quota of active reservations!";
                                        bRet=false;
                                    }
                                }
                        }
                    }

                }

                // The date rules run only when the quotas passed. bRet is not reset between
                // matching entries, so once false it stays false.
                if (bRet) {
                    minDaysInTheFuture=Integer.valueOf(TorlezaClass.Activitie.get(i).get("minDaysInTheFuture") );
                    Date hoy=getDate();
                    Date reserva=sumarRestarDiasFecha(hoy, minDaysInTheFuture);
                    // The check fails when the picked day is fewer than minDaysInTheFuture days
                    // ahead. Example: a minimum of 2 with tomorrow picked gives a difference of 1,
                    // and the alert names today plus 2 days as the first allowed date.
                    if (minDaysInTheFuture>0) {

                        long diff = daysBetween(hoy, TorlezaClass.SelectDate);

                        if (diff<minDaysInTheFuture) {
                            reserva=sumarRestarDiasFecha(hoy, minDaysInTheFuture);

                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                            String out = sdf.format(reserva);
                            asunto="This Facility must be reserved with at least " + String.valueOf(minDaysInTheFuture) + " day(s) in advanced!\n\n" +
                                    "You can place a reservation starting on " + out;
                            bRet = false;
                        }
                    }

                    if (bRet) {

                        maxUntilDays=Integer.valueOf(TorlezaClass.Activitie.get(i).get("maxUntilDays") );
                        if (maxUntilDays>0) {

                            long diff = daysBetween(hoy, TorlezaClass.SelectDate);

                            // The check fails when the picked day is more than maxUntilDays ahead.
                            // Example: a maximum of 30 rejects a day 31 days out and names today
                            // plus 30 days as the last allowed date.
                            if (diff>maxUntilDays) {
                                reserva=sumarRestarDiasFecha(hoy, maxUntilDays);

                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                                String out = sdf.format(reserva);
                                asunto="This Facility cannot be reserved on a date more than " + String.valueOf(maxUntilDays) + " day(s) in advanced!\n" +
                                        "Maximum date to reserve this facility is on " + out;
                                bRet = false;
                            }
                        }
                    }


                }

                if (!bRet) {
                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,asunto);
                }

            }
        }


        return bRet;
    }

    // Adapter for the reservations of the selected day
    public class SpecialAdapterall extends SimpleCursorAdapter {
        public SpecialAdapterall(Context con, int coleccion, Cursor c , String[] from, int[] to)
        {
            super(con, coleccion, c, from, to);
        }

        /**
         * Only the current user's own reservations get the delete button and the rounded white
         * background. Other rows hide the button with INVISIBLE, which keeps its space, and clear
         * the background, which resets recycled rows.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            final Integer finalPos = position;

            {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.list_reservationsxday, null, true);

                TextView txt_userID = v.findViewById(R.id.txt_userID);
                TextView txt_requestID = v.findViewById(R.id.txt_requestID);
                TextView txt_activity = v.findViewById(R.id.txt_activity);
                TextView txt_facility = v.findViewById(R.id.txt_facility);
                ImageButton imageButton = v.findViewById(R.id.imageButton);
                TextView txt_undo = v.findViewById(R.id.txt_undo);
                FrameLayout lyt_container = v.findViewById(R.id.lyt_container);

                if ( (txt_userID.getText().toString()).equals(TorlezaClass.UserID)) {
                    imageButton.setVisibility(View.VISIBLE);
                    lyt_container.setBackgroundResource(R.drawable.esquinas_redondeadas_white);
                } else {
                    imageButton.setVisibility(View.INVISIBLE);
                    lyt_container.setBackground(null);
                }

                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Are you sure to remove the selected reservation?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @SuppressLint("ResourceType")

                                    public void onClick(final DialogInterface dialog, final int id) {

                                        // Moves the shared cursor to this row and copies its fromm
                                        // into reserfrom. The adapter's own cursor is the same
                                        // myrs object, so its position changes too.
                                        fijarpositionreserv(finalPos);

                                        Integer myhour=Integer.valueOf( myTorlezaClass.getHour() );

                                        // A reservation dated today whose start hour is earlier
                                        // than the current hour is refused with resource text
                                        // "4497". Example: a reservation at hour 09 checked at
                                        // hour 11 is refused, while one at the current hour is
                                        // allowed. The comparison assumes getYear, getMonth and
                                        // getDay give the yyyyMMdd form.
                                        String mfecha=TorlezaClass.reserfrom.substring(0,8);
                                        Integer mhour=Integer.valueOf( TorlezaClass.reserfrom.substring(8,10) );

                                        if ((mfecha.equals(myTorlezaClass.getYear() + myTorlezaClass.getMonth() + myTorlezaClass.getDay())) && (mhour < myhour)) {
                                            myTorlezaClass.showalert("Reservations",myTorlezaClass.consultaresource("4497"));
                                        } else {

                                            // After DeleteReservations2, Consultafac reloads the
                                            // month and refreshes both lists for selectedDate.
                                            myTorlezaClass.DeleteReservations2();
                                            Consultafac();

                                        }


                                    }

                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }


                });

            }

            return v;

        }
    }

    /**
     * Type "1" lists every reservation for the exact day, year included. Other types list the
     * current user's reservations for that month and day in any year. CursorAdapter needs a column
     * named _id, which is why reservationID is aliased. The cursor is also kept in myrs, where
     * getCapacityHour and fijarpositionreserv read it.
     */
    public void onlistviewreservationsall(String myyear, String mymonth, String myday) {

        String qry="";

        if (TorlezaClass.activityTypeID.equals("1")) {

             qry = String.format("Select reservationID as _id, recurrenceID, activityID, facilityID, userID, " +
                    "activity || ' - ' || rtrim(facility) as activity, facility, " +
                    "month, day, year, fromm, too, from_, to_, note, horas " +
                     "from FACILITIES where month='%s' and day='%s' and year='%s' order by fromm desc",
                    mymonth, myday, myyear);
        } else {
            qry = String.format("Select reservationID as _id, recurrenceID, activityID, facilityID, userID, " +
                            "activity || ' - ' || rtrim(facility) as activity, facility, " +
                            "month, day, year, fromm, too, from_, to_, note, horas " +
                            "from FACILITIES where month='%s' and day='%s' and userID='%s' order by fromm desc",
                    mymonth, myday, TorlezaClass.UserID);
        }
            myTorlezaClass.opendb();
        TorlezaClass.myrs = myTorlezaClass.db2.rawQuery(qry, null);

        SimpleCursorAdapter adapters = new SpecialAdapterall(
                getContext(),
                R.layout.list_reservationsxday ,
                TorlezaClass.myrs,

                new String[] {"_id", "activity", "facility", "to_", "activityID","userID" },
                new int[] {R.id.txt_reservationID, R.id.txt_activity, R.id.txt_facility, R.id.txt_until, R.id.txt_activityID, R.id.txt_userID});



        adapters.setViewBinder(myViewBinder2);
        lv.setAdapter(adapters);

        myTorlezaClass.closedb();
    }

    /**
     * Returning false keeps the default SimpleCursorAdapter binding for every column.
     */
    private SimpleCursorAdapter.ViewBinder myViewBinder2 = new SimpleCursorAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            return false;
        }
    };

    /**
     * Reuses a fragment already registered under the tag, or else creates one from the class name,
     * and puts it in fragment_container. The transaction is not added to the back stack, and
     * commit runs it later rather than at once.
     */
    private void replaceFragment(String fname, String ftag)
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment myFragment = fragmentManager.findFragmentByTag(ftag);

        if (myFragment==null) {
            myFragment = Fragment.instantiate(getActivity(),fname);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, myFragment, ftag);
        fragmentTransaction.commit();
    }


    /**
     * Callbacks for a tap on a card and on two buttons, each given the tapped view and its row
     * position.
     */
    public interface OnItemTouchListener
    {
        void onCardViewTap(View view, int position);
        void onButton1Click(View view, int position);
        void onButton2Click(View view, int position);
    }
}
