/*
 * Builds the resident home screen from lists held in static TorlezaClass fields. onCreateView
 * inflates one of two layouts and hides every menu button. It then walks TorlezaClass.lmenu and
 * fills one button per entry, writing the entry's Type, Target and Caption into per-button text
 * views; the button's listener reads these back at tap time and hands them to Accion. Before the
 * layout work it scans lmenu2 to decide which summary cards to show, then sends getDashboardData,
 * whose reply later fills the cards, counters and message-board list through onlistviewmessage.
 * Device registration runs as two chained requests that record their result in
 * TorlezaClass.deviceID.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import com.torleza.parkgrove.residences.app.data.Globals;
import com.torleza.parkgrove.residences.app.entities.DashboardData;
import com.torleza.parkgrove.residences.app.entities.itemMessage;
import com.torleza.parkgrove.residences.app.entities.mainDirectoryFavority;
import com.torleza.parkgrove.residences.app.entities.setMobileDevice;
import com.torleza.parkgrove.residences.app.entities.statistics;
import com.torleza.parkgrove.residences.app.notifications.NotificationHandler;
import com.torleza.parkgrove.residences.app.views.Login;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xml.sax.SAXException;

/**
 * Home screen. Builds up to twelve menu buttons from TorlezaClass.lmenu and summary cards for
 * messages, packages and reservations from lmenu2 and the dashboard reply. It also builds a
 * message-board list and, on layouts "0" and "1", a battery and inbox strip. Most state lives in
 * static TorlezaClass fields, so values set here stay visible to the fragments it opens.
 */
public class DashboardFragment extends Fragment {

    /**
     * Root of whichever layout onCreateView inflated. Every view lookup in onCreateView goes
     * through it, and it stays null if TorlezaClass.dashboard matches none of the layout cases.
     */
    View view;

    /**
     * Visible icon holders for the home, package, reservation and message cards. Picasso never
     * loads into them directly; each gets the drawable of an off-screen ImageView as its
     * background once that load succeeds.
     */
    ImageView imgHome,imgPackages,imgResservation,imgMessage;
    /**
     * Off-screen ImageViews made in onCreateView and used only as Picasso targets for the message,
     * package and reservation card icons. On layouts "0" and "1", imgm is also the target for the
     * inbox icon, whose success handler copies it to imageButton31 instead.
     */
    ImageView imgm,imgp,imgr;
    public String categoryID;
    private ConstraintLayout velo;
    Button btn_packages;
    TextView txtname,txtunit,txtMessage,txtResservation,txtPackages,txtHome;
    TextView txtbattery,txtcoment,txtfont,txtCount;
    /**
     * Hold each button's Target from its lmenu entry; the button listener reads the text back and
     * passes it to Accion as the path.
     */
    TextView click1,click2,click3,click4,click5,click6,click7,click8,click9,click10,click11,click12;
    /**
     * Hold each button's Type from its lmenu entry. The listener copies it into
     * TorlezaClass.NivelMenu before calling Accion, so it decides how the path is routed.
     */
    TextView nmenu1,nmenu2,nmenu3,nmenu4,nmenu5,nmenu6,nmenu7,nmenu8,nmenu9,nmenu10,nmenu11,nmenu12;
    /**
     * Hold each button's upper-cased Caption; the listener copies it into TorlezaClass.Titulo.
     */
    TextView textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8,textView9,textView10,textView11,textView12;
    /**
     * Row and cell containers. linea1 to linea4 are bound on every layout, but linea5 and linea6
     * only on layout "2". L1 to L12, L1L, L1R, lyCount and lybattery are bound only on layouts "0"
     * and "1", so they stay null when the dashboard is "2".
     */
    LinearLayout lybattery,
            L1L,L1R,L1,L2,L3,L4,L5,L6,L7,L8,L9,L10,L11,L12,
            lydashboard,lymessage,lypackage,lyreservation,
            layout1,layout2,lyCount,
            fila1,fila2,fila3,
            linea1,linea2,linea3,linea4,linea5,linea6;
    private NotificationHandler notificationHandler;
    private CoordinatorLayout mConstraintLayout;
    private ProgressDialog dialog;
    private Handler handler;
    /**
     * Instance used for helper calls such as LogOff, getDate and consultaresource; onCreateView
     * sets its miact to the hosting activity before anything else.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    static int numBotones = 5;
    ListView mylvreng_ped,lv;
    /**
     * Set to "1" when lmenu2 has an entry for the messaging card, else left at "0". The
     * getDashboardData reply reads it to show or hide lymessage; the two fields below work the
     * same way for packages and reservations.
     */
    String ismessage = "0";
    String ispackages = "0";
    String isreservation = "0";
    /**
     * Icon names with everything up to and including the first space removed. When the card icons
     * are loaded, they are appended to the buttons_80x80 path with ".png".
     */
    String urliconmessage = "";
    String urliconpackages = "";
    String urliconreservation = "";
    String totalmessage = "";
    String totalpackages = "";
    String totalreservation = "";
    String type = "0";


    /**
     * Tap contract carrying the tapped view and its position, with separate callbacks for the card
     * itself and for two buttons on it.
     */
    public interface OnItemTouchListener {
        void onCardViewTap(View view, int position);
        void onButton1Click(View view, int position);
        void onButton2Click(View view, int position);
    }


    /**
     * Routes a tapped menu entry. NivelMenu must be set first because it picks the branch. "1" and
     * "3" open Path in the browser fragment, except accountInformation.aspx. "4" opens
     * Path outside the app. Every other level matches Path against the native
     * modules, and a Path that matches no case does nothing.
     */
    private void Accion(String Path)
    {
        if (TorlezaClass.NivelMenu.equals("3") || TorlezaClass.NivelMenu.equals("1")){
            // Account information opens natively, any other target is shown in the browser
            if (Path.equals("accountInformation.aspx")) {
                replaceFragment(AccountFragment.class.getName(), "AccountFragment");
            } else {
                // Target, Icon and Home are written to static fields before the fragment change,
                // so they are already set when BrowserFragment is created.
                TorlezaClass.Target=Path;
                TorlezaClass.Icon="fal fa-home";
                System.out.println("Tu Seleccionaste: " + TorlezaClass.Target);
                System.out.println("Nivel: " + TorlezaClass.NivelMenu + TorlezaClass.Titulo + " " +TorlezaClass.Icon);
                TorlezaClass.Home=false;
                replaceFragment(BrowserFragment.class.getName(), "Browser");
            }
        }else{
            // Level "4" hands the raw path to another app through showaURLexterno; every remaining
            // level treats the path as a native module key.
            if (TorlezaClass.NivelMenu.equals("4")) {
                showaURLexterno(Path);
            } else {
                // The keys "myaccount" and "accountInformation.aspx" share the account screen. A
                // key not listed here falls through without any effect.
                switch (Path) {
                    case "myaccount":
                    case "accountInformation.aspx":
                        replaceFragment(AccountFragment.class.getName(), "AccountFragment");
                        break;
                    case "messaging":
                        replaceFragment(MessageFragment.class.getName(), "Messages");
                        break;
                    case "packages":
                        replaceFragment(PackagesFragment.class.getName(), "Packages");
                        break;
                    case "marketplace":
                        replaceFragment(MarketFragment.class.getName(), "market");
                        break;
                    case "restaurant":
                        // Replaces the Titulo that the button listener copied from the caption,
                        // together with Target, SeleccionMenu and Icon. The browser fragment is
                        // therefore opened with these fixed values, whatever the menu entry said.
                        TorlezaClass.SeleccionMenu="dining.aspx";
                        TorlezaClass.Target="dining.aspx";
                        TorlezaClass.Titulo="Dining";
                        TorlezaClass.Icon="fal fa-utensils";
                        System.out.println("Tu Seleccionaste: " + TorlezaClass.Target);
                        System.out.println("Nivel: " + TorlezaClass.NivelMenu + TorlezaClass.Titulo + " " +TorlezaClass.Icon);
                        TorlezaClass.Home=false;
                        replaceFragment(BrowserFragment.class.getName(), "Browser");
                        break;
                    case "visitors":
                        replaceFragment(VisitorsFragment.class.getName(), "Visitors");
                        break;
                    case "maintenance":
                        replaceFragment(MaintenanceFragment.class.getName(), "maintenance");
                        break;
                    case "ekeysview":
                        // A mobileKeyID of "0" opens the request screen; any other value, an empty
                        // string included, opens OpenDoor.
                        if (TorlezaClass.mysmobileKeyID.equals("0")) {
                            replaceFragment(RequestKey.class.getName(), "RequestKey");
                        } else {
                            replaceFragment(OpenDoor.class.getName(), "OpenDoor");
                        }
                        break;
                    case "activities":
                        replaceFragment(ActivitiesFragment.class.getName(), "Activities");
                        break;
                    case "residentsdirectory":
                        replaceFragment(DirectoryFragment.class.getName(), "Directory");
                        break;
                    case "documents":
                        replaceFragment(DocumentsFragment.class.getName(), "Documents");
                        break;
                    case "streamingcameras":
                        replaceFragment(StreamingCameras.class.getName(), "StreamingCameras");
                        break;
                    case "changepassword":
                        replaceFragment(ChangePassFragment.class.getName(), "ChangePass");
                        break;
                    case "myinfo":
                        replaceFragment(MyInformationFragment.class.getName(), "MyInformation");
                        break;
                    case "userid":
                        replaceFragment(UserFragment.class.getName(), "User");
                        break;
                    case "clicktocall":
                        replaceFragment(ContactsManager.class.getName(), "Contacts");
                        break;
                    case "valetservices":
                        replaceFragment(ValetFragment.class.getName(), "valet");
                        break;
                    case "logoff":
                        // setCancelable(false) means only Yes or No can close this dialog, so a
                        // Back press leaves it on screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Are you sure you want to leave?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                        // These four flags are set before the first LogOff call,
                                        // and they stay as set here if that call returns false.
                                        TorlezaClass.Salir = true;
                                        TorlezaClass.logOff = true;
                                        TorlezaClass.Registro = false;
                                        TorlezaClass.NoPhone = false;

                                        // Only a true result leads on: logOff is reset to false,
                                        // Home is set to true, LogOff runs a second time and the
                                        // Login activity is started. On false the dialog closes
                                        // and the user stays on this screen with Salir and logOff
                                        // still true.
                                        if (myTorlezaClass.LogOff() == true) {

                                            TorlezaClass.logOff = false;
                                            TorlezaClass.Home = true;
                                            myTorlezaClass.LogOff();
                                            System.out.println("Salio: ");
                                            myTorlezaClass.steptoactivity(Login.class);
                                        }

                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        break;
                }
            }
        }
    }

    /**
     * Looks up a fragment by the tag currentFragment and reuses it if the manager still holds one.
     * Otherwise it creates tagFragmentName by reflection through Fragment.instantiate, which needs
     * a public no-argument constructor. The replace uses the same tag, so the next call with that
     * tag finds this instance. The transaction is not added to the back stack, and getActivity
     * must be non-null, so the fragment has to be attached when this runs.
     */
    private void replaceFragment(String tagFragmentName,String currentFragment) {
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        Fragment mFragment = mFragmentManager.findFragmentByTag(currentFragment);

        if (mFragment == null) {
            mFragment = Fragment.instantiate(getActivity(), tagFragmentName);
        }

        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragment_container, mFragment, currentFragment);
        mFragmentTransaction.commit();
    }

    /**
     * Static, so it can be called without a dashboard instance; the only static state it reads is
     * TorlezaClass.PROJECT_URL. door and status enter the query through %s, so a null status
     * becomes the text "null". The reply is parsed as mainDirectoryFavority and replaces
     * Globals.globalmainDirectoryFavority. An unsuccessful HTTP status, a network failure
     * (onFailure is empty) or a parse error (printed) leaves that global unchanged.
     */
    static void updateLockBatteryStatus(String door,Integer status) {
        String urlupdateBatteryStatus = "";
        urlupdateBatteryStatus = String.format("%smodules/assaabloy/updateBatteryStatus.aspx?door=%s&status=%s",
                TorlezaClass.PROJECT_URL,door,status);

        System.out.println("updateLockBatteryStatus :" + urlupdateBatteryStatus);

        Call<ResponseBody> call = Globals.restAPI.getReservationActivities(urlupdateBatteryStatus);
        try {
            // enqueue returns at once and the callback runs later on the main thread, so this
            // method finishes before the reply is known.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()){
                            // body().string() reads the whole reply into memory; Persister then
                            // maps the XML onto mainDirectoryFavority through its Simple XML
                            // annotations.
                            StringReader responseReader = new StringReader(response.body().string());
                            Serializer serializer = new Persister();

                            Globals.globalmainDirectoryFavority = serializer.read(mainDirectoryFavority.class,responseReader);

                            int success = Globals.globalmainDirectoryFavority.success;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the request and returns false at once; the real result reaches the screen only through
     * the callback. The list is cleared before sending, so until a reply is handled
     * TorlezaClass.lDashboardData is empty, and a failed request leaves it empty. ismessage,
     * ispackages, isreservation and the icon names must already be set, which onCreateView does
     * before calling this.
     */
    public boolean getDashboardData(){
        String urlgetDashboardData = "";
        urlgetDashboardData = String.format("%shtml5_2/contents/getDashboardData.aspx?flag=%s",
                TorlezaClass.PROJECT_URL,myTorlezaClass.getDate());
        System.out.println("urlgetDashboardData :" + urlgetDashboardData);
        TorlezaClass.lDashboardData.clear();
        Call<ResponseBody> call = Globals.restAPI.getActivity(urlgetDashboardData);
        try {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Unlike the other requests in this class, this one parses without
                        // checking isSuccessful. A reply without a body makes response.body()
                        // null; the catch below then prints the error and no card or list is
                        // updated.
                        StringReader responseReader = new StringReader(response.body().string());
                        Serializer serializer = new Persister();
                        // The parsed reply replaces Globals.globalMainDashboardData before
                        // anything below reads it, so statistics and items always come from this
                        // reply.
                        Globals.globalMainDashboardData = serializer.read(DashboardData.class,responseReader);
                        // Each statistics element sets at most one counter: the first non-null of
                        // totalNewMessages, totalNewPackages and totalReservations, in that order.
                        // An element carrying both a message and a package count sets only the
                        // message count. Counters absent from the reply keep their earlier static
                        // values.
                        for (statistics dataS:Globals.globalMainDashboardData.statistics) {
                            if(dataS.totalNewMessages != null){
                                TorlezaClass.totalNewMessages = dataS.totalNewMessages;
                            }else if(dataS.totalNewPackages != null){
                                TorlezaClass.totalNewPackages = dataS.totalNewPackages;
                            }else if(dataS.totalReservations != null){
                                TorlezaClass.totalReservations = dataS.totalReservations;
                            }

                        }

                        // Each item becomes a four-key map. A null InAppMessage is stored as "",
                        // so the row click handler can choose between document and dialog by
                        // length alone.
                        if(Globals.globalMainDashboardData.item != null){
                            for (itemMessage mensaje:Globals.globalMainDashboardData.item) {

                                HashMap<String,String> map = new HashMap<>();
                                String InAppMessage = "";
                                if(mensaje.InAppMessage != null){
                                    InAppMessage = mensaje.InAppMessage;
                                }
                                map.put("title",mensaje.title);
                                map.put("synopsis",mensaje.synopsis);
                                map.put("body",mensaje.body);
                                map.put("InAppMessage",InAppMessage);

                                TorlezaClass.lDashboardData.add(map);
                            }
                        }
                        // A flag of "1" shows the card and "0" hides it; any other value leaves
                        // its visibility as it was. The count must be non-null for equals. "0"
                        // gives the no-messages text, and any other value is inserted as is, so
                        // "3" gives "You have 3 new messages".
                        if(ismessage.equals("1")){
                            lymessage.setVisibility(View.VISIBLE);
                            if(TorlezaClass.totalNewMessages.equals("0")){
                                txtMessage.setText("You have no new messages");
                            }else{
                                txtMessage.setText("You have " + TorlezaClass.totalNewMessages + " new messages");
                            }
                            System.out.println("message: " + TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  urliconmessage+".png?flag=now()");

                            // Picasso loads into the off-screen imgm, and only on success is its
                            // drawable copied as imgMessage's background. A failed load leaves the
                            // previous background in place.
                            Picasso.with(imgm.getContext())
                                    .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  urliconmessage+".png?flag=now()" )
                                    .into(imgm, new com.squareup.picasso.Callback() {
                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                        @Override
                                        public void onSuccess() {

                                            imgMessage.setBackground(imgm.getDrawable());
                                        }

                                        @Override
                                        public void onError() {}
                                    });

                        }else if(ismessage.equals("0")){
                            lymessage.setVisibility(View.GONE);
                        }
                        // Packages follow the same pattern. "0" gives the no-packages text,
                        // another count such as "2" gives "You have 2 pending packages", and the
                        // icon is copied from imgp to imgPackages.
                        if(ispackages.equals("1")){
                            lypackage.setVisibility(View.VISIBLE);
                            if(TorlezaClass.totalNewPackages.equals("0")){
                                txtPackages.setText("You have no pending packages");
                            }else{
                                txtPackages.setText("You have " + TorlezaClass.totalNewPackages + " pending packages");
                            }
                            System.out.println("message: " + TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  urliconpackages+".png?flag=now()");

                            Picasso.with(imgp.getContext())
                                    .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  urliconpackages+".png?flag=now()" )
                                    .into(imgp, new com.squareup.picasso.Callback() {
                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                        @Override
                                        public void onSuccess() {
                                            imgPackages.setBackground(imgp.getDrawable());
                                        }

                                        @Override
                                        public void onError() {}
                                    });

                        }else if(ispackages.equals("0")){
                            lypackage.setVisibility(View.GONE);
                        }
                        // Reservations follow the same rules with totalReservations. This card is
                        // enabled by an lmenu2 Target of "activities" or "reservations.aspx".
                        if(isreservation.equals("1")){
                            lyreservation.setVisibility(View.VISIBLE);
                            if(TorlezaClass.totalReservations.equals("0")){
                                txtResservation.setText("There are no pending reservations");
                            }else{
                                txtResservation.setText("You have " + TorlezaClass.totalReservations + " pending reservations");
                            }
                            System.out.println("message: " + TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  urliconreservation+".png?flag=now()");

                            Picasso.with(imgr.getContext())
                                    .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  urliconreservation+".png?flag=now()" )
                                    .into(imgr, new com.squareup.picasso.Callback() {
                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                        @Override
                                        public void onSuccess() {
                                            imgResservation.setBackground(imgr.getDrawable());
                                        }

                                        @Override
                                        public void onError() {}
                                    });

                        }else if(isreservation.equals("0")){
                            lyreservation.setVisibility(View.GONE);
                        }
                        // Runs after the loop above has filled lDashboardData, so the new adapter
                        // sees the complete list from this reply.
                        onlistviewmessage();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before any other call on myTorlezaClass in this fragment.
        myTorlezaClass.miact = getActivity();
        String valor = TorlezaClass.dashboard;
        // TorlezaClass.dashboard must be "0", "1" or "2". "0" and "1" share dashboard1_fragment.
        switch (valor){
            case "0":
            case "1":
                view = inflater.inflate(R.layout.dashboard1_fragment, container, false);
                break;
            case "2":
                view = inflater.inflate(R.layout.dashboard2_fragment, container, false);
                break;
        }
        // The message-board list is looked up here because onlistviewmessage, called from the
        // getDashboardData reply, binds its adapter to it.
        mylvreng_ped = (ListView)view.findViewById(R.id.lvmessageBoarding);
        textView1 = (TextView)view.findViewById(R.id.textView1);
        textView2 = (TextView)view.findViewById(R.id.textView2);
        textView3 = (TextView)view.findViewById(R.id.textView3);
        textView4 = (TextView)view.findViewById(R.id.textView4);
        textView5 = (TextView)view.findViewById(R.id.textView5);
        textView6 = (TextView)view.findViewById(R.id.textView6);
        textView7 = (TextView)view.findViewById(R.id.textView7);
        textView8 = (TextView)view.findViewById(R.id.textView8);
        textView9 = (TextView)view.findViewById(R.id.textView9);
        textView10 = (TextView)view.findViewById(R.id.textView10);
        textView11 = (TextView)view.findViewById(R.id.textView11);
        textView12 = (TextView)view.findViewById(R.id.textView12);

        click1 = (TextView)view.findViewById(R.id.click1);
        click2 = (TextView)view.findViewById(R.id.click2);
        click3 = (TextView)view.findViewById(R.id.click3);
        click4 = (TextView)view.findViewById(R.id.click4);
        click5 = (TextView)view.findViewById(R.id.click5);
        click6 = (TextView)view.findViewById(R.id.click6);
        click7 = (TextView)view.findViewById(R.id.click7);
        click8 = (TextView)view.findViewById(R.id.click8);
        click9 = (TextView)view.findViewById(R.id.click9);
        click10 = (TextView)view.findViewById(R.id.click10);
        click11 = (TextView)view.findViewById(R.id.click11);
        click12 = (TextView)view.findViewById(R.id.click12);

        nmenu1 = (TextView)view.findViewById(R.id.nmenu1);
        nmenu2 = (TextView)view.findViewById(R.id.nmenu2);
        nmenu3 = (TextView)view.findViewById(R.id.nmenu3);
        nmenu4 = (TextView)view.findViewById(R.id.nmenu4);
        nmenu5 = (TextView)view.findViewById(R.id.nmenu5);
        nmenu6 = (TextView)view.findViewById(R.id.nmenu6);
        nmenu7 = (TextView)view.findViewById(R.id.nmenu7);
        nmenu8 = (TextView)view.findViewById(R.id.nmenu8);
        nmenu9 = (TextView)view.findViewById(R.id.nmenu9);
        nmenu10 = (TextView)view.findViewById(R.id.nmenu10);
        nmenu11 = (TextView)view.findViewById(R.id.nmenu11);
        nmenu12 = (TextView)view.findViewById(R.id.nmenu12);

        txtname = (TextView)view.findViewById(R.id.txtname);
        txtunit = (TextView)view.findViewById(R.id.txtunit);
        // Marks this fragment as the active module by its simple class name.
        TorlezaClass.ModuloActivo = DashboardFragment.class.getSimpleName();

        // The twelve menu buttons map one-to-one onto positions 0 to 11 of TorlezaClass.lmenu.
        final ImageButton button1 = view.findViewById(R.id.imageButton1);
        final ImageButton button2 = view.findViewById(R.id.imageButton2);
        final ImageButton button3 = view.findViewById(R.id.imageButton3);
        final ImageButton button4 = view.findViewById(R.id.imageButton4);
        final ImageButton button5 = view.findViewById(R.id.imageButton5);
        final ImageButton button6 = view.findViewById(R.id.imageButton6);
        final ImageButton button7 = view.findViewById(R.id.imageButton7);
        final ImageButton button8 = view.findViewById(R.id.imageButton8);
        final ImageButton button9 = view.findViewById(R.id.imageButton9);
        final ImageButton button10 = view.findViewById(R.id.imageButton10);
        final ImageButton button11 = view.findViewById(R.id.imageButton11);
        final ImageButton button12 = view.findViewById(R.id.imageButton12);
        // Inbox icon on layouts "0" and "1". It first gets the envelope image as its content and
        // later, when the message card icon loads, a background.
        final ImageView imageButton31 = view.findViewById(R.id.imageButton31);

        // Thirteen off-screen Picasso targets: iview1 receives the background image and iview2 to
        // iview13 the icons of buttons 1 to 12. iview2 also takes the home icon, but only when
        // lmenu is empty. In that case no button loads, so the two uses never overlap.
        final ImageView iview1 = new ImageView(getContext());
        final ImageView iview2 = new ImageView(getContext());
        final ImageView iview3 = new ImageView(getContext());
        final ImageView iview4 = new ImageView(getContext());
        final ImageView iview5 = new ImageView(getContext());
        final ImageView iview6 = new ImageView(getContext());
        final ImageView iview7 = new ImageView(getContext());
        final ImageView iview8 = new ImageView(getContext());
        final ImageView iview9 = new ImageView(getContext());
        final ImageView iview10 = new ImageView(getContext());
        final ImageView iview11 = new ImageView(getContext());
        final ImageView iview12 = new ImageView(getContext());
        final ImageView iview13 = new ImageView(getContext());

        // Every button starts hidden, and the lmenu loop below makes exactly one visible per
        // entry, so a menu of five shows buttons 1 to 5.
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setVisibility(View.GONE);
        button4.setVisibility(View.GONE);
        button5.setVisibility(View.GONE);
        button6.setVisibility(View.GONE);
        button7.setVisibility(View.GONE);
        button8.setVisibility(View.GONE);
        button9.setVisibility(View.GONE);
        button10.setVisibility(View.GONE);
        button11.setVisibility(View.GONE);
        button12.setVisibility(View.GONE);

        // Runs before getDashboardData is sent, because the reply reads the flags and icon names
        // set here. Each match overwrites the previous one, so if lmenu2 holds two messaging
        // entries the later one's icon is used.
        for (int i=0; i< TorlezaClass.lmenu2.size(); i++){
            String secondpath =  TorlezaClass.lmenu2.get(i).get("Target");
            // The documents check is a separate if, so it runs alongside the card chain below. The
            // name after the first space of Icon is kept, so "fal fa-folder-open" becomes
            // "fa-folder-open". An Icon without a space is kept whole, because indexOf gives -1
            // and -1 + 1 is 0.
            if(secondpath.equals("documents")){
                TorlezaClass.IconDocuments = TorlezaClass.lmenu2.get(i).get("Icon");
                TorlezaClass.IconDocuments =  TorlezaClass.IconDocuments.substring(TorlezaClass.IconDocuments.indexOf(" ")+1);
            }
            if(secondpath.equals("messaging")){
                ismessage = "1";
                urliconmessage = TorlezaClass.lmenu2.get(i).get("Icon");
                urliconmessage = urliconmessage.substring(urliconmessage.indexOf(" ")+1);

            }else if(secondpath.equals("packages")){
                ispackages = "1";
                urliconpackages = TorlezaClass.lmenu2.get(i).get("Icon");
                urliconpackages = urliconpackages.substring(urliconpackages.indexOf(" ")+1);

            }else if(secondpath.equals("activities") || secondpath.equals("reservations.aspx")) {
                isreservation = "1";
                urliconreservation = TorlezaClass.lmenu2.get(i).get("Icon");
                urliconreservation = urliconreservation.substring(urliconreservation.indexOf(" ")+1);

            }

        }

        lydashboard = (LinearLayout)view.findViewById(R.id.lydashboard);
        lymessage = (LinearLayout)view.findViewById(R.id.lymessage);
        lypackage = (LinearLayout)view.findViewById(R.id.lypackage);
        lyreservation = (LinearLayout)view.findViewById(R.id.lyreservation);
        layout1 = (LinearLayout)view.findViewById(R.id.layout1);
        layout2 = (LinearLayout)view.findViewById(R.id.layout2);
        txtMessage = (TextView)view.findViewById(R.id.txtMessage);
        txtResservation = (TextView)view.findViewById(R.id.txtResservation);
        txtPackages = (TextView)view.findViewById(R.id.txtPackages);
        txtHome = (TextView)view.findViewById(R.id.txtHome);
        notificationHandler = new NotificationHandler(getContext());
        myTorlezaClass.cargaSettings();
        imgResservation = (ImageView)view.findViewById(R.id.imgResservation);
        imgPackages = (ImageView)view.findViewById(R.id.imgPackages);
        imgHome = (ImageView)view.findViewById(R.id.imgHome);
        imgMessage = (ImageView)view.findViewById(R.id.imgMessage);

        // Created before getDashboardData is sent, because its reply loads the card icons into
        // them.
        imgm = new ImageView(getContext());
        imgp = new ImageView(getContext());
        imgr = new ImageView(getContext());

        // The request is asynchronous, and on Android its reply runs on the main thread only after
        // onCreateView returns. Card visibility set in the switch below can therefore be changed
        // again by the reply when a flag is "1".
        getDashboardData();

        // Layout "2" places two buttons per row over up to six rows. Layouts "0" and "1" place
        // three per row over up to four rows and add the battery and inbox strip.
        switch (TorlezaClass.dashboard){
            case "2":
                linea1 = (LinearLayout)view.findViewById(R.id.fila1);
                linea2 = (LinearLayout)view.findViewById(R.id.fila2);
                linea3 = (LinearLayout)view.findViewById(R.id.fila3);
                linea4 = (LinearLayout)view.findViewById(R.id.fila4);
                linea5 = (LinearLayout)view.findViewById(R.id.fila5);
                linea6 = (LinearLayout)view.findViewById(R.id.fila6);

                // With an empty menu, the button layouts and the cards are hidden, and lydashboard
                // shows a welcome text and the home icon instead. The card listeners are attached
                // only in this case. The lmenu2 scan below repeats the card part of the earlier
                // scan, without the documents icon.
                if(TorlezaClass.lmenu.size()==0){
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    lymessage.setVisibility(View.GONE);
                    lyreservation.setVisibility(View.GONE);
                    lypackage.setVisibility(View.GONE);
                    lymessage.setOnClickListener(new MessageClick());
                    lypackage.setOnClickListener(new PackagesClick());
                    lyreservation.setOnClickListener(new ReservationClick());
                    lydashboard.setVisibility(View.VISIBLE);
                    txtHome.setText("Welcome " + TorlezaClass.NameUserID + "!");
                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  "fa-home.png?flag=now()");

                    Picasso.with(iview2.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  "fa-home.png?flag=now()" )
                            .into(iview2, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    imgHome.setBackground(iview2.getDrawable());
                                }

                                @Override
                                public void onError() {}
                            });

                    for (int i=0; i< TorlezaClass.lmenu2.size(); i++){
                        String secondpath =  TorlezaClass.lmenu2.get(i).get("Target");
                        if(secondpath.equals("messaging")){
                            ismessage = "1";
                            urliconmessage = TorlezaClass.lmenu2.get(i).get("Icon");
                            urliconmessage = urliconmessage.substring(urliconmessage.indexOf(" ")+1);
                        }else if(secondpath.equals("packages")){
                            ispackages = "1";
                            urliconpackages = TorlezaClass.lmenu2.get(i).get("Icon");
                            urliconpackages = urliconpackages.substring(urliconpackages.indexOf(" ")+1);
                        }else if(secondpath.equals("activities") || secondpath.equals("reservations.aspx")) {
                            isreservation = "1";
                            urliconreservation = TorlezaClass.lmenu2.get(i).get("Icon");
                            urliconreservation = urliconreservation.substring(urliconreservation.indexOf(" ")+1);
                        }

                    }

                }else{
                    // Rows are hidden by menu size at two buttons per row. One or two entries keep
                    // fila1, three or four keep two rows, five or six keep three, seven or eight
                    // keep four, nine or ten keep five, and eleven or twelve keep all six. A size
                    // of 7 takes the >4 branch, fails <=6 and hides fila5 and fila6. Above 12 no
                    // row is hidden and lydashboard keeps its layout visibility.
                    if(TorlezaClass.lmenu.size()<=2){
                        linea2.setVisibility(View.GONE);
                        linea3.setVisibility(View.GONE);
                        linea4.setVisibility(View.GONE);
                        linea5.setVisibility(View.GONE);
                        linea6.setVisibility(View.GONE);
                        lydashboard.setVisibility(View.GONE);
                    }else if(TorlezaClass.lmenu.size()>4){
                        if(TorlezaClass.lmenu.size()<=6){
                            linea4.setVisibility(View.GONE);
                            linea5.setVisibility(View.GONE);
                            linea6.setVisibility(View.GONE);
                            lydashboard.setVisibility(View.GONE);
                        }else if(TorlezaClass.lmenu.size()<=8){
                            linea5.setVisibility(View.GONE);
                            linea6.setVisibility(View.GONE);
                            lydashboard.setVisibility(View.GONE);
                        }else if(TorlezaClass.lmenu.size()<=10){
                            linea6.setVisibility(View.GONE);
                            lydashboard.setVisibility(View.GONE);
                        }else if(TorlezaClass.lmenu.size()<=12){
                            lydashboard.setVisibility(View.GONE);
                        }
                    }else{
                        linea3.setVisibility(View.GONE);
                        linea4.setVisibility(View.GONE);
                        linea5.setVisibility(View.GONE);
                        linea6.setVisibility(View.GONE);
                        lydashboard.setVisibility(View.GONE);

                    }
                }
                // Looked up again from the same view, which yields the same widgets found earlier
                // in onCreateView.
                txtname = (TextView)view.findViewById(R.id.txtname);
                txtunit = (TextView)view.findViewById(R.id.txtunit);

                txtname.setText(TorlezaClass.NameUserID);
                // The unit is upper-cased, so a unit "a12" shows as "RESIDENCE A12 - " followed by
                // the project name; unit must be non-null.
                txtunit.setText("RESIDENCE " + TorlezaClass.unit.toUpperCase() + " - " + TorlezaClass.PROJECT_NAME);


                break;
            case "0":
            case "1":
                lybattery = (LinearLayout) view.findViewById(R.id.lybattery);
                L1L = (LinearLayout) view.findViewById(R.id.L1L);
                L1R = (LinearLayout) view.findViewById(R.id.L1R);
                txtbattery = (TextView) view.findViewById(R.id.txtbattery);
                txtcoment = (TextView) view.findViewById(R.id.txtcoment);
                txtfont = (TextView) view.findViewById(R.id.txtfont);
                txtCount = (TextView) view.findViewById(R.id.txtCount);
                lyCount = (LinearLayout) view.findViewById(R.id.lyCount);
                linea1 = (LinearLayout) view.findViewById(R.id.fila1);
                linea2 = (LinearLayout) view.findViewById(R.id.fila2);
                linea3 = (LinearLayout) view.findViewById(R.id.fila3);
                linea4 = (LinearLayout) view.findViewById(R.id.fila4);
                L1 = (LinearLayout) view.findViewById(R.id.L1);
                L2 = (LinearLayout) view.findViewById(R.id.L2);
                L3 = (LinearLayout) view.findViewById(R.id.L3);
                L4 = (LinearLayout) view.findViewById(R.id.L4);
                L5 = (LinearLayout) view.findViewById(R.id.L5);
                L6 = (LinearLayout) view.findViewById(R.id.L6);
                L7 = (LinearLayout) view.findViewById(R.id.L7);
                L8 = (LinearLayout) view.findViewById(R.id.L8);
                L9 = (LinearLayout) view.findViewById(R.id.L9);
                L10 = (LinearLayout) view.findViewById(R.id.L10);
                L11 = (LinearLayout) view.findViewById(R.id.L11);
                L12 = (LinearLayout) view.findViewById(R.id.L12);

                // Called synchronously. Its parser and I/O exceptions are printed, and the layout
                // setup continues regardless.
                try {
                    myTorlezaClass.RequestMessageDashboard();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }

                // The envelope icon goes straight into imageButton31 as its content; the message
                // card icon is applied later as its background.
                String url = TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/fa-envelope.png?flag=now()";

                Picasso.with(this.getContext())
                        .load(url)
                        .into(imageButton31);


                // The strip is shown if either half is enabled. Each half below uses INVISIBLE
                // rather than GONE when off, so the other half keeps its position.
                if(TorlezaClass.viewbatteryLevel || TorlezaClass.viewinbox){
                    lybattery.setVisibility(View.VISIBLE);
                }else{
                    lybattery.setVisibility(View.GONE);
                }

                // Battery level

                if(TorlezaClass.viewbatteryLevel){
                    // The label comes from consultaresource("4553") when that lookup returns text,
                    // otherwise from a fixed caption.
                    if(myTorlezaClass.consultaresource("4553").length() >0){
                        txtbattery.setText(myTorlezaClass.consultaresource("4553"));
                    }else{
                        txtbattery.setText("Door Lock Battery");
                    }
                    // An empty level shows the slash glyph in gray. Otherwise the value is parsed
                    // as a double and must be numeric, because Double.valueOf throws
                    // NumberFormatException and nothing here catches it. 0 gives the full glyph in
                    // green, 1 half in yellow, and 2 a quarter in red. Any other number, such as 3
                    // or 1.5, falls back to the gray slash. Each case pairs its glyph with its own
                    // consultaresource text.
                    if(TorlezaClass.batteryLevel.length() == 0){
                        txtcoment.setText(myTorlezaClass.consultaresource("2394"));
                        txtfont.setText(R.string.battery_slash);
                        txtfont.setTextColor(Color.GRAY);
                    }else{
                        if(Double.valueOf(TorlezaClass.batteryLevel) == 0){
                            txtcoment.setText(myTorlezaClass.consultaresource("4537"));
                            txtfont.setText(R.string.battery_full);
                            txtfont.setTextColor(Color.GREEN);
                        }else if(Double.valueOf(TorlezaClass.batteryLevel) == 1){
                            txtcoment.setText(myTorlezaClass.consultaresource("4538"));
                            txtfont.setText(R.string.battery_half);
                            txtfont.setTextColor(Color.YELLOW);
                        }else if(Double.valueOf(TorlezaClass.batteryLevel) == 2){
                            txtcoment.setText(myTorlezaClass.consultaresource("4539"));
                            txtfont.setText(R.string.battery_quarter);
                            txtfont.setTextColor(Color.RED);
                        }else{
                            txtcoment.setText(myTorlezaClass.consultaresource("2394"));
                            txtfont.setText(R.string.battery_slash);
                            txtfont.setTextColor(Color.GRAY);

                        }

                    }
                    L1L.setVisibility(View.VISIBLE);
                }else{
                    L1L.setVisibility(View.INVISIBLE);
                }
                // Inbox

                if(TorlezaClass.viewinbox){
                    // TotMsj is unboxed for the comparison, so it must be non-null. The badge is
                    // shown only for a count above zero, though its text is always set; a count of
                    // 0 leaves "0" in the hidden badge.
                    if(TorlezaClass.TotMsj > 0){
                        lyCount.setVisibility(View.VISIBLE);
                    }else{
                        lyCount.setVisibility(View.GONE);
                    }
                    txtCount.setText(TorlezaClass.TotMsj.toString());

                    // Uses the same off-screen imgm as the message card load in the
                    // getDashboardData reply, but this success handler copies the drawable to
                    // imageButton31 instead of imgMessage.
                    Picasso.with(imgm.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  urliconmessage+".png?flag=now()" )
                            .into(imgm, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    imageButton31.setBackground(imgm.getDrawable());
                                }

                                @Override
                                public void onError() {}
                            });

                    L1R.setVisibility(View.VISIBLE);

                    // Tapping the inbox icon opens the messages fragment directly, without going
                    // through Accion or NivelMenu.
                    imageButton31.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            replaceFragment(MessageFragment.class.getName(), "Messages");

                        }
                    });
                }else{
                    L1R.setVisibility(View.INVISIBLE);
                }

                // Empty menu on layouts "0" and "1": besides the button layouts and the cards, all
                // four rows are hidden before lydashboard is shown.
                if(TorlezaClass.lmenu.size()==0){
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    linea1.setVisibility(View.GONE);
                    linea2.setVisibility(View.GONE);
                    linea3.setVisibility(View.GONE);
                    linea4.setVisibility(View.GONE);
                    lymessage.setVisibility(View.GONE);
                    lyreservation.setVisibility(View.GONE);
                    lypackage.setVisibility(View.GONE);
                    lymessage.setOnClickListener(new MessageClick());
                    lypackage.setOnClickListener(new PackagesClick());
                    lyreservation.setOnClickListener(new ReservationClick());
                    lydashboard.setVisibility(View.VISIBLE);
                    txtHome.setText("Welcome " + TorlezaClass.NameUserID + "!");
                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  "fa-home.png?flag=now()");

                    Picasso.with(iview2.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  "fa-home.png?flag=now()" )
                            .into(iview2, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    imgHome.setBackground(iview2.getDrawable());
                                }

                                @Override
                                public void onError() {}
                            });
                }

                // This check repeats the empty-menu setup; its else branch sizes rows at three
                // buttons each. One to three entries keep fila1, four to six keep two rows, seven
                // to nine keep three, and ten to twelve keep all four. Five entries take the final
                // else and hide fila3 and fila4. Above 12 neither inner branch matches, so
                // layout1, layout2 and lydashboard keep their layout visibility.
                if(TorlezaClass.lmenu.size()==0){
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    linea1.setVisibility(View.GONE);
                    linea2.setVisibility(View.GONE);
                    linea3.setVisibility(View.GONE);
                    linea4.setVisibility(View.GONE);
                    lymessage.setVisibility(View.GONE);
                    lyreservation.setVisibility(View.GONE);
                    lypackage.setVisibility(View.GONE);
                    lymessage.setOnClickListener(new MessageClick());
                    lypackage.setOnClickListener(new PackagesClick());
                    lyreservation.setOnClickListener(new ReservationClick());
                    lydashboard.setVisibility(View.VISIBLE);
                    txtHome.setText("Welcome " + TorlezaClass.NameUserID + "!");
                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  "fa-home.png?flag=now()");

                    Picasso.with(iview2.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  "fa-home.png?flag=now()" )
                            .into(iview2, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    imgHome.setBackground(iview2.getDrawable());
                                }

                                @Override
                                public void onError() {}
                            });

                }else{
                    if(TorlezaClass.lmenu.size()<=3){
                        layout1.setVisibility(View.VISIBLE);
                        layout2.setVisibility(View.VISIBLE);
                        lydashboard.setVisibility(View.GONE);
                        linea2.setVisibility(View.GONE);
                        linea3.setVisibility(View.GONE);
                        linea4.setVisibility(View.GONE);
                    }else if(TorlezaClass.lmenu.size()>6){
                        if(TorlezaClass.lmenu.size()<=9){
                            layout1.setVisibility(View.VISIBLE);
                            layout2.setVisibility(View.VISIBLE);
                            lydashboard.setVisibility(View.GONE);
                            linea4.setVisibility(View.GONE);
                        }else if(TorlezaClass.lmenu.size()<=12){
                            layout1.setVisibility(View.VISIBLE);
                            layout2.setVisibility(View.VISIBLE);
                            lydashboard.setVisibility(View.GONE);
                        }
                    }else{
                        layout1.setVisibility(View.VISIBLE);
                        layout2.setVisibility(View.VISIBLE);
                        lydashboard.setVisibility(View.GONE);
                        linea3.setVisibility(View.GONE);
                        linea4.setVisibility(View.GONE);
                    }
                }
                // All twelve cells start hidden here. The lmenu loop shows cell n together with
                // button n, so cells past the menu size stay hidden.
                L1.setVisibility(View.GONE);
                L2.setVisibility(View.GONE);
                L3.setVisibility(View.GONE);
                L4.setVisibility(View.GONE);
                L5.setVisibility(View.GONE);
                L6.setVisibility(View.GONE);
                L7.setVisibility(View.GONE);
                L8.setVisibility(View.GONE);
                L9.setVisibility(View.GONE);
                L10.setVisibility(View.GONE);
                L11.setVisibility(View.GONE);
                L12.setVisibility(View.GONE);

                break;
        }


// Listeners

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu1.getText().toString();
                TorlezaClass.Titulo=textView1.getText().toString();
                String path = click1.getText().toString();
                Accion(path);
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu2.getText().toString();
                TorlezaClass.Titulo=textView2.getText().toString();
                String path = click2.getText().toString();
                Accion(path);
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu3.getText().toString();
                TorlezaClass.Titulo=textView3.getText().toString();
                String path = click3.getText().toString();
                Accion(path);
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu4.getText().toString();
                TorlezaClass.Titulo=textView4.getText().toString();
                String path = click4.getText().toString();
                Accion(path);
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu5.getText().toString();
                TorlezaClass.Titulo=textView5.getText().toString();
                String path = click5.getText().toString();
                Accion(path);
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu6.getText().toString();
                TorlezaClass.Titulo=textView6.getText().toString();
                String path = click6.getText().toString();
                Accion(path);
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu7.getText().toString();
                TorlezaClass.Titulo=textView7.getText().toString();
                String path = click7.getText().toString();
                Accion(path);
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu8.getText().toString();
                TorlezaClass.Titulo=textView8.getText().toString();
                String path = click8.getText().toString();
                Accion(path);
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu9.getText().toString();
                TorlezaClass.Titulo=textView9.getText().toString();
                String path = click9.getText().toString();
                Accion(path);
            }
        });

        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu10.getText().toString();
                TorlezaClass.Titulo=textView10.getText().toString();
                String path = click10.getText().toString();
                Accion(path);
            }
        });

        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu11.getText().toString();
                TorlezaClass.Titulo=textView11.getText().toString();
                String path = click11.getText().toString();
                Accion(path);
            }
        });

        // Button 12 is the last one, so entries past the twelfth in lmenu get no button.
        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.NivelMenu = nmenu12.getText().toString();
                TorlezaClass.Titulo=textView12.getText().toString();
                String path = click12.getText().toString();
                Accion(path);
            }
        });


        // The coordinator root receives the downloaded background. velo is an overlay whose
        // visibility follows velo2Dashboard.
        mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);
        velo = (ConstraintLayout) view.findViewById(R.id.velo);

        // An empty dashboard background falls back to the content background, and the velo flag is
        // copied only in that case. A dashboard background that is already set keeps its own
        // velo2Dashboard value.
        if (TorlezaClass.background2Dashboard.equals("")){
            TorlezaClass.background2Dashboard = TorlezaClass.background3Content;
            TorlezaClass.velo2Dashboard = TorlezaClass.velo3Content;
        }

        // "0" hides the overlay; any other value, an empty one included, shows it.
        if (TorlezaClass.velo2Dashboard.equals("0")){
            velo.setVisibility(View.GONE);
        }else{
            velo.setVisibility(View.VISIBLE);
        }

        // The background file name is appended to the backgrounds path and loaded off-screen into
        // iview1; on success it becomes the container's background.
        Picasso.with(iview1.getContext())
                .load(TorlezaClass.PROJECT_URL + "mobile/graphics/backgrounds/"+TorlezaClass.background2Dashboard)
                .into(iview1, new com.squareup.picasso.Callback() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onSuccess() {
                        mConstraintLayout.setBackground(iview1.getDrawable());
                    }

                    @Override
                    public void onError() {}
                });

        // Each menu entry fills one button: caption, level, target and icon
        for(int i=0; i< TorlezaClass.lmenu.size(); i++){
            // Index i selects the button, its cell, its three text views and its own off-screen
            // target. Positions past 11 match no case and are skipped.
            switch (i){
                case 0: {
                    // L1 to L12 are bound only on layouts "0" and "1", so the cell is touched only
                    // there; on "2" those fields are null.
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L1.setVisibility(View.VISIBLE);
                    }
                    button1.setVisibility(View.VISIBLE);

                    // The Icon is upper-cased before its prefix is dropped, so "fal fa-home"
                    // becomes "FA-HOME" and the file requested is "FA-HOME.png". The card icons,
                    // by contrast, keep their case.
                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    // Caption, Type and Target are written into the text views that button1's
                    // listener reads on tap.
                    textView1.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    nmenu1.setText(TorlezaClass.lmenu.get(i).get("Type"));
                    click1.setText(TorlezaClass.lmenu.get(i).get("Target"));

                    // A final copy, so the Picasso callback can reach the button.
                    final ImageButton btn1 = button1;

                    Picasso.with(iview2.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview2, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn1.setBackground(iview2.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });

                    break;
                }
                case 1: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L2.setVisibility(View.VISIBLE);
                    }
                    button2.setVisibility(View.VISIBLE);
                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView2.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click2.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu2.setText(TorlezaClass.lmenu.get(i).get("Type"));

                    final ImageButton btn2 = button2;

                    // Button 2 uses iview3 as its target; in general button n loads into iview
                    // n+1, so no two buttons share a target.
                    Picasso.with(iview3.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview3, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn2.setBackground(iview3.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });

                    break;
                }
                case 2: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L3.setVisibility(View.VISIBLE);
                    }
                    button3.setVisibility(View.VISIBLE);
                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView3.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click3.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu3.setText(TorlezaClass.lmenu.get(i).get("Type"));

                    final ImageButton btn3 = button3;

                    Picasso.with(iview4.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview4, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn3.setBackground(iview4.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });

                    break;
                }
                case 3: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L4.setVisibility(View.VISIBLE);
                    }
                    button4.setVisibility(View.VISIBLE);
                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView4.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click4.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu4.setText(TorlezaClass.lmenu.get(i).get("Type"));


                    final ImageButton btn4 = button4;

                    // Picasso.with only uses the context to reach its shared instance. Building
                    // the request from iview4's context while loading into iview5 still gives
                    // button 4 its own target.
                    Picasso.with(iview4.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview5, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn4.setBackground(iview5.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });

                    break;
                }
                case 4: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L5.setVisibility(View.VISIBLE);
                    }
                    button5.setVisibility(View.VISIBLE);
                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView5.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click5.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu5.setText(TorlezaClass.lmenu.get(i).get("Type"));

                    final ImageButton btn5 = button5;

                    // As with button 4, the context comes from the previous view while the load
                    // goes into iview6, the target reserved for button 5.
                    Picasso.with(iview5.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview6, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn5.setBackground(iview6.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });

                    break;
                }
                case 5: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L6.setVisibility(View.VISIBLE);
                    }
                    button6.setVisibility(View.VISIBLE);

                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView6.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click6.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu6.setText(TorlezaClass.lmenu.get(i).get("Type"));

                    final ImageButton btn6 = button6;

                    Picasso.with(iview6.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview7, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn6.setBackground(iview7.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });
                    break;
                }
                case 6: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L7.setVisibility(View.VISIBLE);
                    }
                    button7.setVisibility(View.VISIBLE);

                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView7.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click7.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu7.setText(TorlezaClass.lmenu.get(i).get("Type"));

                    final ImageButton btn7 = button7;

                    Picasso.with(iview7.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview8, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn7.setBackground(iview8.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });

                    break;
                }
                case 7: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L8.setVisibility(View.VISIBLE);
                    }
                    button8.setVisibility(View.VISIBLE);

                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView8.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click8.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu8.setText(TorlezaClass.lmenu.get(i).get("Type"));

                    final ImageButton btn8 = button8;

                    Picasso.with(iview8.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview9, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn8.setBackground(iview9.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });

                    break;
                }
                case 8: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L9.setVisibility(View.VISIBLE);
                    }
                    button9.setVisibility(View.VISIBLE);

                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView9.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click9.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu9.setText(TorlezaClass.lmenu.get(i).get("Type"));

                    final ImageButton btn9 = button9;

                    Picasso.with(iview9.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview10, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn9.setBackground(iview10.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });

                    break;
                }
                case 9: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L10.setVisibility(View.VISIBLE);
                    }
                    button10.setVisibility(View.VISIBLE);


                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView10.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click10.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu10.setText(TorlezaClass.lmenu.get(i).get("Type"));

                    final ImageButton btn10 = button10;

                    Picasso.with(iview10.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview11, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn10.setBackground(iview11.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });
                    break;
                }
                case 10: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L11.setVisibility(View.VISIBLE);
                    }
                    button11.setVisibility(View.VISIBLE);

                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView11.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click11.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu11.setText(TorlezaClass.lmenu.get(i).get("Type"));

                    final ImageButton btn11 = button11;

                    Picasso.with(iview11.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview12, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn11.setBackground(iview12.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });

                    break;
                }
                // Position 11 is the last handled index, which caps the screen at twelve menu
                // buttons.
                case 11: {
                    if (TorlezaClass.dashboard.equals("0") || TorlezaClass.dashboard.equals("1")) {
                        L12.setVisibility(View.VISIBLE);
                    }
                    button12.setVisibility(View.VISIBLE);
                    String url1 = TorlezaClass.lmenu.get(i).get("Icon").toUpperCase();
                    url1 = url1.substring(url1.indexOf(" ")+1);

                    System.out.println(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()");

                    textView12.setText(TorlezaClass.lmenu.get(i).get("Caption").toUpperCase());
                    click12.setText(TorlezaClass.lmenu.get(i).get("Target"));
                    nmenu12.setText(TorlezaClass.lmenu.get(i).get("Type"));

                    final ImageButton btn12 = button12;

                    Picasso.with(iview12.getContext())
                            .load(TorlezaClass.PROJECT_URL + "mobile/graphics/buttons_80x80/" +  url1+".png?flag=now()" )
                            .into(iview13, new com.squareup.picasso.Callback() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onSuccess() {
                                    btn12.setBackground(iview13.getDrawable());
                                }

                                @Override
                                public void onError() {
                                }
                            });

                    break;
                }
            }
        }


        return view;
    }

    /**
     * Card listeners are attached only when lmenu is empty. Each one opens its module through
     * replaceFragment under the same tag Accion uses for that key, so an existing instance is
     * reused.
     */
    class MessageClick implements View.OnClickListener {

        public MessageClick() {

        }

        @Override
        public void onClick(View v) {

            replaceFragment(MessageFragment.class.getName(), "Messages");
        }
    }

    class PackagesClick implements View.OnClickListener {

        public PackagesClick() {

        }

        @Override
        public void onClick(View v) {

            replaceFragment(PackagesFragment.class.getName(), "Packages");
        }
    }

    /**
     * The reservation card opens ActivitiesFragment, the same screen the "activities" menu key
     * opens.
     */
    class ReservationClick implements View.OnClickListener {

        public ReservationClick() {

        }

        @Override
        public void onClick(View v) {

            replaceFragment(ActivitiesFragment.class.getName(), "Activities");
        }

    }
    /**
     * Only "title" is bound to row text; synopsis and InAppMessage are read by the row click
     * handler. The adapter works on TorlezaClass.lDashboardData itself, so rows show that list
     * as getDashboardData filled it.
     */
    public void onlistviewmessage(){
        // A new adapter is built on each call and bound to TorlezaClass.lDashboardData itself. It
        // has to run on the main thread, which holds for the Retrofit reply that calls it.
        SimpleAdapter adapter = new SpecialAdapter15(this.getContext(),TorlezaClass.lDashboardData,R.layout.list_messageboards,
                new String[]{"title"},
                new int[]{R.id.txtMessage});

        adapter.setViewBinder(myViewBinder);
        mylvreng_ped.setAdapter(adapter);

    }

    /**
     * Returning false for every view tells SimpleAdapter to bind the value itself, so rows get
     * their title text by the default rule. As an instance field initializer, it exists before
     * onlistviewmessage can run, even though it is declared after it.
     */
    private SimpleAdapter.ViewBinder myViewBinder = new SimpleAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Object o, String s) {
            return false;
        }
    };

    /**
     * Extends the rows SimpleAdapter builds with a documents icon and a click handler that either
     * opens a linked document or shows the message in a dialog.
     */
    public class SpecialAdapter15 extends SimpleAdapter {

        public SpecialAdapter15(Context context, List<HashMap<String, String>> data,
                                int resource, String[] from, int[] to){
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // position is copied into a final local so the click listener created below can read
            // it.
            final Integer finalPos = position;
            View row = super.getView(position, convertView, parent);

            // The extra setup runs for every row bound, recycled ones too, so the click handler
            // always holds this row's position.
            {
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.list_messageboards, null, true);

                // Row widgets are found in the view SimpleAdapter returned, which may be a
                // recycled row.
                LinearLayout ly = (LinearLayout)row.findViewById(R.id.lymessage);
                TextView txt = (TextView)row.findViewById(R.id.txtMessage);
                final ImageView imgm = (ImageView)row.findViewById(R.id.imgMessage);
                String path = TorlezaClass.lDashboardData.get(finalPos).get("InAppMessage");

                // An empty IconDocuments is replaced with "fa-folder-open" in the static field
                // itself, so the default stays for later rows and screens.
                if(TorlezaClass.IconDocuments.length() <=0){
                    TorlezaClass.IconDocuments = "fa-folder-open";
                }
                String url = String.format("%smobile/graphics/buttons_80x80/%s.png?flag=now",
                        TorlezaClass.PROJECT_URL,TorlezaClass.IconDocuments);
                // A fresh off-screen ImageView is made for each bind; on success its drawable
                // becomes the background of the row icon.
                final ImageView img = new ImageView(getContext());
                Picasso.with(img.getContext())
                        .load(url)
                        .into(img, new com.squareup.picasso.Callback() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onSuccess() {

                                imgm.setBackground(img.getDrawable());
                            }

                            @Override
                            public void onError() {}
                        });
                ly.setOnClickListener(new View.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") View v) {
                        // The map is read again at tap time, so the handler sees the row as
                        // lDashboardData holds it then, not as it was at bind time.
                        String path = TorlezaClass.lDashboardData.get(finalPos).get("InAppMessage");
                        // An in-app message holds a document link before the first '^'
                        if(path.length() >0){
                            // InAppMessage is split at '^': the part before the first '^' is the
                            // link, and the part after the last '^' is the title. A non-empty
                            // value must contain '^', otherwise substring(0, -1) throws. For
                            // "../files/a.pdf^Notice" the link is "../files/a.pdf" and the title
                            // is "Notice".
                            String url = path.substring(0,path.indexOf("^"));
                            String title = path.substring(path.lastIndexOf("^")+1);
                            String icon = title.substring(title.indexOf(" ")+1);

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Every "../" is removed and PROJECT_URL is prefixed, so
                            // "../files/a.pdf" opens PROJECT_URL + "files/a.pdf" in whichever app
                            // handles ACTION_VIEW.
                            url = url.replace("../","");
                            url = TorlezaClass.PROJECT_URL + url;
                            System.out.println("documents :" + url);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }else{
                            // A plain message shows its synopsis in a dialog titled with the
                            // message title; the stored body is not part of this dialog.
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.message_board,null);
                            final TextView txtDescription = (TextView) view.findViewById(R.id.txtmessage);
                            txtDescription.setText(TorlezaClass.lDashboardData.get(finalPos).get("synopsis"));
                            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getContext());
                            alert.setTitle(TorlezaClass.lDashboardData.get(finalPos).get("title"));
                            alert.setView(view);
                            alert.setCancelable(true);
                            // CANCEL is the only button, and the dialog is cancelable, so Back
                            // also closes it.
                            alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alert.create().show();
                        }
                    }
                });
            }
            return row;
        }
    }

    /**
     * Hands url to any app that can view it. If none can, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public void showaURLexterno(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    /**
     * First of two registration steps: sends deviceAPI=1 without a device ID. When the reply's
     * success is exactly "1", it stores deviceID and starts updateDeviceInVLLDB2; a null success
     * counts as not successful. Always returns false, so the outcome shows only in
     * TorlezaClass.deviceID.
     */
    public boolean updateDeviceInVLLDB(){
        String deviceType;

        // Device name, type, UUID and lastLogin are kept in static fields because
        // updateDeviceInVLLDB2 sends the same values again.
        TorlezaClass.deviceName = myTorlezaClass.getPhoneName();
        TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
        // A phone type of PHONE_TYPE_NONE marks the device as "Tablet"; any telephony radio makes
        // it "Mobile".
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            deviceType = "Tablet";
        }else deviceType = "Mobile";
        TorlezaClass.deviceType = deviceType;
        // ANDROID_ID from Settings.Secure is sent as deviceUUID.
        TorlezaClass.deviceUUID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // lastLogin is the five date and time parts concatenated with no separators.
        TorlezaClass.lastLogin = myTorlezaClass.getYear() + myTorlezaClass.getMonth() + myTorlezaClass.getDay() + myTorlezaClass.getHour() + myTorlezaClass.getMinutes();
        String urlRequestMaintenance2 = "";
        // Values are placed into the query as they are, without URL encoding. deviceAPI=1 marks
        // this as the first step, and no deviceID or userID is sent yet.
        urlRequestMaintenance2 = String.format("%ssystem/setMobileDevice.aspx?lastLogin=%s&deviceName=%s&deviceType=%s&deviceUUID=%s&deviceToken=%s&deviceAPI=1",
                TorlezaClass.PROJECT_URL,
                TorlezaClass.lastLogin,
                TorlezaClass.deviceName,
                TorlezaClass.deviceType,
                TorlezaClass.deviceUUID,
                TorlezaClass.token);

        System.out.println("urlRequestMaintenance2 :" + urlRequestMaintenance2);

        Call<ResponseBody> call = Globals.restAPI.getUsers(urlRequestMaintenance2);

        try {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()){
                            // Only a successful HTTP status is parsed; a failed status or a
                            // network failure leaves Globals.mainMobileDevice and
                            // TorlezaClass.deviceID unchanged.
                            StringReader responseReader = new StringReader(response.body().string());
                            Serializer serializer = new Persister();
                            Globals.mainMobileDevice = serializer.read(setMobileDevice.class,responseReader);

                            // The null check comes first, so a reply without success counts as a
                            // failure instead of throwing. Only after the deviceID is stored is
                            // the second step started.
                            if(Globals.mainMobileDevice.success !=null && Globals.mainMobileDevice.success.equals("1")){
                                TorlezaClass.deviceID = Globals.mainMobileDevice.deviceID;

                                updateDeviceInVLLDB2();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();


        }
        return false;
    }
    /**
     * Second registration step, started from the first step's success handler. It recomputes
     * lastLogin and sends deviceAPI=2 with the UserID and a deviceID query value of 0. When the
     * reply's success is "1", it stores the reply's deviceToken in TorlezaClass.deviceID,
     * replacing the deviceID the first step stored. Like the first step, it always returns false
     * and does nothing in onFailure.
     */
    public boolean updateDeviceInVLLDB2(){

        TorlezaClass.lastLogin = myTorlezaClass.getYear() + myTorlezaClass.getMonth() + myTorlezaClass.getDay() + myTorlezaClass.getHour() + myTorlezaClass.getMinutes();
        String urlRequestMaintenance2 = "";
        urlRequestMaintenance2 = String.format("%ssystem/setMobileDevice.aspx?lastLogin=%s&deviceName=%s&deviceType=%s&deviceUUID=%s&deviceAPI=2&deviceToken=%s&deviceID=%s&userID=%s",
                TorlezaClass.PROJECT_URL,
                TorlezaClass.lastLogin,
                TorlezaClass.deviceName,
                TorlezaClass.deviceType,
                TorlezaClass.deviceUUID,
                TorlezaClass.token,
                0,
                TorlezaClass.UserID
        );

        System.out.println("urlRequestMaintenance2 :" + urlRequestMaintenance2);

        Call<ResponseBody> call = Globals.restAPI.getUsers(urlRequestMaintenance2);

        try {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()){
                            StringReader responseReader = new StringReader(response.body().string());
                            Serializer serializer = new Persister();
                            Globals.mainMobileDevice = serializer.read(setMobileDevice.class,responseReader);

                            if(Globals.mainMobileDevice.success !=null && Globals.mainMobileDevice.success.equals("1")){
                                // The value written here is the reply's deviceToken field, so
                                // after both steps succeed TorlezaClass.deviceID holds that token.
                                TorlezaClass.deviceID = Globals.mainMobileDevice.deviceToken;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();


        }
        return false;
    }
}
