/*
 * Shows the signed-in user's contact details and, for each of four notification categories, which
 * channel receives notices: voice, SMS or e-mail. onCreateView fills the edit boxes from
 * TorlezaClass static fields, enables the channel buttons that the known contacts allow, and
 * starts loadsettingsnotifications. That call asynchronously fetches the server's XML and writes
 * each category's notification ID into a tag_ view, a code into the matching txt…Voice/SMS/EMail
 * view, and a label onto the button; it also rebuilds TorlezaClass.lnotifications. A channel
 * button opens message(), which preselects from lnotifications, and its switches write the chosen
 * code straight into those text views. saveMyNotifications later reads the text views back and
 * sends them to the server, one category at a time, on a background thread.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import com.torleza.parkgrove.residences.app.data.Globals;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps every widget in a field so that the click listeners, the selection dialog and the Retrofit
 * callback all work on the same views. The txt…Voice/SMS/EMail text views act as the store for the
 * pending choice of each category and channel. The tag_ views carry the notification IDs that the
 * button handlers and the save step send back.
 */
public class MyInformationFragment extends Fragment {

    /**
     * There is one helper per fragment. The LIT_ initializers below run while the fragment is
     * being constructed, which is before onCreateView assigns miact, so their lookups go through
     * this instance before that assignment.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    private ProgressDialog dialog;
    private ConstraintLayout velo;
    String type  = "0";
    /**
     * Holds the success attribute of the last setXMLDocInServer reply. It is reset to empty at the
     * start of each call, so a request that fails before the attribute is read compares as not "1"
     * and never reuses the previous call's result.
     */
    String Resultado = "";

    private Handler handler;

    /**
     * Label strings, each fetched once by resource key when the fragment is created. message()
     * uses them for the dialog title, the row captions and the button labels, and
     * saveMyNotifications uses them to name the category that failed.
     */
    public String LIT_PACKAGES = myTorlezaClass.consultaresource("4569");
    public String LIT_VISITORS = myTorlezaClass.consultaresource("21207");
    public String LIT_CLASSIFIEDS = myTorlezaClass.consultaresource("22003");
    public String LIT_MANAGEMENT = myTorlezaClass.consultaresource("22600");

    public String LIT_MOBILE = myTorlezaClass.consultaresource("131");
    public String LIT_PHONE = myTorlezaClass.consultaresource("129");
    /**
     * These two labels are fixed literals rather than lookups, so they stay the same whatever
     * consultaresource returns for the other keys.
     */
    public String LIT_SMS = "SMS";
    public String LIT_EMAIL = "eMail";
    public String LIT_NONE = myTorlezaClass.consultaresource("584");
    public String LIT_VOICE = myTorlezaClass.consultaresource("4090");
    public String LIT_NA = myTorlezaClass.consultaresource("2394");
    public String LIT_DO_NOT_SEND = myTorlezaClass.consultaresource("2864");
    public String LIT_SEND_TO_MOBILE = myTorlezaClass.consultaresource("2865");
    public String LIT_SEND_TO_PHONE = myTorlezaClass.consultaresource("2866");
    public String LIT_SEND_TO_EMAIL = myTorlezaClass.consultaresource("2867");
    /**
     * message() fills this template by replacing <TYPE> with the channel label and <ORIGIN> with
     * the category label. For example, the voice button of the packages row yields the template
     * with LIT_VOICE and LIT_PACKAGES substituted.
     */
    public String LIT_TITLE_SELECTION = myTorlezaClass.consultaresource("4576");
    /**
     * saveMyNotifications replaces <TYPE> in this template with the label of the first category
     * whose server write did not report success.
     */
    public String LIT_ERROR_MESSAGE = myTorlezaClass.consultaresource("1013");


    /**
     * These boxes are seeded from TorlezaClass.myMobile, my_Phone and myEmail. Their current
     * lengths decide which voice and SMS buttons are enabled, both in onCreateView and after each
     * settings load.
     */
    EditText edt_mobile,edt_phone,edt_email;
    /**
     * Each txt…Voice, txt…SMS and txt…EMail view holds a one-character code for its category and
     * channel. The settings load writes it, the dialog switches overwrite it, and
     * saveMyNotifications reads it. The layout's own text stays in place until one of these writes
     * it.
     */
    TextView txt_mobile,txt_phone,txt_email, txt_email2, txtPackagesSMS, txtPackagesEMail, txtVisitorsVoice, txtVisitorsSMS, txtVisitorsEMail;
    TextView txtClassifiedsVoice, txtClassifiedsSMS, txtClassifiedsEMail, txtManagementVoice, txtManagementSMS;
    TextView txtPackagesVoice;
    TextView txt_myinformation, txt_mynotifications, txt_voice, txt_sms, txt_packages, txt_visitors, txt_classifieds, txt_management;
    /**
     * Each tag view holds the notificationID of its category as set by the last settings load.
     * Every channel button and the save step read it at click time.
     */
    TextView tag_p, tag_v, tag_c, tag_m;
    /**
     * Each btn_<category>_<channel> opens the selection dialog, and its text shows the current
     * choice. The management category has voice and SMS buttons only.
     */
    Button btn_p_voice, btn_p_sms,btn_p_email, btn_v_voice, btn_v_sms,btn_v_email,btn_m_voice,btn_m_sms,btn_c_voice,btn_c_sms,btn_c_email,btnSave_Inf,btnSave_Not,btnChangePassword;
    /**
     * The view with id container, which receives the downloaded background image once Picasso
     * succeeds.
     */
    private CoordinatorLayout mConstraintLayout;
    Button btn_packages;
    ListView lv;
    ListView lv_fav;
    ImageView search;
    ImageView settings;
    /**
     * Root views of the two dialogs, inflated again every time a dialog opens, so no state carries
     * over between openings.
     */
    View myview,myviewcq,view;
    public String categoryID;
    LinearLayout lyfav;

    /**
     * Adds the items from R.menu.context_menu, inflated through the hosting activity's
     * MenuInflater, after whatever the superclass put into the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }

    /**
     * Builds the screen in a fixed order: bind the views, seed the edit boxes, start the
     * background download, set the labels, enable the buttons from the seeded values, start the
     * settings load, and then attach listeners. The settings load returns before any data arrives,
     * so the button labels and lnotifications are filled in later by its callback. If a channel
     * button is tapped before then, the dialog finds no matching entry.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is handed to the helper first, so the consultaresource and showalert calls
        // made later in this method and in the callbacks go through an instance that has it.
        myTorlezaClass.miact = getActivity();
        view = inflater.inflate(R.layout.myinformation_fragment,container, false);
        lv = (ListView) view.findViewById(R.id.lv_directory);
        lv_fav = (ListView) view.findViewById(R.id.lv_fav);
        search = (ImageView) view.findViewById(R.id.search);
        settings = (ImageView)  view.findViewById(R.id.settings);
        edt_mobile = (EditText)  view.findViewById(R.id.edt_mobile);
        edt_phone = (EditText)  view.findViewById(R.id.edt_phone);
        edt_email = (EditText) view.findViewById(R.id.edt_email);
        txt_mobile =  (TextView) view.findViewById(R.id.txt_mobile);
        txt_phone =  (TextView) view.findViewById(R.id.txt_phone);
        txt_email =  (TextView) view.findViewById(R.id.txt_email);

        tag_p =  (TextView) view.findViewById(R.id.tag_p);
        tag_v =  (TextView) view.findViewById(R.id.tag_v);
        tag_c =  (TextView) view.findViewById(R.id.tag_c);
        tag_m =  (TextView) view.findViewById(R.id.tag_m);

        txt_myinformation = (TextView) view.findViewById(R.id.txt_myinformation);
        txt_mynotifications = (TextView) view.findViewById(R.id.txt_mynotifications);

        // The enabling checks further down measure these boxes, so they must be filled before
        // those checks run.
        edt_email.setText(TorlezaClass.myEmail);
        edt_mobile.setText(TorlezaClass.myMobile);
        edt_phone.setText(TorlezaClass.my_Phone);

        edt_mobile.addTextChangedListener(new TextWatcher() {
            int length_before = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                length_before = s.length();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        edt_phone.addTextChangedListener(new TextWatcher() {
            int length_before = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                length_before = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });




        txtPackagesVoice = (TextView)  view.findViewById(R.id.txtPackagesVoice);
        txtPackagesSMS = (TextView)  view.findViewById(R.id.txtPackagesSMS);
        txtPackagesEMail = (TextView)  view.findViewById(R.id.txtPackagesEMail);

        txtVisitorsVoice = (TextView)  view.findViewById(R.id.txtVisitorsVoice);
        txtVisitorsSMS = (TextView)  view.findViewById(R.id.txtVisitorsSMS);
        txtVisitorsEMail = (TextView)  view.findViewById(R.id.txtVisitorsEMail);

        txtClassifiedsVoice = (TextView)  view.findViewById(R.id.txtClassifiedsVoice);
        txtClassifiedsSMS = (TextView)  view.findViewById(R.id.txtClassifiedsSMS);
        txtClassifiedsEMail = (TextView)  view.findViewById(R.id.txtClassifiedsEMail);

        txtManagementVoice = (TextView)  view.findViewById(R.id.txtManagementVoice);
        txtManagementSMS = (TextView)  view.findViewById(R.id.txtManagementSMS);

        txt_voice = (TextView)  view.findViewById(R.id.txt_voice);
        txt_sms = (TextView)  view.findViewById(R.id.txt_sms);
        txt_email2 = (TextView)  view.findViewById(R.id.txt_email2);
        txt_packages = (TextView)  view.findViewById(R.id.txt_packages);
        txt_visitors = (TextView)  view.findViewById(R.id.txt_visitors);
        txt_classifieds = (TextView)  view.findViewById(R.id.txt_classifieds);
        txt_management = (TextView)  view.findViewById(R.id.txt_management);

        btn_p_voice = (Button)  view.findViewById(R.id.btn_p_voice);
        btn_p_sms = (Button)  view.findViewById(R.id.btn_p_sms);
        btn_p_email = (Button)  view.findViewById(R.id.btn_p_email);

        btn_v_voice = (Button)  view.findViewById(R.id.btn_v_voice);
        btn_v_sms = (Button)  view.findViewById(R.id.btn_v_sms);
        btn_v_email = (Button)  view.findViewById(R.id.btn_v_email);

        btn_c_voice = (Button)  view.findViewById(R.id.btn_c_voice);
        btn_c_sms = (Button)  view.findViewById(R.id.btn_c_sms);
        btn_c_email = (Button)  view.findViewById(R.id.btn_c_email);

        btn_m_voice = (Button)  view.findViewById(R.id.btn_m_voice);
        btn_m_sms = (Button)  view.findViewById(R.id.btn_m_sms);

        btnSave_Inf = (Button)  view.findViewById(R.id.btnSave_Inf);
        btnSave_Not = (Button)  view.findViewById(R.id.btnSave_Not);
        btnChangePassword = (Button)  view.findViewById(R.id.btnChangePassword);

        // This ImageView is never added to the layout. It only serves as Picasso's target, so that
        // on success its drawable can be copied onto the container's background. On error nothing
        // changes and the layout's own background stays.
        final  ImageView img = new ImageView(getContext());
        lyfav = (LinearLayout)view.findViewById(R.id.lyfav);
        mConstraintLayout = view.findViewById(R.id.container);

        // The address is PROJECT_URL followed directly by mobile/graphics/backgrounds/ and
        // background3Content, with no separator added. For a correct path, PROJECT_URL must end
        // with a slash.
        Picasso.with(img.getContext()).load(String.format("%smobile/graphics/backgrounds/%s",TorlezaClass.PROJECT_URL,TorlezaClass.background3Content)).into(img, new com.squareup.picasso.Callback(){
            @Override
            public void onSuccess() {
                mConstraintLayout.setBackground(img.getDrawable());
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onError() {}
        });

        TorlezaClass.ModuloActivo = "MyInformation";
        velo = (ConstraintLayout)view.findViewById(R.id.velo);
        // The velo overlay is hidden only when velo3Content is exactly "0". Any other value,
        // including an empty string, leaves it visible.
        if(TorlezaClass.velo3Content.equals("0")){
            velo.setVisibility(View.GONE);
        }else {
            velo.setVisibility(View.VISIBLE);
        }



        txt_myinformation.setText(myTorlezaClass.consultaresource("4574"));
        txt_mynotifications.setText(myTorlezaClass.consultaresource("4575"));
        txt_mobile.setText(LIT_MOBILE);
        txt_email.setText(LIT_EMAIL);
        txt_email2.setText(LIT_EMAIL);
        txt_phone.setText(LIT_PHONE);

        txt_voice.setText(LIT_VOICE);
        txt_sms.setText(LIT_SMS);

        txt_packages.setText(LIT_PACKAGES);
        txt_visitors.setText(LIT_VISITORS);
        txt_classifieds.setText(LIT_CLASSIFIEDS);
        txt_management.setText(LIT_MANAGEMENT);


        // Voice needs either number. For example, if the phone box holds ten digits and the mobile
        // box is empty, all four voice buttons are enabled while the SMS block below disables
        // every SMS button.
        if(edt_phone.getText().toString().length() == 0 && edt_mobile.getText().toString().length() == 0){
            btn_p_voice.setEnabled(false);
            btn_m_voice.setEnabled(false);
            btn_v_voice.setEnabled(false);
            btn_c_voice.setEnabled(false);
        }else{
            btn_p_voice.setEnabled(true);
            btn_m_voice.setEnabled(true);
            btn_v_voice.setEnabled(true);
            btn_c_voice.setEnabled(true);
        }


        // SMS depends on the mobile number alone, because the dialog offers SMS only to the mobile
        // row.
        if(edt_mobile.getText().toString().length() == 0){
            btn_p_sms.setEnabled(false);
            btn_m_sms.setEnabled(false);
            btn_v_sms.setEnabled(false);
            btn_c_sms.setEnabled(false);
        }else{
            btn_p_sms.setEnabled(true);
            btn_m_sms.setEnabled(true);
            btn_v_sms.setEnabled(true);
            btn_c_sms.setEnabled(true);
        }

        // This check tests TorlezaClass.myEmail rather than the edit box, though at this point the
        // box was just seeded from it. It enables three e-mail buttons, because management has
        // none.
        if(TorlezaClass.myEmail.length() == 0){
            btn_p_email.setEnabled(false);
            btn_v_email.setEnabled(false);
            btn_c_email.setEnabled(false);
        }else{
            btn_p_email.setEnabled(true);
            btn_v_email.setEnabled(true);
            btn_c_email.setEnabled(true);
        }

        // The return value is always false and is ignored here. Labels, tag IDs and lnotifications
        // are updated later, when the Retrofit callback runs.
        loadsettingsnotifications();



        btnChangePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                changepassword();

            }});

        btnSave_Inf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                // The limits count characters, not digits. An empty field is accepted, and so is a
                // phone of 10 or more characters or a mobile of 11 or more. For example,
                // "555-123-45" is 10 characters and passes the phone check. The mobile is tested
                // only when the phone passes, so at most one alert appears per tap.
                if((edt_phone.length() < 10) && (edt_phone.length() != 0)) {
                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,"The phone must contain at least 10 digits");
                }else if((edt_mobile.length() < 11) && (edt_mobile.length() != 0)){
                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,"The mobile must contain at least 11 digits");
                }else{
                    // The three values are staged in shared static fields before process 47
                    // starts. Nothing here copies them into myMobile, my_Phone or myEmail, which
                    // the dialog and saveMyNotifications read.
                    TorlezaClass.tmpMobile = edt_mobile.getText().toString();
                    TorlezaClass.tmpPhone = edt_phone.getText().toString();
                    TorlezaClass.tmpeMail = edt_email.getText().toString();
                    myTorlezaClass.iniciarproceso(47);
                }



            }});





        btnSave_Not.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saveMyNotifications();

            }});




        // Every channel button follows this pattern. It reads its category's notification ID from
        // the tag view, records the channel in TorlezaClass.origen, and opens the dialog for that
        // category, channel and ID. Eleven buttons use this pattern: three each for packages,
        // visitors and classifieds, and two for management.
        btn_p_voice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The ID is read at click time, so it reflects the most recent settings load
                // rather than the value the view held when the listener was attached.
                final String val = tag_p.getText().toString();
                TorlezaClass.origen = "voice";
                message(val, "voice", TorlezaClass.TYPE_PACKAGES);

            }});

        btn_p_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String val = tag_p.getText().toString();
                TorlezaClass.origen = "sms";
                message(val,"sms", TorlezaClass.TYPE_PACKAGES);

            }});

        btn_p_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String val = tag_p.getText().toString();
                TorlezaClass.origen = "email";
                message(val,"email", TorlezaClass.TYPE_PACKAGES);

            }});



        btn_v_voice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String val = tag_v.getText().toString();
                TorlezaClass.origen = "voice";
                message(val, "voice", TorlezaClass.TYPE_VISITORS);

            }});

        btn_v_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String val = tag_v.getText().toString();
                TorlezaClass.origen = "sms";
                message(val,"sms", TorlezaClass.TYPE_VISITORS);

            }});

        btn_v_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String val = tag_v.getText().toString();
                TorlezaClass.origen = "email";
                message(val,"email", TorlezaClass.TYPE_VISITORS);

            }});


        btn_c_voice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String val = tag_c.getText().toString();
                TorlezaClass.origen = "voice";
                message(val, "voice", TorlezaClass.TYPE_CLASSIFIEDS);

            }});

        btn_c_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String val = tag_c.getText().toString();
                TorlezaClass.origen = "sms";
                message(val,"sms", TorlezaClass.TYPE_CLASSIFIEDS);

            }});

        btn_c_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String val = tag_c.getText().toString();
                TorlezaClass.origen = "email";
                message(val,"email", TorlezaClass.TYPE_CLASSIFIEDS);

            }});


        btn_m_voice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String val = tag_m.getText().toString();
                TorlezaClass.origen = "voice";
                message(val, "voice", TorlezaClass.TYPE_MANAGEMENT);

            }});

        btn_m_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String val = tag_m.getText().toString();
                TorlezaClass.origen = "sms";
                message(val,"sms", TorlezaClass.TYPE_MANAGEMENT);

            }});


        return view;
    }

    /**
     * Opens a modal form with three password fields. Save copies the old and new values into
     * TorlezaClass.oldPass and newPass, then compares the new value with its confirmation using an
     * exact, case-sensitive equals. Only on a match does it start process 6 and close the form; on
     * a mismatch a toast appears and the form stays open. Two empty fields count as equal and
     * pass.
     */
    @SuppressLint("WrongViewCast")
    private void changepassword(){

        myview = LayoutInflater.from(getContext()).inflate(R.layout.dialogchangepassword, null);

        final EditText oldPassword = (EditText) myview.findViewById(R.id.txtOldPass);
        final EditText newPassword = (EditText) myview.findViewById(R.id.txtNewPass);
        final EditText newPasswordAgain = (EditText) myview.findViewById(R.id.txtNewPassAgain);
        Button save =  myview.findViewById(R.id.btnSave);
        Button cancel =  myview.findViewById(R.id.btnCancel);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(myview);
        builder.setCancelable(true);

        // The dialog is created before the button listeners are attached, so both listeners can
        // capture it as a final local and dismiss it.
        final AlertDialog ad = builder.create();

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ad.dismiss();

            }});

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both statics are overwritten before the comparison, so a mismatched attempt
                // still leaves the latest typed values in them.
                TorlezaClass.oldPass = oldPassword.getText().toString();
                TorlezaClass.newPass = newPassword.getText().toString();
                String v_newPassagain = newPasswordAgain.getText().toString();

                if(TorlezaClass.newPass.equals(v_newPassagain)){
                    myTorlezaClass.iniciarproceso(6);
                    ad.dismiss();
                }else{
                    Toast.makeText(getContext(), "The new password confirmation is invalid, Verify", Toast.LENGTH_SHORT).show();
                }


            }

        });

        ad.show();

    }

    // Selection values: "0" = do not send, "1" = mobile / e-mail, "2" = phone
    @SuppressLint("WrongViewCast")
    private void message(String val, String method, String type_){

        // Builds the per-channel choice dialog. Row L1, "do not send", is always shown, while L2
        // (mobile or e-mail) and L3 (phone) start hidden. The entry in lnotifications whose
        // notificationID equals val sets the initial switch and the visible rows. The switch
        // listeners are attached only after that prefill, so the prefill's setChecked calls write
        // nothing. Once attached, each switch change writes its code into the category's text view
        // at once. Save only relabels the button, and Cancel only dismisses. Codes the switches
        // already wrote remain and go out on the next notifications save.
        myviewcq = LayoutInflater.from(getContext()).inflate(R.layout.dialogmyinformation,null);
        TextView txt_dialog1 = (TextView) myviewcq.findViewById(R.id.txt_dialog1);
        TextView txt_dialog2 = (TextView) myviewcq.findViewById(R.id.txt_dialog2);
        TextView txt_dialog3 = (TextView) myviewcq.findViewById(R.id.txt_dialog3);
        TextView title = (TextView) myviewcq.findViewById(R.id.title);
        LinearLayout L1 = (LinearLayout) myviewcq.findViewById(R.id.L1);
        LinearLayout L2 = (LinearLayout) myviewcq.findViewById(R.id.L2);
        LinearLayout L3 = (LinearLayout) myviewcq.findViewById(R.id.L3);
        Switch switch0 = (Switch) myviewcq.findViewById(R.id.switch0);
        Switch switch1 = (Switch) myviewcq.findViewById(R.id.switch1);
        Switch switch2 = (Switch) myviewcq.findViewById(R.id.switch2);
        Button btnCancel = myviewcq.findViewById(R.id.btnCancel);
        Button btnSave = myviewcq.findViewById(R.id.btnSave);

        L2.setVisibility(View.GONE);
        L3.setVisibility(View.GONE);
        String str_myTitle = "";

        txt_dialog1.setText(LIT_DO_NOT_SEND);

        // Every entry is checked, and a later match overrides an earlier one. If nothing matches,
        // for instance because lnotifications was just cleared by a load still in flight, no
        // switch is preselected, the title keeps the layout's text, and rows L2 and L3 stay
        // hidden.
        for (int i = 0; i < TorlezaClass.lnotifications.size(); i++) {

            if (TorlezaClass.lnotifications.get(i).get("notificationID").equals(val)){

                String voice = TorlezaClass.lnotifications.get(i).get("voice");
                String voiceAddress1 = TorlezaClass.lnotifications.get(i).get("voiceAddress1");
                String voiceAddress2 = TorlezaClass.lnotifications.get(i).get("voiceAddress2");
                String sms = TorlezaClass.lnotifications.get(i).get("sms");
                String email = TorlezaClass.lnotifications.get(i).get("email");
                String smsAddress = TorlezaClass.lnotifications.get(i).get("smsAddress");
                String emailAddress = TorlezaClass.lnotifications.get(i).get("emailAddress");

                // The category label is chosen for the title's <ORIGIN>. An unknown type leaves
                // the placeholder replaced by an empty string.
                if(type_.equals(TorlezaClass.TYPE_PACKAGES)){
                    str_myTitle = LIT_PACKAGES;
                }else if(type_.equals(TorlezaClass.TYPE_VISITORS)){
                    str_myTitle = LIT_VISITORS;
                }else if(type_.equals(TorlezaClass.TYPE_CLASSIFIEDS)){
                    str_myTitle = LIT_CLASSIFIEDS;
                }else if(type_.equals(TorlezaClass.TYPE_MANAGEMENT)){
                    str_myTitle = LIT_MANAGEMENT;
                }else{
                    str_myTitle = "";
                }


                if(method.equals("voice")){

                    // The stored voice code picks the switch: "1" selects switch1, "2" selects
                    // switch2 and "0" selects switch0. Any other value leaves all three off until
                    // the user chooses.
                    if (voice.equals("1")) {
                        switch1.setChecked(true);
                    }else if (voice.equals("2")) {
                        switch2.setChecked(true);
                    }else if (voice.equals("0")) {
                        switch0.setChecked(true);
                    }


                    // For example, a voice dialog opened from the visitors row gets
                    // LIT_TITLE_SELECTION with <TYPE> replaced by LIT_VOICE and <ORIGIN> by
                    // LIT_VISITORS.
                    title.setText(LIT_TITLE_SELECTION.replace("<TYPE>", LIT_VOICE).replace("<ORIGIN>", str_myTitle));

                    // The rows follow whichever contacts exist. For example, if myMobile is empty
                    // and my_Phone is set, only L1 and L3 appear. If both are empty, only L1
                    // appears.
                    if(TorlezaClass.myMobile.length() > 0){
                        L2.setVisibility(View.VISIBLE);
                        txt_dialog2.setText(LIT_SEND_TO_MOBILE);
                        if(TorlezaClass.my_Phone.length() > 0){
                            L3.setVisibility(View.VISIBLE);
                            txt_dialog3.setText(LIT_SEND_TO_PHONE);
                        }else{
                            L3.setVisibility(View.GONE);
                        }
                    }else{
                        L2.setVisibility(View.GONE);
                        if(TorlezaClass.my_Phone.length() > 0){
                            L3.setVisibility(View.VISIBLE);
                            txt_dialog3.setText(LIT_SEND_TO_PHONE);
                        }
                    }


                }else if(method.equals("sms")){

                    // A stored "1" preselects the mobile switch only when the entry's smsAddress
                    // is non-empty; otherwise no switch starts checked. The phone row is never
                    // shown for SMS, so code "2" cannot be chosen here.
                    if (sms.equals("1")){
                        if (smsAddress.length() > 0){
                            switch1.setChecked(true);
                        }
                    }else if (sms.equals("0")) {
                        switch0.setChecked(true);
                    }

                    title.setText(LIT_TITLE_SELECTION.replace("<TYPE>", LIT_SMS).replace("<ORIGIN>", str_myTitle));

                    if(TorlezaClass.myMobile.length() > 0){
                        L2.setVisibility(View.VISIBLE);
                        txt_dialog2.setText(LIT_SEND_TO_MOBILE);
                    }

                }else if(method.equals("email")){

                    // This follows the SMS rule: "1" preselects switch1 only when emailAddress is
                    // non-empty, and row L2 is labelled as the e-mail target.
                    if (email.equals("1")) {
                        if (emailAddress.length() > 0) {
                            switch1.setChecked(true);
                        }
                    }else if (email.equals("0")) {
                        switch0.setChecked(true);
                    }

                    title.setText(LIT_TITLE_SELECTION.replace("<TYPE>", LIT_EMAIL).replace("<ORIGIN>", str_myTitle));

                    if(TorlezaClass.myEmail.length() > 0){
                        L2.setVisibility(View.VISIBLE);
                        txt_dialog2.setText(LIT_SEND_TO_EMAIL);
                    }

                }

            }
        }


        // Turning switch0 on clears the other two switches, and their listeners fire with false,
        // then writes "0" for this category and channel. Turning it off while neither other switch
        // is on forces switch1 on, so one option always stays checked. Trace: with switch0 on, the
        // user taps switch1. Switch1's listener clears switch0. Switch0's listener sees switch1
        // already checked and does nothing. Switch1's listener then writes "1".
        switch0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){

                    switch1.setChecked(false);
                    switch2.setChecked(false);

                    if(type_.equals(TorlezaClass.TYPE_PACKAGES)){
                        if(method.equals("voice")){
                            txtPackagesVoice.setText("0");
                        }else if(method.equals("sms")){
                            txtPackagesSMS.setText("0");
                        }else if(method.equals("email")){
                            txtPackagesEMail.setText("0");
                        }
                    }else if(type_.equals(TorlezaClass.TYPE_VISITORS)){
                        if(method.equals("voice")){
                            txtVisitorsVoice.setText("0");
                        }else if(method.equals("sms")){
                            txtVisitorsSMS.setText("0");
                        }else if(method.equals("email")){
                            txtVisitorsEMail.setText("0");
                        }
                    }else if(type_.equals(TorlezaClass.TYPE_CLASSIFIEDS)){
                        if(method.equals("voice")){
                            txtClassifiedsVoice.setText("0");
                        }else if(method.equals("sms")){
                            txtClassifiedsSMS.setText("0");
                        }else if(method.equals("email")){
                            txtClassifiedsEMail.setText("0");
                        }
                    }else if(type_.equals(TorlezaClass.TYPE_MANAGEMENT)){
                        if(method.equals("voice")){
                            txtManagementVoice.setText("0");
                        }else if(method.equals("sms")){
                            txtManagementSMS.setText("0");
                        }
                    }

                }else{
                    // Because this fallback checks switch1, whose own listener writes "1", turning
                    // "do not send" off always stores code "1", even when row L2 is hidden.
                    if(switch1.isChecked() || switch2.isChecked()){

                    }else{
                        switch1.setChecked(true);
                    }
                }

            }
        });


        // Switch1 writes "1", which the Save step shows as LIT_MOBILE for voice and SMS and as
        // LIT_EMAIL for e-mail. Unchecking it while the others are off re-checks switch1 itself.
        // Its listener then runs again with true and rewrites "1", so it cannot be left off on its
        // own.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){

                    switch0.setChecked(false);
                    switch2.setChecked(false);

                    if(type_.equals(TorlezaClass.TYPE_PACKAGES)){
                        if(method.equals("voice")){
                            txtPackagesVoice.setText("1");
                        }else if(method.equals("sms")){
                            txtPackagesSMS.setText("1");
                        }else if(method.equals("email")){
                            txtPackagesEMail.setText("1");
                        }
                    }else if(type_.equals(TorlezaClass.TYPE_VISITORS)){
                        if(method.equals("voice")){
                            txtVisitorsVoice.setText("1");
                        }else if(method.equals("sms")){
                            txtVisitorsSMS.setText("1");
                        }else if(method.equals("email")){
                            txtVisitorsEMail.setText("1");
                        }
                    }else if(type_.equals(TorlezaClass.TYPE_CLASSIFIEDS)){
                        if(method.equals("voice")){
                            txtClassifiedsVoice.setText("1");
                        }else if(method.equals("sms")){
                            txtClassifiedsSMS.setText("1");
                        }else if(method.equals("email")){
                            txtClassifiedsEMail.setText("1");
                        }
                    }else if(type_.equals(TorlezaClass.TYPE_MANAGEMENT)){
                        if(method.equals("voice")){
                            txtManagementVoice.setText("1");
                        }else if(method.equals("sms")){
                            txtManagementSMS.setText("1");
                        }
                    }

                }else{
                    if(switch0.isChecked() || switch2.isChecked()){

                    }else{
                        switch1.setChecked(true);
                    }
                }

            }
        });

        // Code "2" is stored for voice only, since only the voice dialog shows the phone row. When
        // switch2 is turned off, switch1 is checked unless switch0 is on. If switch1 caused the
        // change, it is already checked and that call does nothing.
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){

                    switch1.setChecked(false);
                    switch0.setChecked(false);

                    if(type_.equals(TorlezaClass.TYPE_PACKAGES)){
                        if(method.equals("voice")){
                            txtPackagesVoice.setText("2");
                        }
                    }else if(type_.equals(TorlezaClass.TYPE_VISITORS)){
                        if(method.equals("voice")){
                            txtVisitorsVoice.setText("2");
                        }
                    }else if(type_.equals(TorlezaClass.TYPE_CLASSIFIEDS)){
                        if(method.equals("voice")){
                            txtClassifiedsVoice.setText("2");
                        }
                    }else if(type_.equals(TorlezaClass.TYPE_MANAGEMENT)){
                        if(method.equals("voice")){
                            txtManagementVoice.setText("2");
                        }
                    }


                }else{
                    if(switch0.isChecked()){

                    }else{
                        switch1.setChecked(true);
                    }
                }

            }
        });



        // The dialog is built after the listeners are attached. Being cancelable, a back press or
        // an outside tap dismisses it the same way Cancel does, leaving any codes already written.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(myviewcq);
        builder.setCancelable(true);

        final AlertDialog ad = builder.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ad.dismiss();

            }});

        // The stored code is translated into the button's label: "0" gives LIT_NONE, "1" gives
        // LIT_MOBILE for voice and SMS or LIT_EMAIL for e-mail, and "2" gives LIT_PHONE for voice.
        // A code outside these leaves the label as it was. Nothing is sent to the server here;
        // that waits for btnSave_Not.
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(type_.equals(TorlezaClass.TYPE_PACKAGES)){
                    if(method.equals("voice")){
                        if(txtPackagesVoice.getText().toString().equals("0")){

                            btn_p_voice.setText(LIT_NONE);

                        }else if(txtPackagesVoice.getText().toString().equals("1")){

                            btn_p_voice.setText(LIT_MOBILE);

                        }else if(txtPackagesVoice.getText().toString().equals("2")){

                            btn_p_voice.setText(LIT_PHONE);

                        }
                    }else if(method.equals("sms")){

                        if(txtPackagesSMS.getText().toString().equals("0")){
                            btn_p_sms.setText(LIT_NONE);
                        }else if(txtPackagesSMS.getText().toString().equals("1")){
                            btn_p_sms.setText(LIT_MOBILE);
                        }

                    }else if(method.equals("email")){

                        if(txtPackagesEMail.getText().toString().equals("0")){
                            btn_p_email.setText(LIT_NONE);
                        }else if(txtPackagesEMail.getText().toString().equals("1")){
                            btn_p_email.setText(LIT_EMAIL);
                        }

                    }
                }else if(type_.equals(TorlezaClass.TYPE_VISITORS)){
                    if(method.equals("voice")){

                        if(txtVisitorsVoice.getText().toString().equals("0")){
                            btn_v_voice.setText(LIT_NONE);
                        }else if(txtVisitorsVoice.getText().toString().equals("1")){
                            btn_v_voice.setText(LIT_MOBILE);
                        }else if(txtVisitorsVoice.getText().toString().equals("2")){
                            btn_v_voice.setText(LIT_PHONE);
                        }

                    }else if(method.equals("sms")){
                        if(txtVisitorsSMS.getText().toString().equals("0")){
                            btn_v_sms.setText(LIT_NONE);
                        }else if(txtVisitorsSMS.getText().toString().equals("1")){
                            btn_v_sms.setText(LIT_MOBILE);
                        }
                    }else if(method.equals("email")){

                        if(txtVisitorsEMail.getText().toString().equals("0")){
                            btn_v_email.setText(LIT_NONE);
                        }else if(txtVisitorsEMail.getText().toString().equals("1")){
                            btn_v_email.setText(LIT_EMAIL);
                        }

                    }

                }else if(type_.equals(TorlezaClass.TYPE_CLASSIFIEDS)){
                    if(method.equals("voice")){

                        if(txtClassifiedsVoice.getText().toString().equals("0")){
                            btn_c_voice.setText(LIT_NONE);
                        }else if(txtClassifiedsVoice.getText().toString().equals("1")){
                            btn_c_voice.setText(LIT_MOBILE);
                        }else if(txtClassifiedsVoice.getText().toString().equals("2")){
                            btn_c_voice.setText(LIT_PHONE);
                        }

                    }else if(method.equals("sms")){
                        if(txtClassifiedsSMS.getText().toString().equals("0")){
                            btn_c_sms.setText(LIT_NONE);
                        }else if(txtClassifiedsSMS.getText().toString().equals("1")){
                            btn_c_sms.setText(LIT_MOBILE);
                        }
                    }else if(method.equals("email")){

                        if(txtClassifiedsEMail.getText().toString().equals("0")){
                            btn_c_email.setText(LIT_NONE);
                        }else if(txtClassifiedsEMail.getText().toString().equals("1")){
                            btn_c_email.setText(LIT_EMAIL);
                        }
                    }
                }else if(type_.equals(TorlezaClass.TYPE_MANAGEMENT)){
                    if(method.equals("voice")){

                        if(txtManagementVoice.getText().toString().equals("0")){
                            btn_m_voice.setText(LIT_NONE);
                        }else if(txtManagementVoice.getText().toString().equals("1")){
                            btn_m_voice.setText(LIT_MOBILE);
                        }else if(txtManagementVoice.getText().toString().equals("2")){
                            btn_m_voice.setText(LIT_PHONE);
                        }

                    }else if(method.equals("sms")){
                        if(txtManagementSMS.getText().toString().equals("0")){
                            btn_m_sms.setText(LIT_NONE);
                        }else if(txtManagementSMS.getText().toString().equals("1")){
                            btn_m_sms.setText(LIT_MOBILE);
                        }
                    }
                }

                ad.dismiss();
            }
        });

        ad.show();

    }


    /**
     * Reuses a fragment already registered under fragmentTag, otherwise creates one from className
     * through its no-argument constructor, and then swaps it into fragment_container under that
     * tag. commit() only schedules the change; it is carried out on a later pass of the main
     * thread.
     */
    private void replaceFragment(String className, String fragmentTag) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), className);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, fragmentTag);
        ft.commit();
    }


    /**
     * Builds one setUserNotification request per category from the tag IDs and the stored codes,
     * then sends them in order on a new thread: packages, visitors, classifieds, management. The
     * thread stops at the first request that does not report success and names that category in
     * the alert. When all four succeed, it shows a confirmation and reloads the settings. The
     * button enabling at the end runs straight away on the calling thread, without waiting for the
     * requests.
     */
    private void saveMyNotifications(){

        String val_packages = tag_p.getText().toString();
        String val_visitors = tag_v.getText().toString();
        String val_classifieds = tag_c.getText().toString();
        String val_management = tag_m.getText().toString();

        String voice = txtPackagesVoice.getText().toString();
        String sms = txtPackagesSMS.getText().toString();
        String email = txtPackagesEMail.getText().toString();

        // The result has the form PROJECT_URL followed by
        // system/setUserNotification.aspx?notificationID=<tag_p>&userID=<UserID>&notificationType=<TYPE_PACKAGES>&voice=1&sms=0&email=1
        // when packages uses mobile for voice, no SMS and e-mail.
        String urlPackages = String.format("%ssystem/setUserNotification.aspx?notificationID=%s&userID=%s&notificationType=%s&voice=%s&sms=%s&email=%s",TorlezaClass.PROJECT_URL,val_packages,TorlezaClass.UserID,TorlezaClass.TYPE_PACKAGES,voice,sms,email);

        // The three locals are reused for each category. Every URL is formatted into its own
        // string before the next reassignment, so earlier URLs keep their own codes.
        voice = txtVisitorsVoice.getText().toString();
        sms = txtVisitorsSMS.getText().toString();
        email = txtVisitorsEMail.getText().toString();

        String urlVisitors = String.format("%ssystem/setUserNotification.aspx?notificationID=%s&userID=%s&notificationType=%s&voice=%s&sms=%s&email=%s",TorlezaClass.PROJECT_URL,val_visitors,TorlezaClass.UserID,TorlezaClass.TYPE_VISITORS,voice,sms,email);

        System.out.println("urlString: " + urlVisitors);

        voice = txtClassifiedsVoice.getText().toString();
        sms = txtClassifiedsSMS.getText().toString();
        email = txtClassifiedsEMail.getText().toString();

        String urlClassifieds = String.format("%ssystem/setUserNotification.aspx?notificationID=%s&userID=%s&notificationType=%s&voice=%s&sms=%s&email=%s",TorlezaClass.PROJECT_URL,val_classifieds,TorlezaClass.UserID,TorlezaClass.TYPE_CLASSIFIEDS,voice,sms,email);

        voice = txtManagementVoice.getText().toString();
        sms = txtManagementSMS.getText().toString();
        // Management offers no e-mail choice, so its request always sends email=0.
        email = "0";

        String urlManagement = String.format("%ssystem/setUserNotification.aspx?notificationID=%s&userID=%s&notificationType=%s&voice=%s&sms=%s&email=%s",TorlezaClass.PROJECT_URL,val_management,TorlezaClass.UserID,TorlezaClass.TYPE_MANAGEMENT,voice,sms,email);


        // The portal is written off the UI thread; the alerts post themselves to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each request runs only after the previous one succeeded, and earlier writes are
                // not rolled back. For example, if classifieds fails, packages and visitors are
                // already saved, the alert names classifieds, and management is never sent.
                if(setXMLDocInServer(urlPackages)){
                    if(setXMLDocInServer(urlVisitors)){
                        if(setXMLDocInServer(urlClassifieds)){
                            if(setXMLDocInServer(urlManagement)){
                                myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,myTorlezaClass.consultaresource("4577"));
                                // The reload refreshes the tag IDs, labels and lnotifications from
                                // the server, so the dialog preselects what was actually stored.
                                loadsettingsnotifications();
                            }else{
                                myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,LIT_ERROR_MESSAGE.replace("<TYPE>", LIT_MANAGEMENT));
                            }

                        }else{
                            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,LIT_ERROR_MESSAGE.replace("<TYPE>", LIT_CLASSIFIEDS));
                        }

                    }else{
                        myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,LIT_ERROR_MESSAGE.replace("<TYPE>", LIT_VISITORS));
                    }
                }else{
                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME,LIT_ERROR_MESSAGE.replace("<TYPE>", LIT_PACKAGES));
                }
            }
        }).start();

        // This re-check reads TorlezaClass.myMobile and my_Phone rather than the edit boxes, so
        // text typed but not yet saved through process 47 does not change the result.
        if(TorlezaClass.myMobile.length() == 0 && TorlezaClass.my_Phone.length() == 0){
            btn_p_voice.setEnabled(false);
            btn_m_voice.setEnabled(false);
            btn_v_voice.setEnabled(false);
            btn_c_voice.setEnabled(false);
        }else{
            btn_p_voice.setEnabled(true);
            btn_m_voice.setEnabled(true);
            btn_v_voice.setEnabled(true);
            btn_c_voice.setEnabled(true);
        }

        if(TorlezaClass.myMobile.length() == 0){
            btn_p_sms.setEnabled(false);
            btn_m_sms.setEnabled(false);
            btn_v_sms.setEnabled(false);
            btn_c_sms.setEnabled(false);
        }else{
            btn_p_sms.setEnabled(true);
            btn_m_sms.setEnabled(true);
            btn_v_sms.setEnabled(true);
            btn_c_sms.setEnabled(true);
        }

    }

    /**
     * Requests the user's notification settings through Retrofit and returns false at once; the
     * real work happens in the callback. The callback parses the reply as XML. For each
     * notification element it updates the matching category's tag view, code views and button
     * labels, and appends the full attribute set to lnotifications. It then re-derives the
     * enabling of the voice and SMS buttons from the edit boxes.
     */
    public boolean loadsettingsnotifications(){

        final String urlRequestActivity = String.format("%ssystem/getUserNotification.aspx?userID=%s",TorlezaClass.PROJECT_URL,TorlezaClass.UserID);

        System.out.println("urlString: " + urlRequestActivity);

        System.out.println("urlRequestActivity :"+urlRequestActivity);

        // The list is cleared before the request is sent, so until the reply has been parsed,
        // message() finds no entries and opens with nothing preselected.
        TorlezaClass.lnotifications.clear();

        // getActivities receives the full URL built above, so the path and the userID query are
        // decided here rather than by the API interface.
        Call<ResponseBody> callActivitiesset = Globals.restAPI.getActivities(urlRequestActivity);
        try {
            callActivitiesset.enqueue(new retrofit2.Callback<ResponseBody>() {
                       @Override
                       public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                           try {
                               // For a non-success HTTP status Retrofit gives a null body, so the
                               // call here throws. That lands in the outer catch, which only
                               // prints it, and no alert appears.
                               StringReader reader = new StringReader(response.body().string());
                               InputSource source = new InputSource();
                               source.setCharacterStream(reader);
                               try {
                                   DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                   DocumentBuilder db = dbf.newDocumentBuilder();
                                   org.w3c.dom.Document doc = db.parse(source);
                                   Element root = doc.getDocumentElement();
                                   // getElementsByTagName matches notification elements at any
                                   // depth, in document order. An empty list leaves every view
                                   // untouched and lnotifications empty.
                                   NodeList nodeNotifications = root.getElementsByTagName("notification");

                                   for (int i = 0; i < nodeNotifications.getLength(); i++) {
                                       Node nodeNotification = nodeNotifications.item(i);

                                       // All ten attributes must be present. A missing one makes
                                       // getNamedItem return null, and the resulting exception
                                       // skips the SAX and IO handler and reaches the outer catch.
                                       // Entries added before it stay in lnotifications, and the
                                       // remaining elements and the enabling step are skipped.
                                       String notificationID = nodeNotification.getAttributes().getNamedItem("notificationID").getNodeValue();
                                       String status = nodeNotification.getAttributes().getNamedItem("status").getNodeValue();
                                       String notificationType = nodeNotification.getAttributes().getNamedItem("notificationType").getNodeValue();

                                       String voice = nodeNotification.getAttributes().getNamedItem("voice").getNodeValue();
                                       String voiceAddress1 = nodeNotification.getAttributes().getNamedItem("voiceAddress1").getNodeValue();
                                       String voiceAddress2 = nodeNotification.getAttributes().getNamedItem("voiceAddress2").getNodeValue();

                                       String sms = nodeNotification.getAttributes().getNamedItem("sms").getNodeValue();
                                       String smsAddress = nodeNotification.getAttributes().getNamedItem("smsAddress").getNodeValue();

                                       String email = nodeNotification.getAttributes().getNamedItem("email").getNodeValue();
                                       String emailAddress = nodeNotification.getAttributes().getNamedItem("emailAddress").getNodeValue();

                                       // These four checks are independent ifs. A notification of
                                       // an unknown type updates no views but is still added to
                                       // lnotifications. If two notifications share a type, the
                                       // later one's ID and codes overwrite the earlier one's.
                                       if(notificationType.equals(TorlezaClass.TYPE_PACKAGES)){

                                           tag_p.setText(notificationID);

                                           // Only "1", "2" and "0" are recognised. Any other voice
                                           // code leaves both the code view and the button label
                                           // as they were before this load.
                                           if (voice.equals("1")){
                                               btn_p_voice.setText(LIT_MOBILE);
                                               txtPackagesVoice.setText("1");
                                           }else if (voice.equals("2")) {
                                               btn_p_voice.setText(LIT_PHONE);
                                               txtPackagesVoice.setText("2");
                                           }else if (voice.equals("0")) {
                                               txtPackagesVoice.setText("0");
                                               btn_p_voice.setText(LIT_NONE);
                                           }

                                           // For e-mail and SMS only "1" and "0" are recognised,
                                           // matching the two-row dialogs for those channels.
                                           if (email.equals("1")){
                                               txtPackagesEMail.setText("1");
                                               btn_p_email.setText(LIT_EMAIL);
                                           }else if (email.equals("0")) {
                                               txtPackagesEMail.setText("0");
                                               btn_p_email.setText(LIT_NONE);
                                           }

                                           if (sms.equals("1")){
                                               txtPackagesSMS.setText("1");
                                               btn_p_sms.setText(LIT_MOBILE);
                                           }else if (sms.equals("0")) {
                                               txtPackagesSMS.setText("0");
                                               btn_p_sms.setText(LIT_NONE);
                                           }

                                       }

                                       if(notificationType.equals(TorlezaClass.TYPE_VISITORS)){

                                           tag_v.setText(notificationID);

                                           if (voice.equals("1")){
                                               txtVisitorsVoice.setText("1");
                                               btn_v_voice.setText(LIT_MOBILE);
                                           }else if (voice.equals("2")) {
                                               txtVisitorsVoice.setText("2");
                                               btn_v_voice.setText(LIT_PHONE);
                                           }else if (voice.equals("0")) {
                                               txtVisitorsVoice.setText("0");
                                               btn_v_voice.setText(LIT_NONE);
                                           }

                                           if (email.equals("1")){
                                               txtVisitorsEMail.setText("1");
                                               btn_v_email.setText(LIT_EMAIL);
                                           }else if (email.equals("0")) {
                                               txtVisitorsEMail.setText("0");
                                               btn_v_email.setText(LIT_NONE);
                                           }

                                           if (sms.equals("1")){
                                               txtVisitorsSMS.setText("1");
                                               btn_v_sms.setText(LIT_MOBILE);
                                           }else if (sms.equals("0")) {
                                               txtVisitorsSMS.setText("0");
                                               btn_v_sms.setText(LIT_NONE);
                                           }

                                       }

                                       if(notificationType.equals(TorlezaClass.TYPE_CLASSIFIEDS)){

                                           tag_c.setText(notificationID);

                                           if (voice.equals("1")){
                                               txtClassifiedsVoice.setText("1");
                                               btn_c_voice.setText(LIT_MOBILE);
                                           }else if (voice.equals("2")) {
                                               txtClassifiedsVoice.setText("2");
                                               btn_c_voice.setText(LIT_PHONE);
                                           }else if (voice.equals("0")) {
                                               txtClassifiedsVoice.setText("0");
                                               btn_c_voice.setText(LIT_NONE);
                                           }

                                           if (email.equals("1")){
                                               txtClassifiedsEMail.setText("1");
                                               btn_c_email.setText(LIT_EMAIL);
                                           }else if (email.equals("0")) {
                                               txtClassifiedsEMail.setText("0");
                                               btn_c_email.setText(LIT_NONE);
                                           }

                                           if (sms.equals("1")){
                                               txtClassifiedsSMS.setText("1");
                                               btn_c_sms.setText(LIT_MOBILE);
                                           }else if (sms.equals("0")) {
                                               txtClassifiedsSMS.setText("0");
                                               btn_c_sms.setText(LIT_NONE);
                                           }

                                       }

                                       // Management handles only voice and SMS, which matches
                                       // saveMyNotifications always sending email=0 for it.
                                       if(notificationType.equals(TorlezaClass.TYPE_MANAGEMENT)){

                                           tag_m.setText(notificationID);

                                           if (voice.equals("1")){
                                               txtManagementVoice.setText("1");
                                               btn_m_voice.setText(LIT_MOBILE);
                                           }else if (voice.equals("2")) {
                                               txtManagementVoice.setText("2");
                                               btn_m_voice.setText(LIT_PHONE);
                                           }else if (voice.equals("0")) {
                                               txtManagementVoice.setText("0");
                                               btn_m_voice.setText(LIT_NONE);
                                           }

                                           if (sms.equals("1")){
                                               txtManagementSMS.setText("1");
                                               btn_m_sms.setText(LIT_MOBILE);
                                           }else if (sms.equals("0")) {
                                               txtManagementSMS.setText("0");
                                               btn_m_sms.setText(LIT_NONE);
                                           }

                                       }

                                       System.out.println("notificationID: " + notificationID);
                                       // Each entry keeps every attribute under its own name.
                                       // message() later finds an entry by notificationID and
                                       // reads voice, sms, email, smsAddress and emailAddress from
                                       // it.
                                       HashMap<String,String> map = new HashMap<String, String>();
                                       map.put("notificationID",notificationID);
                                       map.put("status",status);
                                       map.put("notificationType",notificationType);
                                       map.put("voice",voice);
                                       map.put("voiceAddress1",voiceAddress1);
                                       map.put("voiceAddress2",voiceAddress2);
                                       map.put("sms",sms);
                                       map.put("smsAddress",smsAddress);
                                       map.put("email",email);
                                       map.put("emailAddress",emailAddress);
                                       TorlezaClass.lnotifications.add(map);

                                   }

                                   // These checks read the edit boxes, including any unsaved
                                   // typing, whereas saveMyNotifications reads the saved static
                                   // fields. The two can therefore disagree until the contact
                                   // details are saved.
                                   if(edt_phone.getText().toString().length() == 0 && edt_mobile.getText().toString().length() == 0){
                                       btn_p_voice.setEnabled(false);
                                       btn_m_voice.setEnabled(false);
                                       btn_v_voice.setEnabled(false);
                                       btn_c_voice.setEnabled(false);
                                   }else{
                                       btn_p_voice.setEnabled(true);
                                       btn_m_voice.setEnabled(true);
                                       btn_v_voice.setEnabled(true);
                                       btn_c_voice.setEnabled(true);
                                   }


                                   if(edt_mobile.getText().toString().length() == 0) {
                                       btn_p_sms.setEnabled(false);
                                       btn_m_sms.setEnabled(false);
                                       btn_v_sms.setEnabled(false);
                                       btn_c_sms.setEnabled(false);
                                   }else {
                                       btn_p_sms.setEnabled(true);
                                       btn_m_sms.setEnabled(true);
                                       btn_v_sms.setEnabled(true);
                                       btn_c_sms.setEnabled(true);
                                   }

                               }catch( SAXException | IOException e){
                                   myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "Your notification settings could not be loaded, please try again");
                               }
                       }catch(Exception e){
                           e.printStackTrace();
                       }

                   }

                   // A transport-level failure, such as no connection or a timeout, gives the same
                   // alert as a parse failure.
                   @Override
                   public void onFailure(Call<ResponseBody> call, Throwable t) {
                       myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "Your notification settings could not be loaded, please try again");
                   }
               }
            );
        } catch (Exception e) {e.printStackTrace();}

        return false;
    }

    /**
     * Blocks until the URL has been fetched and parsed, because DocumentBuilder.parse with a
     * string treats it as a URI and reads from it. It must therefore run off the UI thread, as the
     * save thread does. It returns true only when the first setUserNotification element's success
     * attribute is exactly "1". Network and parse errors are printed and give false. A reply
     * without that element or attribute throws out of the method instead.
     */
    public Boolean setXMLDocInServer(String urlString){

        boolean retorno = false;
        System.out.println("urlString: " + urlString);
        Resultado = "";
        try {
            DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            org.w3c.dom.Document doc = db.parse(urlString);
            Node nodeResult = doc.getElementsByTagName("setUserNotification").item(0);
            Resultado = nodeResult.getAttributes().getNamedItem("success").getNodeValue();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (Resultado.equals("1")) {
            retorno = true;
        }
        return retorno;
    }

    /**
     * A callback contract for taps on a list item: two buttons and the card itself, each reported
     * with the tapped view and an int position.
     */
    public interface OnItemTouchListener {

        void onButton1Click(View v, int position);

        void onCardViewTap(View view, int position);

        void onButton2Click(View v, int position);

    }

}
