// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The endpoint on this device: set up with an invitation code, it holds one key built from that
 * code. Its state lives in SharedPreferences, so it survives restarts.
 */
public class MobileKeys {
    private static final String PREFS = "mobilekeys_standin";
    private static final String KEY_CODE = "invitationCode";
    private static final String KEY_SEOS_ID = "seosId";
    private static final String KEY_SETUP_TIME = "setupTime";
    private static final String API_VERSION = "stand-in 1.0";
    private static final String INVITATION_CODE_FORM = "[A-Z0-9]{4}(-[A-Z0-9]{4}){3}";

    private final Context context;
    private final MobileKeysApi api;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    MobileKeys(Context context, MobileKeysApi api) {
        this.context = context;
        this.api = api;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void applicationStartup(MobileKeysCallback callback) {
        post(callback, api.isInitialized() ? null : new MobileKeysException(MobileKeysException.ErrorCode.NOT_INITIALIZED));
    }

    public void endpointSetup(final MobileKeysCallback callback, String invitationCode,
                              EndpointSetupConfiguration configuration) {
        final String code = invitationCode == null ? "" : invitationCode.trim().toUpperCase(Locale.ROOT);
        if (!code.matches(INVITATION_CODE_FORM)) {
            post(callback, new MobileKeysException(MobileKeysException.ErrorCode.INVALID_INVITATION_CODE));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                MobileKeysException failure = null;
                try {
                    // Here set-up only asks the portal whether it issued the code, then stores the
                    // code, a random id and the setup time.
                    if (MobileKeysApi.isIssued(code)) {
                        personalize(code);
                    } else {
                        failure = new MobileKeysException(MobileKeysException.ErrorCode.INVITATION_CODE_NOT_ISSUED);
                    }
                } catch (IOException e) {
                    failure = new MobileKeysException(MobileKeysException.ErrorCode.SERVER_UNREACHABLE, e);
                }
                post(callback, failure);
            }
        }).start();
    }

    private void personalize(String code) {
        prefs().edit()
                .putString(KEY_CODE, code)
                .putString(KEY_SEOS_ID, UUID.randomUUID().toString())
                .putLong(KEY_SETUP_TIME, System.currentTimeMillis())
                .commit();
    }

    public void unregisterEndpoint(MobileKeysCallback callback) {
        prefs().edit().clear().commit();
        post(callback, null);
    }

    public boolean isEndpointSetupComplete() {
        return prefs().getString(KEY_CODE, null) != null;
    }

    public List<MobileKey> listMobileKeys() {
        List<MobileKey> keys = new ArrayList<>();
        String code = prefs().getString(KEY_CODE, null);
        if (code == null) {
            return keys;
        }
        // Unlike the real SDK, which gets keys from its maker's service, this stub makes its
        // single key from the stored code, valid one year from setup. For example,
        // ABCD-0000-0000-0010 gives the label Key ABCD and card number 0000000036, because
        // 000000000010 read in base 36 is 36.
        String plain = code.replace("-", "");
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(prefs().getLong(KEY_SETUP_TIME, 0));
        begin.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) begin.clone();
        end.add(Calendar.YEAR, 1);
        // The card number is the code read as a base-36 number, cut to 10 digits.
        String cardNumber = String.format(Locale.ROOT, "%010d", Long.parseLong(plain.substring(4), 36) % 10000000000L);
        keys.add(new MobileKey(plain, code, "Key " + plain.substring(0, 4), "SEOS", "Residence portal",
                cardNumber, begin, end));
        return keys;
    }

    public EndpointInfo getEndpointInfo() {
        boolean personalized = isEndpointSetupComplete();
        return new EndpointInfo(prefs().getString(KEY_SEOS_ID, null),
                "portal",
                API_VERSION, appVersion(),
                personalized ? new Date(prefs().getLong(KEY_SETUP_TIME, 0)) : null,
                personalized);
    }

    private String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    private void post(final MobileKeysCallback callback, final MobileKeysException failure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callback.handleMobileKeysTransactionCompleted();
                } else {
                    callback.handleMobileKeysTransactionFailed(failure);
                }
            }
        });
    }
}
