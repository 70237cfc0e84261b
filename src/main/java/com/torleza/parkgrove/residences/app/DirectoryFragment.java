/*
 * Shows a residents' directory as two lists, favorites and everyone else, and lets the user call
 * or message a resident, star or unstar them, and edit their own directory sharing settings.
 * onCreateView starts ConsultaDirectory and getUserPhones. ConsultaDirectory fetches the user's
 * favorites string, then the full directory, refills the local DIRECTORY table with each row
 * marked favority "1" or "2", and then calls onlistview to query both cursors and bind them to the
 * adapters. State is shared through TorlezaClass statics: the cursors myrsdirectory and
 * myrsdirectoryfav, the selected UserID_Directory and UserID_To, lfavoritos, lmyphone and the
 * settings flags. Row icons move the shared cursor to the tapped row before reading it, so a
 * maintainer must keep cursor, list and position in step.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import com.torleza.parkgrove.residences.app.data.Globals;
import com.torleza.parkgrove.residences.app.entities.itemDirectory;
import com.torleza.parkgrove.residences.app.entities.itemPhone;
import com.torleza.parkgrove.residences.app.entities.mainCloseRequest;
import com.torleza.parkgrove.residences.app.entities.mainDirectory;
import com.torleza.parkgrove.residences.app.entities.mainDirectoryFavority;
import com.torleza.parkgrove.residences.app.entities.mainMyphone;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Network callbacks, list adapters and dialogs here read and write the same TorlezaClass statics,
 * so a change to one flow can alter what another one reads.
 */
public class DirectoryFragment extends Fragment {
    /**
     * Helper used for the database (opendb, db2), saved settings, alerts, resource texts and the
     * getDate value sent as flag; onCreateView sets its miact before using it.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();


    public static int mypos = -1;
    String type= "0";
    /**
     * Non-favorite list; SpecialAdapterD's click handlers ask it for the tapped row's position, so
     * those positions index myrsdirectory.
     */
    ListView lv;
    /**
     * Container of the favorites list; onlistview shows it only when the favorites cursor has at
     * least one row.
     */
    LinearLayout lyfav;
    Button btn_packages;
    View view;
    /**
     * Holds the inflated message dialog so the SEND handler, which runs later, can read the typed
     * text from the same view.
     */
    View myviewcq;
    /**
     * Favorites list; SpecialAdapterF's handlers resolve positions against it, so those positions
     * index myrsdirectoryfav.
     */
    ListView lv_fav;
    ImageView search;
    ImageView settings;
    /**
     * Search box; every edit re-queries the list through busqueda.
     */
    EditText edtxtbusqueda;
    public String categoryID;
    /**
     * Screen root whose background is replaced by the downloaded image in onCreateView.
     */
    private CoordinatorLayout mConstraintLayout;


    /**
     * Overlay that onCreateView hides when velo3Content is "0" and shows otherwise.
     */
    private ConstraintLayout velo;
    private ProgressDialog dialog;
    private Handler handler;

    /**
     * Binder for SimpleAdapter that returns false for every view, Button or not, which makes
     * SimpleAdapter do its own default binding of each value.
     */
    private SimpleAdapter.ViewBinder myViewBinder = new SimpleAdapter.ViewBinder(){
        @Override
        public boolean setViewValue(View v, Object data, String textRepresentation) {
            boolean isValid = false;
            if(v instanceof Button){

            }

            return isValid;
        }

    };

    /**
     * Binder for the non-favorites adapter; returning false for every column lets
     * SimpleCursorAdapter put each from column's text into its to view as usual.
     */
    private SimpleCursorAdapter.ViewBinder myViewBinder2 = new SimpleCursorAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            return false;
        }
    };
    /**
     * Same pass-through binder for the favorites adapter, so text binding is default and only the
     * extra row setup in SpecialAdapterF differs.
     */
    private SimpleCursorAdapter.ViewBinder myViewBinder3 = new SimpleCursorAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            return false;
        }
    };


    /**
     * Trims the search text and picks the query. For an empty result both lists are rebuilt by
     * onlistview. Otherwise only the non-favorite list is filtered by onlistview2 and the
     * favorites list keeps its current adapter. For example "  ab " becomes "ab", and rows whose
     * residence or full name contains "ab" remain.
     */
    private void busqueda (){
        String valor = edtxtbusqueda.getText().toString().trim();
        if (valor.length()==0){
            onlistview();
        }else{
            onlistview2(valor);
        }

    }

    /**
     * Callback contract for a tap on a row card and on two row buttons, each with the row's list
     * position.
     */
    public interface OnItemTouchListener {

        void onCardViewTap(View view, int position);

        void onButton1Click(View view, int position);

        void onButton2Click(View view, int position);
    }

    /**
     * Adapter for the non-favorite list. After the default text binding it reads the sharing flags
     * of the same row from TorlezaClass.myrsdirectory, the cursor that onlistview or onlistview2
     * also passes in, then hides icons and attaches call, message and star handlers.
     */
    public class SpecialAdapterD extends SimpleCursorAdapter {

        public SpecialAdapterD(Context context, int layout,  Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The super call binds _id, fullName, residence and inicial into the row's text views
            // and reuses convertView when the list supplies one.
            View v = super.getView(position, convertView, parent);

            {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.list_directory, null, true);

                // A position of -1 falls back to the first row; any other position moves the
                // shared cursor to the row being drawn, so the column reads below describe this
                // row.
                if (position == -1) {
                    TorlezaClass.myrsdirectory.moveToFirst();
                }else {
                    TorlezaClass.myrsdirectory.moveToPosition(position);
                }
                // Column indexes follow the select list in onlistview: 0 _id, 1 userID, 2 inicial,
                // 3 fullName, 4 residence, 5 favority, 6 shareEmail, 7 shareCellPhone, 8
                // shareResidence, 9 phone.
                String      shareEmail    = TorlezaClass.myrsdirectory.getString(6);
                String      shareCellPhone= TorlezaClass.myrsdirectory.getString(7);
                String      shareResidence= TorlezaClass.myrsdirectory.getString(8);
                String      phone         = TorlezaClass.myrsdirectory.getString(9);

                // Drawing overwrites the shared selection with this row, so after a scroll these
                // fields describe the last row rendered; every click handler sets them again from
                // the tapped row before using them.
                TorlezaClass.UserID_Directory = TorlezaClass.myrsdirectory.getString(1);
                TorlezaClass.UserID_To        = TorlezaClass.myrsdirectory.getString(3);

                final ImageView imgstart = (ImageView) v.findViewById(R.id.img_start);
                final ImageView icon     = (ImageView) v.findViewById(R.id.img_call);
                final ImageView email    = (ImageView) v.findViewById(R.id.img_email);
                TextView        resi     = (TextView)  v.findViewById(R.id.txt_residence);

                // Non-favorite rows show the start icon; SpecialAdapterF uses startt and a rounded
                // background to mark favorites.
                imgstart.setImageResource(R.mipmap.start);

                // Only the exact value "0" hides the mail icon; any other stored value shows it.
                if (shareEmail.equals("0")){
                    email.setVisibility(View.GONE);
                }else{
                    email.setVisibility(View.VISIBLE);
                }

                // The call icon needs cell phone sharing not "0" and a phone column that is not
                // the text "null", which is what ConsultaDirectory stores when String.valueOf is
                // given a missing phone.
                if (shareCellPhone.equals("0") || phone.equals("null")){
                    icon.setVisibility(View.GONE);
                }else{
                    icon.setVisibility(View.VISIBLE);
                }

                // The residence text is hidden when the resident does not share it, so the bound
                // text is still in the view but not displayed.
                if (shareResidence.equals("0")){
                    resi.setVisibility(View.GONE);
                }else{
                    resi.setVisibility(View.VISIBLE);
               }

                // Rows are recycled, so the handler does not use the bind-time position; it asks
                // lv for the current position of the clicked icon's parent. getPositionForView
                // gives -1 when the view is no longer in the list, and that falls back to the
                // first row.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View parentRow       = (View) v.getParent();
                        ListView listView    = lv;
                        int position         = listView.getPositionForView(parentRow);
                        String phone="";
                        if (position == -1) {
                            TorlezaClass.myrsdirectory.moveToFirst();
                        }else {
                            TorlezaClass.myrsdirectory.moveToPosition(position);
                        }

                        phone =   TorlezaClass.myrsdirectory.getString(9);
                        TorlezaClass.UserID_Directory = TorlezaClass.myrsdirectory.getString(1);
                        TorlezaClass.UserID_To        = TorlezaClass.myrsdirectory.getString(3);
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still confirms the call.
                        Intent i =new Intent(Intent.ACTION_DIAL, Uri.parse("tel: "+ phone));
                        startActivity(i);
                    }
                });

                // Selects the tapped row with fijarposition so message() shows this resident as
                // recipient.
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View parentRow       = (View) v.getParent();
                        ListView listView    = lv;

                        int position         = listView.getPositionForView(parentRow);
                        fijarposition(position);
                        message();
                    }
                });

                // Selects the tapped row, then adds its userID to the favorites string on the
                // server; the lists change only after the server reply triggers ConsultaDirectory.
                imgstart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View parentRow       = (View) v.getParent();
                        ListView listView    = lv;

                        int position         = listView.getPositionForView(parentRow);
                        fijarposition(position);
                        setResidentDirectoryFavorite(TorlezaClass.UserID_Directory,true);

                    }
                });

            }

            return v;
        }

    }

    /**
     * Moves myrsdirectory to the given row, or to the first row for -1, and copies userID (column
     * 1) into UserID_Directory and fullName (column 3) into UserID_To, which message() and
     * setResidentDirectoryFavorite read next.
     */
    private void fijarposition(int position){
        if (position == -1) {
            TorlezaClass.myrsdirectory.moveToFirst();
        }else {
            TorlezaClass.myrsdirectory.moveToPosition(position);
        }
        TorlezaClass.UserID_Directory = TorlezaClass.myrsdirectory.getString(1);
        TorlezaClass.UserID_To        = TorlezaClass.myrsdirectory.getString(3);
    }
    /**
     * Same as fijarposition but on myrsdirectoryfav; the position must come from lv_fav, because a
     * position from lv would index the wrong cursor.
     */
    private void fijarpositionF(int position){
        if (position == -1) {
            TorlezaClass.myrsdirectoryfav.moveToFirst();
        }else {
            TorlezaClass.myrsdirectoryfav.moveToPosition(position);
        }
        TorlezaClass.UserID_Directory = TorlezaClass.myrsdirectoryfav.getString(1);
        TorlezaClass.UserID_To        = TorlezaClass.myrsdirectoryfav.getString(3);
    }
    /**
     * Adapter for the favorites list, built by onlistview over myrsdirectoryfav, with the same
     * column layout and icon rules as SpecialAdapterD.
     */
    public class SpecialAdapterF extends SimpleCursorAdapter{

        public SpecialAdapterF(Context context, int layout,  Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.list_directoryfav, null, true);
                // Row setup runs only while lfavoritos holds the favorites string;
                // ConsultaDirectory clears that list at the start of a refresh, so rows drawn
                // before the reply keep only their default text binding.
                if (TorlezaClass.lfavoritos.size()>0){
                    if (position == -1) {
                        TorlezaClass.myrsdirectoryfav.moveToFirst();
                    }else {
                        TorlezaClass.myrsdirectoryfav.moveToPosition(position);
                    }
                    String shareEmail = TorlezaClass.myrsdirectoryfav.getString(6);
                    String shareCellPhone = TorlezaClass.myrsdirectoryfav.getString(7);
                    String shareResidence = TorlezaClass.myrsdirectoryfav.getString(8);
                    String phone = TorlezaClass.myrsdirectoryfav.getString(9);
                    TorlezaClass.UserID_Directory = TorlezaClass.myrsdirectoryfav.getString(1);
                    TorlezaClass.UserID_To = TorlezaClass.myrsdirectoryfav.getString(3);
                    final ImageView img = (ImageView) v.findViewById(R.id.img_start);
                    final ImageView icon = (ImageView) v.findViewById(R.id.img_call);
                    final ImageView email = (ImageView) v.findViewById(R.id.img_email);
                    TextView resi = (TextView) v.findViewById(R.id.txt_residence);
                    LinearLayout line = (LinearLayout) v.findViewById(R.id.lyfondo);
                    // startt and the rounded background mark the row as a favorite.
                    img.setImageResource(R.mipmap.startt);
                    line.setBackgroundResource(R.drawable.esquinas_redondeadas_fav);
                    if (shareEmail.equals("0")){
                        email.setVisibility(View.GONE);
                    }else{
                        email.setVisibility(View.VISIBLE);
                    }
                    // As in the other adapter, the call icon needs cell phone sharing not "0" and
                    // a stored phone other than the text "null".
                    if (shareCellPhone.equals("0") || phone.equals("null")){
                        icon.setVisibility(View.GONE);
                    }else{
                        icon.setVisibility(View.VISIBLE);
                    }
                    if (shareResidence.equals("0")){
                        resi.setVisibility(View.GONE);
                    }else{
                        resi.setVisibility(View.VISIBLE);
                    }

                    // Resolves the tapped row through lv_fav so the favorites cursor is read at
                    // the right position before dialing.
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View parentRow = (View) v.getParent();
                            ListView listView = lv_fav;
                            int position = listView.getPositionForView(parentRow);
                            String phone = "";
                            if (position == -1) {
                                TorlezaClass.myrsdirectoryfav.moveToFirst();
                            }else {
                                TorlezaClass.myrsdirectoryfav.moveToPosition(position);
                            }
                            phone = TorlezaClass.myrsdirectoryfav.getString(9);
                            TorlezaClass.UserID_Directory = TorlezaClass.myrsdirectoryfav.getString(1);
                            TorlezaClass.UserID_To = TorlezaClass.myrsdirectoryfav.getString(3);
                            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: " + phone));
                            startActivity(i);
                        }
                    });

                    // Selects the tapped favorite with fijarpositionF before opening the message
                    // dialog.
                    email.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View parentRow       = (View) v.getParent();
                            ListView listView    = lv_fav;

                            int position         = listView.getPositionForView(parentRow);
                            fijarpositionF(position);
                            message();
                        }
                    });
                    // Tapping the star on a favorite removes that resident: add is false here,
                    // where the non-favorite adapter passes true.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View parentRow       = (View) v.getParent();
                            ListView listView    = lv_fav;
                            int position         = listView.getPositionForView(parentRow);
                            fijarpositionF(position);
                            setResidentDirectoryFavorite(TorlezaClass.UserID_Directory,false);
                        }
                    });
                }}
            return v;

        }
    }

    /**
     * SimpleAdapter over a list of string maps; getView returns the default-bound row unchanged.
     */
    public class SpecialAdapter extends SimpleAdapter {

        public SpecialAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            return v;

        }

    }


    /**
     * Reuses a fragment already registered under the tag, otherwise creates one by class name,
     * which needs a public no-argument constructor. The replace is not added to the back stack,
     * and commit runs asynchronously.
     */
    private void replaceFragment(String fragmentClassName, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), fragmentClassName);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
    }
    /**
     * Opens the message dialog addressed to UserID_To, which holds the full name from column 3, so
     * callers must select the row first.
     */
    private void message( ){
        myviewcq =LayoutInflater.from(getContext()).inflate(R.layout.replymessage, null);

        TextView txtto = (TextView) myviewcq.findViewById(R.id.txtto);
        txtto.setText(TorlezaClass.UserID_To);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Send Message");
        builder.setView(myviewcq);
        builder.setCancelable(true);
        // This empty listener only makes the builder create the SEND button; its real handler is
        // attached after show().
        builder.setPositiveButton("SEND",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        builder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        // getButton returns the button only after show(), so show must come first. A listener set
        // directly on the button replaces the default one that closes the dialog, which is why the
        // handler dismisses it explicitly.
        final AlertDialog ad = builder.create();
        ad.show();
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text reaches the send step through the static BodyMessage, and
                // successSendMessage is reset to "0" right before iniciarproceso(44) starts.
                EditText message = (EditText) myviewcq.findViewById(R.id.txtmessage);
                TorlezaClass.BodyMessage = message.getText().toString();

                TorlezaClass.successSendMessage ="0";
                myTorlezaClass.iniciarproceso(44);
                ad.dismiss();
            }
        });
    }

    /**
     * Favorites travel as one string of bracketed IDs. With "[12][40]", adding 7 gives
     * "[12][40][7]" and removing 40 gives "[12]". The brackets keep "[4]" from matching inside
     * "[40]", and the contains check stops a duplicate add. On success the whole directory is
     * reloaded.
     */
    private void setResidentDirectoryFavorite(String UserID,boolean add) {
        // favorites are kept as one string of bracketed user IDs
        String favorites = "";
        // Only the first map in lfavoritos holds the string; an empty list means no favorites are
        // known yet, so the edit starts from "".
        if (TorlezaClass.lfavoritos.size()>0){
            favorites = TorlezaClass.lfavoritos.get(0).get("userID");
        }
        String fav = "["+UserID+"]";
        if (add){
            if (!favorites.contains(fav )){
                favorites = favorites + fav ;
            }
        }else{
            if (favorites.contains(fav )){
                favorites= favorites.replace(fav  ,"");
            }
        }
        // The whole updated string is sent, not just the change; flag carries getDate().
        String urlreservation_facility =String.format("%ssystem/setUserDirectoryFavorites.aspx?userID=%s&favorites=%s&flag=%s",  TorlezaClass.PROJECT_URL, TorlezaClass.UserID, favorites, myTorlezaClass.getDate() );

        System.out.println("urlreservation_facility :"+ urlreservation_facility);
        // getReservationActivities is used here as a plain GET of the built URL, returning the raw
        // body.
        Call<ResponseBody> call_activity = Globals.restAPI.getReservationActivities(urlreservation_facility);

        try {
            // enqueue returns at once, and Retrofit on Android runs these callbacks on the main
            // thread, so the refresh started from them may touch views.
            call_activity.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        if (response.isSuccessful()) {
                            StringReader reader = new StringReader(response.body().string());

                            // The parsed reply is kept in globalmainDirectoryFavority, the field
                            // ConsultaDirectory later prints.
                            Globals.globalmainDirectoryFavority = new Persister().read(mainDirectoryFavority .class, reader);

                            // Only success 1 triggers the reload; any other value, a parse error
                            // or an onFailure leaves both lists as they are.
                            if (Globals.globalmainDirectoryFavority.success == 1){
                                ConsultaDirectory();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs three chained steps: fetch the user's favorites into lfavoritos, fetch the whole
     * directory, then empty DIRECTORY and insert every item with its favority flag and rebuild the
     * lists with onlistview. It always returns false at once, before any reply, so the return
     * value says nothing about completion.
     */
    public boolean ConsultaDirectory() {
        String urlreservation_facility =String.format("%ssystem/getUserDirectoryFavorites.aspx?userID=%s&flag=%s", TorlezaClass.PROJECT_URL, TorlezaClass.UserID , myTorlezaClass.getDate());
        System.out.println("urlreservation_facility :"+ urlreservation_facility);
        Call<ResponseBody> call_activity = Globals.restAPI.getReservationActivities(urlreservation_facility);

        try {
            // lfavoritos is cleared before the request goes out, so until the reply arrives
            // SpecialAdapterF skips its row setup.
            TorlezaClass.lfavoritos.clear();
            call_activity.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            StringReader reader = new StringReader(response.body().string());

                            mainDirectoryFavority favority = new Persister().read(mainDirectoryFavority .class, reader);
                            Globals.globalmainDirectoryF = favority;
                            // With success other than 1 or a null favorites value, lfavoritos
                            // stays empty and every directory row is later marked "2".
                            if (favority.success == 1 ){
                                if (favority.favorites!= null){
                                    System.out.println("urlreservation_facility :"+ Globals.globalmainDirectoryFavority.favorites);
                                    HashMap<String,String> map =new HashMap<String, String>();
                                    // A single map keyed "userID" holds the whole bracketed
                                    // string, which is the shape setResidentDirectoryFavorite and
                                    // the insert loop expect.
                                    map.put("userID",Globals.globalmainDirectoryF.favorites.toString()   );
                                    TorlezaClass.lfavoritos.add(map);
                                }
                            }
                            // The directory request is sent whenever the favorites HTTP call
                            // succeeded, even if its success field was not 1.
                            String urlreservation_facility =String.format("%ssystem/getResidentsDirectory.aspx?flag=%s",  TorlezaClass.PROJECT_URL, myTorlezaClass.getDate() );
                            System.out.println("urlreservation_facility :"+ urlreservation_facility);
                            Call<ResponseBody> call_activity = Globals.restAPI.getReservationActivities(urlreservation_facility);

                            try {
                                // The table is emptied as soon as the second request is queued. If
                                // that request fails or returns success other than 1, the table
                                // stays empty and onlistview is not called.
                                myTorlezaClass.opendb();
                                myTorlezaClass.db2.execSQL("DELETE FROM DIRECTORY");

                                call_activity.enqueue(new retrofit2.Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        // This step does not check isSuccessful; for an error
                                        // status Retrofit gives a null body, and the resulting
                                        // exception is caught and printed.
                                        try {
                                            StringReader reader = new StringReader(response.body().string());
                                            Globals.globalMainDirectory = new Persister().read(mainDirectory .class, reader);
                                            if (Globals.globalMainDirectory.success == 1 ){
                                                if (Globals.globalMainDirectory.item != null)
                                                    for (itemDirectory i:Globals.globalMainDirectory.item) {
                                                        ContentValues valores = new ContentValues();

                                                        // Rows default to "2", non-favorite. One becomes "1"
                                                        // when any favorites string contains "[" + userID +
                                                        // "]": with "[12][40]", userID 40 gives "1" and
                                                        // userID 4 gives "2".
                                                        String favo = "2";
                                                        // Every value is stored as String.valueOf, so a
                                                        // missing object field becomes the text "null",
                                                        // which the adapters test for the phone.
                                                        valores.put("directoryID",  String.valueOf( i.directoryID));
                                                        valores.put("userID",      String.valueOf( i.userID));
                                                        valores.put("calls",       String.valueOf( i.calls));
                                                        valores.put("msg",         String.valueOf( i.msg));
                                                        valores.put("shareResidence",        String.valueOf( i.shareResidence));
                                                        valores.put("shareEmail",                String.valueOf(i.shareEmail));
                                                        valores.put("shareTelephone",            String.valueOf(i.shareTelephone));
                                                        valores.put("shareCellPhone",            String.valueOf( i.shareCellPhone));
                                                        valores.put("fullname",         String.valueOf(   i.fullName));
                                                        valores.put("residence",        String.valueOf( i.residence));
                                                        valores.put("phone",        String.valueOf( i.phone));
                                                        // devices is read without a null check; an exception
                                                        // here ends the loop, is caught, and skips
                                                        // onlistview, so the table keeps only the rows
                                                        // inserted so far.
                                                        valores.put("devices",        String.valueOf( i.devices.devices));
                                                        valores.put("deviceAPI",        String.valueOf( i.devices.deviceAPI));
                                                        for (int x=0; x<TorlezaClass.lfavoritos.size(); x++ ){
                                                            if (    TorlezaClass.lfavoritos .get(x).get("userID").contains("[" + i.userID + "]") ){
                                                                favo = "1" ;
                                                            }
                                                        }
                                                        valores.put("favority",        favo);
                                                        myTorlezaClass.db2.insert("DIRECTORY", null, valores);
                                                        valores.clear();

                                                    }

                                                // onlistview runs once after all inserts, so both
                                                // cursors see the complete table.
                                                onlistview();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Withdraws the user from the directory on the server. On success every local sharing setting
     * is reset to "0"; otherwise an error alert is shown. It returns false before the reply
     * arrives.
     */
    public boolean DeletePhone() {


        String urlString = String.format("%ssystem/deleteResidentsDirectory.aspx?userID=%s",  TorlezaClass.PROJECT_URL, TorlezaClass.UserID);
        System.out.println("urlString :"+ urlString);
        Call<ResponseBody> call_resource = Globals.restAPI.getReservationActivities(urlString);
        try {
            call_resource.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        StringReader reader = new StringReader(response.body().string());

                        // The final false makes Simple XML parse non-strictly, ignoring elements
                        // the class does not map.
                        Globals.globalMainCloseRequest = new Persister().read(mainCloseRequest.class, reader, false);
                        if (Globals.globalMainCloseRequest.success == 1){
                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,"Saved Preferences");
                            // Keys and values pair by index, so both arrays must stay the same
                            // length and order.
                            String[] key   = {"shareName", "shareResidence", "receiveCalls", "receiveMessages", "phoneNumber","type"};
                            String[] values= {"0", "0", "0", "0", "0", "0"};

                            myTorlezaClass.guardarsettings(key,values);

                        }else{
                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,"An error occurred, try later");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Loads the user's phone numbers into lmyphone as maps of id, type label and phone, then
     * counts how many have a number into TotalPhones. It returns false before the reply, so the
     * settings dialog shows no phones if it opens first.
     */
    public boolean getUserPhones() {
        String urlreservation_facility = String.format("%ssystem/getUserPhoneNumbers.aspx?userID=%s", TorlezaClass.PROJECT_URL, TorlezaClass.UserID);
        System.out.println("urlreservation_facility :"+ urlreservation_facility);
        Call<ResponseBody> call_activity = Globals.restAPI.getReservationActivities(urlreservation_facility);

        try {
            // Cleared before the request, so the list is empty until the reply arrives.
            TorlezaClass.lmyphone.clear();
            call_activity.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            StringReader reader = new StringReader(response.body().string());
                            Serializer serializer = new Persister();
                            mainMyphone myphones = serializer.read(mainMyphone.class, reader, false);
                            Globals.globalMainMyphone = myphones;
                            if (myphones.success == 1){
                                if (myphones.item != null){
                                    for (itemPhone i : myphones.item) {
                                        System.out.println("phone :"+ i.id + " " + i.phone);
                                        HashMap<String,String> map =new HashMap<String, String>();
                                        map.put("id", String.valueOf(i.id));
                                        String mytype;
                                        String myphone = "";
                                        // Ids 1 to 4 each get a fixed resource text as the phone's
                                        // label; any other id gets an empty label and is later
                                        // ignored by the settings dialog.
                                        if (String.valueOf(i.id).equals("1")){
                                            mytype = myTorlezaClass.consultaresource("3708");
                                        }else if (String.valueOf(i.id).equals("2")){
                                            mytype = myTorlezaClass.consultaresource("131");
                                        }else if (String.valueOf(i.id).equals("3")){
                                            mytype = myTorlezaClass.consultaresource("130");
                                        }else if (String.valueOf(i.id).equals("4")){
                                            mytype = myTorlezaClass.consultaresource("2587");
                                        }else{
                                            mytype = "";
                                        }
                                        map.put("type", mytype);
                                        // A missing phone turns into the text "null" through
                                        // String.valueOf and is stored as "" instead, so the count
                                        // below and the dialog treat it as no number.
                                        if (!String.valueOf(i.phone).equals("null")){
                                            myphone = String.valueOf(i.phone);
                                        }
                                        map.put("phone", myphone);
                                        TorlezaClass.lmyphone.add(map);
                                    }
                                }
                                // Counts phones with non-empty text, for example ids 1 and 2 with
                                // phones "x" and "" give TotalPhones 1. The count is rebuilt only
                                // when success is 1; otherwise the earlier value stays.
                                TorlezaClass.TotalPhones = 0;
                                for (int x=0; x<TorlezaClass.lmyphone.size(); x++){
                                    if (TorlezaClass.lmyphone.get(x).get("phone").length()>0){
                                        TorlezaClass.TotalPhones = TorlezaClass.TotalPhones + 1;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Handles the context menu that onCreateContextMenu builds for lv. Both choices ask for
     * confirmation in a dialog that cannot be dismissed by tapping outside.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        switch (id) {

            case R.id.edit:

                new AlertDialog.Builder(getContext())
                        .setMessage("Are you sure you want to modify?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Sets the shared EditMode flag, then swaps this screen for
                                // AddVisitorFragment under the tag "AddVisitor".
                                TorlezaClass.EditMode = true;
                                replaceFragment(AddVisitorFragment.class.getName(), "AddVisitor");

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;

            case R.id.delete:
                new AlertDialog.Builder(getContext())
                        .setMessage("Are you sure you want to delete?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Adds the items of context_menu; only lv is registered for it, so long-pressing a favorite
     * opens no menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }

    /**
     * Inflates the layout, starts the background image load and both data requests, then wires
     * search and the settings dialog. The data arrives later through callbacks.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before any other myTorlezaClass call in this method.
        myTorlezaClass.miact = getActivity();

        view     = inflater.inflate(R.layout.directory_fragment, container, false);
        lv       = (ListView ) view.findViewById(R.id.lv_directory);
        lv_fav   = (ListView) view.findViewById(R.id.lv_fav);
        search   = (ImageView) view.findViewById(R.id.search);
        settings = (ImageView) view.findViewById(R.id.settings);
        edtxtbusqueda = (EditText) view.findViewById(R.id.edtxtbusqueda);
        // An ImageView that is never attached serves as the Picasso target; once the image loads
        // its drawable becomes the root's background, and on error the layout background stays.
        final ImageView img= new ImageView(getContext());
        lyfav    = (LinearLayout) view.findViewById(R.id.lyfav);
        lyfav.setVisibility(View.GONE);
        mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);
        Picasso.with(img.getContext()).
                load(String.format("%smobile/graphics/backgrounds/%s", TorlezaClass.PROJECT_URL, TorlezaClass.background3Content)).
                into(img, new com.squareup.picasso.Callback(){
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onSuccess() {
                        mConstraintLayout.setBackground(img.getDrawable());
                    }

                    @Override
                    public void onError() {

                    }
                });

        // Records in the shared state that the directory screen is the active module.
        TorlezaClass.ModuloActivo="DirectoryFragment";

        velo       = (ConstraintLayout) view.findViewById(R.id.velo);
        if (TorlezaClass.velo3Content.equals("0")){
            velo.setVisibility(View.GONE);
        }else{
            velo.setVisibility(View.VISIBLE);
        }

        // Both requests start without waiting; ConsultaDirectory fills the lists later, and
        // getUserPhones fills lmyphone and TotalPhones for the settings dialog.
        ConsultaDirectory();

        getUserPhones();
        // afterTextChanged fires for every edit, deletions included, so each keystroke re-queries
        // the database.
        edtxtbusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                busqueda();
            }
        });
        // Runs the same search as typing, which lets the user re-apply it on demand.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {String valor =edtxtbusqueda.getText().toString().trim();
                busqueda();
            }
        });
        // Builds the settings dialog from scratch each time. cargaSettings loads the saved flags
        // into TorlezaClass, and the phone rows come from lmyphone.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                final View content = inflater.inflate(R.layout.dialogsettings, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(content);
                builder.setCancelable(true);

                myTorlezaClass.cargaSettings();

                final Switch swname    = (Switch) content.findViewById(R.id.switch_name);
                final Switch swresi    = (Switch) content.findViewById(R.id.switch_residence);
                final Switch swcalls   = (Switch) content.findViewById(R.id.switch_calls);
                final Switch swsms     = (Switch) content.findViewById(R.id.switch_sms);

                final Button cancel   = (Button) content.findViewById(R.id.btnCancel);
                final Button submit   = (Button) content.findViewById(R.id.btnSubmit);

                final CheckBox chk1   = (CheckBox) content.findViewById(R.id.checkBox1);
                final CheckBox chk2   = (CheckBox) content.findViewById(R.id.checkBox2);
                final CheckBox chk3   = (CheckBox) content.findViewById(R.id.checkBox3);
                final CheckBox chk4   = (CheckBox) content.findViewById(R.id.checkBox4);

                final TextView lblCalls= (TextView) content.findViewById(R.id.lblNumberForCalls);
                final TextView lblNote = (TextView) content.findViewById(R.id.lblDisclaimer);
                final TextView lblit = (TextView) content.findViewById(R.id.lblidtype);
                final TextView lbltx = (TextView) content.findViewById(R.id.lbltype);
                final TextView t1  = (TextView) content.findViewById(R.id.type1);
                final TextView t2  = (TextView) content.findViewById(R.id.type2);
                final TextView t3  = (TextView) content.findViewById(R.id.type3);
                final TextView t4  = (TextView) content.findViewById(R.id.type4);
                final TextView p1  = (TextView) content.findViewById(R.id.phone1);
                final TextView p2  = (TextView) content.findViewById(R.id.phone2);
                final TextView p3  = (TextView) content.findViewById(R.id.phone3);
                final TextView p4  = (TextView) content.findViewById(R.id.phone4);

                final LinearLayout ly1  = (LinearLayout) content.findViewById(R.id.ly1);
                final LinearLayout ly2  = (LinearLayout) content.findViewById(R.id.ly2);
                final LinearLayout ly3  = (LinearLayout) content.findViewById(R.id.ly3);
                final LinearLayout ly4  = (LinearLayout) content.findViewById(R.id.ly4);
                final LinearLayout lyc  = (LinearLayout) content.findViewById(R.id.lysharecalls);
                final LinearLayout lyl1  = (LinearLayout) content.findViewById(R.id.lylblphone);
                // All phone rows and both call panels start hidden; the loop below reveals only
                // rows that have a number.
                ly1.setVisibility(View.GONE);
                ly2.setVisibility(View.GONE);
                ly3.setVisibility(View.GONE);
                ly4.setVisibility(View.GONE);
                lyl1.setVisibility(View.GONE);
                lyc.setVisibility(View.GONE);


                lblNote.setText(myTorlezaClass.consultaresource("4452"));

                // Each id from 1 to 4 drives its own row and checkbox. With exactly one phone that
                // phone is checked and copied into the call labels. When receiveCalls is "1", each
                // checkbox is checked only if its id equals the saved type, so a single phone
                // whose id differs from type ends up unchecked. With two phones, receiveCalls "1"
                // and type "3", only chk3 is checked.
                for (int x=0; x< TorlezaClass.lmyphone.size(); x++){
                    String myid   = TorlezaClass.lmyphone.get(x).get("id");
                    String mytype = TorlezaClass.lmyphone.get(x).get("type");
                    String myphone= TorlezaClass.lmyphone.get(x).get("phone");
                    if (myid.equals("1")){
                        if (myphone.length()>0){

                            if (TorlezaClass.TotalPhones ==1){
                                chk1.setChecked(true);
                                lblit.setText(myid);
                                lbltx.setText(mytype);
                                lblCalls.setText(myphone);
                            }
                            if (TorlezaClass.receiveCalls.equals("1")) {
                                if ( TorlezaClass.type.equals(myid) ) {
                                    chk1.setChecked(true);
                                }else{
                                    chk1.setChecked(false);
                                }
                            }
                            t1.setText(mytype + " - ");
                            p1.setText(myphone);
                            ly1.setVisibility(View.VISIBLE);
                        }else{
                            ly1.setVisibility(View.GONE);
                        }
                    }else if (myid.equals("2")){
                        if (myphone.length()>0){
                            if (TorlezaClass.TotalPhones ==1){
                                chk2.setChecked(true);
                                lblit.setText(myid);
                                lbltx.setText(mytype);
                                lblCalls.setText(myphone);
                            }
                            if (TorlezaClass.receiveCalls.equals("1")) {
                                if (TorlezaClass.type.equals(myid)) {
                                    chk2.setChecked(true);
                                }else{
                                    chk2.setChecked(false);
                                }
                            }
                            t2.setText(mytype + " - ");
                            p2.setText(myphone);
                            ly2.setVisibility(View.VISIBLE);
                        }else{
                            ly2.setVisibility(View.GONE);
                        }
                    }else if (myid.equals("3")){
                        if (myphone.length()>0){
                            if (TorlezaClass.TotalPhones ==1){
                                chk3.setChecked(true);
                                lblit.setText(myid);
                                lbltx.setText(mytype);
                                lblCalls.setText(myphone);
                            }
                            if (TorlezaClass.receiveCalls.equals("1")) {
                                if (TorlezaClass.type.equals(myid)) {
                                    chk3.setChecked(true);
                                }else{
                                    chk3.setChecked(false);
                                }
                            }
                            t3.setText(mytype + " - ");
                            p3.setText(myphone);
                            ly3.setVisibility(View.VISIBLE);
                        }else{
                            ly3.setVisibility(View.GONE);
                        }
                    }else if (myid.equals("4")){
                        if (myphone.length()>0){
                            if (TorlezaClass.TotalPhones ==1){
                                chk4.setChecked(true);
                                lblit.setText(myid);
                                lbltx.setText(mytype);
                                lblCalls.setText(myphone);
                            }
                            if (TorlezaClass.receiveCalls.equals("1")) {
                                if (TorlezaClass.type.equals(myid)) {
                                    chk4.setChecked(true);
                                }else{
                                    chk4.setChecked(false);
                                }
                            }
                            t4.setText(mytype + " - ");
                            p4.setText(myphone);
                            ly4.setVisibility(View.VISIBLE);
                        }else{
                            ly4.setVisibility(View.GONE);
                        }
                    }
                }


                // Receiving calls needs at least one phone with a number.
                swcalls.setEnabled(TorlezaClass.TotalPhones >0);
                // Sharing the name is the master switch: with it on, the other switches are
                // enabled and set from saved flags; with it off, all three stay disabled.
                if (TorlezaClass.shareName.equals("1")){
                    swname.setChecked(true);
                    swresi.setEnabled(true);
                    swcalls.setEnabled(TorlezaClass.TotalPhones >0);
                    swsms.setEnabled(true);
                    if (TorlezaClass.receiveCalls.equals("1")){
                        swcalls.setChecked(true);
                        // The panel depends on the phone count: one phone shows the fixed number
                        // label, several show the checkbox panel lyc, and none shows the lyl1
                        // panel.
                        if (TorlezaClass.TotalPhones == 1){
                            lblCalls.setVisibility(View.VISIBLE);
                            lyc.setVisibility(View.GONE);
                        }else if (TorlezaClass.TotalPhones > 1){
                            lyl1.setVisibility(View.GONE);
                            lyc.setVisibility(View.VISIBLE);
                        }else{
                            lyl1.setVisibility(View.VISIBLE);
                            lyc.setVisibility(View.GONE);
                        }
                    }else{
                        swcalls.setChecked(false);
                        lblCalls.setVisibility(View.GONE);
                        lyc.setVisibility(View.GONE);
                    }

                    if (TorlezaClass.shareResidence.equals("1")){
                        swresi.setChecked(true);
                    }

                    // With phones present, selectedPhone takes the receiveCalls flag; with none it
                    // keeps its earlier value, which still decides the block below.
                    if (TorlezaClass.TotalPhones > 0){
                        TorlezaClass.selectedPhone=TorlezaClass.receiveCalls;
                    }

                    // A selectedPhone other than "0" forces the calls switch on and lays out the
                    // phone rows again, without touching the checkboxes.
                    if (!TorlezaClass.selectedPhone.equals("0")){
                        swcalls.setChecked(true);
                        for (int x=0; x< TorlezaClass.lmyphone.size(); x++) {
                            String myid = TorlezaClass.lmyphone.get(x).get("id");
                            String mytype = TorlezaClass.lmyphone.get(x).get("type");
                            String myphone = TorlezaClass.lmyphone.get(x).get("phone");
                            if (myid.equals("1")) {
                                if (myphone.length() > 0) {
                                    t1.setText(mytype + " - ");
                                    p1.setText(myphone);
                                    ly1.setVisibility(View.VISIBLE);
                                } else {
                                    ly1.setVisibility(View.GONE);
                                }
                            } else if (myid.equals("2")) {
                                if (myphone.length() > 0) {
                                    t2.setText(mytype + " - ");
                                    p2.setText(myphone);
                                    ly2.setVisibility(View.VISIBLE);
                                } else {
                                    ly2.setVisibility(View.GONE);
                                }
                            } else if (myid.equals("3")) {
                                if (myphone.length() > 0) {
                                    t3.setText(mytype + " - ");
                                    p3.setText(myphone);
                                    ly3.setVisibility(View.VISIBLE);
                                } else {
                                    ly3.setVisibility(View.GONE);
                                }
                            } else if (myid.equals("4")) {
                                if (myphone.length() > 0) {
                                    t4.setText(mytype + " - ");
                                    p4.setText(myphone);
                                    ly4.setVisibility(View.VISIBLE);
                                } else {
                                    ly4.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    if (TorlezaClass.receiveMessages.equals("1")){
                        swsms.setChecked(true);
                    }
                }else{
                    lyl1.setVisibility(View.GONE);
                    lyc.setVisibility(View.GONE);
                    swcalls.setEnabled(false);
                    swresi.setEnabled(false);
                    swsms.setEnabled(false);
                }

                // The dialog is created before the listeners so cancel and submit can dismiss it;
                // the buttons belong to the custom layout, not to the builder.
                final AlertDialog ad = builder.create();
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ad.dismiss();
                    }
                });
                // With name sharing on, the values are collected: residence from its switch, and
                // receiveCalls "1" only when the calls switch is on. The first checked box, in
                // order 1 to 4, supplies the number and type. If the number stays empty, which
                // also happens with calls off, an alert is shown and nothing is saved. With name
                // sharing off, DeletePhone runs instead.
                submit.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        String myshareResidence = "0";
                        String myreceiveCalls = "0";
                        String myreceiveMessages = "0";
                        String myphoneNumber = "";
                        String mytype = "";
                        if (swname.isChecked()){
                            myshareResidence= swresi.isChecked()?"1":"0" ;
                            if (swcalls.isChecked()) {
                                myreceiveCalls = "1";
                                if (chk1.isChecked()) {
                                    myphoneNumber = p1.getText().toString();
                                    mytype = "1";
                                }else if (chk2.isChecked()) {
                                    myphoneNumber = p2.getText().toString();
                                    mytype = "2";
                                }else if (chk3.isChecked()) {
                                    myphoneNumber = p3.getText().toString();
                                    mytype = "3";
                                }else if (chk4.isChecked()) {
                                    myphoneNumber = p4.getText().toString();
                                    mytype = "4";
                                }
                            }

                            myreceiveMessages = swsms.isChecked()?"1":"0";

                            if(myphoneNumber.equals("")){
                                myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,"Select a phone number");
                            }else{
                                ad.dismiss();
                                setPhone(myphoneNumber,myshareResidence,myreceiveCalls,myreceiveMessages, mytype);
                            }

                        }else{
                            // The dialog stays open here; only the alert from DeletePhone's reply
                            // follows.
                            DeletePhone();
                        }

                    }
                });

                // The four checkboxes act as a radio group: checking one clears the others, whose
                // own listeners ignore false, so nothing loops. Unchecking the checked box leaves
                // none selected.
                chk1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b){
                            chk2.setChecked(false);
                            chk3.setChecked(false);
                            chk4.setChecked(false);
                        }
                    }
                });
                chk2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b){
                            chk1.setChecked(false);
                            chk3.setChecked(false);
                            chk4.setChecked(false);
                        }
                    }
                });
                chk3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b){
                            chk2.setChecked(false);
                            chk1.setChecked(false);
                            chk4.setChecked(false);
                        }
                    }
                });
                chk4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b){
                            chk2.setChecked(false);
                            chk3.setChecked(false);
                            chk1.setChecked(false);
                        }
                    }
                });

                // Turning the name off unchecks and disables the dependent switches; unchecking
                // swcalls fires its listener, which hides both call panels.
                swname.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                        if (flag){
                            if (TorlezaClass.TotalPhones > 0){
                                swcalls.setEnabled(true);
                            }else{
                                swcalls.setEnabled(false);
                            }
                            swresi.setEnabled(true);
                            swsms.setEnabled(true);
                        }else{
                            swcalls.setChecked(false);
                            swresi.setChecked(false);
                            swsms.setChecked(false);
                            swcalls.setEnabled(false);
                            swresi.setEnabled(false);
                            swsms.setEnabled(false);
                        }
                    }
                });
                swresi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {

                    }
                });
                // With calls on and phones present, one phone shows the fixed number, and several
                // show the checkbox panel, returning early so lyc stays visible. Turning calls off
                // hides lyl1 and lyc.
                swcalls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                        if (flag && TorlezaClass.TotalPhones >0){
                            TorlezaClass.selectedPhone=TorlezaClass.receiveCalls;
                            if (TorlezaClass.TotalPhones == 1){
                                lblCalls.setVisibility(View.VISIBLE);
                            }else if (TorlezaClass.TotalPhones > 1){
                                lyl1.setVisibility(View.GONE);
                                lyc.setVisibility(View.VISIBLE);
                                return;
                            }else{
                                lyl1.setVisibility(View.VISIBLE);
                            }
                        }else{
                            lyl1.setVisibility(View.GONE);
                        }
                        lyc.setVisibility(View.GONE);
                    }
                });
                swsms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {

                    }
                });
                ad.show();
            }
        });
        // Registers only the non-favorite list for the long-press context menu.
        registerForContextMenu(lv);
        return view;
    }

    /**
     * Rebuilds both lists from DIRECTORY: rows with favority "2" go to lv through SpecialAdapterD
     * and rows with "1" go to lv_fav through SpecialAdapterF. Each query filters to one favority
     * value, so the order by favority has no effect and rows sort by full name. The alias _id is
     * required because CursorAdapter looks up that column, and inicial is the first letter of the
     * name.
     */
    public void onlistview (){
        myTorlezaClass.opendb();
        SimpleCursorAdapter adaptercursor;
        String sql = String.format("Select %s as %s, %s, substr(%s,1,1) as %s, %s, %s, %s,  %s, %s, %s, %s from DIRECTORY where favority='2' order by favority asc, fullname asc ",
                "directoryID",       "_id",
                "userID",
                "fullName",     "inicial",
                "fullName",
                "residence",
                "favority",
                "shareEmail",
                "shareCellPhone",
                "shareResidence",
                "phone");
        // The static must be set before the adapter is built, because SpecialAdapterD reads flags
        // from TorlezaClass.myrsdirectory rather than from the cursor it is given.
        TorlezaClass.myrsdirectory = myTorlezaClass.db2.rawQuery(sql, null);

        String[] from = { "_id",               "fullName",      "residence",           "inicial"};
        int[] to= {       R.id.txt_directoryID,R.id.txt_fullname, R.id.txt_residence,    R.id.txt_inicial};

        adaptercursor = new SpecialAdapterD(getContext(), R.layout.list_directory, TorlezaClass.myrsdirectory, from, to);
        adaptercursor.setViewBinder(myViewBinder2);
        lv.setAdapter(adaptercursor);

        sql = String.format("Select %s as %s, %s, substr(%s,1,1) as %s, %s, %s, %s,  %s, %s, %s, %s from DIRECTORY where favority='1' order by favority asc, fullname asc ",
                "directoryID",       "_id",
                "userID",
                "fullName",     "inicial",
                "fullName",
                "residence",
                "favority",
                "shareEmail",
                "shareCellPhone",
                "shareResidence",
                "phone");
        TorlezaClass.myrsdirectoryfav = myTorlezaClass.db2.rawQuery(sql, null);

        String[] from2 = { "_id",               "fullName",      "residence",           "inicial"};
        int[] to2= {       R.id.txt_directoryID,R.id.txt_fullname, R.id.txt_residence,    R.id.txt_inicial};

        adaptercursor = new SpecialAdapterF(getContext(), R.layout.list_directoryfav, TorlezaClass.myrsdirectoryfav, from2, to2);
        adaptercursor.setViewBinder(myViewBinder3);
        // The favorites section is shown only when at least one favorite row exists.
        if (TorlezaClass.myrsdirectoryfav.getCount()>0){
            lyfav.setVisibility(View.VISIBLE);
        }else{
            lyfav.setVisibility(View.GONE);
        }
        lv_fav.setAdapter(adaptercursor);
    }
    /**
     * Filters only the non-favorite list. A non-empty term is wrapped in % and bound twice as
     * arguments for residence and fullname, so the typed text never becomes SQL. SQLite's LIKE
     * ignores ASCII case, and a typed % or _ still acts as a wildcard. For example "ab" becomes
     * "%ab%". An empty term lists every non-favorite.
     */
    public void onlistview2 (String objetoselect){
        myTorlezaClass.opendb();
        SimpleCursorAdapter adaptercursor;
        String sql;

        if (objetoselect.length()>0){
            sql = String.format("Select %s as %s, %s, substr(%s,1,1) as %s, %s, %s, %s,  %s, %s, %s, %s from DIRECTORY  where favority='2' and (residence  like  ? or fullname like ?) order by favority asc, fullname asc ",
                    "directoryID",       "_id",
                    "userID",
                    "fullName",     "inicial",
                    "fullName",
                    "residence",
                    "favority",
                    "shareEmail",
                    "shareCellPhone",
                    "shareResidence",
                    "phone");
            TorlezaClass.myrsdirectory = myTorlezaClass.db2.rawQuery(sql, new String[]{ String.valueOf("%" +objetoselect+ "%"),String.valueOf("%" +objetoselect+ "%")});
        }else{
            sql = String.format("Select %s as %s, %s, substr(%s,1,1) as %s, %s, %s, %s,  %s, %s, %s, %s from DIRECTORY  where favority='2'  order by favority asc, fullname asc ",
                    "directoryID",       "_id",
                    "userID",
                    "fullName",     "inicial",
                    "fullName",
                    "residence",
                    "favority",
                    "shareEmail",
                    "shareCellPhone",
                    "shareResidence",
                    "phone");
            TorlezaClass.myrsdirectory = myTorlezaClass.db2.rawQuery(sql, null);
        }

        String[] from = { "_id",               "fullName",      "residence",           "inicial"};
        int[] to= {       R.id.txt_directoryID,R.id.txt_fullname, R.id.txt_residence,    R.id.txt_inicial};

        adaptercursor = new SpecialAdapterD(getContext(), R.layout.list_directory, TorlezaClass.myrsdirectory, from, to);
        adaptercursor.setViewBinder(myViewBinder2);
        lv.setAdapter(adaptercursor);

    }

    /**
     * Sends the sharing choices to the server. On success it saves shareName "1" with the given
     * values, including mytype, which is saved locally but not sent. It returns false before the
     * reply arrives.
     */
    public boolean setPhone(final String myphoneNumber, final String myshareResidence, final String myreceiveCalls, final String myreceiveMessages, final String mytype) {
        String urlString = String.format("%ssystem/setResidentsDirectory.aspx?userID=%s&shareResidence=%s&receiveCalls=%s&receiveMsg=%s&phoneNumber=%s", TorlezaClass.PROJECT_URL, TorlezaClass.UserID,   myshareResidence, myreceiveCalls, myreceiveMessages, myphoneNumber);
        System.out.println("urlString :" + urlString);
        Call<ResponseBody> call_resource = Globals.restAPI.getReservationActivities(urlString);
        try {
            call_resource.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        StringReader reader = new StringReader(response.body().string());

                        // Parsed non-strictly as in DeletePhone; a null body from an error status
                        // throws and is caught below, so no alert appears in that case.
                        Globals.globalMainCloseRequest = new Persister().read(mainCloseRequest.class, reader, false);
                        if (Globals.globalMainCloseRequest.success == 1) {
                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "Saved Preferences");
                            String[] key   = {"shareName", "shareResidence", "receiveCalls", "receiveMessages", "phoneNumber","type"};
                            // Values pair by index with the keys above; shareName is always "1"
                            // because this path runs only when name sharing is on.
                            String[] values= {"1", myshareResidence, myreceiveCalls, myreceiveMessages, myphoneNumber,mytype};

                            myTorlezaClass.guardarsettings(key, values);

                        } else {
                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "An error occurred, try later");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
