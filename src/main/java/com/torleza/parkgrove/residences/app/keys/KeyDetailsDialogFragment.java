/*
 * Shows a mobile key's details as a label/value table inside an alert dialog. getInstance
 * serializes the key to JSON with Gson and stores it in the fragment's argument bundle.
 * onCreateDialog parses that JSON back into a MobileKey. getKeyInfoFromKey then turns the key into
 * ordered label/value pairs, including formatted validity dates, and getKeyInfoViewFromKeyInfo
 * inflates one table row per pair. Building the pairs also writes the key's label and card number
 * into the shared TorlezaClass.keyDescription field as a side effect.
 */
package com.torleza.parkgrove.residences.app.keys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.torleza.parkgrove.residences.app.R;
import com.torleza.parkgrove.residences.app.TorlezaClass;

import java.util.ArrayList;
import java.util.List;

public class KeyDetailsDialogFragment extends DialogFragment {
    /**
     * Bundle key under which getInstance stores the key's JSON and from which onCreateDialog reads
     * it back.
     */
    private static final String BUNDLE_KEY_MOBILE_KEY = "bundleKeyMobileKey";

    /**
     * getInstance serializes with the new instance's Gson, and onCreateDialog deserializes with
     * it, so both directions use the same default Gson configuration.
     */
    private final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();

    /**
     * The key travels as JSON in the arguments bundle rather than in a field. When Android
     * recreates the fragment, it restores the arguments but not the fields.
     */
    public static KeyDetailsDialogFragment getInstance(final MobileKey mobileKey) {
        final KeyDetailsDialogFragment instance = new KeyDetailsDialogFragment();

        final String keyAsJson = instance.gson.toJson(mobileKey);
        final Bundle args = new Bundle();
        args.putString(KeyDetailsDialogFragment.BUNDLE_KEY_MOBILE_KEY, keyAsJson);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Builds ten label/value pairs in display order; the initial capacity of 11 is only a sizing
     * hint. getContext() must be non-null here, which holds while the dialog is being created.
     * Values may be null.
     */
    private List<Pair<String, String>> getKeyInfoFromKey(final MobileKey mobileKey) {

        final Context context = getContext();
        final List<Pair<String, String>> keyInfo = new ArrayList<Pair<String, String>>(11);

        keyInfo.add(Pair.create(context.getString(R.string.key_info_identifier),
                                mobileKey.getIdentifier().value()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_external_id),
                                mobileKey.getExternalId()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_label),
                                mobileKey.getLabel()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_type),
                                mobileKey.getType()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_issuer),
                                mobileKey.getIssuer()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_card_number),
                mobileKey.getCardNumber()));
        // Side effect on shared static state. For example, label "Lobby" and card "12345" give
        // "Lobby | 12345". Because of string concatenation, a null part appears as the text
        // "null".
        TorlezaClass.keyDescription   = mobileKey.getLabel()+ " | "+mobileKey.getCardNumber();

        // A null begin date shows as "Not set". Otherwise the date's epoch milliseconds are
        // formatted with date, time and year in the device's locale and settings.
        String from = mobileKey.getBeginDate() != null
                ? DateUtils.formatDateTime(context,
                                           mobileKey.getBeginDate().getTime().getTime(),
                                           DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
                : "Not set";
        keyInfo.add(Pair.create(context.getString(R.string.key_info_valid_from),
                                from));


        // The end date gets the same null check and formatting as the begin date.
        String to = mobileKey.getEndDate() != null
                ? DateUtils.formatDateTime(context,
                                           mobileKey.getEndDate().getTime().getTime(),
                                           DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
                : "Not set";
        keyInfo.add(Pair.create(context.getString(R.string.key_info_valid_to),
                                to));

        keyInfo.add(Pair.create(context.getString(R.string.key_info_configuration_url),
                                mobileKey.getConfigurationURL()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_readback_url),
                                mobileKey.getReadbackURL()));

        return keyInfo;
    }

    /**
     * Inflates a fresh row for each pair, fills its two text views and appends it to infoTable, so
     * rows keep the list's order.
     */
    private void getKeyInfoViewFromKeyInfo(final List<Pair<String, String>> keyInfo,
                                           final View view) {

        final Context context = getContext();

        final TableLayout infoTableLayout = (TableLayout) view.findViewById(R.id.infoTable);
        for (Pair<String, String> keyInfoPair : keyInfo) {
            // Passing the table with attachToRoot false gives the row the table's layout params.
            // The explicit addView below then adds it once.
            final TableRow infoTableRow = (TableRow) LayoutInflater
                    .from(context)
                    .inflate(R.layout.info_table_row, infoTableLayout, false);

            final TextView infoTableRowLabelTextView =
                    (TextView) infoTableRow.findViewById(R.id.infoTableRowLabel);

            final TextView infoTableRowValueTextView =
                    (TextView) infoTableRow.findViewById(R.id.infoTableRowValue);
            infoTableRowLabelTextView.setText(keyInfoPair.first);
            // A null value, such as a missing external ID, is shown as "none" instead of blank.
            infoTableRowValueTextView.setText(
                    keyInfoPair.second == null
                            ? "none"
                            : keyInfoPair.second);

            infoTableLayout.addView(infoTableRow);
        }
    }

    /**
     * Requires arguments set by getInstance. The table is built from the decoded key before it is
     * handed to the dialog with setView.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle(R.string.key_info);

        // The null parent is intended: the AlertDialog supplies the container once setView is
        // called.
        final View view = LayoutInflater
                .from(getContext())
                .inflate(R.layout.info_table, null);

        final String keyAsJson = getArguments().getString(KeyDetailsDialogFragment.BUNDLE_KEY_MOBILE_KEY);
        final MobileKey mobileKey = gson.fromJson(keyAsJson, MobileKey.class);

        getKeyInfoViewFromKeyInfo(getKeyInfoFromKey(mobileKey), view);

        dialogBuilder.setView(view);

        // A neutral button with a null listener just dismisses the dialog when tapped.
        dialogBuilder.setNeutralButton(R.string.neutral_button_action, null);

        return dialogBuilder.create();
    }
}
