/*
 * Password change screen shown as a fragment inside the activity's fragment container.
 * onCreateView inflates the form, stores the host activity in myTorlezaClass.miact and requests
 * the background image twice into the same layout. The change button copies the typed values into
 * static TorlezaClass fields and calls iniciarproceso(6) only when the new password and its
 * retyped copy are equal; otherwise it shows a toast. Cancel moves to the Login activity through
 * steptoactivity.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import com.torleza.parkgrove.residences.app.views.Login;

public class ChangePassFragment extends Fragment {

    private ProgressDialog dialog;
    private Handler handler;

    public String categoryID;
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    /**
     * Callbacks for a tap on a card and on either of two buttons, each given the tapped view and
     * its list position.
     */
    public interface OnItemTouchListener {
        void onCardViewTap(View view, int position);
        void onButton1Click(View view, int position);
        void onButton2Click(View view, int position);
    }
    String type = "0";
    /**
     * Reuses the fragment already registered under transactionTag, or instantiates the named
     * class, and swaps it into fragment_container; getActivity() must be non-null.
     */
    private void replaceFragment(String replacementFragName, String transactionTag) {
        Fragment replacement;
        FragmentManager fragMan = getActivity().getSupportFragmentManager();
        if ((replacement = fragMan.findFragmentByTag(transactionTag)) == null)
            replacement = Fragment.instantiate(getActivity(), replacementFragName);

        FragmentTransaction fragTran = fragMan.beginTransaction();
        fragTran.replace(R.id.fragment_container, replacement, transactionTag);
        fragTran.commit();
    }
    EditText oldPassword, newPassword, retypeNewPassword;
    Button btnChangePass,btnCancel;
    Button btn_packages;
    ListView lv;
    private RelativeLayout mConstraintLayout;
    View view;
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Stores the host activity on this instance before any button can call iniciarproceso or
        // steptoactivity on it.
        myTorlezaClass.miact = getActivity();
        view = inflater.inflate(R.layout.content_change_password, container,false);

        //PEDIMOS BACKGROUND
        final ImageView img = new ImageView(getContext());
        // The same layout is fetched again before the second request, so both Picasso callbacks
        // write to one view.
        mConstraintLayout = (RelativeLayout) view.findViewById(R.id.relativelayout);
        Picasso.with(img.getContext())
                .load(String.format("%smobile/graphics/backgrounds/%s", myTorlezaClass.PROJECT_URL, myTorlezaClass.background3Content))
                .into(img, new com.squareup.picasso.Callback() {
                    @Override public void onSuccess() {
                        mConstraintLayout.setBackground(img.getDrawable());
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override public void onError() {

                    }
                });



        myTorlezaClass.ModuloActivo = "ChangePassFragment";
        oldPassword = (EditText)view.findViewById(R.id.txtOldPass);
        newPassword = (EditText)view.findViewById(R.id.txtNewPass);
        retypeNewPassword = (EditText)view.findViewById(R.id.txtNewPassAgain);
        btnChangePass = (Button)view.findViewById(R.id.button_change);
        btnCancel = (Button)view.findViewById(R.id.button_cancel);
        final ImageView img3 = new ImageView(getContext());
        mConstraintLayout = (RelativeLayout) view.findViewById(R.id.relativelayout);
        // A second request for the same background URL; whichever of the two downloads finishes
        // last sets the background.
        Picasso.with(img3.getContext())
                .load(String.format("%smobile/graphics/backgrounds/%s", myTorlezaClass.PROJECT_URL, myTorlezaClass.background3Content))
                .into(img3, new com.squareup.picasso.Callback() {
                    @Override public void onSuccess() {
                        mConstraintLayout.setBackground(img3.getDrawable());
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override public void onError() {

                    }
                });


        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values go into static fields, so every TorlezaClass instance sees them.
                // iniciarproceso(6) then runs with them.
                TorlezaClass.oldPass = oldPassword.getText().toString();
                TorlezaClass.newPass = newPassword.getText().toString();
                String verify = retypeNewPassword.getText().toString();



                // An exact, case-sensitive match; two empty fields also match and still reach
                // iniciarproceso(6), and the old password is not checked here.
                if(TorlezaClass.newPass.equals(verify)){
                    myTorlezaClass.iniciarproceso(6);
                }
                else
                    Toast.makeText(getContext(),"The new password confirmation is invalid, Verify",Toast.LENGTH_SHORT).show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the fragment for the Login activity rather than going back to a
                // previous fragment.
                myTorlezaClass.steptoactivity(Login.class);
            }
        });


        return view;
    }


}
