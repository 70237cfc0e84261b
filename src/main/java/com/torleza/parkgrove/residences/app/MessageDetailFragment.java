/*
 * Runs the message detail screen in a fixed order. onCreateView first gives the shared
 * TorlezaClass instance the current activity, then loads a remote background, applies the velo
 * visibility rule and starts step 15, and then wires the two buttons. Delete asks in a
 * non-cancellable dialog and runs step 17 on Yes. Reply opens a dialog whose SEND handler copies
 * the typed text into TorlezaClass.BodyMessage, sets successSendMessage to "0", starts step 16 and
 * closes the dialog. No message id or text is passed as an argument here; the steps get only a
 * number, so everything else goes through TorlezaClass static fields.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Shows one message with reply and delete buttons. Message data and the reply and delete actions
 * go through TorlezaClass static state and its numbered iniciarproceso steps.
 */
public class MessageDetailFragment extends Fragment {

    /**
     * One TorlezaClass per fragment instance; its miact field is set in onCreateView before any
     * iniciarproceso call from this fragment.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    ListView lv;
    String type = "0";
    View view;
    View myviewcq;
    private TextView txtFrom;
    private TextView txtDate;
    private TextView txtSubject;
    private TextView txtBody;
    private Handler handler;
    private ProgressDialog dialog;
    public String categoryID;
    private ConstraintLayout velo;
    private CoordinatorLayout mConstraintLayout;

    Button btn_delete, btn_reply;

    public interface OnItemTouchListener {
        void onCardViewTap(View view, int position);

        void onButton1Click(View view, int position);

        void onButton2Click(View view, int position);
    }

    /**
     * Builds the reply dialog with the recipient prefilled from the "from" field of the first
     * entry in TorlezaClass.lmessages. That list must be non-empty, or get(0) throws.
     */
    @SuppressLint("WrongViewCast")
    private void message() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflated with no parent because the view is handed to the dialog through setView rather
        // than added to a layout.
        myviewcq = li.inflate(R.layout.replymessage, null);
        HashMap<String, String> obj;
        obj = TorlezaClass.lmessages.get(0);
        String mdir = obj.get("from");
        TextView contact = (TextView) myviewcq.findViewById(R.id.txtto);
        contact.setText(mdir);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Reply Message");
        builder.setView(myviewcq);
        builder.setCancelable(true);
        // A listener given to the builder would close the dialog on every tap. Replacing it on the
        // real button after show() keeps the dialog open until the code calls dismiss itself.
        builder.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Sending is handled by the button listener set after show()
            }
        });
        builder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog ad = builder.create();
        ad.show();
        // getButton returns null until the dialog has been shown, so this must come after
        // ad.show().
        ad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when SEND is pressed, from the view inflated for this dialog;
                // an empty field yields a zero-length string, not null.
                TorlezaClass.BodyMessage = ((EditText) myviewcq.findViewById(R.id.txtmessage)).getText().toString();
                TorlezaClass.successSendMessage = "0";
                // iniciarproceso takes only a step number, so the body and the flag must be in the
                // static fields before this call.
                myTorlezaClass.iniciarproceso(16);
                ad.dismiss();
            }
        });
    }

    /**
     * Shows the fragment registered under nameFragment in R.id.fragment_container. It reuses the
     * instance the manager still holds under that tag and otherwise creates one from nameClass;
     * tagging it in the replace lets the next call find it.
     */
    private void replaceFragment(String nameClass, String nameFragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment;

        Fragment oldFragment = fragmentManager.findFragmentByTag(nameFragment);

        if (oldFragment == null) {
            // Fragment.instantiate builds the class by reflection, so nameClass must be a full
            // class name with a public no-argument constructor.
            fragment = Fragment.instantiate(getActivity(), nameClass);
        } else {
            fragment = oldFragment;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, nameFragment);
        // commit only schedules the transaction; the swap happens later on the main thread, not
        // before this method returns.
        transaction.commit();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        myTorlezaClass.miact = getActivity();

        view = inflater.inflate(R.layout.messagedetail_fragment, container, false);

        // Off-screen target for Picasso. Its drawable is copied to the container background only
        // when the load succeeds; on error the layout keeps its own background.
        final ImageView img = new ImageView(getContext());

        mConstraintLayout = view.findViewById(R.id.container);

        // With PROJECT_URL "P/" and background3Content "b.jpg" the request goes to
        // P/mobile/graphics/backgrounds/b.jpg. The format adds no separator, so PROJECT_URL must
        // end with one.
        Picasso.with(img.getContext())
                .load(String.format("%smobile/graphics/backgrounds/%s", TorlezaClass.PROJECT_URL, TorlezaClass.background3Content))
                .into(img, new Callback() {

                    @Override
                    public void onSuccess() {
                        mConstraintLayout.setBackground(img.getDrawable());
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onError() {
                    }
                });


        TorlezaClass.ModuloActivo = "MessageDetailFragment";

        velo = (ConstraintLayout) view.findViewById(R.id.velo);

        // velo is hidden only when velo3Content is exactly "0"; any other value shows it, and a
        // null value would throw here.
        if (TorlezaClass.velo3Content.equals("0")) {
            velo.setVisibility(View.GONE);
        } else {
            velo.setVisibility(View.VISIBLE);
        }
        // Step 15 starts only after the layout, velo and miact are ready, and before the buttons
        // get their listeners.
        myTorlezaClass.iniciarproceso(15);

        btn_delete = view.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No message id is passed to step 17. MessageFragment opens this screen right
                // after fijarposition has stored messageID and pcli for the tapped row. The dialog
                // cannot be cancelled by back or an outside touch, so the user must choose Yes or
                // No.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Are you sure to delete the message??")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        myTorlezaClass.iniciarproceso(17);
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btn_reply = view.findViewById(R.id.btn_reply);
        btn_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply recipient comes from the first entry of lmessages, not from the
                // myrsmessage cursor or messageID.
                message();
            }
        });

        // These four views are looked up after the listeners are set; nothing in this method
        // writes text into them.
        txtFrom = view.findViewById(R.id.txt_from);
        txtDate = view.findViewById(R.id.txt_date);
        txtSubject = view.findViewById(R.id.txt_subject);
        txtBody = view.findViewById(R.id.txt_body);

        return view;
    }


}
