// Stand-in for Play services' GoogleApiAvailability: the dialog that tells the user a connection error.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        String message = errorCode == ConnectionResult.SIGN_IN_REQUIRED
                ? "Sign in to your Google account first." : "Google Play services error " + errorCode + ".";
        // Ignores requestCode: only an OK button, no step that resolves the error.
        return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
    }
}
