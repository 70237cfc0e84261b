package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.torleza.parkgrove.residences.app.views.SnackbarFactory;

/**
 * Runs the Mobile Keys application startup transaction for its host activity and receives the
 * result through the transaction callbacks below.
 */
public class StartupFragment extends Fragment implements MobileKeysCallback {

    private static final String TAG = StartupFragment.class.getName();

    private SnackbarFactory snackbarFactory;
    private MobileKeysApiFacade mobileKeysApiFacade;

    private CoordinatorLayout mConstraintLayout;
    private ConstraintLayout velo;

    /**
     * Retry runs the same startup transaction again with this fragment as callback, so each retry
     * can end in another success or failure callback.
     */
    private final View.OnClickListener mobileKeysStartupFailedRetryListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mobileKeysStartup();
                }
            };

    private void mobileKeysStartup() {
        // Run the Mobile Keys application startup transaction
        mobileKeysApiFacade.getMobileKeys().applicationStartup(this);
    }

    @Override
    public void handleMobileKeysTransactionCompleted() {
        // Notify the facade that startup has completed.
        Log.d(TAG, "Application startup success");
        // Completion is passed to the host facade; this fragment does nothing else with it.
        mobileKeysApiFacade.onStartUpComplete();

    }

    @Override
    public void handleMobileKeysTransactionFailed(final MobileKeysException mobileKeysException) {
        Log.e(TAG, "Application startup failed: " + mobileKeysException.getErrorCode(),
                mobileKeysException);

        // The retry listener is offered only when ExampleActivity.shouldRetry accepts the error;
        // otherwise null is passed as the action.
        snackbarFactory.createAndShow(mobileKeysException,
                ExampleActivity.shouldRetry(mobileKeysException) ? mobileKeysStartupFailedRetryListener
                        : null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Startup begins here, after onViewCreated has built snackbarFactory, so a failure
        // callback finds it set.
        mobileKeysStartup();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MobileKeysApiFacade; any other host fails at attach time rather
        // than later at startup.
        if (context instanceof MobileKeysApiFacade) {
            mobileKeysApiFacade = (MobileKeysApiFacade) context;
        } else {
            throw new IllegalArgumentException(
                    "Error: attaching to context that doesn't implement MobileKeysApiFacade");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.startup_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is set again each time the fragment comes back into
        // view.
        getActivity().setTitle(R.string.app_startup_title);
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater,
     * ViewGroup, Bundle)} has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their view hierarchy
     * has been completely created.  The fragment's view hierarchy is not however attached to its
     * parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater,
     *                           ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View parentView = view.findViewById(R.id.container);
        snackbarFactory = new SnackbarFactory(parentView);

        mConstraintLayout= (CoordinatorLayout) view.findViewById(R.id.container);
        final ImageView img= new ImageView(getContext());

        velo = (ConstraintLayout)view.findViewById(R.id.velo);
        // An empty dashboard background falls back to the content background, and the velo flag is
        // copied from the content settings with it. These are static fields, so the fallback stays
        // for later screens.
        if (TorlezaClass.background2Dashboard.equals("")){
            TorlezaClass.background2Dashboard=TorlezaClass.background3Content;
            TorlezaClass.velo2Dashboard=TorlezaClass.velo3Content;
        }
        // Only the exact string "0" hides the velo layout; any other value, including empty, shows
        // it.
        if (TorlezaClass.velo2Dashboard.equals("0")){
            velo.setVisibility(View.GONE);
        }else{
            velo.setVisibility(View.VISIBLE);
        }


        Picasso.with(img.getContext())
                .load(String.format("%smobile/graphics/backgrounds/%s",TorlezaClass.PROJECT_URL,TorlezaClass.background2Dashboard))
                .into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        // img is never added to the layout; only its drawable is copied onto the
                        // container background. The empty onError leaves the background as it was.
                        mConstraintLayout.setBackground(img.getDrawable());

                    }
                    @TargetApi(21)
                    @Override
                    public void onError() {

                    }
                });
    }
}
