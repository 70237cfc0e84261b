/*
 * Screen where the user enters an invitation code to register this device as a mobile-keys
 * endpoint. Pressing the setup button hides the keyboard, shows the refresh spinner and disables
 * the button. It also passes the code to the SDK's endpointSetup, with this fragment as the
 * callback. On success the host activity, which must implement MobileKeysApiFacade, is told that
 * setup is complete. On failure the spinner and button are restored after one second, and a
 * snackbar reports the error, with a retry action when shouldRetry allows. The typed code survives
 * recreation through the saved state bundle.
 */
package com.torleza.parkgrove.residences.app.registration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.torleza.parkgrove.residences.app.ExampleActivity;
import com.torleza.parkgrove.residences.app.MobileKeysApiFacade;
import com.torleza.parkgrove.residences.app.R;
import com.torleza.parkgrove.residences.app.TorlezaClass;
import com.torleza.parkgrove.residences.app.views.InviteCodeEditText;
import com.torleza.parkgrove.residences.app.views.SnackbarFactory;
import com.torleza.parkgrove.residences.app.views.TextEditText;

public class EndpointRegisterFragment extends Fragment implements MobileKeysCallback, View.OnClickListener {
    /**
     * Bundle key under which onSaveInstanceState stores the typed code and onActivityCreated reads
     * it back.
     */
    private static final String INVITATION_CODE_KEY = "inivationCodeBundleKey";

    private static final String TAG = EndpointRegisterFragment.class.getName();

    private static final int UNLOCK_UI_DELAY = 1000; // Milliseconds

    private Button endpointSetupButton;

    private InviteCodeEditText invitationCodeView;

    private MobileKeysApiFacade mobileKeysApiFacade;

    private SwipeRefreshLayout swipeRefreshLayout;

    private SnackbarFactory snackbarFactory;

    private TorlezaClass mygaleclass = new TorlezaClass();

    LinearLayout layoutKey;
    TextView     txtMessage;
    TextEditText edtCode;
    Button        btnValidationCode;
    Button        btnRequestKey;
    Button        btnTransferKey;
    Button        btnCancel;

    /**
     * Bound to the main looper, so unlockUiRunnable touches views on the UI thread whatever thread
     * the failure callback arrives on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable unlockUiRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again when the delayed run fires, because the fragment may have been hidden
            // or left during the one-second wait.
            if (isVisible()) {
                hideRefreshing();
                enableSetupButton();
            }
        }
    };

    private void disableSetupButton() {
        Log.d(TAG, "disableSetupButton()");
        endpointSetupButton.setClickable(false);
        endpointSetupButton.setEnabled(false);
    }

    private void enableSetupButton() {
        Log.d(TAG, "enableSetupButton()");
        endpointSetupButton.setEnabled(true);
        endpointSetupButton.setClickable(true);
    }

    private void hideKeyboard() {
        Log.d(TAG, "hideKeyboard()");
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void hideRefreshing() {
        Log.d(TAG, "hideRefreshing()");

        // Kept disabled while idle so that a pull gesture cannot start a refresh on its own;
        // showRefreshing enables it only while setup runs.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showRefreshing() {
        Log.d(TAG, "showRefreshing()");

        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(true);
    }

    private void submitInvitationCode() {
        showRefreshing();
        // The code goes to endpointSetup exactly as typed; no check for empty input or format is
        // made here.
        String invitationCode = invitationCodeView.getText().toString();

        Log.d(TAG, "Endpoint setup started");
        EndpointSetupConfiguration endpointSetupConfiguration = new EndpointSetupConfiguration.Builder().build();

        mobileKeysApiFacade.getMobileKeys().endpointSetup(this, invitationCode, endpointSetupConfiguration);
        // Disabled after the request is issued, and enabled again only by onStart or, after a
        // failure, by unlockUiRunnable.
        disableSetupButton();
    }

    @Override
    public void handleMobileKeysTransactionCompleted() {
        // Skipped when the fragment is not visible; onStart then forwards the completion if
        // isEndpointSetUpComplete reports true.
        if (isVisible()) {
            mobileKeysApiFacade.onEndpointSetUpComplete();
        }
    }

    @Override
    public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        if (isVisible()) {
            // Restores the UI after UNLOCK_UI_DELAY (1000 ms), so the spinner stays up briefly
            // while the snackbar appears.
            handler.postDelayed(unlockUiRunnable, UNLOCK_UI_DELAY);

            Log.e(TAG, "Endpoint setup failed: " + e.getErrorCode(), e);
            // This fragment is passed as the retry click listener only when shouldRetry allows it;
            // its onClick submits the code again. Otherwise null is passed.
            snackbarFactory.createAndShow(e, ExampleActivity.shouldRetry(e) ? this : null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated has bound invitationCodeView, so the restored text can be set.
        // On a first launch the bundle is null and the field keeps its default.
        if (savedInstanceState != null) {
            String savedInvitationCode = savedInstanceState.getString(INVITATION_CODE_KEY);
            invitationCodeView.setText(savedInvitationCode);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, so later calls through mobileKeysApiFacade cannot reach a host
        // that lacks it.
        if (!(context instanceof MobileKeysApiFacade)) {
            throw new IllegalArgumentException("Error: attaching to context that doesn't implement MobileKeysApiFacade");
        }

        mobileKeysApiFacade = (MobileKeysApiFacade) context;
    }

    @Override
    public void onClick(View view) {
        // Both the setup button and the snackbar's retry action arrive here, so a retry resubmits
        // whatever code is in the field at that moment.
        if (view.getId() == R.id.endpointSetupButton || view.getId() == R.id.snackbar_action) {
            hideKeyboard();
            submitInvitationCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.endpoint_setup_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INVITATION_CODE_KEY, invitationCodeView.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.endpoint_setup_title);

        // Each start resets the UI to idle, which clears any spinner or disabled button left over
        // from an earlier attempt.
        hideKeyboard();
        hideRefreshing();
        enableSetupButton();

        // If the endpoint is already set up, for example because a completion arrived while the
        // fragment was hidden, the host is told right away.
        if (mobileKeysApiFacade.isEndpointSetUpComplete()) {
            mobileKeysApiFacade.onEndpointSetUpComplete();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View container = view.findViewById(R.id.container);
        snackbarFactory = new SnackbarFactory(container);

        endpointSetupButton = (Button) view.findViewById(R.id.endpointSetupButton);
        endpointSetupButton.setOnClickListener(this);

        invitationCodeView = (InviteCodeEditText) view.findViewById(R.id.invitationCode);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }
}
