/*
 * Starts the camera once and reports the captured file path, or a cancellation, to the host
 * activity. hasOpenedIntent is saved with instance state, so onStart does not relaunch the camera
 * when the fragment is recreated while the camera is open; onActivityResult clears it.
 */
package com.pelnenix.bearing.client.eventguide.click;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.util.CameraHandler;

/**
 * A headless fragment that launches the default camera activity.
 */
public class CameraHolderFragment extends Fragment {

    public interface OnPhotoChosenCallback {
        void onPhotoChose(String filePath);

        void onCancelPhotoChosen();
    }

    private OnPhotoChosenCallback mCallback;

    private boolean hasOpenedIntent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            hasOpenedIntent = savedInstanceState.getBoolean("hasOpenedIntent", false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host doesn't implement the callback, results and cancellations are dropped.
        if (activity instanceof OnPhotoChosenCallback) {
            mCallback = (OnPhotoChosenCallback) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!hasOpenedIntent) {
            hasOpenedIntent = true;
            CameraHandler.openCamera(getActivity(), new CameraHandler.CameraIntentListener() {
                @Override
                public void onIntentResolved(@Nullable Intent intent) {
                    if (intent != null) {
                        // Request code 100 is matched in onActivityResult; a null intent is
                        // reported as a cancellation.
                        startActivityForResult(intent, 100);
                    }
                    else {
                        if (mCallback != null) {
                            mCallback.onCancelPhotoChosen();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = CameraHandler.getImage(getActivity(), resultCode, data);
                if (mCallback != null) {
                    mCallback.onPhotoChose(imageUri.getPath());
                }
            }
            else {
                if (mCallback != null) {
                    mCallback.onCancelPhotoChosen();
                }
            }
        }

        // Cleared for any request code, so a later onStart opens the camera again.
        hasOpenedIntent = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("hasOpenedIntent", hasOpenedIntent);
    }
}
