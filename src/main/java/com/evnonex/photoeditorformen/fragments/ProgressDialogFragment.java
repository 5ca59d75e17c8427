/*
 * getInstance makes the fragment with cancelling turned off, and onCreateDialog builds a new
 * ProgressDialog each time the dialog is created, including after a configuration change.
 */
package com.evnonex.photoeditorformen.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog the user can't cancel, shown while a crop runs.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment getInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Set on the DialogFragment rather than on the dialog, so both back presses and outside
        // taps are ignored.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage("Please wait...");
        return dialog;
    }
}
