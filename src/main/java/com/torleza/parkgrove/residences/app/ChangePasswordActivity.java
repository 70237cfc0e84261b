/*
 * Password change screen as a standalone activity with its own toolbar, using the same flow as
 * ChangePassFragment. onCreate stores this activity in myTorlezaClass.miact, whitens both buttons
 * and loads the background image into the relative layout. The change button writes the typed
 * passwords to the static TorlezaClass fields and calls iniciarproceso(6) when the new one matches
 * its retyped copy. The toolbar image and the cancel button both go to ExampleActivity, and cancel
 * first sets the static Home flag, which makes BrowserFragment skip its navTo call.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

public class ChangePasswordActivity extends AppCompatActivity{
    EditText oldPassword, newPassword, retypeNewPassword;
    Button btnChangePass,btnCancel;
    private RelativeLayout mConstraintLayout;
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set before the listeners are attached, so every iniciarproceso or steptoactivity call
        // below runs on an instance that holds this activity.
        myTorlezaClass.miact = this;
        oldPassword = (EditText)findViewById(R.id.txtOldPass);
        newPassword = (EditText)findViewById(R.id.txtNewPass);
        retypeNewPassword = (EditText)findViewById(R.id.txtNewPassAgain);
        btnChangePass = (Button)findViewById(R.id.button_change);
        btnCancel = (Button)findViewById(R.id.button_cancel);
        btnChangePass.setBackgroundColor(Color.rgb(255,255,255));
        btnCancel.setBackgroundColor(Color.rgb(255,255,255));

        ImageView back = (ImageView) findViewById(R.id.img_toolbar);



        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar image leaves Home unchanged, unlike the cancel button below.
                myTorlezaClass.steptoactivity(ExampleActivity.class);
            }
        });


        //PEDIMOS BACKGROUND
        final ImageView img = new ImageView(getApplicationContext());
        mConstraintLayout = (RelativeLayout) findViewById(R.id.relativelayout);
        Picasso.with(img.getContext())
                .load(String.format("%smobile/graphics/backgrounds/%s", myTorlezaClass.PROJECT_URL, myTorlezaClass.background3Content))
                .into(img, new com.squareup.picasso.Callback() {
                    @Override public void onSuccess() {
                        mConstraintLayout.setBackground(img.getDrawable());
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override public void onError() {

                    }
                });




        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorlezaClass.oldPass = oldPassword.getText().toString();
                TorlezaClass.newPass = newPassword.getText().toString();
                String verify = retypeNewPassword.getText().toString();


                // Same rule as the fragment: an exact match, with two empty entries passing.
                if(TorlezaClass.newPass.equals(verify)){
                    myTorlezaClass.iniciarproceso(6);
                }
                else
                    Toast.makeText(getApplicationContext(),"The new password confirmation is invalid, Verify",Toast.LENGTH_SHORT).show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static, so BrowserFragment reads the same value and skips navTo after every
                // later page load until something resets it.
                TorlezaClass.Home = true;
                myTorlezaClass.steptoactivity(ExampleActivity.class);
            }
        });

    }
}
