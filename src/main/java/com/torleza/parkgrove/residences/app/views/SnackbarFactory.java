package com.torleza.parkgrove.residences.app.views;

import android.view.View;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a Mobile Keys failure in a snackbar on the given parent (a CoordinatorLayout), with a
 * Retry action when a listener is given.
 */
public class SnackbarFactory {
    private final View parent;

    public SnackbarFactory(View parent) {
        this.parent = parent;
    }

    public Snackbar createAndShow(MobileKeysException e, View.OnClickListener retryListener) {
        String message = "Mobile Keys error: " + e.getErrorCode();
        Snackbar snackbar = Snackbar.make(parent, message,
                retryListener != null ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        if (retryListener != null) {
            snackbar.setAction("Retry", retryListener);
        }
        snackbar.show();
        return snackbar;
    }
}
