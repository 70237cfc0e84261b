/*
 * Runs a visitor form whose choices live in shared static TorlezaClass values rather than in this
 * object. onCreateView looks up the views, shows or hides sections from "0"/"1" feature strings,
 * and attaches switch listeners that keep the four access types mutually exclusive and keep the
 * parking, e-key and entrance rows in step. Date fields open DatePickerFragment, which writes
 * zero-padded MM/dd/yyyy text; the checks parse that text and LeerDatos slices it by position. A
 * save clears the shared values, runs Validaciones, then LeerDatos and the key branch. In edit
 * mode viewDatos reads the stored row from the local VISITORS table and leaves its cursor in
 * myrsdetailvisitors, which the save path reads again.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This is the form for adding or editing a visitor, and it works through static fields of
 * TorlezaClass. EditMode selects loading a stored visitor. Save fills the Add_* fields and runs
 * iniciarproceso(9); Delete runs iniciarproceso(11).
 */
public class AddVisitorFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Request code compared in onRequestPermissionsResult; only a permission result carrying this
     * code can open the contact picker from there.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    View view;
    private CoordinatorLayout mConstraintLayout;
    private final int CONTACT_PICKER_RESULT = 898;
    /**
     * Request code sent with the contact pick intent; onActivityResult routes an OK result with
     * this code to contactPicked.
     */
    private final int RESULT_PICK_CONTACT = 1;
    private Button btnSave;
    private Button btnDelete;
    /**
     * Allow and Not Allow are kept opposite by their listeners; the save path reads only the Allow
     * switch when it sets the allow-entrance value.
     */
    Switch SwitcheAllow, SwitcheNAllow;
    TextView Allow, NAllow, txtissue, txtreissue, txtrevoke;

    /**
     * Revoke and Reissue sit in the e-key edit row; the save path reads them only while the e-key
     * switch is on.
     */
    Switch SwitchRevoke, SwitchReissue;

    Switch switch_parking;
    Spinner spforparking;

    private static final String[] phoneProjection = {Phone.NUMBER};
    /**
     * Hold the contact chosen in the picker; contactPicked fills them from the phone row and the
     * contact's email rows and then copies them into the edit texts.
     */
    String IdUser, NameUser, LastUser, PhoneUser, EmailUser;

    private ContactsManager contacts;


    private ConstraintLayout velo;
    Switch SwitcheKey;
    Switch SwitchTempory, SwitchOneTime, SwitchPermanent, SwitchAccessDenied;
    View lyparking, lypermanent, lytemporary, LayoutTempory, LayoutOneTime, lydenied , lyontime, lyforparking, LayoutAllow, lyvehicule;
    /**
     * The date fields hold MM/dd/yyyy text, and edt_dateparking follows edt_OneTime through a text
     * watcher attached in onCreateView.
     */
    private EditText edt_dateparking, edt_from, edt_until, edt_name, edt_lastname, edt_email, edt_phone, edt_vehicle, edt_license, edt_OneTime;
    LinearLayout lyekey, lyekeyedit, lyissue;
    /**
     * Helper whose miact is set to the host activity at the start of onCreateView, before any
     * other call made on it here.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    /**
     * Hour counts as strings that getDurations adds in the same order as the duration adapter, so
     * an index in this list is also a spinner position.
     */
    List<String> listaco;
    /**
     * True while viewDatos checks the parking switch for a stored visitor.
     */
    boolean cargando;

    /**
     * Builds the form in a fixed order: view lookups and feature-flag visibility, then the
     * listeners, then default dates and type, then the edit or new setup, and last the button
     * handlers. The edit-mode load has to come after the listeners are attached, because viewDatos
     * changes switches and relies on their listeners to show and hide the matching sections.
     */
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        myTorlezaClass.miact = getActivity();
        view = inflater.inflate(R.layout.fragment_add_visitor, container, false);
        // Records this form as the active module in the shared TorlezaClass state.
        TorlezaClass.ModuloActivo = "AddVisitorFragment";


        myTorlezaClass.miact = getActivity();
        //Change background
        mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);


        // An off-screen ImageView is the Picasso target, so the background is applied only after
        // the image has loaded.
        final ImageView img = new ImageView(getContext());
        // The URL is PROJECT_URL followed by "mobile/graphics/backgrounds/" and the
        // background3Content name; the load is asynchronous and the form works without it.
        Picasso.with(img.getContext())
                .load(
                        String.format("%smobile/graphics/backgrounds/%s",
                                TorlezaClass.PROJECT_URL,
                                TorlezaClass.background3Content)).into(img,
                new Callback() {

                    @Override
                    public void onSuccess() {


                            // View.setBackground exists from API 16 on, so older devices keep the
                            // layout's own background.
                            if (Build.VERSION.SDK_INT >= 16) {
                                mConstraintLayout.setBackground(img.getDrawable());
                            }

                    }

                    // A failed load leaves the background the layout already has.
                    @TargetApi(21)
                    @Override
                    public void onError() {

                    }
                });
        
        // Created before getDurations fills it and before viewDatos looks up a stored duration in
        // it.
        listaco = new ArrayList<String>();
        lyekey = (LinearLayout) view.findViewById(R.id.lyekey);
        lyissue = (LinearLayout) view.findViewById(R.id.lyissue);
        lyekeyedit = (LinearLayout) view.findViewById(R.id.lyekeyedit);
        lyparking = (LinearLayout) view.findViewById(R.id.lyparking);
        lyforparking = (LinearLayout) view.findViewById(R.id.lyforparking);
        lydenied = (LinearLayout) view.findViewById(R.id.lydenied);
        lytemporary = (LinearLayout) view.findViewById(R.id.lytemporary);
        lyontime = (LinearLayout) view.findViewById(R.id.lyontime);
        lypermanent = (LinearLayout) view.findViewById(R.id.lypermanent);
        spforparking = (Spinner) view.findViewById(R.id.spforparking);
        // All three access-type sections start visible; the parking switch hides them when it
        // forces a One Time visitor and shows them again when it is turned off.
        lypermanent.setVisibility(View.VISIBLE);
        lytemporary.setVisibility(View.VISIBLE);
        lydenied.setVisibility(View.VISIBLE);
        velo = (ConstraintLayout) view.findViewById(R.id.velo);
        // The TorlezaClass flags are "0" or "1" strings compared with equals.
        if(TorlezaClass.velo3Content.equals("0")){
            velo.setVisibility(View.GONE);
        }else{
          velo.setVisibility(View.VISIBLE);
        }
        LayoutOneTime = view.findViewById(R.id.lyOneTime);
        LayoutTempory = view.findViewById(R.id.lyTemporyVisitor);

        // The parking section appears only when the parking-pass feature is on, which is also the
        // condition under which the save path reads the duration spinner.
        if (TorlezaClass.visitorParkingPass.equals("1")) {
            lyparking.setVisibility(View.VISIBLE);
        } else {
            lyparking.setVisibility(View.GONE);
        }
        switch_parking = (Switch) view.findViewById(R.id.switch_parking);
        // Cleared on every creation of the form, so a parking choice left from an earlier visit to
        // the form does not send Validaciones into EvaluarParquing.
        TorlezaClass.ISparking = false;
        // Turning parking on forces a One Time visitor for a plain visitor, while an e-key visitor
        // or a record being loaded keeps its type and dates. Turning it off hides the parking rows
        // and makes all type sections visible again.
        switch_parking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A stored visitor that viewDatos loads keeps its type and dates.
                    if (SwitcheKey.isChecked() || cargando) {
                        // Text of one character or less counts as empty, so the field gets today's
                        // date before it is converted into parkingDate.
                        if (edt_dateparking.getText().toString().length() <= 1) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "MM/dd/yyyy");
                            edt_dateparking.setText(dateFormat.format(new Date()));
                        }
                        TorlezaClass.parkingDate = myTorlezaClass.formatDateToXMLFormat(edt_dateparking.getText().toString());
                    } else {
                        // A plain visitor with parking gets today as both the visit date and the
                        // parking date, and only the One Time type stays on screen.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "MM/dd/yyyy");
                        edt_OneTime.setText(dateFormat.format(new Date()));
                        edt_dateparking.setText(dateFormat.format(new Date()));
                        LayoutOneTime.setVisibility(View.VISIBLE);
                        LayoutTempory.setVisibility(View.GONE);
                        // Checking One Time runs its own listener, which already unchecks the
                        // other three; the explicit unchecks below repeat that and change nothing
                        // more.
                        SwitchOneTime.setChecked(true);
                        lydenied.setVisibility(View.GONE);
                        lytemporary.setVisibility(View.GONE);
                        lypermanent.setVisibility(View.GONE);
                        SwitchAccessDenied.setChecked(false);
                        SwitchPermanent.setChecked(false);
                        SwitchTempory.setChecked(false);
                    }


                    // Validaciones calls EvaluarParquing only while this flag is true, so it has
                    // to follow the switch in both directions.
                    TorlezaClass.ISparking = true;
                    lyforparking.setVisibility(View.VISIBLE);
                } else {
                    TorlezaClass.ISparking = false;
                    lyforparking.setVisibility(View.GONE);
                    LayoutOneTime.setVisibility(View.GONE);
                    // When no other type is on, One Time stays checked and its date row is shown
                    // again, so a One Time forced by the parking switch survives turning parking
                    // off.
                    if ((SwitchAccessDenied.isChecked() == false) && (SwitchTempory.isChecked() == false) && (SwitchPermanent.isChecked() == false)) {
                        SwitchOneTime.setChecked(true);
                        LayoutOneTime.setVisibility(View.VISIBLE);
                    }
                    lydenied.setVisibility(View.VISIBLE);
                    lytemporary.setVisibility(View.VISIBLE);
                    lypermanent.setVisibility(View.VISIBLE);
                }

            }
        });
        // Looked up after the parking listener is attached but before any switch is changed,
        // because that listener reads SwitcheKey when it fires.
        SwitcheKey = (Switch) view.findViewById(R.id.switch_ekey);

        // With the e-key on, the allow-entrance row is hidden; the type sections are shown again
        // only when parking is also on, because only the parking switch hides them.
        SwitcheKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (TorlezaClass.allowOpenUnit.equals("0")) {
                    }

                    // Deshabilitar los accesos
                    LayoutAllow.setVisibility(View.GONE);

                    if (switch_parking.isChecked() == true) {

                    } else {
                        // Without parking the type sections are already visible, so the listener
                        // stops here.
                        return;
                    }
                    lypermanent.setVisibility(View.VISIBLE);
                    lytemporary.setVisibility(View.VISIBLE);
                    lydenied.setVisibility(View.VISIBLE);
                } else {
                    // Turning the e-key off brings the allow-entrance row back only when
                    // allowOpenUnit is not "0".
                    if (TorlezaClass.allowOpenUnit.equals("0")) {
                        LayoutAllow.setVisibility(View.GONE);
                    } else {
                        LayoutAllow.setVisibility(View.VISIBLE);
                    }
                }


            }
        });

        Allow = (TextView) view.findViewById(R.id.textView23);
        NAllow = (TextView) view.findViewById(R.id.textView24);

        txtissue = (TextView) view.findViewById(R.id.txt_issue);
        txtreissue = (TextView) view.findViewById(R.id.txtReissue);
        txtrevoke = (TextView) view.findViewById(R.id.txtRevoke);
        LayoutAllow = (View) view.findViewById(R.id.lyAllow);
        lyvehicule = (View) view.findViewById(R.id.lyvehicule);
        SwitchRevoke = (Switch) view.findViewById(R.id.switch_revokeekey);
        SwitchReissue = (Switch) view.findViewById(R.id.switch_reissue);
        // These defaults are set before the listeners below are attached, so they do not cascade
        // into other switches.
        SwitchRevoke.setChecked(false);
        SwitchReissue.setChecked(false);
        SwitcheAllow = (Switch) view.findViewById(R.id.switchAllow);
        SwitcheAllow.setChecked(true);
        SwitcheNAllow = (Switch) view.findViewById(R.id.switchNAllow);
        SwitcheNAllow.setChecked(false);

        // Labels come from resource IDs looked up through consultaresource rather than from the
        // layout.
        Allow.setText(myTorlezaClass.consultaresource("4502"));
        txtissue.setText(myTorlezaClass.consultaresource("3910"));
        txtreissue.setText(myTorlezaClass.consultaresource("4304"));
        txtrevoke.setText(myTorlezaClass.consultaresource("3928"));
        NAllow.setText(myTorlezaClass.consultaresource("4503"));

        // The duration spinner gets its adapter here whenever a parking pass may be requested.
        if (TorlezaClass.visitorsVehicleAndLicense.equals("1") || TorlezaClass.visitorParkingPass.equals("1")) {
            lyvehicule.setVisibility(View.VISIBLE);

            // The adapter is stored in TorlezaClass.durations, so getDurations fills the same
            // shared list that the spinner then shows.
            TorlezaClass.durations = new ArrayAdapter<TorlezaClass.clsduration>(getContext(), R.layout.textview_spinner);
            getDurations();
            TorlezaClass.durations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spforparking.setAdapter(TorlezaClass.durations);
            spforparking.setOnItemSelectedListener(myOnItemSelectedListener);


        } else {
            if (TorlezaClass.visitorParkingPass.equals("1")) {
                lyvehicule.setVisibility(View.VISIBLE);

            }


        }

        // The allow-entrance row and its starting value follow allowOpenUnit: with "0" the row is
        // hidden and Allow starts off.
        if (TorlezaClass.allowOpenUnit.equals("0")) {
            LayoutAllow.setVisibility(View.GONE);
            SwitcheAllow.setChecked(false);
        } else {
            LayoutAllow.setVisibility(View.VISIBLE);
            SwitcheAllow.setChecked(true);
        }
        // Revoke and Reissue exclude each other, but both may be off at the same time.
        SwitchRevoke.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SwitchReissue.setChecked(false);
                }
            }
        });
        SwitchReissue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SwitchRevoke.setChecked(false);
                }
            }
        });
        // Once these listeners are attached, changing either switch sets the other to the
        // opposite. Turning Allow off turns Not Allow on, whose listener then sets Allow to false;
        // Allow is already false, so no further callback fires and the pair does not loop.
        SwitcheAllow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    SwitcheNAllow.setChecked(isChecked ? false : true);

            }
        });

        SwitcheNAllow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    SwitcheAllow.setChecked(isChecked ? false : true);

            }
        });
        // The e-key section is shown only when usesMobileKeys is "1".
        if (TorlezaClass.usesMobileKeys.equals("1")) {
            lyekey.setVisibility(View.VISIBLE);
        } else {
            lyekey.setVisibility(View.GONE);
        }
        SwitchPermanent = (Switch) view.findViewById(R.id.switch_permanent);
        // Permanent, One Time, Temporary and Denied act as one choice: checking one unchecks the
        // rest, and turning off the only checked one is undone. Example: with the other three off,
        // unchecking Permanent reaches the else branch, which checks Permanent again.
        SwitchPermanent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LayoutOneTime.setVisibility(View.GONE);
                    LayoutTempory.setVisibility(View.GONE);
                    SwitchAccessDenied.setChecked(false);
                    SwitchTempory.setChecked(false);
                    SwitchOneTime.setChecked(false);
                } else {
                    if ((SwitchAccessDenied.isChecked() == false) && (SwitchTempory.isChecked() == false) && (SwitchOneTime.isChecked() == false)) {
                        SwitchPermanent.setChecked(true);
                    }
                }


            }
        });
        SwitchOneTime = (Switch) view.findViewById(R.id.switch_onetime);
        SwitchOneTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Save resets this in LimpiarVariables and sets it again in LeerDatos, so the
                    // value set here is replaced on every save.
                    TorlezaClass.Add_isOneTimeVisitor = "1";
                    LayoutOneTime.setVisibility(View.VISIBLE);
                    LayoutTempory.setVisibility(View.GONE);
                    SwitchAccessDenied.setChecked(false);
                    SwitchPermanent.setChecked(false);
                    SwitchTempory.setChecked(false);
                } else {
                    TorlezaClass.Add_isOneTimeVisitor = "0";
                    LayoutOneTime.setVisibility(View.GONE);

                    if ((SwitchAccessDenied.isChecked() == false) && (SwitchTempory.isChecked() == false) && (SwitchPermanent.isChecked() == false)) {
                        SwitchOneTime.setChecked(true);
                        LayoutOneTime.setVisibility(View.VISIBLE);
                    }
                }


            }
        });
        SwitchTempory = (Switch) view.findViewById(R.id.switch_tempory);
        // Temporary shows the from and until row; unchecking it while no other type is on checks
        // it again and keeps that row visible.
        SwitchTempory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LayoutTempory.setVisibility(View.VISIBLE);
                    SwitchAccessDenied.setChecked(false);
                    SwitchPermanent.setChecked(false);
                    SwitchOneTime.setChecked(false);
                } else {
                    LayoutTempory.setVisibility(View.GONE);

                    if ((SwitchAccessDenied.isChecked() == false) && (SwitchOneTime.isChecked() == false) && (SwitchPermanent.isChecked() == false)) {
                        SwitchTempory.setChecked(true);
                        LayoutTempory.setVisibility(View.VISIBLE);
                    }
                }


            }
        });

        // Turning Denied off with no other type on falls back to Permanent rather than back to
        // Denied.
        SwitchAccessDenied = (Switch) view.findViewById(R.id.switch_denied);
        SwitchAccessDenied.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SwitchPermanent.setChecked(false);
                    SwitchOneTime.setChecked(false);
                    SwitchTempory.setChecked(false);
                } else {
                    if ((SwitchTempory.isChecked() == false) && (SwitchOneTime.isChecked() == false) && (SwitchPermanent.isChecked() == false)) {
                        SwitchPermanent.setChecked(true);
                    }
                }


            }
        });
        edt_OneTime = (EditText) view.findViewById(R.id.edt_dateOne);
        // Each change to the One Time date is copied into the parking date field, so a One Time
        // visitor's parking date follows the visit date, which EvaluarParquing requires the two to
        // match.
        edt_OneTime.addTextChangedListener(new TextWatcher() {
            double f, c;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The watcher also fires on setText, including the defaults and the values
                // viewDatos loads; edt_dateparking is looked up below, before any such change
                // happens.
                edt_dateparking.setText(edt_OneTime.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_dateparking = (EditText) view.findViewById(R.id.edt_dateparking);
        edt_from = (EditText) view.findViewById(R.id.edt_datefrom);
        edt_until = (EditText) view.findViewById(R.id.edt_dateuntil);
        edt_name = (EditText) view.findViewById(R.id.edt_name);
        edt_lastname = (EditText) view.findViewById(R.id.edt_lastname);
        edt_email = (EditText) view.findViewById(R.id.edt_email);
        edt_phone = (EditText) view.findViewById(R.id.edt_phone);
        edt_vehicle = (EditText) view.findViewById(R.id.edt_vehicle);
        edt_license = (EditText) view.findViewById(R.id.edt_license);
        edt_name.setText("");
        edt_lastname.setText("");
        edt_email.setText("");
        edt_phone.setText("");
        // Clicking a date field opens a picker through onClick, which writes zero-padded
        // MM/dd/yyyy text back into that field.
        edt_OneTime.setOnClickListener(this);
        edt_dateparking.setOnClickListener(this);
        edt_from.setOnClickListener(this);
        edt_until.setOnClickListener(this);
        // Every date field starts at today in MM/dd/yyyy, the only format the checks and LeerDatos
        // read; an edit then puts the stored dates of its type over them.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM/dd/yyyy");
        edt_OneTime.setText(dateFormat.format(new Date()));
        edt_dateparking.setText(dateFormat.format(new Date()));
        edt_from.setText(dateFormat.format(new Date()));
        edt_until.setText(dateFormat.format(new Date()));
        // Permanent is the default type; this call comes after every type switch has been looked
        // up, because its listener reads and changes the other three.
        SwitchPermanent.setChecked(true);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        // Edit mode shows Delete and loads the stored visitor. Unchecking Permanent here while no
        // other type is on is undone by its listener, so Permanent stays checked until viewDatos
        // selects the stored type.
        if (TorlezaClass.EditMode == true) {
            edt_name.setText("");
            edt_lastname.setText("");
            edt_email.setText("");
            edt_phone.setText("");
            SwitcheKey.setChecked(false);
            SwitchTempory.setChecked(false);
            SwitchOneTime.setChecked(false);
            SwitchPermanent.setChecked(false);
            SwitchAccessDenied.setChecked(false);
            btnDelete.setVisibility(View.VISIBLE);
            viewDatos();
        } else {
            // A new visitor gets no Delete button, the issue row is shown, the key-edit row is
            // hidden, and the shared Add_* values are cleared.
            btnDelete.setVisibility(View.GONE);
            lyissue.setVisibility(View.VISIBLE);
            lyekeyedit.setVisibility(View.GONE);
            LimpiarVariables();
            edt_name.setText("");
            edt_lastname.setText("");
            edt_email.setText("");
            edt_phone.setText("");
        }

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Are you sure you want to remove visitor?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The deleted visitor is the one that was loaded, and the visitors
                                // list then replaces this form under the tag "Visitor".
                                TorlezaClass.Add_visitorID = TorlezaClass.myVisitorID;
                                myTorlezaClass.iniciarproceso(11);
                                replaceFragment(VisitorsFragment.class.getName(), "Visitor");
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                dialog.cancel();
                            }
                        });
                //Creating dialog box
                AlertDialog alert = builder.create();

                alert.show();
            }
        });

        this.btnSave = (Button) view.findViewById(R.id.btnSave);

        // Button that opens the device contact picker to prefill the name, phone and email.
        ImageButton imageButton = (ImageButton) view
                .findViewById(R.id.selectionButton);


        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing first means values that no branch below sets reach iniciarproceso as
                // empty strings or reset defaults, not as leftovers from an earlier save.
                LimpiarVariables();

                // Nothing is sent when a check fails; each failed check has already shown its own
                // alert.
                if (Validaciones() == true) {
                    LeerDatos();

                    //Si esta oprimiendo ekey
                    if (SwitcheKey.isChecked() == true) {
                        TorlezaClass.Add_eKey = "1";

                        // A key is sent for any new visitor, and for an edit only when Reissue is
                        // on.
                        if ((SwitchReissue.isChecked() == true) || (TorlezaClass.EditMode == false)) {
                            TorlezaClass.Add_sendElectronicKey = "1";
                        } else {
                            TorlezaClass.Add_sendElectronicKey = "0";
                        }

                        if (SwitchRevoke.isChecked() == true) {
                            TorlezaClass.revokeKey = true;
                        } else {
                            TorlezaClass.revokeKey = false;
                        }

                        // An edit keeps the stored visitor ID; a new visitor is sent as ID "0" and
                        // always has the key sent.
                        if (TorlezaClass.EditMode == true) {
                            TorlezaClass.Add_visitorID = TorlezaClass.myVisitorID;
                        } else {
                            TorlezaClass.Add_visitorID = "0";
                            TorlezaClass.Add_sendElectronicKey = "1";
                        }
                        TorlezaClass.Add_invitedMe = TorlezaClass.UserID;
                        TorlezaClass.Add_unitID = TorlezaClass.unitID;
                        TorlezaClass.Add_userID = TorlezaClass.UserID;
                        // These repeat values that LeerDatos has already copied from the same
                        // fields.
                        TorlezaClass.Add_visitorName = edt_name.getText()
                                .toString();
                        TorlezaClass.Add_visitorLastname = edt_lastname
                                .getText().toString();
                        TorlezaClass.Add_visitorEMail = edt_email.getText()
                                .toString();
                        TorlezaClass.Add_visitorMobile = edt_phone.getText()
                                .toString();
                        TorlezaClass.Add_preAuthorizedBy = TorlezaClass.unitID;
                        // Package and entrance values are set for new and edited visitors alike.
                            //Mobile key no packages; an edit keeps the stored value
                            TorlezaClass.Add_receivePackages = TorlezaClass.EditMode ? TorlezaClass.myrsdetailvisitors.getString(9) : "";

                            //Enable it
                            if (SwitcheAllow.isChecked() == true) {
                                TorlezaClass.Add_allowEntrace = "1";
                            } else {
                                TorlezaClass.Add_allowEntrace = "0";
                            }


                    } else {
                        // Without the e-key, the key-send flag is "1" only for a new visitor; an
                        // edit keeps the empty value from LimpiarVariables.
                        TorlezaClass.Add_eKey = "0";
                        if (TorlezaClass.EditMode == true) {
                            TorlezaClass.Add_visitorID = TorlezaClass.myVisitorID;
                        } else {
                            TorlezaClass.Add_visitorID = "0";
                            TorlezaClass.Add_sendElectronicKey = "1";
                        }
                        TorlezaClass.Add_invitedMe = TorlezaClass.UserID;
                        TorlezaClass.Add_unitID = TorlezaClass.unitID;
                        TorlezaClass.Add_userID = TorlezaClass.UserID;
                            // In edit mode the receive-packages value is column 9 of the cursor
                            // that viewDatos left on the stored row, so that cursor must still be
                            // open and positioned there.
                            TorlezaClass.Add_receivePackages = TorlezaClass.EditMode ? TorlezaClass.myrsdetailvisitors.getString(9) : "";
                            //Enable it
                            if (SwitcheAllow.isChecked() == true) {
                                TorlezaClass.Add_allowEntrace = "1";
                            } else {
                                TorlezaClass.Add_allowEntrace = "0";
                            }
                        // Same spinner and date reads as in LeerDatos, guarded by the same feature
                        // flag under which the spinner got its adapter.
                        if (TorlezaClass.visitorParkingPass.equals("1")) {
                            TorlezaClass.parkingDuration = ((TorlezaClass.clsduration) spforparking.getSelectedItem()).getValue();
                            TorlezaClass.parkingDate = myTorlezaClass.formatDateToXMLFormat(edt_dateparking.getText().toString());

                        }
                    }

                    // Unlike Delete, the save path does not replace the fragment itself.
                    myTorlezaClass.iniciarproceso(9);
                    return;


                }

            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // The picker opens when the permission is already held or when the request call
                // returns true.
                if (myTorlezaClass.isStoragePermissionContact() || myTorlezaClass.RequestPermissionContact()) {
                    // The previous pick is emptied so that a contact without an email leaves the
                    // email field blank instead of showing the last contact's address.
                    IdUser = "";
                    NameUser = "";
                    LastUser = "";
                    PhoneUser = "";
                    EmailUser = "";
                    selectSingleContact();
                }

            }
        });
        return view;
    }


    /**
     * Runs the checks in order and stops at the first one that fails: required fields, then the
     * visit dates, then the parking date, the last only while ISparking is set.
     */
    public boolean Validaciones() {
        Boolean isvalida = true;
        isvalida = EvaluarCamposVacios();
        if (isvalida == true) {
            isvalida = EvaluarFechas();
            if ((isvalida == true) && TorlezaClass.ISparking) {
                isvalida = EvaluarParquing();
            }
        } else {
            return false;
        }

        return isvalida;
    }

    /**
     * Each failed check shows an alert. The date checks run even after a name alert, so two alerts
     * can appear. An email or phone is required when the e-key is on and the key is sent (a new
     * visitor, or Reissue on).
     */
    public boolean EvaluarCamposVacios() {
        Boolean _confirmar = true;

        // The name and lastname checks are chained, so only the first missing one is reported.
        if (edt_name.length() == 0) {
            _confirmar = false;
            myTorlezaClass.showalert("Visitors", "You must enter the visitor's name");
        } else {
            if (edt_lastname.length() == 0) {
                _confirmar = false;
                myTorlezaClass.showalert("Visitors", "You must enter the visitor's lastname");
            } else {
                // Example: a new e-key visitor with neither email nor phone fails here; an edit of
                // the same visitor passes unless Reissue is on.
                if ((SwitcheKey.isChecked() == true) && (edt_email.length() == 0) && (edt_phone.length() == 0) && ((SwitchReissue.isChecked() == true) || (TorlezaClass.EditMode == false))) {
                    myTorlezaClass.showalert("Visitors", "You must enter the visitor's email or phone");
                    _confirmar = false;
                }

            }

        }

        // Only the selected type's dates are required; Permanent and Denied need none.
        if (SwitchOneTime.isChecked() == true) {
            if (edt_OneTime.length() == 0) {
                _confirmar = false;
                myTorlezaClass.showalert("Visitors", "You must enter the date of One Time visitor");
            }

        } else {
            if (SwitchTempory.isChecked() == true) {

                if (edt_from.getText().length() == 0) {
                    _confirmar = false;
                    myTorlezaClass.showalert("Visitors", "You must enter the from date of Tempory visitor");
                } else if (edt_until.getText().length() == 0) {
                    _confirmar = false;
                    myTorlezaClass.showalert("Visitors", "You must enter the until date of Tempory visitor");
                }
            }
        }


        return _confirmar;
    }

    /**
     * Today is made by formatting the current time and parsing it back, which drops the time of
     * day, so a date equal to today does not count as before today and passes.
     */
    public boolean EvaluarFechas() {
        Boolean _confirmar = true;
        String descripcion = "";
        String From_oneTime = "";
        String From_Tempory = "";
        String To_Tempory = "";
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date();
        String verfecha = dateFormat.format(date);
        String stringFechaout = edt_dateparking.getText().toString();
        // The checked type chooses the case below; Permanent and Denied match no case, so they
        // pass without a date check.
        if (SwitchOneTime.isChecked() == true) {
            descripcion = "OneTime";
            From_oneTime = edt_OneTime.getText().toString();

        } else {
            if (SwitchTempory.isChecked() == true) {
                descripcion = "Tempory";
                From_Tempory = edt_from.getText().toString();
                To_Tempory = edt_until.getText().toString();

            } else {
                if (SwitchPermanent.isChecked() == true) {
                    descripcion = "Permanent";
                }
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

        Date d1;
        try {
            switch (descripcion) {
                case "OneTime":
                    d1 = format.parse(From_oneTime);
                    Date d4 = format.parse(verfecha);
                    // A One Time date earlier than today fails with the range alert.
                    if (d1.before(d4) == true) {
                        _confirmar = false;
                        myTorlezaClass.consultaresource("4204");
                        myTorlezaClass.showalert("Visitors", "Invalid date range");


                    }

                    break;
                case "Tempory":
                    d1 = format.parse(verfecha);
                    Date d2 = format.parse(From_Tempory);
                    Date d3 = format.parse(To_Tempory);
                    // A temporary range fails when from is after until or until is before from,
                    // and otherwise when from is earlier than today. Example: from yesterday until
                    // next week fails only on the last test.
                    Boolean before = d2.before(d1);
                    Boolean after = d2.after(d3);
                    Boolean Before = d3.before(d2);
                    if (after == true) {
                        _confirmar = false;
                        myTorlezaClass.consultaresource("4512");
                        myTorlezaClass.showalert("Visitors", "Invalid date range");
                    } else if (Before == true) {
                        _confirmar = false;
                        myTorlezaClass.consultaresource("4513");
                        myTorlezaClass.showalert("Visitors", "Invalid date range");
                    } else {
                        if (before == true) {
                            _confirmar = false;
                            myTorlezaClass.consultaresource("4204");
                            myTorlezaClass.showalert("Visitors", "Invalid date range");
                        }
                    }


                    break;

            }
        } catch (ParseException e) {
            // Unparseable text fails the check, since LeerDatos slices the dates by position.
            e.printStackTrace();
            _confirmar = false;
            myTorlezaClass.showalert("Visitors", "Invalid date range");
        }
        return _confirmar;
    }
    /**
     * Checks the parking date against the visit dates and, as a side effect, sets parkingDuration
     * and parkingDate. Text that fails to parse is printed and the method returns true.
     */
    public boolean EvaluarParquing() {
        Boolean _confirmar = true;
        String descripcion = "";
        String From_oneTime = "";
        String From_Tempory = "";
        String To_Tempory = "";
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date();
        String verfecha = dateFormat.format(date);
        String stringFechaout = edt_dateparking.getText().toString();
        if (SwitchOneTime.isChecked() == true) {
            descripcion = "OneTime";
            From_oneTime = edt_OneTime.getText().toString();

        } else {
            if (SwitchTempory.isChecked() == true) {
                descripcion = "Tempory";
                From_Tempory = edt_from.getText().toString();
                To_Tempory = edt_until.getText().toString();

            } else {
                if (SwitchPermanent.isChecked() == true) {
                    descripcion = "Permanent";
                }
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

        try {

            Date fechaparquing = null;

            Date d1;
            fechaparquing = format.parse(stringFechaout);

            // ISparking follows this switch, so this body runs each time Validaciones calls the
            // method.
            if (switch_parking.isChecked()) {
                TorlezaClass.parkingDuration = ((TorlezaClass.clsduration) spforparking.getSelectedItem()).getValue();
                TorlezaClass.parkingDate = myTorlezaClass.formatDateToXMLFormat(edt_dateparking.getText().toString());
                String msguser;
                switch (descripcion) {
                    case "OneTime":
                        d1 = format.parse(From_oneTime);
                        Date d4 = format.parse(verfecha);
                        // One Time: the parking date may not be before today and must equal the
                        // visit date. Example: with the visit on the 10th and parking on the 11th,
                        // after1 is true and the 4512 message is shown.
                        Boolean before1 = fechaparquing.before(d4);
                        Boolean after1 = fechaparquing.after(d1);
                        Boolean Before1 = fechaparquing.before(d1);

                        if (before1 == true) {
                            _confirmar = false;
                            msguser=myTorlezaClass.consultaresource("4204");
                            myTorlezaClass.showalert("Visitors", msguser);


                        } else if ((after1 == true) || (Before1 == true)) {
                            _confirmar = false;
                            msguser=myTorlezaClass.consultaresource("4512");
                            myTorlezaClass.showalert("Visitors", msguser);
                        }
                        break;
                    case "Tempory":

                        d1 = format.parse(verfecha);
                        Date d2 = format.parse(From_Tempory);
                        Date d3 = format.parse(To_Tempory);
                        // Temporary: the parking date must lie between from and until and not
                        // before today; after until shows the 4512 text, before from the 4513
                        // text, and before today the 4204 text.
                        Boolean before = fechaparquing.before(d1);
                        Boolean after = fechaparquing.after(d3);
                        Boolean Before = fechaparquing.before(d2);
                        if (after == true) {
                            _confirmar = false;
                            msguser=myTorlezaClass.consultaresource("4512");
                            myTorlezaClass.showalert("Visitors", msguser);
                        } else if (Before == true) {
                            _confirmar = false;
                            msguser=myTorlezaClass.consultaresource("4513");
                            myTorlezaClass.showalert("Visitors", msguser);
                        } else {
                            if (before == true) {
                                _confirmar = false;
                                msguser=myTorlezaClass.consultaresource("4204");
                                myTorlezaClass.showalert("Visitors", msguser);
                            }
                        }


                        break;


                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return _confirmar;
    }

    /**
     * Copies the form into the shared Add_* fields and turns the checked type into a visitor type
     * code with from and to values; the Save handler then adds the key, ID and entrance values.
     */
    public void LeerDatos() {

        // One Time and Temporary both send type "1", so this flag is what tells them apart.
        TorlezaClass.Add_isOneTimeVisitor = "0";
        TorlezaClass.Add_visitorName = edt_name.getText()
                .toString();
        TorlezaClass.Add_visitorLastname = edt_lastname
                .getText().toString();
        TorlezaClass.Add_visitorEMail = edt_email.getText()
                .toString();
        TorlezaClass.Add_visitorMobile = edt_phone.getText()
                .toString();
        TorlezaClass.Add_preAuthorizedBy = TorlezaClass.unitID;
        // The spinner is read only when the parking-pass feature is on, the same condition under
        // which onCreateView gave it an adapter.
        if (TorlezaClass.visitorParkingPass.equals("1")) {
            TorlezaClass.parkingDuration = ((TorlezaClass.clsduration) spforparking.getSelectedItem()).getValue();
            TorlezaClass.parkingDate = myTorlezaClass.formatDateToXMLFormat(edt_dateparking.getText().toString());
        }
        TorlezaClass.Add_Vehicle = edt_vehicle.getText().toString();
        TorlezaClass.Add_License = edt_license.getText().toString();

        if (SwitchPermanent.isChecked() == true) {
            // Permanent runs from today at 0000 to "500001010000", which the toYear, toMonth and
            // toDay values below spell out as year 5000, month 01, day 01.
            TorlezaClass.Add_fromDate = myTorlezaClass.getYear() + myTorlezaClass.getMonth() + myTorlezaClass.getDay() + "0000";
            TorlezaClass.Add_toDate = "500001010000";
            TorlezaClass.Add_fromDay = myTorlezaClass.getDay();
            TorlezaClass.Add_toDay="01";
            TorlezaClass.Add_fromMonth = myTorlezaClass.getMonth();
            TorlezaClass.Add_toMonth="01";
            TorlezaClass.Add_fromYear = myTorlezaClass.getYear();
            TorlezaClass.Add_toYear="5000";
            TorlezaClass.Add_visitorType = "3";
        } else {
            if (SwitchOneTime.isChecked() == true) {
                TorlezaClass.Add_isOneTimeVisitor = "1";
                TorlezaClass.Add_visitorType = "1";

                TorlezaClass.parkingDate = myTorlezaClass.formatDateToXMLFormat(edt_dateparking.getText().toString());

                // Slicing by position needs the exact layout that onDateSet and the defaults
                // write: substring(0, 2) is the month, (3, 5) the day and (6, 10) the year, so
                // "MM/dd/yyyy" becomes "yyyyMMdd0000". Shorter text throws
                // StringIndexOutOfBoundsException.
                TorlezaClass.Add_fromDate = edt_OneTime.getText().toString().substring(6, 10) + edt_OneTime.getText().toString().substring(0, 2) + edt_OneTime.getText().toString().substring(3, 5) + "0000";
                TorlezaClass.Add_toDate = edt_OneTime.getText().toString().substring(6, 10) + edt_OneTime.getText().toString().substring(0, 2) + edt_OneTime.getText().toString().substring(3, 5) + "0000";
                TorlezaClass.Add_fromDay = edt_OneTime.getText().toString().substring(3, 5);
                TorlezaClass.Add_toDay = edt_OneTime.getText().toString().substring(3, 5);
                TorlezaClass.Add_fromMonth = edt_OneTime.getText().toString().substring(0, 2);
                TorlezaClass.Add_toMonth = edt_OneTime.getText().toString().substring(0, 2);
                TorlezaClass.Add_fromYear = edt_OneTime.getText().toString().substring(6, 10);
                TorlezaClass.Add_toYear = edt_OneTime.getText().toString().substring(6, 10);


                TorlezaClass.parkingDate = myTorlezaClass.formatDateToXMLFormat(edt_dateparking.getText().toString());

            } else {
                if (SwitchTempory.isChecked() == true) {
                    TorlezaClass.Add_visitorType = "1";

                    // A temporary range starts at 0000 on the from day and ends at 2359 on the
                    // until day, matching the 00:00 and 23:59 defaults that LimpiarVariables sets.
                    TorlezaClass.Add_fromDate = edt_from.getText().toString().substring(6, 10) + edt_from.getText().toString().substring(0, 2) + edt_from.getText().toString().substring(3, 5) + "0000";
                    TorlezaClass.Add_toDate = edt_until.getText().toString().substring(6, 10) + edt_until.getText().toString().substring(0, 2) + edt_until.getText().toString().substring(3, 5) + "2359";
                    TorlezaClass.Add_fromDay = edt_from.getText().toString().substring(3, 5);
                    TorlezaClass.Add_toDay = edt_until.getText().toString().substring(3, 5);
                    TorlezaClass.Add_fromMonth = edt_from.getText().toString().substring(0, 2);
                    TorlezaClass.Add_toMonth = edt_until.getText().toString().substring(0, 2);
                    TorlezaClass.Add_fromYear = edt_from.getText().toString().substring(6, 10);
                    TorlezaClass.Add_toYear = edt_until.getText().toString().substring(6, 10);
                    TorlezaClass.Add_fromDate = edt_from.getText().toString().substring(6, 10) + edt_from.getText().toString().substring(0, 2) + edt_from.getText().toString().substring(3, 5) + "0000";
                    TorlezaClass.Add_toDate = edt_until.getText().toString().substring(6, 10) + edt_until.getText().toString().substring(0, 2) + edt_until.getText().toString().substring(3, 5) + "2359";
                } else {
                    // Denied sends type "2", from today to the same far end as Permanent; its day,
                    // month and year parts keep the empty values from LimpiarVariables.
                    if (SwitchAccessDenied.isChecked() == true) {
                        TorlezaClass.Add_visitorType = "2";
                        TorlezaClass.Add_fromDate = myTorlezaClass.getYear() + myTorlezaClass.getMonth() + myTorlezaClass.getDay() + "0000";
                        TorlezaClass.Add_toDate = "500001010000";
                    }
                }
            }
        }


    }

    /**
     * Fills the shared duration adapter and listaco with choices from 2 hours up to maxTimeAllowed
     * hours, which must parse as an integer. Below 24 only even hours get a label; from 24 on only
     * whole days do. Example: "72" gives 2, 4 … 22 hours (11 entries), then 1 day, 2 days and 3
     * days, 14 in all; a maximum below 2 gives an empty list.
     */
    public void getDurations(){
        // Both lists are cleared first so a second call does not duplicate entries and the two
        // stay aligned.
        TorlezaClass.durations.clear();
        int inicial=2;
        int hours=0;
        int TotalTiempo=Integer.valueOf(TorlezaClass.maxTimeAllowed);
        listaco.clear();
        for (int i = inicial; i <= TotalTiempo; i++) {

            String Tipo="";
            if(i<24){
                Tipo = "";
                if(i%2==0){
                    Tipo = String.format("%s hours", i);
                }
            }else{
                if ((i % 24) == 0){
                    hours=i/24;
                    Tipo="";
                    if(hours==1 ){
                        Tipo =String.format("%s day", hours);
                    }else{
                        Tipo =String.format("%s days", hours);
                    }

                }

            }

            // Hours without a label, such as odd hours and hours between whole days, are skipped,
            // so each entry's value is its hour count: "48" is shown as "2 days".
            if(Tipo.equals("")){

            }else{
                TorlezaClass.durations.add(new TorlezaClass.clsduration(String.valueOf(i), Tipo));
                listaco.add(String.valueOf(i));
            }





        }

    }

    /**
     * Resets the shared Add_* values the save path fills and sets the default times 00:00 and
     * 23:59 used for a visit range.
     */
    public void LimpiarVariables() {
        TorlezaClass.Add_sendElectronicKey = "";
        TorlezaClass.Add_invitedMe = "";
        TorlezaClass.Add_visitorID = "";
        TorlezaClass.Add_unitID = "";
        TorlezaClass.Add_userID = "";
        TorlezaClass.Add_visitorName = "";
        TorlezaClass.Add_visitorLastname = "";
        TorlezaClass.Add_visitorEMail = "";
        TorlezaClass.Add_visitorMobile = "";
        TorlezaClass.Add_preAuthorizedBy = "";
        TorlezaClass.Add_fromDate = "";
        TorlezaClass.Add_toDate = "";
        TorlezaClass.Add_visitorType = "";
        TorlezaClass.Add_receivePackages = "";
        TorlezaClass.Add_allowEntrace = "";
        // The one-time flag resets to "0" rather than empty, so an unset type still reads as not
        // one-time.
        TorlezaClass.Add_isOneTimeVisitor="0";

        TorlezaClass.Add_fromDay = "";
        TorlezaClass.Add_toDay="";
        TorlezaClass.Add_fromMonth = "";
        TorlezaClass.Add_toMonth="";
        TorlezaClass.Add_fromYear = "";
        TorlezaClass.Add_toYear="";
        TorlezaClass.Add_fromHour = "00";
        TorlezaClass.Add_fromMinutes = "00";
        TorlezaClass.Add_toHour = "23";
        TorlezaClass.Add_toMinutes = "59";


    }

    private void selectSingleContact() {
        // Picking from the phone data URI returns the URI of a single phone row, which
        // contactPicked queries for the number, name and contact ID.
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
        startActivityForResult(pickContactIntent, RESULT_PICK_CONTACT);

    }

    /**
     * Acts only on the contacts request code; when granted the picker opens at once, otherwise a
     * short toast is shown.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            //User has "accepted" the permission
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectSingleContact();
            } else {
                myTorlezaClass.showtoastshort("Until you grant the permission, we canot display the names");
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Data) {
        // Any result that is not OK, a cancelled pick included, is only logged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    contactPicked(Data);
                    break;
            }
        } else {
            Log.e("ContactFragment", "Failed to pick contact");
        }
    }

    /**
     * Loads one stored visitor from the local VISITORS table into the form and leaves the cursor
     * in myrsdetailvisitors on its first row for the save path. Column positions follow the select
     * list: 5 name, 6 lastname, 7 phone, 8 allowEntrance, 9 receivePackages, 10 accessType, 11
     * fromm, 12 too, 15 passid, 16 duration, 17 parkingDate, 19 Vehicle, 20 License, 24 userLogin,
     * 25 email; adding or moving a column shifts them.
     */
    public void viewDatos() {
        String sql = "";
        String[] valores = null;
        // Cleared first so an ID with no stored row does not keep the values of an earlier load.
        TorlezaClass.Add_receivePackages = "";
        TorlezaClass.Add_allowEntrace = "";
        // When both IDs are above zero the query filters by both; when only one is, it filters
        // by that one. When neither is, sql stays empty. Both IDs must be numeric strings, or
        // Integer.valueOf throws.
        if ((Integer.valueOf(TorlezaClass.myVisitorID) > 0) && (Integer.valueOf(TorlezaClass.myUserID) > 0)) {
            sql = String.format(
                    "Select UNITID as _id, " +
                            "VISITORID, " +
                            "USERID, " +
                            "EKEYHOLDER, " +
                            "PERMISSIONID, " +
                            "NAME, " +
                            "LASTNAME, " +
                            "PHONE, " +
                            "allowEntrance, " +
                            "receivePackages, " +
                            "accessType, " +
                            "fromm, " +
                            "too, " +
                            "photo, " +
                            "accessUntil, " +
                            "passid, " +
                            "duration, " +
                            "parkingDate, " +
                            "requestedDate, " +
                            "Vehicle, " +
                            "License, "+
                            "NAMEFULL, " +
                            "ACCESS_DESCRIPTION2, " +
                            "DESCRIPTION3, " +
                            "userLogin, " +
                            "email from VISITORS\n" +
                            "   WHERE " +
                            "USERID='%s' AND VISITORID=?", TorlezaClass.myUserID);
            // The visitor ID is bound as a query argument, while the user ID is formatted into the
            // SQL text.
            valores = new String[]{TorlezaClass.myVisitorID};

        } else {
            // Without a user ID, the visitor ID alone is formatted into the SQL.
            if (Integer.valueOf(TorlezaClass.myVisitorID) > 0) {
                sql = String
                        .format("Select UNITID as _id, " +
                                        "VISITORID, " +
                                        "USERID, " +
                                        "EKEYHOLDER, " +
                                        "PERMISSIONID, " +
                                        "NAME, " +
                                        "LASTNAME, " +
                                        "PHONE, " +
                                        "allowEntrance, " +
                                        "receivePackages, " +
                                        "accessType, " +
                                        "fromm, " +
                                        "too, " +
                                        "photo, " +
                                        "accessUntil, " +
                                        "passid, " +
                                        "duration, " +
                                        "parkingDate, " +
                                        "requestedDate, " +
                                        "Vehicle, " +
                                        "License, "+
                                        "NAMEFULL, " +
                                        "ACCESS_DESCRIPTION2, " +
                                        "DESCRIPTION3, " +
                                        "userLogin, "+
                                        "email " +
                                        " from VISITORS " +
                                        "  WHERE VISITORID=%s",
                                TorlezaClass.myVisitorID);
            } else {
                // With only a user ID, the first row stored for that user is the one loaded.
                if (Integer.valueOf(TorlezaClass.myUserID) > 0) {
                    sql = String.format(
                            "Select UNITID as _id, " +
                                    "VISITORID, " +
                                    "USERID, " +
                                    "EKEYHOLDER, " +
                                    "PERMISSIONID, " +
                                    "NAME, " +
                                    "LASTNAME, " +
                                    "PHONE, " +
                                    "allowEntrance, " +
                                    "receivePackages, " +
                                    "accessType, " +
                                    "fromm, " +
                                    "too, " +
                                    "photo, " +
                                    "accessUntil, " +
                                    "passid, " +
                                    "duration, " +
                                    "parkingDate, " +
                                    "requestedDate, " +
                                    "Vehicle, " +
                                    "License, "+
                                    "NAMEFULL, " +
                                    "ACCESS_DESCRIPTION2, " +
                                    "DESCRIPTION3, " +
                                    "userLogin, "+
                                    "email from VISITORS " +
                                    " WHERE USERID='%s'",
                            TorlezaClass.myUserID);
                }

            }
        }


        // When the query finds no row, the fields keep the values onCreateView gave them.
        myTorlezaClass.opendb();
        // Consultar
        TorlezaClass.myrsdetailvisitors = myTorlezaClass.db2.rawQuery(sql, valores);
        if (TorlezaClass.myrsdetailvisitors.getCount() > 0) {
            TorlezaClass.myrsdetailvisitors.moveToFirst();
            TorlezaClass.Add_visitorID = TorlezaClass.myVisitorID;
            TorlezaClass.Add_receivePackages = TorlezaClass.myrsdetailvisitors.getString(9);
            TorlezaClass.Add_allowEntrace = TorlezaClass.myrsdetailvisitors.getString(8);
            // Allow follows the stored allowEntrance value, "1" meaning allowed, and its listener
            // sets Not Allow to the opposite.
            SwitcheAllow.setChecked(TorlezaClass.Add_allowEntrace.equals("1"));
            TorlezaClass.Add_userLogin = TorlezaClass.myrsdetailvisitors.getString(24);
            String Mystr = TorlezaClass.myrsdetailvisitors.getString(5);
            edt_name.setText(Mystr.toUpperCase());
            Mystr = TorlezaClass.myrsdetailvisitors.getString(6);
            edt_lastname.setText(Mystr.toUpperCase());
            // Email may be null in the table; name, lastname and email are shown upper-cased, the
            // phone as stored.
            if (TorlezaClass.myrsdetailvisitors.getString(25) == null) {
                edt_email.setText("");
            } else {
                Mystr = TorlezaClass.myrsdetailvisitors.getString(25);
                edt_email.setText(Mystr.toUpperCase());
            }
            Mystr = TorlezaClass.myrsdetailvisitors.getString(7);
            edt_phone.setText(Mystr);
            Mystr = TorlezaClass.myrsdetailvisitors.getString(19);
            edt_vehicle.setText(Mystr == null ? "" : Mystr.toUpperCase());
            Mystr = TorlezaClass.myrsdetailvisitors.getString(20);
            edt_license.setText(Mystr == null ? "" : Mystr.toUpperCase());
            // StrAccessType keeps the stored code for the e-key steps at the end, while Mystr may
            // be replaced below by a type derived from the dates.
            String StrAccessType = TorlezaClass.myrsdetailvisitors.getString(10);
            Mystr = TorlezaClass.myrsdetailvisitors.getString(10);

            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date date = new Date();
            String strfechaIni = TorlezaClass.myrsdetailvisitors.getString(12);
            if (StrAccessType.equals("4")) {
                // Si es e-key parte de esta forma : 3 = Permanente 1 = Tempory
                SwitcheKey.setChecked(true);
                // E-key rows are typed by their dates: an until year of 2100 or later is
                // Permanent, equal from and until is One Time, and different values go to
                // Temporary. The year is taken from characters 6-10 of too, so too is read in the
                // MM/dd/yyyy layout.
                int anio = Integer.valueOf(strfechaIni.substring(6, 10));
                if (anio >= 2100) {
                    Mystr = TorlezaClass.ACCESS_TYPE_PERMANENT;
                } else if (TorlezaClass.myrsdetailvisitors.getString(11).equals(TorlezaClass.myrsdetailvisitors.getString(12))) {
                    Mystr = TorlezaClass.ACCESS_TYPE_ONETIME;
                } else if (TorlezaClass.myrsdetailvisitors.getString(12) != TorlezaClass.myrsdetailvisitors.getString(11)) {
                    Mystr = TorlezaClass.ACCESS_TYPE_TEMPORARY;

                } else {
                    Mystr = TorlezaClass.ACCESS_TYPE_DENIED;
                }

            }
            // Codes handled here: "3" Permanent, "1" Temporary, "0" resets the dates to today,
            // "-1" One Time, "4" e-key, "2" Denied.
            if (Mystr.equals(TorlezaClass.ACCESS_TYPE_PERMANENT)) {
                SwitcheKey.setChecked(false);
                SwitchPermanent.setChecked(true);
                SwitchAccessDenied.setChecked(false);
                SwitchTempory.setChecked(false);
                SwitchOneTime.setChecked(false);

            } else {
                // Temporary puts the stored from and until text straight into the fields, so the
                // table has to hold them as MM/dd/yyyy for the checks and for LeerDatos.
                if (Mystr.equals(TorlezaClass.ACCESS_TYPE_TEMPORARY)) {
                    SwitcheKey.setChecked(false);
                    SwitchTempory.setChecked(true);
                    SwitchAccessDenied.setChecked(false);
                    SwitchPermanent.setChecked(false);
                    SwitchOneTime.setChecked(false);


                    edt_from.setText(TorlezaClass.myrsdetailvisitors.getString(11));
                    edt_until.setText(TorlezaClass.myrsdetailvisitors.getString(12));

                } else {
                    // This branch only resets the four date fields to today; the type switches
                    // stay as the edit-mode setup left them.
                    if (Mystr.equals("0")) {
                        SwitcheKey.setChecked(false);

                        edt_OneTime.setText(dateFormat.format(new Date()));
                        edt_dateparking.setText(dateFormat.format(new Date()));
                        edt_from.setText(dateFormat.format(new Date()));
                        edt_until.setText(dateFormat.format(new Date()));
                    } else {
                        if (Mystr.equals(TorlezaClass.ACCESS_TYPE_ONETIME)) {
                            // One Time
                            SwitchTempory.setChecked(false);
                            SwitchAccessDenied.setChecked(false);
                            SwitchPermanent.setChecked(false);
                            SwitchOneTime.setChecked(true);
                            SwitcheKey.setChecked(false);
                            // One Time copies the stored from date into both the visit and parking
                            // fields, while from and until get today.
                            String DateFrom = TorlezaClass.myrsdetailvisitors.getString(11);
                            edt_OneTime.setText(DateFrom);
                            edt_dateparking.setText(DateFrom);
                            edt_from.setText(dateFormat.format(new Date()));
                            edt_until.setText(dateFormat.format(new Date()));


                        } else {
                            // This branch swaps the e-key issue section for the e-key edit
                            // section.
                            if (Mystr.equals("4")) {


                                SwitcheKey.setChecked(true);
                                lyekey.setVisibility(View.GONE);
                                lyekeyedit.setVisibility(View.VISIBLE);


                            } else if (Mystr.equals(TorlezaClass.ACCESS_TYPE_DENIED)) {
                                SwitchAccessDenied.setChecked(true);
                            }
                        }
                    }


                }
            }
            // Runs after the type branches and overrides the e-key switch they set: a stored "4"
            // row ends with the e-key on and the issue row hidden, and any other row ends with the
            // e-key off and the key-edit row hidden.
            if (StrAccessType.equals("4")) {
                SwitcheKey.setChecked(true);
                lyissue.setVisibility(View.GONE);
            } else {
                lyekeyedit.setVisibility(View.GONE);
                SwitcheKey.setChecked(false);
            }
            TorlezaClass.passID = TorlezaClass.myrsdetailvisitors.getString(15);
            String duration = TorlezaClass.myrsdetailvisitors.getString(16);
            String pass = TorlezaClass.myrsdetailvisitors.getString(15);
            String parkingDate = TorlezaClass.myrsdetailvisitors.getString(17);
            // passid must be a numeric string; a value above zero marks a visitor who has a
            // parking pass.
            if (Integer.valueOf(pass) > 0) {
                TorlezaClass.passID = pass;

                // Checking the switch runs its listener, which keeps the loaded type and visit date
                // while cargando is set; the parking date is put in afterwards.
                cargando = true;
                switch_parking.setChecked(true);
                cargando = false;
                edt_dateparking.setText(parkingDate);
                // listaco follows the adapter order, so the index of the stored hour count is its
                // spinner position; with a 72-hour maximum, "24" is at index 11.
                spforparking.setSelection(listaco.indexOf(duration) , true);

            }

        }

    }

    /**
     * Only the four date fields are routed here; each one opens a picker bound to the field that
     * was clicked.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edt_dateOne:
            case R.id.edt_datefrom:
            case R.id.edt_dateuntil:
            case R.id.edt_dateparking:
                showDatePickerDialog((EditText) view);
                break;
        }
    }


    /**
     * The picker is shown through the activity's fragment manager under the tag "datePicker".
     */
    public void showDatePickerDialog(EditText selected) {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(selected);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        /**
         * Null after the dialog is recreated, until onCreateDialog finds the field again.
         */
        private EditText editText;

        /**
         * The target field is set through newInstance; its id is kept in the arguments, so a
         * recreated picker finds the field again.
         */
        public static DatePickerFragment newInstance(EditText editText) {
            DatePickerFragment fragment = new DatePickerFragment();
            fragment.setEditText(editText);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Starts at today and moves to the field's own date when the field holds one; Calendar
            // months run 0-11, the numbering DatePickerDialog also takes.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);//0-11
            int daysOfMonth = c.get(Calendar.DAY_OF_MONTH);//1-31

            // Recreated (e.g. after a rotation): the field is found again by the id kept in the
            // arguments.
            if (this.editText == null) {
                this.editText = getActivity().findViewById(getArguments().getInt("campo"));
            }
            if (this.editText.getText().toString().length() > 0) {

                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "MM/dd/yyyy");
                // Text that does not parse leaves the picker on today, because year, month and day
                // are updated only after a successful parse.
                try {
                    c.setTime(dateFormat.parse(this.editText.getText()
                            .toString()));
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);//0-11
                    daysOfMonth = c.get(Calendar.DAY_OF_MONTH);//1-31
                } catch (android.net.ParseException e) {

                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Use the current date as the default date in the picker


            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month,
                    daysOfMonth);
        }

        /**
         * DatePickerDialog passes a 0-11 month, so one is added; zero padding keeps the
         * 10-character layout that LeerDatos slices. Example: month 0 and day 5 become "01/05/"
         * followed by the four-digit year.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {

            String Val = String.format("%02d", month + 1) + "/"
                    + String.format("%02d", day) + "/"
                    + String.format("%04d", year);

            this.editText.setText(Val);

        }

        /**
         * Keeps the field as a reference and its view id in the arguments; the field needs an id
         * for the lookup after recreation to find it.
         */
        public void setEditText(EditText editText) {
            this.editText = editText;
            Bundle args = new Bundle();
            args.putInt("campo", editText.getId());
            setArguments(args);
        }
    }

    /**
     * Reuses a fragment already registered under the tag, otherwise creates one from the class
     * name, and swaps it into fragment_container; the transaction is not added to the back stack.
     */
    private void replaceFragment(String name, String tag) {
        FragmentManager manager = getActivity()
                .getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), name);

        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();

    }

    public static CompoundButton.OnCheckedChangeListener lightListener;

    /**
     * Copies the chosen hour count into parkingDuration on each spinner selection, so the shared
     * value follows the spinner between saves.
     */
    private AdapterView.OnItemSelectedListener myOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parentView,
                                   View selectedItemView, int position, long id) {

            if (position > -1) {


                TorlezaClass.parkingDuration = ((TorlezaClass.clsduration) spforparking.getSelectedItem()).getValue();
                System.out.println("parkingDuration :" + TorlezaClass.parkingDuration);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }

    };


    /**
     * Fills the form from the picked phone row: the display name split into name and lastname, the
     * row's number, and an email of the same contact. The first query, over all contacts, only
     * lets the rest run when its count is above zero.
     */
    private void contactPicked(Intent Data) {
        Uri uri = Data.getData();
        ContentResolver cr = getActivity().getContentResolver();
        try {
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                String[] columns = cursor.getColumnNames();
                for (String columnName : columns) {

                }
            }

            if (cursor.getCount() > 0) {

                Cursor cursor2 = getActivity().getContentResolver().query(uri, null, null, null, null);

                if ((cursor2 != null) && (cursor2.getCount() > 0)) {
                    cursor2.moveToFirst();
                    String[] columns = cursor2.getColumnNames();
                    for (String columnName : columns) {

                    }
                }
                // The picked URI points at one phone row, so the values are read from its first
                // row.
                cursor2.moveToFirst();

                IdUser = cursor2.getString(cursor2.getColumnIndex(Phone._ID));

                // The contact ID links the picked phone row to the email rows queried next.
                String IdContact = cursor2.getString(cursor2.getColumnIndex(Phone.CONTACT_ID));
                NameUser = cursor2.getString(cursor2.getColumnIndex(Phone.DISPLAY_NAME));
                PhoneUser = cursor2.getString(cursor2.getColumnIndex(Phone.NUMBER));
                // With several email rows, EmailUser takes the address from the first one.
                Cursor emailCursor = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{IdContact}, null);
                if ((emailCursor != null) && (emailCursor.getCount() > 0)) {
                    emailCursor.moveToFirst();
                    String[] columns = emailCursor.getColumnNames();
                    for (String columnName : columns) {
                        EmailUser = emailCursor.getString(emailCursor.getColumnIndex(Email.ADDRESS));
                    }
                }


                // Only the first two space-separated parts are used: "A B C" gives name "A" and
                // lastname "B", and "C" is dropped.
                if (NameUser.contains(" ")) {
                    // have space, splitting
                    String[] parts = NameUser.split(" ");
                    String Name = parts[0]; // First Name
                    String Last = parts[1]; // Last Name
                    edt_name.setText(Name);
                    edt_lastname.setText(Last);

                } else
                // didn't have space, in that case we will add the name
                {
                    edt_name.setText(NameUser);
                    edt_lastname.setText("");

                }

                edt_email.setText(EmailUser);
                edt_phone.setText(PhoneUser);

            }
        } catch (IndexOutOfBoundsException e) {
            // Example: a display name ending in a space, such as "A ", splits into one part, so
            // parts[1] throws; the exception is printed here before any field is set.
            e.printStackTrace();

        }

    }



    /**
     * Reads DISPLAY_NAME from the first row of the given URI, or returns null when the query has
     * no rows.
     */
    private String getName(Uri uri) {
        String name = null;

        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();

        return name;
    }

    /**
     * First reads the contact _ID from the given URI, then uses it as the contact ID to look up a
     * mobile-type number; returns null when the contact has no mobile number.
     */
    private String getPhone(Uri uri) {
        String phone = null;
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{ContactsContract.Contacts._ID},
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            phone = cursor.getString(0);
        }
        cursor.close();

        cursor = getActivity().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.Data.CONTACT_ID + " = ? AND "
                        + ContactsContract.CommonDataKinds.Phone.TYPE + "= "
                        + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                new String[]{phone}, null);

        if (cursor.moveToFirst()) {
            phone = cursor.getString(0);
        } else {
            phone = null;
        }
        cursor.close();

        return phone;
    }

    /**
     * Fills the name and phone fields from a contact URI through getName and getPhone.
     */
    private void renderContact(Uri uri) {

        String Name = getName(uri);
        String Phone = getPhone(uri);
        edt_name.setText(Name);
        edt_phone.setText(Phone);
    }
}
