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

/**
 * The app's shared state and helpers. The state is static: the sign-in fills it and every screen
 * reads it. Each screen holds its own instance, sets miact to its Activity, and calls the helpers
 * (alerts, toasts, navigation, the local database db2) through it.
 */
public class TorlezaClass {

    private static final String DB_NAME = "residences.db";
    private static final String SETTINGS = "directorySettings";
    private static final int PERMISSION_REQUEST = 100;
    // Every table the screens read or write, with the columns they use.
    private static final String[] TABLES = {
            "VISITORS (UNITID TEXT, VISITORID TEXT, USERID TEXT, EKEYHOLDER TEXT, PERMISSIONID TEXT, NAME TEXT, LASTNAME TEXT, PHONE TEXT, allowEntrance TEXT, receivePackages TEXT, accessType TEXT, fromm TEXT, too TEXT, photo TEXT, accessUntil TEXT, passid TEXT, duration TEXT, parkingDate TEXT, requestedDate TEXT, Vehicle TEXT, License TEXT, NAMEFULL TEXT, ACCESS_DESCRIPTION2 TEXT, DESCRIPTION3 TEXT, userLogin TEXT, email TEXT)",
            "PACKAGES (ID INTEGER PRIMARY KEY AUTOINCREMENT, fromm TEXT, courier TEXT, deliveredDate TEXT, type TEXT)",
            "DIRECTORY (directoryID TEXT, userID TEXT, calls TEXT, msg TEXT, shareResidence TEXT, shareEmail TEXT, shareTelephone TEXT, shareCellPhone TEXT, fullname TEXT, residence TEXT, phone TEXT, devices TEXT, deviceAPI TEXT, favority TEXT)",
            "FACILITIES (reservationID TEXT, recurrenceID TEXT, activityID TEXT, facilityID TEXT, userID TEXT, activity TEXT, year TEXT, month TEXT, day TEXT, facility TEXT, fromm TEXT, too TEXT, from_ TEXT, to_ TEXT, note TEXT, horas TEXT)",
            "TRANSACTIONS (ID INTEGER, unitID TEXT, date TEXT, amount TEXT, description TEXT)",
            "TAGS (tagID TEXT, tag TEXT)",
            "COMPANIES (companyID TEXT, companyName TEXT, logo TEXT, address TEXT, zipCode TEXT, telephone TEXT, website TEXT, owner TEXT, companyTags TEXT, promotionID TEXT, typeID TEXT, fromm TEXT, datePlaced TEXT, until TEXT, promotionName TEXT, type TEXT, discount TEXT, condition TEXT, additionalInformation TEXT, link TEXT)",
            "Documents (ID INTEGER PRIMARY KEY AUTOINCREMENT, docID TEXT, categoryID TEXT, documentName TEXT, fileName TEXT, category TEXT, keyWords TEXT, expirationDate TEXT, postedOn TEXT)",
            "CATEGORIAS (categoryID TEXT, category TEXT, subCategoryOf TEXT, orderBy TEXT)",
            "subcategorias (categoryID TEXT)"};

    // Constants
    public static final String ACCESS_TYPE_PERMANENT = "3", ACCESS_TYPE_TEMPORARY = "1", ACCESS_TYPE_ONETIME = "-1", ACCESS_TYPE_DENIED = "2";
    public static final String TYPE_PACKAGES = "1", TYPE_VISITORS = "2", TYPE_CLASSIFIEDS = "3", TYPE_MANAGEMENT = "4";
    public static final String ACTIVITY_BLOCK_TIME = "6";

    // Project, user and look
    public static String PROJECT_ID = "1", PROJECT_URL = "", PROJECT_NAME = "", projectIndex = "", cssPage = "", SessionId = "";
    public static String UserID = "0", unitID = "0", NameUserID = "", unit = "", userType = "", unitStatus = "", token = "";
    public static String myEmail = "", myMobile = "", my_Phone = "", myPhone = "", tmpMobile = "", tmpPhone = "", tmpeMail = "";
    public static String background2Dashboard = "", velo2Dashboard = "0", background3Content = "", velo3Content = "0", dashboard = "1";
    public static String BG_HEX_Color = "1E5A96", menu_Alpha = "1", image_tint = "", IconDocuments = "";
    public static boolean login, logOff, Home, Salir, Registro, NoPhone;
    public static String oldPass = "", newPass = "", emailreminder = "", origen = "";
    public static boolean ForgotPassword, ForgotUserName;
    public static String deviceID = "", deviceName = "", deviceType = "", deviceUUID = "", lastLogin = "";

    // Feature flags and directory settings
    public static String allowOpenUnit = "0", allowOpenUnitForServices = "0", visitorParkingPass = "0", visitorsVehicleAndLicense = "0";
    public static String usesMobileKeys = "0", valetInfoOnly = "0", getGuestCar = "0", maxTimeAllowed = "0", WORKORDER_NO_DUEDATE = "0";
    public static String shareName = "0", shareResidence = "0", receiveCalls = "0", receiveMessages = "0", type = "0", selectedPhone = "0";

    // Menu and navigation
    public static List<Map<String, String>> lmenu = new ArrayList<>(), lmenu2 = new ArrayList<>();
    public static String ModuloActivo = "", NivelMenu = "", Titulo = "", Target = "", Icon = "", SeleccionMenu = "", myURL = "";

    // Dashboard
    public static ArrayList<HashMap<String, String>> lDashboardData = new ArrayList<>(), lcameras = new ArrayList<>();
    public static String totalNewMessages = "0", totalNewPackages = "0", totalReservations = "0", batteryLevel = "";
    public static String TituloCam = "", CamURLComplete = "";
    public static Integer TotMsj = 0;
    public static boolean viewbatteryLevel, viewinbox;

    // Mobile keys
    public static String mysmobileKeyID = "0", VLLSEOSEndpointID = "0", AAHSEOSEndpointID = "0", invitationCode = "";
    public static String Code = "", Key = "", successRevo = "", Respuesta = "", keyDescription = "";
    public static boolean HaveKey, firstregister, TransKey;

    // Lists the screens fill and read
    public static ArrayList<HashMap<String, String>> lresources = new ArrayList<>(), lliterales = new ArrayList<>(), lusuarios = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> Activitie = new ArrayList<>(), ldocuments_facility = new ArrayList<>(), lallreservation_facility = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> lshifts = new ArrayList<>(), llimites = new ArrayList<>(), lunits = new ArrayList<>(), ltransactions = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> lnotifications = new ArrayList<>(), lservices = new ArrayList<>(), lphotos = new ArrayList<>(), lmessages = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> lvisitors = new ArrayList<>(), lfavoritos = new ArrayList<>(), lmyphone = new ArrayList<>();

    // Cursors on db2
    public static Cursor myrs, myrsactivity, myrsCompany, myrstags, myrsPromotion, myrsmaintenance, myrsmessage, myrscategory;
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
    public static String myVisitorID = "0", myUserID = "0", passID = "", UserID_Directory = "", UserID_To = "", BodyMessage = "", successSendMessage = "0";
    public static String messageID = "", mytagID = "-1", mytag = "", CompanyID = "", Company = "", CompanyLogo = "", promotionID = "";
    public static String companyPhone = "", companyAddress = "", companyZip = "", companyWebsite = "", Orderby = "1";
    public static String EditrequestID = "", EditrecurrenceID = "", EditrequestDate = "", Editservice = "", Status = "", Editnote = "", EditModerequest = "";
    public static int TotalPhones;

    // Visitor being added or edited, parking and valet
    public static boolean EditMode, revokeKey, ISparking;
    public static String Add_sendElectronicKey = "", Add_invitedMe = "", Add_visitorID = "", Add_unitID = "", Add_userID = "", Add_userLogin = "";
    public static String Add_visitorName = "", Add_visitorLastname = "", Add_visitorEMail = "", Add_visitorMobile = "", Add_preAuthorizedBy = "";
    public static String Add_fromDate = "", Add_toDate = "", Add_visitorType = "", Add_receivePackages = "", Add_allowEntrace = "", Add_isOneTimeVisitor = "";
    public static String Add_fromDay = "", Add_toDay = "", Add_fromMonth = "", Add_toMonth = "", Add_fromYear = "", Add_toYear = "";
    public static String Add_fromHour = "", Add_fromMinutes = "", Add_toHour = "", Add_toMinutes = "", Add_eKey = "", Add_Vehicle = "", Add_License = "";
    public static String parkingDate = "", parkingDuration = "", RequestType = "", valetparam1 = "";

    // Service requests and waivers
    public static String strWhen = "", strUntil = "", txtDescription = "", txtService = "", authorizeToEnter = "", acknowledgement = "";
    public static String mySignature = "", myNote = "";
    public static boolean myusesAcknowledgement, myusesWaiver, mywaiverSigned, mywaiverAdditionalInfo, blnCreateWaiver, blnOK;

    // Activities and reservations
    public static String ActivityID = "", activityTypeID = "", Activity = "", facility = "", facilityID = "", notes = "";
    public static String reservationID = "", reservation_recurrenceID = "", reserfrom = "", tmpReservationID = "", reserveToDate = "";
    public static String dateReservation = "", dateSeleccionada = "", selectedDate = "", SelectDay = "", canReserve = "", IsToday = "", is24HourFacility = "0";
    public static String NewTextHourFrom = "", NewTextHourTo = "", mynewmessage = "", MessageSetReservation = "", reservationDateTime = "";
    public static Date SelectDate, DateReserveTo, tmpDateReserveFrom, tmpDateReserveTo, finalDate, myDateReserveFrom, myDateReserveTo;
    public static int Reservas, Capacity, TotalHoras, HorasOcupadas, CantidadShift, maxCapacity, maxTimePermitted, minHoursByReservation, TotalDias;
    public static int minHour, minMinute, maxHour, maxMinute, NewHourFrom, NewMinuteFrom, NewMinuteTo;
    public static int tmpDesde, tmpHasta, myhourfrom, myminfrom, myhourto, myminto;

    /** The screen's Activity; set by the caller before any helper runs. */
    public Activity miact;
    /** The app's local database, open between opendb() and closedb(). */
    public SQLiteDatabase db2;

    // Spinner items: value is the id sent to the server, the text is what the spinner shows.
    public static class clsduration {
        private final String value, text;
        public clsduration(String value, String text) { this.value = value; this.text = text; }
        public String getValue() { return value; }
        @Override public String toString() { return text; }
    }

    public static class clsunits {
        private final String value, text;
        public clsunits(String value, String text) { this.value = value; this.text = text; }
        public String getValue() { return value; }
        @Override public String toString() { return text; }
    }

    public static class clsservicios {
        private final String value, text;
        public clsservicios(String value, String text) { this.value = value; this.text = text; }
        public String getValue() { return value; }
        @Override public String toString() { return text; }
    }

    public static class clscategorias {
        private final String value, text;
        public clscategorias(String value, String text) { this.value = value; this.text = text; }
        public String getValue() { return value; }
        @Override public String toString() { return text; }
    }

    public static class clsfrom {
        private final String value, text;
        public clsfrom(String value, String text) { this.value = value; this.text = text; }
        public String getValue() { return value; }
        @Override public String toString() { return text; }
    }

    public static class clsusuarios {
        private final String value, text;
        public clsusuarios(String value, String text) { this.value = value; this.text = text; }
        public String getValue() { return value; }
        @Override public String toString() { return text; }
    }

    // ---- Screens and messages

    public void showalert(final String title, final String message) {
        if (miact == null || miact.isFinishing()) return;
        miact.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(miact).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public void showtoastshort(final String text) {
        if (miact == null) return;
        miact.runOnUiThread(new Runnable() {
            public void run() { Toast.makeText(miact, text, Toast.LENGTH_SHORT).show(); }
        });
    }

    /** Opens the given activity in place of the current one, dropping the screens above it. */
    public void steptoactivity(Class<?> destino) {
        miact.startActivity(new Intent(miact, destino).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        miact.finish();
    }

    /** The text of a resource id from lresources (filled at sign-in), or "" when there is none. */
    public String consultaresource(String id) {
        for (HashMap<String, String> r : lresources) {
            if (id.equals(r.get("code"))) return r.get("description") == null ? "" : r.get("description");
        }
        return "";
    }

    // ---- Dates: today's parts, zero-padded

    private String hoy(String formato) { return new SimpleDateFormat(formato).format(new Date()); }
    public String getYear() { return hoy("yyyy"); }
    public String getMonth() { return hoy("MM"); }
    public String getDay() { return hoy("dd"); }
    public String getHour() { return hoy("HH"); }
    public String getMinutes() { return hoy("mm"); }
    /** A time stamp that keeps URLs from being served from a cache. */
    public String getDate() { return hoy("yyyyMMddHHmmss"); }
    public int getAno() { return Calendar.getInstance().get(Calendar.YEAR); }
    public int getMes() { return Calendar.getInstance().get(Calendar.MONTH) + 1; }
    public int getDia() { return Calendar.getInstance().get(Calendar.DAY_OF_MONTH); }

    /** The date as MM/dd/yyyy. */
    public String getDateFormat(Date fecha) { return new SimpleDateFormat("MM/dd/yyyy").format(fecha); }

    /** The date moved by dias days, which may be negative. */
    public Date sumarRestarDiasFecha(Date fecha, int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        calendar.add(Calendar.DAY_OF_YEAR, dias);
        return calendar.getTime();
    }

    /** Whole calendar days from one to two; 0 when two is not after one. */
    public static long daysBetween(Date one, Date two) {
        Calendar start = diaDe(one), end = diaDe(two);
        long dias = 0;
        while (start.before(end)) {
            start.add(Calendar.DAY_OF_MONTH, 1);
            dias++;
        }
        return dias;
    }

    private static Calendar diaDe(Date fecha) {
        Calendar c = Calendar.getInstance();
        c.setTime(fecha);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** "MM/dd/yyyy" gives yyyyMMdd; "MM/dd/yyyy hh:mm AM" gives yyyyMMddHHmm. */
    public String formatDateToXMLFormat(String fecha) {
        String dia = fecha.substring(6, 10) + fecha.substring(0, 2) + fecha.substring(3, 5);
        if (fecha.length() == 10) return dia;
        int hora = Integer.valueOf(fecha.substring(11, 13)) % 12 + (fecha.substring(17, 19).equals("PM") ? 12 : 0);
        return dia + String.format("%02d", hora) + fecha.substring(14, 16);
    }

    // ---- Text

    public static String ucFirst(String texto) {
        if (texto == null || texto.isEmpty()) return texto;
        return texto.substring(0, 1).toUpperCase() + texto.substring(1);
    }

    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        return child instanceof CharacterData ? ((CharacterData) child).getData() : "";
    }

    public String getPhoneName() { return Build.MANUFACTURER + " " + Build.MODEL; }

    // ---- Local database

    public void opendb() {
        if (db2 != null && db2.isOpen()) return;
        db2 = miact.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        for (String table : TABLES) db2.execSQL("CREATE TABLE IF NOT EXISTS " + table);
    }

    /** Closes db2. Rows a cursor has already counted stay readable. */
    public void closedb() {
        if (db2 != null) db2.close();
    }

    // ---- Permissions

    public boolean isPermissionCamera() {
        return ContextCompat.checkSelfPermission(miact, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the camera and storage; true only if the camera is already granted. */
    public boolean isRequestPermissionCamera() {
        ActivityCompat.requestPermissions(miact, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
        return isPermissionCamera();
    }

    public boolean isStoragePermissionContact() {
        return ContextCompat.checkSelfPermission(miact, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the contacts; true only if they are already granted. */
    public boolean RequestPermissionContact() {
        ActivityCompat.requestPermissions(miact, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST);
        return isStoragePermissionContact();
    }

    // ---- Directory sharing settings, kept on the device

    public void cargaSettings() {
        if (miact == null) return;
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
        for (int i = 0; i < Math.min(key.length, values.length); i++) e.putString(key[i], values[i]);
        e.apply();
        cargaSettings();
    }

    // ---- Server steps, numbered as the screens call them; each runs on the caller's thread and hands its result to
    // the screen that called it.

    public void iniciarproceso(int proceso) {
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

    // -- Sign-in, dashboard, credentials and password (issue 4)
    private void RecordarCredenciales() { }
    private void CambiarPassword() { }
    public void ConsultaBackground() { }
    public void RequestMessageDashboard() throws ParserConfigurationException, IOException, SAXException { }
    public boolean LogOff() { return false; }

    // -- Activities and reservations (issue 5)
    public void ConsultaActivities() { }
    public void onlistviewActivities() { }
    public void ConsultaFacility() { }
    public void ConsultaFacilities() { }
    public void ConsultaLimites() { }
    public void DeleteReservations2() { }
    public void createWaiver(String activityID, String reservationID, String reservationDateTime) { }

    // -- Visitors, valet and packages (issue 6)
    private void ConsultaVisitors() { }
    private void GuardarVisitor() { }
    private void BorrarVisitor() { }
    private void ConsultaValet() { }
    private void SolicitarValet() { }
    private void ConsultaPackages() { }

    // -- Directory (issue 7)
    private void EnviarMessage() { }

    // -- Messages, documents and requests (issue 8)
    private void ConsultaMessages() { }
    private void ConsultaMessage() { }
    private void ResponderMessage() { }
    private void BorrarMessage() { }
    private void ConsultaDocuments() { }
    private void ConsultaServicios() { }
    private void GuardarRequest() { }
    private void ConsultaPhotos() { }
    public void RequestMaintenance2() { }

    // -- My information and account (issue 9)
    private void ConsultaAccount() { }
    private void GuardarMyInformation() { }

    // -- Mobile keys (issue 10)
    private void TransferirLlave() { }
    public void SolicitudDeLlave() { }
}
