/*
 * Lets the user ask for a reminder of either a user name or a password. Two toggle buttons flip
 * the shared static flags TorlezaClass.ForgotUserName and ForgotPassword and write "true" or
 * "false" into txtpass and txtuser. A TextWatcher on txtpass restyles both buttons and the input
 * hint from those flags each time that text changes. Submit stores the typed text in
 * TorlezaClass.emailreminder and calls iniciarproceso(2) when the flags differ and the text is not
 * empty. The home image and Cancel go to ExampleActivity when TorlezaClass.login is true and to
 * Login otherwise.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import com.torleza.parkgrove.residences.app.views.Login;

public class CredentialsReminderActivity extends AppCompatActivity {
    private ConstraintLayout mConstraintLayout;
    private ConstraintLayout velo;
    Button btnCancel;
    Button btnSubmit;
    Button btnForgotUserName;
    Button btnForgotPassword;
    EditText email;
    TextView txtpass;
    TextView txtuser;

    private TorlezaClass myTorlezaClass = new TorlezaClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credentials_reminder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        myTorlezaClass.ConsultaBackground();
        setSupportActionBar(toolbar);
        // Color.parseColor needs "#" plus six or eight hex digits, so BG_HEX_Color must hold the
        // bare digits; a bad value throws IllegalArgumentException, and a non-numeric menu_Alpha
        // makes Float.valueOf throw NumberFormatException.
        toolbar.setBackgroundColor(Color.parseColor("#"+TorlezaClass.BG_HEX_Color));
        toolbar.setAlpha(Float.valueOf(TorlezaClass.menu_Alpha));
        // Assigned before any listener can run, since the alert and navigation calls below all go
        // through this instance.
        myTorlezaClass.miact = this;

        final Button btnForgotUserName = (Button) findViewById(R.id.btn_Forgot_UserName);
        final Button btnForgotPassword = (Button) findViewById(R.id.btn_Forgot_Password);
        final EditText email = (EditText) findViewById(R.id.txtEmail_Forgot);
        final TextView txtpass=(TextView) findViewById(R.id.txtpassword);
        final TextView txtuser=(TextView) findViewById(R.id.txtuser);

        final ImageView img = new ImageView(this);
        mConstraintLayout = (ConstraintLayout) findViewById(R.id.container);
        // Loads into a detached ImageView and copies its drawable onto the container only on
        // success, so a failed load keeps the layout's own background.
        Picasso.with(img.getContext()).load(String.format("%smobile/graphics/backgrounds/%s",TorlezaClass.PROJECT_URL,TorlezaClass.background3Content)).into(img, new com.squareup.picasso.Callback() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onError() {
            }
            @Override
            public void onSuccess() {
                mConstraintLayout.setBackground(img.getDrawable());
            }
        });

        velo = (ConstraintLayout) findViewById(R.id.velo);
        // Only the exact string "0" hides the overlay; every other value shows it.
        if(TorlezaClass.velo3Content.equals("0"))
            velo.setVisibility(View.GONE);
        else
            velo.setVisibility(View.VISIBLE);

        ImageView img_toolbar=(ImageView)findViewById(R.id.img_toolbar);
        Picasso.with(this).load(String.format("%smobile/graphics/buttons/%s",TorlezaClass.PROJECT_URL,TorlezaClass.image_tint+"-Home.png?flag=now()")).into(img_toolbar);
        img_toolbar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Only the logged-in path sets TorlezaClass.Home before switching screens.
                if(TorlezaClass.login) {
                    TorlezaClass.Home = true;
                    myTorlezaClass.steptoactivity(ExampleActivity.class);
                }else
                    myTorlezaClass.steptoactivity(Login.class);
            }
        });


        btnForgotPassword.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {


                // Each click flips ForgotPassword and sets ForgotUserName to the opposite, so from
                // the start state set below exactly one flag stays true. The setText calls fire
                // the txtpass watcher; in the else branch the styling after setText runs later and
                // decides the final look.
                if(TorlezaClass.ForgotPassword) {
                    TorlezaClass.ForgotPassword= false;
                    btnForgotPassword.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnForgotPassword.setTextColor(getResources().getColor(R.color.colorWhite));
                    TorlezaClass.ForgotUserName= true;
                    txtpass.setText("false");
                    txtuser.setText("true");
                }
                else {
                    TorlezaClass.ForgotPassword=true;
                    txtpass.setText("true");
                    txtuser.setText("false");
                    btnForgotPassword.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    btnForgotPassword.setTextColor(getResources().getColor(R.color.colorPrimary));
                    TorlezaClass.ForgotUserName= false;
                    email.setHint("Enter User");
                    email.setBackground(getResources().getDrawable(R.drawable.user));
                }
            }
        });

        btnForgotUserName.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {


                // Mirror of the password toggle: flipping ForgotUserName and setting
                // ForgotPassword to the opposite keeps exactly one flag true.
                if (TorlezaClass.ForgotUserName) {
                    TorlezaClass.ForgotUserName = false;
                    btnForgotUserName.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnForgotUserName.setTextColor(getResources().getColor(R.color.colorWhite));
                    TorlezaClass.ForgotPassword=true;
                    txtpass.setText("true");
                    txtuser.setText("false");
                } else {
                    TorlezaClass.ForgotUserName = true;
                    txtpass.setText("false");
                    txtuser.setText("true");
                    btnForgotUserName.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    btnForgotUserName.setTextColor(getResources().getColor(R.color.colorPrimary));
                    TorlezaClass.ForgotPassword=false;
                    email.setHint("Enter Email");
                    email.setBackground(getResources().getDrawable(R.drawable.bg_email_blue));
                }
            }
        });

        Button btnSubmit = (Button) findViewById(R.id.btn_Submit);
        btnSubmit.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Copied before any check, so emailreminder holds the typed text even when an
                // alert is shown instead.
                TorlezaClass.emailreminder = email.getText().toString();
                // Equal flags mean neither or both reminders are chosen. With ForgotUserName true,
                // ForgotPassword false and an empty box, the user gets "Please enter your email!".
                if (TorlezaClass.ForgotPassword==TorlezaClass.ForgotUserName ){
                    myTorlezaClass.showalert("Credentials Reminder", "Select what data you want to remember");
                }
                else if(TorlezaClass.emailreminder.length() > 0) {
                    myTorlezaClass.iniciarproceso(2);
                }
                else {
                    if(TorlezaClass.ForgotUserName)
                        myTorlezaClass.showalert("Credentials Reminder", "Please enter your email!");
                    else
                        myTorlezaClass.showalert("Credentials Reminder", "Please enter your username!");
                }
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_Cancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // Same routing as the home image, but without setting TorlezaClass.Home.
                if(TorlezaClass.login)
                    myTorlezaClass.steptoactivity(ExampleActivity.class);
                else
                    myTorlezaClass.steptoactivity(Login.class);
            }
        });

        // The screen opens on the user name reminder, styled as selected below.
        TorlezaClass.ForgotUserName = true;
        TorlezaClass.ForgotPassword = false;
        // Styled by hand because the watcher is only registered below, so no text change restyles
        // this start state.
        btnForgotUserName.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        btnForgotUserName.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnForgotPassword.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        btnForgotPassword.setTextColor(getResources().getColor(R.color.colorWhite));

        // Fires on each txtpass.setText from the toggles. The first block styles the password
        // button from ForgotUserName, and the second styles the user name button from
        // ForgotPassword. Because the second block runs last, the hint ends as "Enter User" when
        // ForgotPassword is true and as "Enter Email" otherwise.
        txtpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TorlezaClass.ForgotUserName) {
                    btnForgotPassword.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnForgotPassword.setTextColor(getResources().getColor(R.color.colorWhite));
                    email.setHint("Enter Email");
                    email.setBackground(getResources().getDrawable(R.drawable.bg_email_blue));
                }
                else {
                    btnForgotPassword.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    btnForgotPassword.setTextColor(getResources().getColor(R.color.colorPrimary));
                    email.setHint("Enter User");
                    email.setBackground(getResources().getDrawable(R.drawable.user));
                }

                if(TorlezaClass.ForgotPassword) {
                    btnForgotUserName.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnForgotUserName.setTextColor(getResources().getColor(R.color.colorWhite));
                    email.setHint("Enter User");
                    email.setBackground(getResources().getDrawable(R.drawable.user));
                }
                else {
                    btnForgotUserName.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    btnForgotUserName.setTextColor(getResources().getColor(R.color.colorPrimary));
                    email.setHint("Enter Email");
                    email.setBackground(getResources().getDrawable(R.drawable.bg_email_blue));
                }

            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }
}
