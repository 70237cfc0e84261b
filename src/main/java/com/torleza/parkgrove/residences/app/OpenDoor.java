/*
 * Opens a lock over Bluetooth LE with the user's mobile key. onCreateView loads the key image and
 * the background, tints both progress bars white and wires the open button. A tap shows the
 * horizontal progress bar, creates the JustinBle client on the first tap and reuses it afterwards,
 * then calls openLock with a MobileKey built from TorlezaClass.mysmobileKeyID. Result codes 2 and
 * 3 raise an alert titled with PROJECT_NAME. Success, failure and a thrown JustinBleException each
 * end in finishExecution.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.saltosystems.justinmobile.sdk.ble.JustinBle;
import com.saltosystems.justinmobile.sdk.ble.JustinBleClient;
import com.saltosystems.justinmobile.sdk.ble.JustinBleResultCallback;
import com.saltosystems.justinmobile.sdk.exceptions.JustinBleException;
import com.saltosystems.justinmobile.sdk.model.MobileKey;
import com.saltosystems.justinmobile.sdk.model.Result;

public class OpenDoor extends Fragment {

    /**
     * The activity is captured in onCreateView; the client is built from it later, when the button
     * is tapped.
     */
    private Context mContext;
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    /**
     * Created by the first tap and then kept, so later taps reuse the same client.
     */
    private JustinBle justinBle;
    private ProgressBar progressBar, progressBarHorizontal;
    private CoordinatorLayout mConstraintLayout;
    private ConstraintLayout velo;
    View view;

    /**
     * Hides only the horizontal bar; the round progressBar is left as it is.
     */
    private void finishExecution() {
        progressBarHorizontal.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_open_door, container, false);
        mContext = getActivity();

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // LightingColorFilter multiplies each channel by the first color and then adds the second.
        // Black makes the product 0 and white adds 255, so the spinner draws white whatever its
        // own color, and its alpha is kept.
        progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.colorWhite)));

        progressBarHorizontal = (ProgressBar) view.findViewById(R.id.progressBarHorizontal);
        progressBarHorizontal.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.colorWhite)));

        TorlezaClass.ModuloActivo = "OpenDoor";

        final ImageView view2 = (ImageView) view.findViewById(R.id.imgKey);

        // The file name carries the literal query "?flag=now()". As with the background,
        // PROJECT_URL must end with a separator.
        final String url = String.format("%smobile/graphics/buttons/%s", TorlezaClass.PROJECT_URL, "eKey.png?flag=now()");

        final ImageView img = new ImageView(getContext());

        // Loaded straight into imgKey with no callback, so a failed load leaves the view as laid
        // out.
        Picasso.with(getContext()).load(url)
                .into(view2);

        mConstraintLayout = view.findViewById(R.id.container);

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

        // Declared final so the callbacks inside the click handler can enable the button again.
        final ImageButton button = (ImageButton) view.findViewById(R.id.ImgBtnOpen);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while a request is running so repeated taps cannot start another one.
                // Every answer, or an error thrown by the call, enables it again.
                button.setEnabled(false);
                progressBarHorizontal.setVisibility(View.VISIBLE);
                progressBarHorizontal.setIndeterminate(true);
                try {
                    // The constructor call sits inside the try, so the catch below also handles an
                    // exception raised by it, as well as one from openLock.
                    if (justinBle == null) {
                        justinBle = new JustinBleClient(mContext);

                    }

                    // Connect to the lock with the user's mobile key
                    justinBle.openLock(new MobileKey(TorlezaClass.mysmobileKeyID), new JustinBleResultCallback() {
                        @Override
                        public void onSuccess(Result result) {
                            String errorString = "";
                            // Only codes 3 and 2 produce a message. With any other code
                            // errorString stays at length 0, no alert appears, and the progress
                            // still ends below.
                            if (result.getCode() == 3) {
                                // Access rejected
                                errorString = "Access rejected";
                            } else if (result.getCode() == 2) {
                                // Access granted
                                errorString = "Access granted";
                            }
                            if (errorString.length() != 0) {
                                showalert(TorlezaClass.PROJECT_NAME, errorString);
                            }
                            finishExecution();

                            button.setEnabled(true);
                        }

                        @Override
                        public void onFailure(JustinBleException error) {
                            // Metodo que ejecutará en caso de fallar la operacion con el Lock
                            finishExecution();

                            button.setEnabled(true);
                        }

                        @Override
                        public void onPeripheralFound() {
                        }
                    });
                } catch (JustinBleException error) {
                    // A thrown exception is only printed; the user sees the button enabled again
                    // with no message.
                    error.printStackTrace();
                    finishExecution();
                    button.setEnabled(true);
                }
            }
        });
        return view;
    }

    /**
     * Does nothing itself. The neutral button of an AlertDialog closes the dialog on its own, so
     * OK still dismisses it.
     */
    private DialogInterface.OnClickListener dlgclick =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };

    /**
     * The builder takes getContext(), so the fragment must still be attached when a lock result
     * arrives and this runs.
     */
    public void showalert(String alerttitle, String alertmessage) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle(alerttitle);
        builder.setMessage(alertmessage);
        builder.setNeutralButton("OK", dlgclick);
        android.app.AlertDialog alert = builder.create();
        alert.show();

    }
}
