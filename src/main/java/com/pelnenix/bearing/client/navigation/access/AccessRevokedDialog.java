package com.pelnenix.bearing.client.navigation.access;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;

/**
 * Tells a user who was blocked from the selected event that their access is gone, and takes them
 * back to the event directory.
 */
public class AccessRevokedDialog extends DialogFragment {
    public static final String FRAGMENT_TAG = "access_revoked_dialog";

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.access_revoked_title)
                .setMessage(R.string.access_revoked_message)
                .setPositiveButton(R.string.universal_ok, (dialog, which) ->
                        startActivity(new IntentBuilder().buildEventDirectoryIntent(requireActivity())))
                .create();
    }
}
