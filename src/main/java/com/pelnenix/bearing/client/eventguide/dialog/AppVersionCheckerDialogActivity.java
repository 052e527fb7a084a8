/*
 * Shows the result of an app version check as a dialog hosted in its own activity, with the
 * response passed in as a Parcelable intent extra. The activity picks a theme, then adds one
 * AppVersionCheckerDialog fragment unless one is already attached. For NOTICE the dialog offers
 * Cancel and Update. For UNSUPPORTED it offers only Update and cannot be cancelled by touching
 * outside. Dismissing the dialog ends the activity for NOTICE, and for UNSUPPORTED it stops
 * background services and closes the task's activities.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.client.startup.AppVersionCheckerResponse;

public class AppVersionCheckerDialogActivity extends FragmentActivity {
    /**
     * Kept so onDestroy can tell whether background services must be stopped.
     */
    AppVersionCheckerResponse.Status dialogType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because a missing response fails with a null dereference on
        // the next line.
        AppVersionCheckerResponse response = getIntent().getParcelableExtra("keyJsonResponse");
        this.dialogType = response.getStatus();

        // Use the Bearing theme unless a transparent background was requested,
        // and also when an UNSUPPORTED dialog is being recreated from a saved state.
        if (!getIntent().getBooleanExtra("keyTransparentBackground", false)
                || (this.dialogType == AppVersionCheckerResponse.Status.UNSUPPORTED
                && savedInstanceState != null))
            setTheme(R.style.cc_Bearing_EventDirectory);

        // Dialog already exists.
        if (getSupportFragmentManager().findFragmentByTag("tagAppVersionCheckerDialog") != null) {
            // After recreation the fragment manager has already restored the dialog, so adding
            // another would show two of them.
            return;
        }

        AppVersionCheckerDialog dialog = AppVersionCheckerDialog.newInstance(response);
        dialog.show(getSupportFragmentManager(), "tagAppVersionCheckerDialog");
    }

    @Override
    protected void onDestroy() {
        // Stopping services here covers the case where the activity is destroyed without the
        // dialog's onDismiss running.
        if (this.dialogType == AppVersionCheckerResponse.Status.UNSUPPORTED) {
            ApplicationDelegate.stopAllBackgroundServices(this);
        }
        super.onDestroy();
    }

    public static class AppVersionCheckerDialog extends DialogFragment {
        static AppVersionCheckerDialog newInstance(AppVersionCheckerResponse dialogInfo) {
            AppVersionCheckerDialog dialog = new AppVersionCheckerDialog();
            Bundle args = new Bundle();
            args.putParcelable("keyJsonResponse", dialogInfo);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The response is read from the fragment arguments, which the framework keeps across
            // recreation.
            final AppVersionCheckerResponse response = getArguments().getParcelable("keyJsonResponse");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                          .setTitle(response.getTitle())
                                          .setMessage(response.getMessage());

            switch (response.getStatus()) {
                // NOTICE has no break. It adds Cancel, then falls into UNSUPPORTED to add Update
                // as well, so NOTICE shows two buttons and UNSUPPORTED shows one. Any other status
                // shows only the title and message.
                case NOTICE:
                    // The flag is set when the dialog is built, not when the user acts on it.
                    PreferencesHelper.setHasShownAppVersionCheckerNoticeDialog(true);
                    builder.setNegativeButton(R.string.universal_cancel, null);
                case UNSUPPORTED:
                    builder.setPositiveButton(R.string.app_version_checker_update_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With an empty URL the press does nothing beyond the dialog's own
                            // dismissal, which still triggers onDismiss.
                            if (TextUtils.isEmpty(response.getDownloadUrl())) {
                                return;
                            }

                            openAppStore(getActivity(), response.getDownloadUrl());
                        }
                    });
                default:
                    break;
            }
            return builder.create();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            final AppVersionCheckerResponse response = getArguments().getParcelable("keyJsonResponse");
            // setCanceledOnTouchOutside needs the Dialog, and it exists by this point because
            // onCreateDialog runs before onCreateView.
            if (response.getStatus() == AppVersionCheckerResponse.Status.UNSUPPORTED) {
                getDialog().setCanceledOnTouchOutside(false);
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            if (getDialog() != null) {
                // Clearing the dismiss message stops the dialog from being dismissed as the view
                // is destroyed, which would otherwise run onDismiss and end the activity.
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            final AppVersionCheckerResponse response = getArguments().getParcelable("keyJsonResponse");
            // Any dismissal, whether by a button, back or an outside touch, takes this path.
            // Statuses other than NOTICE and UNSUPPORTED leave the activity open.
            switch (response.getStatus()) {
                case NOTICE:
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                case UNSUPPORTED:
                    if (getActivity() != null) {
                        ApplicationDelegate.stopAllBackgroundServices(getActivity());
                        // finishAffinity closes this activity and the activities below it in the
                        // task that share its affinity.
                        getActivity().finishAffinity();
                    }
                    break;
            }
        }

        private void openAppStore(Context context, String downloadUrl) {
            IntentBuilder intentBuilder = new IntentBuilder();
            try {
                // If no intent can be built from the URL, the NullIntentException is swallowed and
                // nothing opens.
                startActivity(intentBuilder.buildIntentFromUrl(context, downloadUrl));
            } catch (NullIntentException e) {
                // Do nothing
            }
        }
    }
}
