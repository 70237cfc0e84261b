/*
 * Keeps the app's signed-in state in static fields and fills them from the portal, a web server at
 * PROJECT_URL that answers in XML. Screens create an instance, set miact, and either call a step
 * directly or pass its number to iniciarproceso. Each step runs a blocking request on the caller's
 * thread and stores what it read in the static lists, cursors or local SQLite tables. It then
 * posts the on-screen part through enpantalla, so that part runs after the screen has built its
 * views. Requests go through portal (a DOM parse of a formatted URL), through the shared Retrofit
 * service in Globals read by leer or respuesta, or, for photos, through a raw HTTP POST. Most
 * failures end in an alert through showalert rather than an exception.
 */
package com.torleza.parkgrove.residences.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import com.torleza.parkgrove.residences.app.entities.Delete;
import com.torleza.parkgrove.residences.app.entities.item_users;
import com.torleza.parkgrove.residences.app.entities.mainActivities;
import com.torleza.parkgrove.residences.app.entities.mainDetailActivitie;
import com.torleza.parkgrove.residences.app.entities.mainDocumentsActivities;
import com.torleza.parkgrove.residences.app.entities.mainLimites;
import com.torleza.parkgrove.residences.app.entities.mainUsers;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.DocumentBuilderFactory;

import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.torleza.parkgrove.residences.app.data.Globals;
import com.torleza.parkgrove.residences.app.entities.DeleteGuest;
import com.torleza.parkgrove.residences.app.entities.itemVisitors;
import com.torleza.parkgrove.residences.app.entities.mainSetUser;
import com.torleza.parkgrove.residences.app.entities.mainVisitors;
import java.net.URLEncoder;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.NodeList;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import com.squareup.picasso.Picasso;
import com.torleza.parkgrove.residences.app.data.Constants;
import com.torleza.parkgrove.residences.app.entities.GETURL;
import com.torleza.parkgrove.residences.app.entities.itemRequest;
import com.torleza.parkgrove.residences.app.entities.mainCloseRequest;
import com.torleza.parkgrove.residences.app.entities.mainRequest;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import okhttp3.ResponseBody;
import org.xml.sax.InputSource;
import retrofit2.Call;

/**
 * The app's shared state and helpers. The state is static: the sign-in fills it and every screen
 * reads it. Each screen holds its own instance, sets miact to its Activity, and calls the helpers
 * (alerts, toasts, navigation, the local database db2) through it.
 */
public class TorlezaClass {

    /**
     * The SQLite file that opendb opens in the app's private storage; every table of TABLES lives
     * in it.
     */
    private static final String DB_NAME = "residences.db";
    /**
     * Name of the preferences file for the directory sharing settings, read by cargaSettings and
     * written by guardarsettings.
     */
    private static final String SETTINGS = "directorySettings";
    /**
     * Request code shared by both permission requests, so a result handler cannot tell the camera
     * request from the contacts request by code alone.
     */
    private static final int PERMISSION_REQUEST = 100;
    // Every table the screens read or write, with the columns they use.
    private static final String[] TABLES = {
            "VISITORS (UNITID TEXT, VISITORID TEXT, USERID TEXT, EKEYHOLDER TEXT, PERMISSIONID TEXT, NAME TEXT, LASTNAME TEXT, PHONE TEXT, allowEntrance TEXT, receivePackages TEXT, accessType TEXT, fromm TEXT, too TEXT, photo TEXT, accessUntil TEXT, passid TEXT, duration TEXT, parkingDate TEXT, requestedDate TEXT, Vehicle TEXT, License TEXT, NAMEFULL TEXT, ACCESS_DESCRIPTION2 TEXT, DESCRIPTION3 TEXT, userLogin TEXT, email TEXT)",
            "PACKAGES (ID INTEGER PRIMARY KEY AUTOINCREMENT, fromm TEXT, courier TEXT, deliveredDate TEXT, type TEXT)",
            "DIRECTORY (directoryID TEXT, userID TEXT, calls TEXT, msg TEXT, shareResidence TEXT, shareEmail TEXT, shareTelephone TEXT, shareCellPhone TEXT, fullName TEXT, residence TEXT, phone TEXT, devices TEXT, deviceAPI TEXT, favority TEXT)",
            "FACILITIES (reservationID TEXT, recurrenceID TEXT, activityID TEXT, facilityID TEXT, userID TEXT, activity TEXT, year TEXT, month TEXT, day TEXT, facility TEXT, fromm TEXT, too TEXT, from_ TEXT, to_ TEXT, note TEXT, horas TEXT)",
            "TRANSACTIONS (ID INTEGER, unitID TEXT, date TEXT, amount TEXT, description TEXT)",
            "TAGS (tagID TEXT, tag TEXT)",
            "COMPANIES (companyID TEXT, companyName TEXT, logo TEXT, address TEXT, zipCode TEXT, telephone TEXT, website TEXT, owner TEXT, companyTags TEXT, promotionID TEXT, typeID TEXT, fromm TEXT, datePlaced TEXT, until TEXT, promotionName TEXT, type TEXT, discount TEXT, condition TEXT, additionalInformation TEXT, link TEXT)",
            "Documents (ID INTEGER PRIMARY KEY AUTOINCREMENT, docID TEXT, categoryID TEXT, documentName TEXT, fileName TEXT, category TEXT, keyWords TEXT, expirationDate TEXT, postedOn TEXT)",
            "CATEGORIAS (categoryID TEXT, category TEXT, subCategoryOf TEXT, orderBy TEXT)",
            "subcategorias (categoryID TEXT)"};

    // Constants
    public static final String ACCESS_TYPE_PERMANENT = "3", ACCESS_TYPE_TEMPORARY = "1", ACCESS_TYPE_ONETIME = "-1", ACCESS_TYPE_DENIED = "2";
    /**
     * Kind codes kept as strings, so they are compared with equals against the text values of the
     * answers.
     */
    public static final String TYPE_PACKAGES = "1", TYPE_VISITORS = "2", TYPE_CLASSIFIEDS = "3", TYPE_MANAGEMENT = "4";
    public static final String ACTIVITY_BLOCK_TIME = "6";

    // Project, user and look
    public static String PROJECT_ID = "1", PROJECT_URL = "", PROJECT_NAME = "", projectIndex = "", cssPage = "", SessionId = "";
    /**
     * UserID is "0" while signed out, and LogOff puts it back to "0"; it goes into nearly every
     * portal query.
     */
    public static String UserID = "0", unitID = "0", NameUserID = "", unit = "", userType = "", unitStatus = "", token = "";
    /**
     * The tmp fields hold what the user typed; GuardarMyInformation copies them into myEmail,
     * myMobile and my_Phone only after the portal accepts them. myPhone is reused for the valet's
     * phone and the front desk's phone.
     */
    public static String myEmail = "", myMobile = "", my_Phone = "", myPhone = "", tmpMobile = "", tmpPhone = "", tmpeMail = "";
    /**
     * Look of the dashboard and content screens; ConsultaBackground overwrites each one only when
     * the project sends a value for it.
     */
    public static String background2Dashboard = "", velo2Dashboard = "0", background3Content = "", velo3Content = "0", dashboard = "1";
    /**
     * Defaults used until the project supplies its own colour, alpha and tint.
     */
    public static String BG_HEX_Color = "1E5A96", menu_Alpha = "1", image_tint = "", IconDocuments = "";
    public static boolean login, logOff, Home, Salir, Registro, NoPhone;
    /**
     * oldPass and newPass feed CambiarPassword; emailreminder is the user name or e-mail that
     * RecordarCredenciales sends.
     */
    public static String oldPass = "", newPass = "", emailreminder = "", origen = "";
    /**
     * ForgotPassword chooses which credential the reminder asks for; when it is false, the user
     * name is asked for.
     */
    public static boolean ForgotPassword, ForgotUserName;
    public static String deviceID = "", deviceName = "", deviceType = "", deviceUUID = "", lastLogin = "";

    // Feature flags and directory settings
    public static String allowOpenUnit = "0", allowOpenUnitForServices = "0", visitorParkingPass = "0", visitorsVehicleAndLicense = "0";
    /**
     * Feature flags held as strings that start at "0"; ConsultaBackground keeps the current value
     * when the project leaves one out.
     */
    public static String usesMobileKeys = "0", valetInfoOnly = "0", getGuestCar = "0", maxTimeAllowed = "0", WORKORDER_NO_DUEDATE = "0";
    /**
     * Directory sharing settings, loaded from the device's preferences by cargaSettings with "0"
     * for any missing key.
     */
    public static String shareName = "0", shareResidence = "0", receiveCalls = "0", receiveMessages = "0", type = "0", selectedPhone = "0";

    // Menu and navigation
    public static List<Map<String, String>> lmenu = new ArrayList<>(), lmenu2 = new ArrayList<>();
    /**
     * ModuloActivo names the screen in front; RequestEditFragment sets it when its view is built.
     */
    public static String ModuloActivo = "", NivelMenu = "", Titulo = "", Target = "", Icon = "", SeleccionMenu = "", myURL = "";

    // Dashboard
    public static ArrayList<HashMap<String, String>> lDashboardData = new ArrayList<>(), lcameras = new ArrayList<>();
    /**
     * Counters kept as text; batteryLevel holds the last reader's battery level, written by the
     * activity's reader callback.
     */
    public static String totalNewMessages = "0", totalNewPackages = "0", totalReservations = "0", batteryLevel = "";
    public static String TituloCam = "", CamURLComplete = "";
    /**
     * Unread messages; RequestMessageDashboard sets it from the last statistics element that
     * carries a non-empty total.
     */
    public static Integer TotMsj = 0;
    /**
     * Set from the project's flags in ConsultaBackground; only the text "1" makes them true.
     */
    public static boolean viewbatteryLevel, viewinbox;

    // Mobile keys
    public static String mysmobileKeyID = "0", VLLSEOSEndpointID = "0", AAHSEOSEndpointID = "0", invitationCode = "";
    /**
     * Code holds the validation code that TransferirLlave reads from the portal; successRevo is
     * that step's success attribute, or "0" when no answer came.
     */
    public static String Code = "", Key = "", successRevo = "", Respuesta = "", keyDescription = "";
    public static boolean HaveKey, firstregister, TransKey;

    // Lists the screens fill and read
    public static ArrayList<HashMap<String, String>> lresources = new ArrayList<>(), lliterales = new ArrayList<>(), lusuarios = new ArrayList<>();
    /**
     * Facility data for ActivityID, cleared at the start of ConsultaFacility, so a failed load
     * leaves them empty or partly filled.
     */
    public static ArrayList<HashMap<String, String>> Activitie = new ArrayList<>(), ldocuments_facility = new ArrayList<>(), lallreservation_facility = new ArrayList<>();
    /**
     * ConsultaLimites rebuilds llimites; ConsultaAccount clears lunits before the account screen
     * fills it.
     */
    public static ArrayList<HashMap<String, String>> lshifts = new ArrayList<>(), llimites = new ArrayList<>(), lunits = new ArrayList<>(), ltransactions = new ArrayList<>();
    /**
     * lphotos holds the new request's pictures, each map with Origen and File keys, and is emptied
     * once GuardarRequest has uploaded them.
     */
    public static ArrayList<HashMap<String, String>> lnotifications = new ArrayList<>(), lservices = new ArrayList<>(), lphotos = new ArrayList<>(), lmessages = new ArrayList<>();
    /**
     * ConsultaVisitors rebuilds lvisitors with UNITID, NAME, ACCESS_DESCRIPTION, FROM and TO keys.
     */
    public static ArrayList<HashMap<String, String>> lvisitors = new ArrayList<>(), lfavoritos = new ArrayList<>(), lmyphone = new ArrayList<>();

    // Cursors on db2
    public static Cursor myrs, myrsactivity, myrsCompany, myrstags, myrsPromotion, myrsmaintenance, myrsmessage, myrscategory;
    /**
     * myrsvisitors is a query on the VISITORS table; myrsvalet is an in-memory cursor of vehicle
     * ids built by ConsultaValet.
     */
    public static Cursor myrsvisitors, myrsdetailvisitors, myrsvalet, myrsdirectory, myrsdirectoryfav;

    // Spinner adapters
    public static ArrayAdapter<clsduration> durations;
    public static ArrayAdapter<clsunits> units;
    public static ArrayAdapter<clsservicios> servicios;
    public static ArrayAdapter<clscategorias> categorias;
    public static ArrayAdapter<clsfrom> from;
    public static ArrayAdapter<clsusuarios> usuarios;

    // Selected rows
    public static int mypos, myposact, myposdoc, pcli;
    /**
     * Ids of the picked rows and the directory message: BodyMessage goes to UserID_Directory, and
     * successSendMessage becomes "1" when a send succeeds.
     */
    public static String myVisitorID = "0", myUserID = "0", passID = "", UserID_Directory = "", UserID_To = "", BodyMessage = "", successSendMessage = "0";
    /**
     * messageID selects the message that ConsultaMessage, ResponderMessage and BorrarMessage act
     * on.
     */
    public static String messageID = "", mytagID = "-1", mytag = "", CompanyID = "", Company = "", CompanyLogo = "", promotionID = "";
    public static String companyPhone = "", companyAddress = "", companyZip = "", companyWebsite = "", Orderby = "1";
    /**
     * The maintenance request picked in the list. EditrequestID also selects the photos that
     * ConsultaPhotos loads, and an EditModerequest of "1" shows the save button on the edit
     * screen.
     */
    public static String EditrequestID = "", EditrecurrenceID = "", EditrequestDate = "", Editservice = "", Status = "", Editnote = "", EditModerequest = "";
    public static int TotalPhones;

    // Visitor being added or edited, parking and valet
    public static boolean EditMode, revokeKey, ISparking;
    /**
     * The visitor being added or edited. GuardarVisitor URL-encodes each of these, so none may be
     * null.
     */
    public static String Add_sendElectronicKey = "", Add_invitedMe = "", Add_visitorID = "", Add_unitID = "", Add_userID = "", Add_userLogin = "";
    public static String Add_visitorName = "", Add_visitorLastname = "", Add_visitorEMail = "", Add_visitorMobile = "", Add_preAuthorizedBy = "";
    public static String Add_fromDate = "", Add_toDate = "", Add_visitorType = "", Add_receivePackages = "", Add_allowEntrace = "", Add_isOneTimeVisitor = "";
    public static String Add_fromDay = "", Add_toDay = "", Add_fromMonth = "", Add_toMonth = "", Add_fromYear = "", Add_toYear = "";
    public static String Add_fromHour = "", Add_fromMinutes = "", Add_toHour = "", Add_toMinutes = "", Add_eKey = "", Add_Vehicle = "", Add_License = "";
    /**
     * parkingDate, parkingDuration and passID also go to setVisitor; RequestType and valetparam1
     * drive SolicitarValet.
     */
    public static String parkingDate = "", parkingDuration = "", RequestType = "", valetparam1 = "";

    // Service requests and waivers
    public static String strWhen = "", strUntil = "", txtDescription = "", txtService = "", authorizeToEnter = "", acknowledgement = "";
    /**
     * The waiver's signature and note, sent by createWaiver for an activity or by GuardarRequest
     * for a service.
     */
    public static String mySignature = "", myNote = "";
    /**
     * blnCreateWaiver asks the next save to send the waiver. It is cleared after createWaiver runs
     * or after GuardarRequest sends the waiver. mywaiverSigned becomes true only when the portal
     * keeps the waiver.
     */
    public static boolean myusesAcknowledgement, myusesWaiver, mywaiverSigned, mywaiverAdditionalInfo, blnCreateWaiver, blnOK;

    // Activities and reservations
    public static String ActivityID = "", activityTypeID = "", Activity = "", facility = "", facilityID = "", notes = "";
    /**
     * reservationID and reservation_recurrenceID pick the reservation that DeleteReservations2
     * removes.
     */
    public static String reservationID = "", reservation_recurrenceID = "", reserfrom = "", tmpReservationID = "", reserveToDate = "";
    /**
     * dateSeleccionada is the date that ConsultaLimites sends with its query.
     */
    public static String dateReservation = "", dateSeleccionada = "", selectedDate = "", SelectDay = "", canReserve = "", IsToday = "", is24HourFacility = "0";
    public static String NewTextHourFrom = "", NewTextHourTo = "", mynewmessage = "", MessageSetReservation = "", reservationDateTime = "";
    public static Date SelectDate, DateReserveTo, tmpDateReserveFrom, tmpDateReserveTo, finalDate, myDateReserveFrom, myDateReserveTo;
    /**
     * ConsultaFacility parses minHoursByReservation; the detail screen shows it as minutes and
     * hides that line when it is 0 or less.
     */
    public static int Reservas, Capacity, TotalHoras, HorasOcupadas, CantidadShift, maxCapacity, maxTimePermitted, minHoursByReservation, TotalDias;
    public static int minHour, minMinute, maxHour, maxMinute, NewHourFrom, NewMinuteFrom, NewMinuteTo;
    public static int tmpDesde, tmpHasta, myhourfrom, myminfrom, myhourto, myminto;

    /** The screen's Activity; set by the caller before any helper runs. */
    public Activity miact;
    /** The app's local database, open between opendb() and closedb(). */
    public SQLiteDatabase db2;

    // Spinner items: value is the id sent to the server, the text is what the spinner shows.
    public static class clsitem {
        /**
         * value is the id sent to the server and text is what is shown; both are fixed at
         * construction.
         */
        private final String value, text;
        public clsitem(String value, String text) { this.value = value; this.text = text; }
        /**
         * The id to send for the picked item.
         */
        public String getValue() { return value; }
        /**
         * ArrayAdapter shows an item by its toString, so the spinner shows the text while getValue
         * keeps the id.
         */
        @Override public String toString() { return text; }
    }

    /**
     * The subclasses add nothing but a type, so each static adapter holds only its own kind of
     * item.
     */
    public static class clsduration extends clsitem {
        public clsduration(String value, String text) { super(value, text); }
    }

    public static class clsunits extends clsitem {
        public clsunits(String value, String text) { super(value, text); }
    }

    public static class clsservicios extends clsitem {
        public clsservicios(String value, String text) { super(value, text); }
    }

    public static class clscategorias extends clsitem {
        public clscategorias(String value, String text) { super(value, text); }
    }

    public static class clsfrom extends clsitem {
        public clsfrom(String value, String text) { super(value, text); }
    }

    public static class clsusuarios extends clsitem {
        public clsusuarios(String value, String text) { super(value, text); }
    }

    // ---- Screens and messages

    public void showalert(final String title, final String message) {
        // A missing or finishing activity gets no dialog; the call then does nothing.
        if (miact == null || miact.isFinishing()) return;
        // Posted to the UI thread, so steps may call it from any thread.
        miact.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(miact).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public void showtoastshort(final String text) {
        // Unlike showalert, this still shows the toast on a finishing activity; it skips only a
        // missing one.
        if (miact == null) return;
        miact.runOnUiThread(new Runnable() {
            public void run() { Toast.makeText(miact, text, Toast.LENGTH_SHORT).show(); }
        });
    }

    /** Opens the given activity in place of the current one, dropping the screens above it. */
    public void steptoactivity(Class<?> destino) {
        // CLEAR_TOP brings an existing instance of the target forward and closes the screens above
        // it; finish then closes the calling screen as well.
        miact.startActivity(new Intent(miact, destino).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        miact.finish();
    }

    /** The text of a resource id from lresources (filled at sign-in), or "" when there is none. */
    public String consultaresource(String id) {
        // The first entry whose code matches wins; a match with a null description also gives "".
        for (HashMap<String, String> r : lresources) {
            if (id.equals(r.get("code"))) return r.get("description") == null ? "" : r.get("description");
        }
        return "";
    }

    // ---- Dates: today's parts, zero-padded

    private String hoy(String formato) { return new SimpleDateFormat(formato).format(new Date()); }
    /**
     * Each getter formats the current time in the device's default time zone and locale,
     * zero-padded: a 9 o'clock hour gives "09".
     */
    public String getYear() { return hoy("yyyy"); }
    public String getMonth() { return hoy("MM"); }
    public String getDay() { return hoy("dd"); }
    public String getHour() { return hoy("HH"); }
    public String getMinutes() { return hoy("mm"); }
    /** A time stamp that keeps URLs from being served from a cache. */
    public String getDate() { return hoy("yyyyMMddHHmmss"); }
    public int getAno() { return Calendar.getInstance().get(Calendar.YEAR); }
    /**
     * Calendar.MONTH counts from 0, so one is added: January gives 1.
     */
    public int getMes() { return Calendar.getInstance().get(Calendar.MONTH) + 1; }
    public int getDia() { return Calendar.getInstance().get(Calendar.DAY_OF_MONTH); }

    /** The date as MM/dd/yyyy. */
    public String getDateFormat(Date fecha) { return new SimpleDateFormat("MM/dd/yyyy").format(fecha); }

    /** The date moved by dias days, which may be negative. */
    public Date sumarRestarDiasFecha(Date fecha, int dias) {
        // Calendar.add rolls over months and years, so adding 1 to the last day of a month gives
        // the first day of the next.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        calendar.add(Calendar.DAY_OF_YEAR, dias);
        return calendar.getTime();
    }

    /** Whole calendar days from one to two; 0 when two is not after one. */
    public static long daysBetween(Date one, Date two) {
        // Delegates to ActivitiesRequestFragment, so both places count days the same way.
        return ActivitiesRequestFragment.daysBetween(one, two);
    }

    /** "MM/dd/yyyy" gives yyyyMMdd; "MM/dd/yyyy hh:mm AM" gives yyyyMMddHHmm. */
    public String formatDateToXMLFormat(String fecha) {
        // Takes fixed positions: yyyy from 6 to 10, MM from 0 to 2 and dd from 3 to 5, giving
        // yyyyMMdd; a 10-character input stops here.
        String dia = fecha.substring(6, 10) + fecha.substring(0, 2) + fecha.substring(3, 5);
        if (fecha.length() == 10) return dia;
        // The hour is taken modulo 12, and 12 is added for PM, so "12:05 AM" gives 00 and "02:30
        // PM" gives 14; the minutes then follow from positions 14 to 16.
        int hora = Integer.valueOf(fecha.substring(11, 13)) % 12 + (fecha.substring(17, 19).equals("PM") ? 12 : 0);
        return dia + String.format("%02d", hora) + fecha.substring(14, 16);
    }

    // ---- Text

    public static String ucFirst(String texto) {
        // null and "" come back unchanged.
        if (texto == null || texto.isEmpty()) return texto;
        // Only the first character changes, upper-cased in the device's default locale.
        return texto.substring(0, 1).toUpperCase() + texto.substring(1);
    }

    public static String getCharacterDataFromElement(Element e) {
        // Only the first child is looked at: text or CDATA gives its data, while an element, a
        // comment or no child gives "".
        Node child = e.getFirstChild();
        return child instanceof CharacterData ? ((CharacterData) child).getData() : "";
    }

    public String getPhoneName() { return Build.MANUFACTURER + " " + Build.MODEL; }

    // ---- Local database

    public void opendb() {
        // A second call while the database is open keeps the same handle.
        if (db2 != null && db2.isOpen()) return;
        db2 = miact.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so changing a column list
        // in TABLES does not change a database already on the device.
        for (String table : TABLES) db2.execSQL("CREATE TABLE IF NOT EXISTS " + table);
    }

    /** Closes db2. Rows a cursor has already counted stay readable. */
    public void closedb() {
        // db2 keeps the closed handle; the next opendb sees that it is not open and opens a new
        // one.
        if (db2 != null) db2.close();
    }

    // ---- Permissions

    public boolean isPermissionCamera() {
        // Checks the current grant only; it asks the user for nothing.
        return ContextCompat.checkSelfPermission(miact, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the camera and storage; true only if the camera is already granted. */
    public boolean isRequestPermissionCamera() {
        // requestPermissions shows its dialog without waiting, so the result below is the grant
        // before the user answers; the answer reaches the activity's permission callback with
        // PERMISSION_REQUEST.
        ActivityCompat.requestPermissions(miact, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
        return isPermissionCamera();
    }

    public boolean isStoragePermissionContact() {
        return ContextCompat.checkSelfPermission(miact, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the contacts; true only if they are already granted. */
    public boolean RequestPermissionContact() {
        // The same pattern as the camera: the return value is the grant before the dialog is
        // answered.
        ActivityCompat.requestPermissions(miact, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST);
        return isStoragePermissionContact();
    }

    // ---- Directory sharing settings, kept on the device

    public void cargaSettings() {
        if (miact == null) return;
        // Every key falls back to "0" when it was never saved.
        SharedPreferences p = miact.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        shareName = p.getString("shareName", "0");
        shareResidence = p.getString("shareResidence", "0");
        receiveCalls = p.getString("receiveCalls", "0");
        receiveMessages = p.getString("receiveMessages", "0");
        type = p.getString("type", "0");
    }

    /** Saves key[i] = values[i] for each pair and reloads the settings. */
    public void guardarsettings(String[] key, String[] values) {
        SharedPreferences.Editor e = miact.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
        // Pairs go up to the shorter array; extra keys or values are dropped.
        for (int i = 0; i < Math.min(key.length, values.length); i++) e.putString(key[i], values[i]);
        // apply writes to disk in the background but updates the in-memory values at once, so the
        // reload below already sees them.
        e.apply();
        cargaSettings();
    }

    // ---- Server steps, numbered as the screens call them; each runs on the caller's thread and hands its result to
    // the screen that called it.

    public void iniciarproceso(int proceso) {
        // Any number not listed does nothing.
        switch (proceso) {
            case 2: RecordarCredenciales(); break;
            case 4: TransferirLlave(); break;
            case 6: CambiarPassword(); break;
            case 8: ConsultaVisitors(); break;
            case 9: GuardarVisitor(); break;
            case 11: BorrarVisitor(); break;
            case 12: ConsultaDocuments(); break;
            case 13: ConsultaPackages(); break;
            case 14: ConsultaMessages(); break;
            case 15: ConsultaMessage(); break;
            case 16: ResponderMessage(); break;
            case 17: BorrarMessage(); break;
            case 20: ConsultaValet(); break;
            case 21: SolicitarValet(); break;
            case 24: ConsultaServicios(); break;
            case 25: GuardarRequest(); break;
            case 27: ConsultaPhotos(); break;
            case 44: EnviarMessage(); break;
            case 46: ConsultaAccount(); break;
            case 47: GuardarMyInformation(); break;
        }
    }

    // -- Sign-in, dashboard, credentials and password
    /** Has the portal send a reminder: the password of the user name given, or the user name of the e-mail given; the
     * alert says where it went, or that no resident matches. */
    private void RecordarCredenciales() {
        try {
            // portal URL-encodes each value; ForgotPassword picks "password", otherwise
            // "username".
            Element answer = portal("system/credentialsReminder.aspx?projectID=%s&forgot=%s&value=%s", PROJECT_ID,
                    ForgotPassword ? "password" : "username", emailreminder);
            // The alert shows the root element's text as the portal wrote it.
            showalert("Credentials Reminder", getCharacterDataFromElement(answer));
        } catch (Exception e) {
            showalert("Credentials Reminder", "The portal could not be reached, please try again");
        }
    }

    /** Changes the signed-in user's password from oldPass to newPass at the portal; the alert gives its answer. */
    private void CambiarPassword() {
        try {
            // Both passwords are URL-encoded here because the Retrofit call takes the finished
            // URL. respuesta returns null on any failure, and that null becomes the unreachable
            // message.
            Element answer = respuesta(Globals.restAPI.changePassword(String.format(
                    "%ssystem/changePassword.aspx?userID=%s&oldPassword=%s&newPassword=%s", PROJECT_URL, UserID,
                    URLEncoder.encode(oldPass, "UTF-8"), URLEncoder.encode(newPass, "UTF-8"))));
            showalert("Change Password", answer == null ? "The portal could not be reached, please try again" : getCharacterDataFromElement(answer));
        } catch (Exception e) {
            showalert("Change Password", "The portal could not be reached, please try again");
        }
    }

    /** Loads the project from the portal (getURL.asp): its URL, name, look and feature flags, for the screens before and
     * after sign-in. Those screens then call the portal on this thread, so network use is allowed on it. False when the
     * project can't be had. */
    public boolean ConsultaBackground() {
        // Allows network and disk work on the calling thread, which the later screens rely on; a
        // thread policy applies to the thread that sets it.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        GETURL project;
        try {
            // Persister reads the XML into GETURL; false makes it non-strict, so elements the
            // class does not map are skipped instead of failing the read.
            project = new Persister().read(GETURL.class, new URL(Constants.URL_GET_OFFICIAL).openStream(), false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A missing URL or a success other than 1 keeps every field as it was.
        if (project.success != 1 || project.URL == null) return false;
        Globals.globalURL = project;
        PROJECT_URL = project.URL;
        // siNulo keeps the current value of each setting the project leaves out, so a sparse
        // answer overrides only what it sends.
        PROJECT_NAME = siNulo(project.projectName, PROJECT_NAME);
        background2Dashboard = siNulo(project.background2Dashboard, background2Dashboard);
        velo2Dashboard = siNulo(project.velo2Dashboard, velo2Dashboard);
        background3Content = siNulo(project.background3Content, background3Content);
        velo3Content = siNulo(project.velo3Content, velo3Content);
        dashboard = siNulo(project.dashboard, dashboard);
        BG_HEX_Color = siNulo(project.BG_HEX_Color, BG_HEX_Color);
        menu_Alpha = siNulo(project.menu_Alpha, menu_Alpha);
        image_tint = siNulo(project.image_tint, image_tint);
        cssPage = siNulo(project.cssPage, cssPage);
        projectIndex = siNulo(project.projectIndex, projectIndex);
        usesMobileKeys = siNulo(project.usesMobileKeys, usesMobileKeys);
        allowOpenUnit = siNulo(project.allowOpenUnit, allowOpenUnit);
        allowOpenUnitForServices = siNulo(project.allowOpenUnitForServices, allowOpenUnitForServices);
        visitorParkingPass = siNulo(project.visitorParkingPass, visitorParkingPass);
        visitorsVehicleAndLicense = siNulo(project.visitorsVehicleAndLicense, visitorsVehicleAndLicense);
        valetInfoOnly = siNulo(project.valetInfoOnly, valetInfoOnly);
        getGuestCar = siNulo(project.getGuestCar, getGuestCar);
        maxTimeAllowed = siNulo(project.maxTimeAllowed, maxTimeAllowed);
        // Only the text "1" turns these on; a missing flag sets them to false, unlike the siNulo
        // fields.
        viewbatteryLevel = "1".equals(project.viewbatteryLevel);
        viewinbox = "1".equals(project.viewinbox);
        return true;
    }

    private static String siNulo(String value, String fallback) {
        return value != null ? value : fallback;
    }

    /** TotMsj: the signed-in user's unread messages, as the portal's dashboard counts them. */
    public void RequestMessageDashboard() throws ParserConfigurationException, IOException, SAXException {
        // A failed call throws to the caller.
        NodeList totals = portal("html5_2/contents/getDashboardData.aspx?userID=%s", UserID).getElementsByTagName("statistics");
        for (int i = 0; i < totals.getLength(); i++) {
            String total = ((Element) totals.item(i)).getAttribute("totalNewMessages");
            // getAttribute gives "" for a missing total, which leaves TotMsj unchanged; a
            // non-numeric total makes Integer.valueOf throw.
            if (!total.isEmpty()) TotMsj = Integer.valueOf(total);
        }
    }

    /** Ends the portal session and clears the sign-in; false, still signed in, when the portal can't be reached. */
    public boolean LogOff() {
        // With no session id there is nothing to end at the server, so only the local state is
        // cleared.
        if (!SessionId.isEmpty()) {
            try {
                // execute blocks; an IOException stops the sign-out and returns false with the
                // state untouched.
                Globals.restAPI.doLogOut(Constants.BASE_URL + Constants.REST_API + "doLogOut?sessionID=" + SessionId).execute();
            } catch (IOException e) {
                return false;
            }
        }
        login = false;
        Globals.logged = false;
        SessionId = "";
        UserID = "0";
        return true;
    }

    // -- Activities and reservations
    /** The project's activities into myrsactivity (in the columns ActivitiesFragment reads; 4 is the row id) and
     * their names into lliterales; the grid is bound once the screen shows. */
    public void ConsultaActivities() {
        try {
            // If the request fails, the previous myrsactivity stays and lliterales is not cleared;
            // a failure inside the loop leaves lliterales partly filled. The grid is still bound
            // below.
            mainActivities lista = leer(mainActivities.class, Globals.restAPI.getActivities(String.format(
                    "%smodules/activities/getActivities.aspx?userID=%s", PROJECT_URL, UserID)));
            Globals.globalMainActivities = lista;
            // CursorAdapter needs an _id column, so activityID is written twice: once as
            // activityID for the image and once as _id.
            MatrixCursor filas = new MatrixCursor(new String[]{"typeID", "activityID", "name",
                    "usesWaiver", "_id", "waiverSigned", "waiverAdditionalInfo", "usesAcknowledgement", "acknowledgement"});
            lliterales.clear();
            // A null item list gives an empty cursor and an empty lliterales.
            if (lista.item != null) for (mainActivities.itemActivity a : lista.item) {
                filas.addRow(new Object[]{a.typeID, a.activityID, a.name, a.usesWaiver, a.activityID, a.waiverSigned,
                        a.waiverAdditionalInfo, a.usesAcknowledgement, a.acknowledgement});
                HashMap<String, String> literal = new HashMap<>();
                literal.put("code", a.activityID);
                literal.put("description", a.name);
                lliterales.add(literal);
            }
            myrsactivity = filas;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted so it runs after the screen has built its views; called from a background thread,
        // it still runs on the main thread.
        enpantalla(this::onlistviewActivities);
    }

    /** Binds the activities grid of the shown screen to myrsactivity: name and picture per activity. */
    public void onlistviewActivities() {
        GridView grid = miact == null ? null : miact.findViewById(R.id.gridActivities);
        // Nothing happens while a screen without the grid is in front or before any load has
        // succeeded.
        if (grid == null || myrsactivity == null) return;
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(miact, R.layout.list_item_activities,
                myrsactivity, new String[]{"name", "activityID"}, new int[]{R.id.listitemTextView1, R.id.listitemImageView1}, 0);
        // The binder handles only the image: for activityID 7 it loads PROJECT_URL +
        // "graphics/activities/A-7.jpg". Returning false for the other view lets the adapter set
        // the name text itself.
        adapter.setViewBinder((view, cursor, column) -> {
            if (!(view instanceof ImageView)) return false;
            Picasso.with(miact).load(PROJECT_URL + "graphics/activities/A-" + cursor.getString(column) + ".jpg").into((ImageView) view);
            return true;
        });
        grid.setAdapter(adapter);
    }

    /** ActivityID's facilities with their rules (Activitie), shifts, documents, minimum length and the unit's
     * members, then the detail screen shows them. */
    public void ConsultaFacility() {
        // The lists are cleared first, so a failed load leaves them empty or holding what was read
        // before the failure.
        Activitie.clear();
        lshifts.clear();
        ldocuments_facility.clear();
        lusuarios.clear();
        try {
            mainDetailActivitie detalle = leer(mainDetailActivitie.class, Globals.restAPI.getDetailActivities(String.format(
                    "%smodules/activities/getDetailActivity.aspx?activityID=%s", PROJECT_URL, ActivityID)));
            Globals.globalMainDetailActivities = detalle;
            // Integer.valueOf throws on a missing or non-numeric value, which ends the load before
            // any facility is read.
            minHoursByReservation = Integer.valueOf(detalle.minHoursByReservation);
            if (detalle.item != null) for (mainDetailActivitie.itemFacility f : detalle.item) {
                // campos turns each public field into text; the rules line is then built from
                // those texts.
                HashMap<String, String> facilidad = campos(f);
                facilidad.put("rules", reglas(facilidad));
                Activitie.add(facilidad);
            }
            if (detalle.shifts != null) for (mainDetailActivitie.itemShift turno : detalle.shifts) lshifts.add(campos(turno));
            mainDocumentsActivities documentos = leer(mainDocumentsActivities.class, Globals.restAPI.getDocumentsActivities(String.format(
                    "%smodules/activities/getDocumentsActivity.aspx?activityID=%s", PROJECT_URL, ActivityID)));
            Globals.globalMainDocumentsActivities = documentos;
            if (documentos.item != null) for (mainDocumentsActivities.itemDocument d : documentos.item) {
                HashMap<String, String> documento = campos(d);
                // The document rows also carry their id and path under the keys the detail screen
                // reads.
                documento.put("documentID", d.docID);
                documento.put("path", d.fileName);
                ldocuments_facility.add(documento);
            }
            mainUsers miembros = leer(mainUsers.class, Globals.restAPI.getUsers(String.format(
                    "%smodules/activities/getUsersByUnit.aspx?unitID=%s", PROJECT_URL, unitID)));
            Globals.globalMainUsers = miembros;
            for (item_users u : miembros.item) lusuarios.add(campos(u));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failure, so the screen shows whatever was loaded.
        enpantalla(this::muestraFacility);
    }

    private void muestraFacility() {
        // The documents button anchors the lookup: its parent is taken as the screen's root, so
        // the other views must sit in that same layout.
        View documentos = miact == null ? null : miact.findViewById(R.id.btn_documents);
        if (documentos == null) return;
        View pantalla = (View) documentos.getParent();
        // The button shows only when the activity has documents.
        documentos.setVisibility(ldocuments_facility.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) pantalla.findViewById(R.id.txtActivity)).setText(Activity + (minHoursByReservation > 0
                ? "\nReservations of at least " + minHoursByReservation + " minutes" : ""));
        pantalla.findViewById(R.id.lyreservations).setVisibility(Activitie.isEmpty() ? View.GONE : View.VISIBLE);
        ((ListView) pantalla.findViewById(R.id.lv_reservation)).setAdapter(new SimpleAdapter(miact, Activitie,
                android.R.layout.simple_list_item_2, new String[]{"facility", "rules"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /** The facility's notes and each limit it sets, one a line. */
    private static String reglas(HashMap<String, String> f) {
        // campos writes a null field as the text "null", so that text counts as no notes.
        StringBuilder texto = new StringBuilder("null".equals(f.get("notes")) ? "" : f.get("notes"));
        String[][] reglas = {{"maxTimePermitted", "Up to %s minutes a reservation"},
                {"maxNumReservationsByUnit", "Up to %s active reservations a unit"},
                {"maxNumDailyReservationsByUnit", "Up to %s reservations a day a unit"},
                {"maxNumReservationsByUser", "Up to %s active reservations a resident"},
                {"maxNumDailyReservationsByUser", "Up to %s reservations a day a resident"},
                {"minDaysInTheFuture", "Reserve at least %s day(s) ahead"}, {"maxUntilDays", "Reserve at most %s day(s) ahead"}};
        for (String[] regla : reglas) {
            // A limit of "0" is skipped. So a maxTimePermitted of 90, with every other limit "0"
            // and no notes, gives just "Up to 90 minutes a reservation"; further lines are joined
            // with line breaks.
            if (!"0".equals(f.get(regla[0]))) texto.append(texto.length() > 0 ? "\n" : "").append(String.format(regla[1], f.get(regla[0])));
        }
        return texto.toString();
    }

    /** Reloads the shown calendar's month of reservations (dateReservation). */
    public void ConsultaFacilities() {
        // Only a calendar registered under the tag "Calendar" reloads; otherwise nothing happens.
        Fragment calendario = ((FragmentActivity) miact).getSupportFragmentManager().findFragmentByTag("Calendar");
        if (calendario instanceof ActivitiesCalendarFragment) ((ActivitiesCalendarFragment) calendario).Consultafac();
    }

    /** The unit's and the user's reservations per facility of ActivityID, active and on dateSeleccionada, into llimites. */
    public void ConsultaLimites() {
        llimites.clear();
        try {
            mainLimites limites = leer(mainLimites.class, Globals.restAPI.getActivity(String.format(
                    "%smodules/activities/getLimits.aspx?userID=%s&activityID=%s&date=%s", PROJECT_URL, UserID, ActivityID, dateSeleccionada)));
            Globals.globalMainLimites = limites;
            if (limites.item != null) for (mainLimites.itemLimit l : limites.item) llimites.add(campos(l));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes the reservation picked in the calendar (reservationID, reservation_recurrenceID) on the portal. */
    public void DeleteReservations2() {
        try {
            // The answer is kept in Globals.globalDelete; only a success other than 1 shows the
            // portal's error.
            Globals.globalDelete = leer(Delete.class, Globals.restAPI.getActivity(String.format(
                    "%smodules/activities/deleteReservation.aspx?reservationID=%s&recurrenceID=%s&userID=%s",
                    PROJECT_URL, reservationID, reservation_recurrenceID, UserID)));
            if (Globals.globalDelete.success != 1) showalert(PROJECT_NAME, String.valueOf(Globals.globalDelete.error));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the signed waiver (mySignature, myNote) of the activity; once it is kept the waiver counts as signed. */
    public void createWaiver(String activityID, String reservationID, String reservationDateTime) {
        try {
            Delete respuesta = leer(Delete.class, Globals.restAPI.getActivity(String.format(
                    "%smodules/activities/createWaiver.aspx?activityID=%s&userID=%s&reservationID=%s&date=%s&signature=%s&note=%s",
                    PROJECT_URL, activityID, UserID, reservationID, URLEncoder.encode(reservationDateTime, "UTF-8"),
                    URLEncoder.encode(mySignature, "UTF-8"), URLEncoder.encode(myNote, "UTF-8"))));
            // Any failure leaves mywaiverSigned as it was.
            mywaiverSigned = respuesta.success == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared whether or not the waiver was kept, so it is sent at most once per request.
        blnCreateWaiver = false;
    }

    /** The portal call's XML answer, read into the entity class. */
    private static <T> T leer(Class<T> tipo, Call<ResponseBody> llamada) throws Exception {
        // execute blocks the calling thread; a null body throws, and the caller's catch handles
        // it. Reading is non-strict, so unmapped elements are skipped.
        return new Persister().read(tipo, llamada.execute().body().string(), false);
    }

    /** Each public field of a portal row by its name, as text. */
    private static HashMap<String, String> campos(Object fila) throws IllegalAccessException {
        HashMap<String, String> mapa = new HashMap<>();
        // getFields gives the public fields, inherited ones included; a null field becomes the
        // text "null".
        for (Field campo : fila.getClass().getFields()) mapa.put(campo.getName(), String.valueOf(campo.get(fila)));
        return mapa;
    }

    // -- Visitors, valet and packages
    /** The vehicles at the valet, in ValetFragment's row keys; myrsvalet holds their ids in the same order. */
    public static ArrayList<HashMap<String, String>> lvalet = new ArrayList<>();

    /** (8) The unit's visitors into VISITORS, lvisitors and myrsvisitors, then VisitorsFragment lists them. */
    private void ConsultaVisitors() {
        lvisitors.clear();
        try {
            mainVisitors answer = leer(mainVisitors.class, Globals.restAPI.getUsers(String.format(
                    "%ssystem/getVisitors.aspx?userID=%s&unitID=%s&flag=%s", PROJECT_URL, UserID, unitID, getDate())));
            Globals.globalMainVisitors = answer;
            opendb();
            // The table is emptied before it is refilled, so it holds only the last load.
            db2.delete("VISITORS", null, null);
            if (answer.item != null) for (itemVisitors v : answer.item) {
                // Values are bound as arguments, so quotes in names need no escaping. NAMEFULL
                // joins name and last name, and ACCESS_DESCRIPTION2 holds the access description.
                db2.execSQL("INSERT INTO VISITORS (UNITID, VISITORID, USERID, EKEYHOLDER, NAME, LASTNAME, PHONE, allowEntrance, receivePackages, "
                        + "accessType, fromm, too, passid, duration, parkingDate, requestedDate, Vehicle, License, NAMEFULL, ACCESS_DESCRIPTION2, "
                        + "userLogin, email) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{v.unitID, v.visitorID, v.userID,
                        v.eKeyHolder, v.name, v.lastName, v.phone, v.allowEntrance, v.receivePackages, v.accessType, v.from, v.to, v.passID,
                        v.duration, v.parkingDate, v.requestedDate, v.vehicle, v.license, v.name + " " + v.lastName, v.accessDescription,
                        v.userLogin, v.email});
                HashMap<String, String> row = new HashMap<>();
                row.put("UNITID", v.unitID);
                row.put("NAME", v.name + " " + v.lastName);
                row.put("ACCESS_DESCRIPTION", v.accessDescription);
                row.put("FROM", v.from);
                row.put("TO", v.to);
                lvisitors.add(row);
            }
            // CursorAdapter needs _id, so UNITID is aliased to it; ordering by rowid keeps the
            // order in which the rows were inserted.
            myrsvisitors = db2.rawQuery("Select UNITID as _id, NAME, LASTNAME, accessType, VISITORID, USERID from VISITORS order by rowid", null);
            // getCount runs the query and fills the cursor now, before any later closedb, which is
            // what lets its rows be read after closing.
            myrsvisitors.getCount();
        } catch (Exception e) {
            showalert("Visitors", "The visitors could not be loaded");
        }
        // Runs even after a failure; ly shows only while the list is empty.
        enpantalla(() -> {
            if (pantalla() instanceof VisitorsFragment) {
                VisitorsFragment f = (VisitorsFragment) pantalla();
                f.visitorsonlistview();
                f.ly.setVisibility(lvisitors.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** (9) Saves the visitor of the Add_* fields; on success the visitors list is shown again. */
    private void GuardarVisitor() {
        // Name and value pairs: even indexes hold parameter names and odd ones their values, so
        // the loop below steps by 2.
        String[] p = {"userID", UserID, "visitorID", Add_visitorID, "unitID", Add_unitID, "invitedMe", Add_invitedMe,
                "preAuthorizedBy", Add_preAuthorizedBy, "name", Add_visitorName, "lastName", Add_visitorLastname, "email", Add_visitorEMail,
                "phone", Add_visitorMobile, "visitorType", Add_visitorType, "isOneTimeVisitor", Add_isOneTimeVisitor, "fromDate", Add_fromDate,
                "toDate", Add_toDate, "allowEntrance", Add_allowEntrace, "receivePackages", Add_receivePackages, "eKey", Add_eKey,
                "sendElectronicKey", Add_sendElectronicKey, "revokeKey", revokeKey ? "1" : "0", "vehicle", Add_Vehicle, "license", Add_License,
                "parking", ISparking ? "1" : "0", "parkingDate", parkingDate, "duration", parkingDuration, "passID", passID};
        try {
            StringBuilder url = new StringBuilder(PROJECT_URL + "system/setVisitor.aspx?flag=" + getDate());
            // Each value is URL-encoded; a null Add_ field makes URLEncoder throw, and the save
            // ends in the failure alert.
            for (int i = 0; i < p.length; i += 2) url.append('&').append(p[i]).append('=').append(URLEncoder.encode(p[i + 1], "UTF-8"));
            mainSetUser answer = leer(mainSetUser.class, Globals.restAPI.users(url.toString()));
            Globals.globalSetUser = answer;
            // A refusal shows the portal's error and stays on the form.
            if (answer.success != 1) {
                showalert("Visitors", answer.error);
                return;
            }
            showalert("Visitors", answer.description);
            // A fresh visitors screen replaces the form.
            mostrar(VisitorsFragment.class, "Visitors");
        } catch (Exception e) {
            showalert("Visitors", "The visitor could not be saved");
        }
    }

    /** (11) Deletes the visitor Add_visitorID; the caller shows the list afterwards. */
    private void BorrarVisitor() {
        try {
            DeleteGuest answer = leer(DeleteGuest.class, Globals.restAPI.users(String.format(
                    "%ssystem/deleteVisitor.aspx?userID=%s&visitorID=%s", PROJECT_URL, UserID, Add_visitorID)));
            Globals.globalDeleteGuest = answer;
            if (answer.success != 1) showalert("Visitors", answer.error);
        } catch (Exception e) {
            showalert("Visitors", "The visitor could not be deleted");
        }
    }

    /** (20) My vehicles at the valet into lvalet and myrsvalet, and the valet's phone into myPhone; ValetFragment lists them. */
    private void ConsultaValet() {
        // Built before the request, so myrsvalet is set, possibly empty or partial, even when the
        // load fails.
        MatrixCursor coches = new MatrixCursor(new String[]{"_id", "vehicle"});
        lvalet.clear();
        try {
            Element raiz = portal("system/getValet.aspx?userID=%s&flag=%s", UserID, getDate());
            // getAttribute gives "" for a missing attribute, so myPhone may become empty.
            myPhone = raiz.getAttribute("phone");
            NodeList lista = raiz.getElementsByTagName("vehicle");
            for (int i = 0; i < lista.getLength(); i++) {
                Element c = (Element) lista.item(i);
                // The vehicle id serves as _id, with rows in the same order as lvalet.
                coches.addRow(new Object[]{c.getAttribute("vehicleID"), c.getAttribute("vehicle")});
                HashMap<String, String> row = new HashMap<>();
                // Valet rows reuse the visitor row keys so the valet list binds like the visitors
                // list: the ticket goes in UNITID, the plate in FROM and the parked date in TO.
                row.put("UNITID", c.getAttribute("ticket"));
                row.put("NAME", c.getAttribute("vehicle"));
                row.put("ACCESS_DESCRIPTION", c.getAttribute("status"));
                row.put("FROM", c.getAttribute("plate"));
                row.put("TO", c.getAttribute("parkedDate"));
                lvalet.add(row);
            }
        } catch (Exception e) {
            showalert("Valet", "The valet could not be reached");
        }
        myrsvalet = coches;
        enpantalla(() -> {
            if (pantalla() instanceof ValetFragment) {
                ValetFragment f = (ValetFragment) pantalla();
                f.visitorsonlistview();
                f.ly.setVisibility(lvalet.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** (21) RequestType "1" asks for my vehicle valetparam1, "2" registers the guest car of ticket valetparam1. */
    private void SolicitarValet() {
        try {
            Element raiz = portal("system/setValetRequest.aspx?userID=%s&requestType=%s&param1=%s", UserID, RequestType, valetparam1);
            // Anything but "1", a missing attribute included, counts as a refusal.
            if (!raiz.getAttribute("success").equals("1")) {
                showalert("Valet", raiz.getAttribute("error"));
                return;
            }
            showalert("Valet", raiz.getAttribute("description"));
            // On success the list is loaded again, so the change shows at once.
            ConsultaValet();
        } catch (Exception e) {
            showalert("Valet", "The request could not be sent");
        }
    }

    /** (13) My packages into PACKAGES (type '0' pending, '1' delivered) and the front desk's phone into myPhone. */
    private void ConsultaPackages() {
        try {
            Element raiz = portal("system/getPackages.aspx?userID=%s&flag=%s", UserID, getDate());
            myPhone = raiz.getAttribute("phone");
            NodeList lista = raiz.getElementsByTagName("package");
            opendb();
            db2.delete("PACKAGES", null, null);
            for (int i = 0; i < lista.getLength(); i++) {
                Element p = (Element) lista.item(i);
                // A delivered package keeps its delivery date with type "1"; any other status
                // keeps its received date with type "0". Both dates go in the deliveredDate
                // column.
                boolean entregado = p.getAttribute("status").equals("delivered");
                db2.execSQL("INSERT INTO PACKAGES (fromm, courier, deliveredDate, type) VALUES (?,?,?,?)", new Object[]{p.getAttribute("fromm"),
                        p.getAttribute("courier"), p.getAttribute(entregado ? "deliveredDate" : "receivedDate"), entregado ? "1" : "0"});
            }
        } catch (Exception e) {
            showalert("Packages", "The packages could not be loaded");
        }
        // The screen assigns its views after this call returns, so its list is filled afterwards.
        enpantalla(() -> {
            if (pantalla() instanceof PackagesFragment) ((PackagesFragment) pantalla()).onlistviewpackages("0");
        });
    }

    /** The screen shown in the activity's fragment container. */
    private Fragment pantalla() {
        // Found by container id, so it is whichever screen is in front, whatever its tag.
        return ((FragmentActivity) miact).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    // -- Directory
    /** Sends BodyMessage to the resident UserID_Directory (named UserID_To); successSendMessage is "1" once the portal delivered it. */
    private void EnviarMessage() {
        try {
            // Only the body is URL-encoded; the user ids go in as stored.
            String url = String.format("%ssystem/sendDirectoryMessage.aspx?userID=%s&toUserID=%s&body=%s", PROJECT_URL, UserID,
                    UserID_Directory, URLEncoder.encode(BodyMessage, "UTF-8"));
            Globals.globalMainCloseRequest = leer(mainCloseRequest.class, Globals.restAPI.getReservationActivities(url));
            // A failure leaves successSendMessage as it was; only success writes "1".
            if (Globals.globalMainCloseRequest.success == 1) {
                successSendMessage = "1";
                showalert(PROJECT_NAME, "Your message has been sent to " + UserID_To);
            } else {
                showalert(PROJECT_NAME, "An error occurred, try later");
            }
        } catch (Exception e) {
            showalert(PROJECT_NAME, "An error occurred, try later");
        }
    }

    // -- Messages, documents and requests
    /** Lists my messages, newest first, in myrsmessage (column 0 the messageID) and in the list of the screen. */
    private void ConsultaMessages() {
        try {
            NodeList rows = portal("system/getMessages.aspx?userID=%s", UserID).getElementsByTagName("message");
            // _id takes the messageID, because CursorAdapter requires an _id column.
            final MatrixCursor c = new MatrixCursor(new String[]{"_id", "subject", "detail"});
            for (int i = 0; i < rows.getLength(); i++) {
                Element m = (Element) rows.item(i);
                // The second line joins sender and date with two spaces.
                c.addRow(new Object[]{m.getAttribute("messageID"), m.getAttribute("subject"), m.getAttribute("from") + "  " + m.getAttribute("date")});
            }
            // Set only after the whole list has been read; a failure keeps the previous cursor.
            myrsmessage = c;
            enpantalla(() -> lista(R.id.lv_messages, new SimpleCursorAdapter(miact, android.R.layout.simple_list_item_2, c,
                    new String[]{"subject", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}, 0), c.getCount()));
        } catch (Exception e) {
            fallo(e);
        }
    }

    /** Reads the message messageID (the portal marks it read) into lmessages and the screen's fields. */
    private void ConsultaMessage() {
        try {
            // item(0) gives null when no message element came back; that case is handled below.
            Element m = (Element) portal("system/getMessage.aspx?userID=%s&messageID=%s", UserID, messageID).getElementsByTagName("message").item(0);
            // Cleared before the check, so a missing message leaves lmessages empty.
            lmessages.clear();
            if (m == null) {
                showalert(PROJECT_NAME, "This message is no longer available");
                return;
            }
            final HashMap<String, String> message = new HashMap<>();
            for (String k : new String[]{"messageID", "from", "fromUserID", "date", "subject", "body"}) message.put(k, m.getAttribute(k));
            lmessages.add(message);
            enpantalla(() -> {
                int[] ids = {R.id.txt_from, R.id.txt_date, R.id.txt_subject, R.id.txt_body};
                String[] keys = {"from", "date", "subject", "body"};
                for (int i = 0; i < ids.length; i++) {
                    // Fields that the shown screen lacks are skipped.
                    TextView t = miact.findViewById(ids[i]);
                    if (t != null) t.setText(message.get(keys[i]));
                }
            });
        } catch (Exception e) {
            fallo(e);
        }
    }

    /** Sends BodyMessage as the reply to messageID; the portal delivers it to the message's sender. */
    private void ResponderMessage() {
        try {
            // portal URL-encodes the body; anything but "1" counts as not sent.
            boolean ok = "1".equals(portal("system/replyMessage.aspx?userID=%s&messageID=%s&body=%s", UserID, messageID, BodyMessage).getAttribute("success"));
            successSendMessage = ok ? "1" : "0";
            showalert(PROJECT_NAME, ok ? "Your reply has been sent" : "Your reply could not be sent");
        } catch (Exception e) {
            fallo(e);
        }
    }

    /** Deletes messageID at the portal and goes back to the messages. */
    private void BorrarMessage() {
        try {
            // Only "1" goes back to the messages, with the list screen created anew.
            if ("1".equals(portal("system/deleteMessage.aspx?userID=%s&messageID=%s", UserID, messageID).getAttribute("success"))) {
                mostrar(MessageFragment.class, "Messages");
            } else {
                showalert(PROJECT_NAME, "The message could not be deleted");
            }
        } catch (Exception e) {
            fallo(e);
        }
    }

    /** Loads the document categories and documents into CATEGORIAS, subcategorias (the categories that have subcategories)
     * and Documents; the spinner gets "All" and the top categories, myrscategory the same rows with their order flag; then
     * errorTextWeb3 tells the screen to list them. */
    private void ConsultaDocuments() {
        try {
            mainDocumentsActivities docs = leer(mainDocumentsActivities.class, Globals.restAPI.getDocumentsActivities(String.format(
                    "%ssystem/getDocuments.aspx?userID=%s", PROJECT_URL, UserID)));
            Globals.globalMainDocumentsActivities = docs;
            opendb();
            // The three tables are emptied first, so they hold only this load.
            for (String table : new String[]{"Documents", "CATEGORIAS", "subcategorias"}) db2.execSQL("DELETE FROM " + table);
            final MatrixCursor top = new MatrixCursor(new String[]{"categoryID", "category", "orderBy"});
            final List<clscategorias> items = new ArrayList<>();
            // The "All" entry with id -1 comes first, in both the cursor and the spinner items.
            top.addRow(new Object[]{"-1", "All", "1"});
            items.add(new clscategorias("-1", "All"));
            if (docs.categories != null) for (mainDocumentsActivities.itemCategory c : docs.categories) {
                db2.execSQL("INSERT INTO CATEGORIAS (categoryID, category, subCategoryOf, orderBy) VALUES (?, ?, ?, ?)",
                        new Object[]{c.categoryID, c.category, c.subCategoryOf, c.orderBy});
                // A subCategoryOf of "0" marks a top category; all other categories go only to the
                // table.
                if (!"0".equals(c.subCategoryOf)) continue;
                top.addRow(new Object[]{c.categoryID, c.category, c.orderBy});
                items.add(new clscategorias(c.categoryID, c.category));
            }
            // Each parent id that has children is stored once; "0" is left out.
            db2.execSQL("INSERT INTO subcategorias (categoryID) SELECT DISTINCT subCategoryOf FROM CATEGORIAS WHERE subCategoryOf <> '0'");
            if (docs.item != null) for (mainDocumentsActivities.itemDocument d : docs.item) {
                db2.execSQL("INSERT INTO Documents (docID, categoryID, documentName, fileName, category, keyWords, expirationDate, postedOn) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{d.docID, d.categoryID, d.documentName, d.fileName, d.category, d.keyWords, d.expirationDate, d.postedOn});
            }
            myrscategory = top;
            final int total = docs.item == null ? 0 : docs.item.size();
            enpantalla(() -> {
                Spinner spinner = miact.findViewById(R.id.sp_categorias);
                TextView signal = miact.findViewById(R.id.errorTextWeb3);
                // If the documents screen is no longer in front, nothing on screen changes.
                if (spinner == null || signal == null) return;
                // categorias must already hold the screen's adapter; it is refilled in place, so
                // the spinner keeps the same adapter.
                categorias.clear();
                categorias.addAll(items);
                // false selects "All" without an animated change.
                spinner.setSelection(0, false);
                // Writing the count into this view is the signal that makes the screen list the
                // documents.
                signal.setText(String.valueOf(total));
            });
        } catch (Exception e) {
            fallo(e);
        }
    }

    /** Loads the services into lservices (with their acknowledgement and waiver flags) and the screen's spinner. */
    private void ConsultaServicios() {
        try {
            NodeList rows = portal("system/getServices.aspx?userID=%s", UserID).getElementsByTagName("service");
            // Built off the screen and swapped into lservices and servicios together on the main
            // thread, so the list and the spinner stay in the same order.
            final List<HashMap<String, String>> services = new ArrayList<>();
            final List<clsservicios> items = new ArrayList<>();
            for (int i = 0; i < rows.getLength(); i++) {
                Element e = (Element) rows.item(i);
                HashMap<String, String> service = new HashMap<>();
                for (String k : new String[]{"serviceID", "usesAcknowledgement", "acknowledge", "usesWaiver", "waiverSigned", "waiverAdditionalInfo"}) {
                    service.put(k, e.getAttribute(k));
                }
                services.add(service);
                // The spinner item's value is serviceID and its text the service name; lservices
                // has the same order, so a spinner position finds its flags there.
                items.add(new clsservicios(e.getAttribute("serviceID"), e.getAttribute("service")));
            }
            enpantalla(() -> {
                lservices.clear();
                lservices.addAll(services);
                servicios.clear();
                servicios.addAll(items);
            });
        } catch (Exception e) {
            fallo(e);
        }
    }

    /** Saves the new request at the portal with its photos, and the waiver when one was signed; then back to my requests. */
    private void GuardarRequest() {
        try {
            // portal URL-encodes each value.
            Element answer = portal("system/setRequest.aspx?userID=%s&serviceID=%s&description=%s&when=%s&until=%s&authorizeToEnter=%s",
                    UserID, txtService, txtDescription, strWhen, strUntil, authorizeToEnter);
            if (!"1".equals(answer.getAttribute("success"))) {
                showalert(PROJECT_NAME, answer.getAttribute("error"));
                return;
            }
            String requestID = answer.getAttribute("requestID");
            // Photos are uploaded only after the request exists, since each upload needs its
            // requestID.
            for (HashMap<String, String> photo : lphotos) {
                // Camera pictures are named relative to the public Pictures folder; other entries
                // hold a full path.
                File file = "Camera".equals(photo.get("Origen")) ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        photo.get("File")) : new File(String.valueOf(photo.get("File")));
                // A missing file is skipped. An upload failure stops the remaining uploads and
                // ends in the unreachable alert, with the request already saved.
                if (file.isFile()) subirfoto(requestID, file);
            }
            if (blnCreateWaiver) {
                // The waiver's answer is not checked.
                portal("system/setWaiver.aspx?userID=%s&serviceID=%s&requestID=%s&signature=%s&note=%s", UserID, txtService, requestID, mySignature, myNote);
                blnCreateWaiver = false;
            }
            // Cleared only after every upload has succeeded, so a failure keeps the list.
            lphotos.clear();
            showalert(PROJECT_NAME, "Your request has been saved");
            mostrar(MaintenanceFragment.class, "maintenance");
        } catch (Exception e) {
            fallo(e);
        }
    }

    /** Uploads a photo of the request (form-encoded, the image in Base64). */
    private void subirfoto(String requestID, File file) throws IOException {
        // The whole file is read into memory in one array.
        byte[] image = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(image);
        }
        // Encoded as Base64 without line breaks, then URL-encoded, because Base64 uses +, / and =,
        // which have meaning in a form body.
        String form = String.format("userID=%s&requestID=%s&fileName=%s&photo=%s", UserID, requestID, URLEncoder.encode(file.getName(), "UTF-8"),
                URLEncoder.encode(Base64.encodeToString(image, Base64.NO_WRAP), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(PROJECT_URL + "system/uploadRequestPhoto.aspx").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Any status but 200 throws, which GuardarRequest turns into its failure alert.
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("photo not saved: " + c.getResponseCode());
        // The answer body is closed without being read.
        c.getInputStream().close();
    }

    /** Lists the photos of the request EditrequestID. */
    private void ConsultaPhotos() {
        try {
            NodeList rows = portal("system/getRequestPhotos.aspx?userID=%s&requestID=%s", UserID, EditrequestID).getElementsByTagName("photo");
            final List<HashMap<String, String>> photos = new ArrayList<>();
            for (int i = 0; i < rows.getLength(); i++) {
                HashMap<String, String> photo = new HashMap<>();
                // Photos are numbered from 1 in the order the portal lists them.
                photo.put("Photo", String.valueOf(i + 1));
                photo.put("url", ((Element) rows.item(i)).getAttribute("url"));
                photos.add(photo);
            }
            enpantalla(() -> {
                SimpleAdapter adapter = new SimpleAdapter(miact, photos, R.layout.list_item,
                        new String[]{"Photo", "url"}, new int[]{R.id.listitemTextView1, R.id.listitemImageView1});
                // The binder handles the image view by loading the url value into it; the number
                // falls through to the default text binding.
                adapter.setViewBinder((view, data, text) -> {
                    if (!(view instanceof ImageView)) return false;
                    Picasso.with(miact).load(text).into((ImageView) view);
                    return true;
                });
                lista(R.id.lv_photos, adapter, photos.size());
            });
        } catch (Exception e) {
            fallo(e);
        }
    }

    /** Lists my requests, newest first, in myrsmaintenance (recurrenceID, requestID, service, serviceID, requestDate, dueDate,
     * status, note) and in the list of the screen. */
    public void RequestMaintenance2() {
        try {
            mainRequest requests = leer(mainRequest.class, Globals.restAPI.getActivities(String.format(
                    "%ssystem/getRequests.aspx?userID=%s", PROJECT_URL, UserID)));
            Globals.globalMainRequest = requests;
            // _id repeats requestID for CursorAdapter; detail joins date and status for the second
            // line.
            final MatrixCursor c = new MatrixCursor(new String[]{"recurrenceID", "requestID", "service",
                    "serviceID", "requestDate", "dueDate", "status", "note", "_id", "detail"});
            if (requests.item != null) for (itemRequest q : requests.item) {
                c.addRow(new Object[]{q.recurrenceID, q.requestID, q.service, q.serviceID, q.requestDate, q.dueDate, q.status, q.note,
                        q.requestID, q.requestDate + "  " + q.status});
            }
            myrsmaintenance = c;
            enpantalla(() -> lista(R.id.lv_maintenance, new SimpleCursorAdapter(miact, android.R.layout.simple_list_item_2, c,
                    new String[]{"service", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}, 0), c.getCount()));
        } catch (Exception e) {
            fallo(e);
        }
    }

    /** The root of the portal's XML answer at PROJECT_URL + path, each value URL-encoded into its %s. */
    private static Element portal(String path, String... values) throws ParserConfigurationException, IOException, SAXException {
        Object[] encoded = new Object[values.length];
        // Each value is URL-encoded before it is placed, so an & or = in a value stays part of
        // that value; the path's own characters stay as written.
        for (int i = 0; i < values.length; i++) encoded[i] = URLEncoder.encode(values[i], "UTF-8");
        // parse with a URI string fetches and parses on the calling thread; HTTP errors and bad
        // XML surface as exceptions.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(PROJECT_URL + String.format(path, encoded)).getDocumentElement();
    }

    /** Hands a result to the screen once its view is in place: the screens call these steps while they build it. */
    private static void enpantalla(Runnable step) {
        // Posting delays the step until the main thread finishes its current work, such as the
        // screen's onCreateView, so the screen's views exist when it runs.
        new Handler(Looper.getMainLooper()).post(step);
    }

    /** Sets the adapter of the screen's list, and shows its "none" notice (lynotification) when it has no rows. */
    private void lista(int listID, ListAdapter adapter, int rows) {
        ListView list = miact.findViewById(listID);
        // A screen without this list is left alone.
        if (list == null) return;
        list.setAdapter(adapter);
        View none = miact.findViewById(R.id.lynotification);
        // The notice shows only when there are zero rows.
        if (none != null) none.setVisibility(rows == 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows the screen in place of the current one. */
    private void mostrar(Class<?> screen, String tag) {
        ((FragmentActivity) miact).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, Fragment.instantiate(miact, screen.getName()), tag).commit();
    }

    private void fallo(Exception e) {
        // Every portal failure gets this same generic alert after the stack trace is logged.
        e.printStackTrace();
        showalert(PROJECT_NAME, "The portal could not be reached, please try again");
    }

    // -- My information and account
    /** Fills the account screen being built: my units, then the first unit's balances and payments. */
    private void ConsultaAccount() {
        // Found by the tag "AccountFragment"; any other screen in front makes this step do
        // nothing.
        Fragment f = ((FragmentActivity) miact).getSupportFragmentManager().findFragmentByTag("AccountFragment");
        if (!(f instanceof AccountFragment)) return;
        AccountFragment account = (AccountFragment) f;
        // Cleared first, so if the list is still empty after RequestAccount, no unit is picked and
        // no transactions are requested.
        lunits.clear();
        account.RequestAccount();
        if (lunits.isEmpty()) return;
        // The first unit becomes the one shown.
        account.myunitID = lunits.get(0).get("unitID");
        account.RequestTransactions(account.myunitID);
    }

    /** Saves tmpeMail, tmpMobile and tmpPhone as my contact data; they become mine once the portal accepts them. */
    private void GuardarMyInformation() {
        try {
            // Each value is URL-encoded; a null tmp field throws, and its exception message shows
            // as the alert.
            String url = String.format("%ssystem/setUserInformation.aspx?userID=%s&email=%s&mobile=%s&phone=%s", PROJECT_URL, UserID,
                    URLEncoder.encode(tmpeMail, "UTF-8"), URLEncoder.encode(tmpMobile, "UTF-8"), URLEncoder.encode(tmpPhone, "UTF-8"));
            mainSetUser answer = leer(mainSetUser.class, Globals.restAPI.users(url));
            // The fields change only when the portal reports success 1.
            if (answer.success == 1) {
                myEmail = tmpeMail;
                myMobile = tmpMobile;
                my_Phone = tmpPhone;
            }
            showalert(PROJECT_NAME, answer.success == 1 ? answer.description : answer.error);
        } catch (Exception e) {
            showalert(PROJECT_NAME, String.valueOf(e.getMessage()));
        }
    }

    // -- Mobile keys
    /** Asks the portal to move the user's key to this phone. It sends the user a validation code and answers with it; the
     * key screen then shows the code field and its button (successRevo is "1"), or the reason it refused. */
    private void TransferirLlave() {
        // respuesta returns null on any failure, and successRevo then becomes "0".
        Element answer = respuesta(Globals.restAPI.transferKey(String.format("%smodules/assaAbloy/transferKey.aspx?userID=%s", PROJECT_URL, UserID)));
        successRevo = answer == null ? "0" : answer.getAttribute("success");
        if (successRevo.equals("1")) {
            Code = answer.getAttribute("code");
            // These views are changed directly, so the key screen must be in front and this step
            // must run on the main thread.
            miact.findViewById(R.id.txtCode).setVisibility(View.VISIBLE);
            miact.findViewById(R.id.btnValidationCode).setVisibility(View.VISIBLE);
            miact.findViewById(R.id.btnTransferKey).setVisibility(View.GONE);
        }
        // The alert shows the answer's own text, whether the transfer succeeded or not.
        showalert(PROJECT_NAME, answer == null ? "Your key could not be transferred!" : getCharacterDataFromElement(answer));
    }

    /** Has the portal issue an invitation code for the user, into invitationCode ("" when it issues none). */
    public void SolicitudDeLlave() {
        Element answer = respuesta(Globals.restAPI.getInvitationCode(String.format(
                "%smodules/assaAbloy/getInvitationCode.aspx?userID=%s&unitID=%s", PROJECT_URL, UserID, unitID)));
        // A failure or an answer other than "1" leaves invitationCode empty.
        invitationCode = answer != null && answer.getAttribute("success").equals("1") ? getCharacterDataFromElement(answer) : "";
    }

    /** Runs a call to the portal; its answer's root element, or null when there is none. */
    private static Element respuesta(Call<ResponseBody> call) {
        try {
            // A null body throws like any other error here and becomes a null result.
            String xml = call.execute().body().string();
            // The text is parsed from memory through a StringReader.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
