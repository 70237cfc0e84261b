/*
 * Shows the mobile-keys endpoint's details in a table dialog and, for a personalized endpoint,
 * lets the user unregister it. getInstance copies the EndpointInfo into the fragment's argument
 * Bundle as strings plus one flag, so the values survive recreation. onCreateDialog later turns
 * those arguments into label/value rows. Unregistering goes through a confirmation dialog, a
 * blocking progress dialog and the MobileKeys API, and on success reports to the host activity
 * through DidUnregisterCallback.
 */
package com.torleza.parkgrove.residences.app.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.torleza.parkgrove.residences.app.R;
import com.torleza.parkgrove.residences.app.TorlezaClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class EndpointInfoDialogFragment extends DialogFragment {
    /**
     * Argument keys that getInstance writes and pairOf and inflateViews read. The personalized
     * flag controls the unregister button rather than a table row.
     */
    private static final String BUNDLE_KEY_SEOS_ID = "bundleKeySeosId";
    private static final String BUNDLE_KEY_ENVIRONMENT = "bundleKeyEnvironment";
    private static final String BUNDLE_KEY_LAST_SYNC = "bundleKeyLastSync";
    private static final String BUNDLE_KEY_SDK_VERSION = "bundleKeySdkVersion";
    private static final String BUNDLE_KEY_SEOS_VERSION = "bundleKeySeosVersion";
    private static final String BUNDLE_KEY_IS_PERSONALIZED = "bundleKeyIsPersonalized";

    /**
     * Day, abbreviated month, year, 24-hour time and zone name. With Locale.ENGLISH and UTC the
     * text is the same on every device.
     */
    private static final String DATE_AND_TIME_FORMAT_24H = "dd MMM, yyyy HH:mm z";
    private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

    /**
     * One formatter, created at class load and shared by every instance; getInstance is its only
     * user.
     */
    private static SimpleDateFormat utcDateFormat = createUtcDateFormat();

    /**
     * Row order on screen follows this list. It reads the arguments, so it may only run after
     * getInstance has set them and while the fragment is attached.
     */
    private List<Pair<String, String>> buildEndpointInfoItems() {
        List<Pair<String, String>> endpointInfoItems = new ArrayList<>();
        endpointInfoItems.add(pairOf(R.string.endpoint_info_item_seos_id, BUNDLE_KEY_SEOS_ID));
        endpointInfoItems.add(pairOf(R.string.endpoint_info_item_environment, BUNDLE_KEY_ENVIRONMENT));
        endpointInfoItems.add(pairOf(R.string.endpoint_info_item_last_sync, BUNDLE_KEY_LAST_SYNC));
        endpointInfoItems.add(pairOf(R.string.endpoint_info_item_sdk_version, BUNDLE_KEY_SDK_VERSION));
        endpointInfoItems.add(pairOf(R.string.endpoint_info_item_seos_version, BUNDLE_KEY_SEOS_VERSION));
        return endpointInfoItems;
    }

    private static SimpleDateFormat createUtcDateFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_AND_TIME_FORMAT_24H, Locale.ENGLISH);
        sdf.setTimeZone(UTC_TIMEZONE);
        return sdf;
    }

    /**
     * Use this instead of the constructor, because pairOf needs the argument Bundle that it sets.
     */
    public static EndpointInfoDialogFragment getInstance(Context context, EndpointInfo endpointInfo) {
        EndpointInfoDialogFragment endpointInfoDialogFragment = new EndpointInfoDialogFragment();

        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_SEOS_ID, endpointInfo.getSeosId());

        // Besides filling the arguments, this publishes the SEOS id to the global
        // TorlezaClass.AAHSEOSEndpointID, or "0" when the endpoint has none.
        TorlezaClass.AAHSEOSEndpointID=endpointInfo.getSeosId() != null ? endpointInfo.getSeosId() : "0";
        System.out.println("AAHSEOSEndpointID :"+ TorlezaClass.AAHSEOSEndpointID);

        args.putString(BUNDLE_KEY_ENVIRONMENT, endpointInfo.getServer());
        args.putString(BUNDLE_KEY_SDK_VERSION, endpointInfo.getMobileKeysAPIVersion());
        args.putString(BUNDLE_KEY_SEOS_VERSION, endpointInfo.getEndpointAppVersion());

        // The fallback text is resolved with the caller's context, because the new fragment is not
        // attached yet and has no context of its own.
        String lastSync = endpointInfo.getLastServerSyncDate() != null
                ?  utcDateFormat.format(endpointInfo.getLastServerSyncDate())
                : context.getString(R.string.endpoint_info_never_synced);
        args.putString(BUNDLE_KEY_LAST_SYNC, lastSync);

        args.putBoolean(BUNDLE_KEY_IS_PERSONALIZED, endpointInfo.isPersonalized());

        endpointInfoDialogFragment.setArguments(args);

        return endpointInfoDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.action_endpoint_details);
        // A null listener still closes the dialog when the neutral button is pressed.
        builder.setNeutralButton(R.string.neutral_button_action, null);
        View endpointInfoView = LayoutInflater.from(getContext()).inflate(R.layout.info_table, null);
        inflateViews(buildEndpointInfoItems(), endpointInfoView);

        builder.setView(endpointInfoView);
        return builder.create();
    }

    private void inflateViews(List<Pair<String, String>> items, View parent) {
        Context context = requireContext();
        TableLayout tableLayout = parent.findViewById(R.id.infoTable);

        for (Pair<String, String> item : items) {
            TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.info_table_row, tableLayout, false);
            TextView label = row.findViewById(R.id.infoTableRowLabel);
            TextView value = row.findViewById(R.id.infoTableRowValue);

            label.setText(item.first);
            // A missing value, such as a null server or version, shows the R.string.none text
            // instead of an empty cell.
            value.setText(item.second != null ? item.second : context.getString(R.string.none));
            tableLayout.addView(row);
        }

        Button unregisterButton = parent.findViewById(R.id.unregister_button);
        // The flag defaults to false, so the button stays hidden if it was never stored.
        boolean isPersonalized = getArguments().getBoolean(BUNDLE_KEY_IS_PERSONALIZED, false);

        if (isPersonalized) {
            unregisterButton.setVisibility(View.VISIBLE);
            setUpUnregisterButton(unregisterButton);
        } else {
            unregisterButton.setVisibility(View.GONE);
        }
    }

    private Pair<String, String> pairOf(int resId, String bundleKey) {
        Context context = requireContext();
        return Pair.create(
                context.getString(resId),
                Objects.requireNonNull(getArguments()).getString(bundleKey)
        );
    }

    private void setUpUnregisterButton(Button unregisterButton) {
        // On click it asks for confirmation, then shows a non-cancelable progress dialog and calls
        // unregisterEndpoint. Both callbacks dismiss the progress dialog before doing anything
        // else.
        unregisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(getContext());
                confirmationDialog.setMessage(R.string.unregister_verification_message);
                confirmationDialog.setIcon(android.R.drawable.ic_dialog_info);
                confirmationDialog.setNegativeButton(android.R.string.no, null);
                confirmationDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    final ProgressDialog unregisterProgressDialog = new ProgressDialog(getContext());
                    unregisterProgressDialog.setTitle(R.string.unregister_progress_message);
                    unregisterProgressDialog.setCancelable(false);
                    unregisterProgressDialog.show();
                    MobileKeysApi.getInstance().getMobileKeys().unregisterEndpoint(new MobileKeysCallback() {
                        @Override
                        public void handleMobileKeysTransactionCompleted() {
                            // On success the host activity is told which dialog finished. The
                            // activity must implement DidUnregisterCallback, or the cast below
                            // throws ClassCastException.
                            unregisterProgressDialog.dismiss();
                            // Detached (e.g. rotated) while unregistering: no activity is left to tell.
                            if (getActivity() != null) ((DidUnregisterCallback) getActivity()).didUnregister(EndpointInfoDialogFragment.this);
                        }

                        @Override
                        public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                            unregisterProgressDialog.dismiss();
                            // Without a context no alert can be built, so a detached fragment
                            // drops the failure silently.
                            if (getContext() == null) return;
                            AlertDialog.Builder unregisterFailedDialog = new AlertDialog.Builder(getContext());
                            unregisterFailedDialog.setMessage(R.string.unregister_failed_message);
                            unregisterFailedDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            unregisterFailedDialog.setNegativeButton(android.R.string.ok, null);
                            unregisterFailedDialog.show();
                        }
                    });
                });
                confirmationDialog.show();
            }
        });
    }

    /**
     * Implemented by the activity hosting this dialog and called once the endpoint has been
     * unregistered.
     */
    public interface DidUnregisterCallback {
        void didUnregister(DialogFragment endpointInfoDialogFragment);
    }
}
