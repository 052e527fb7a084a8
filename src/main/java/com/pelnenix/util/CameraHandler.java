package com.pelnenix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes photos with the device's camera app: the photo is written to a new file of the app's
 * storage (photos/), handed to the camera through the app's FileProvider.
 */
public class CameraHandler {

    public interface CameraIntentListener {
        /**
         * @param intent the camera intent to start for a result, or null when the device has no camera app
         */
        void onIntentResolved(@Nullable Intent intent);
    }

    private static final String KEY_PENDING_IMAGE = "pendingImagePath";

    public static void openCamera(Activity activity, CameraIntentListener listener) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            CCLogger.warn("CameraHandler", "openCamera", "No camera app");
            listener.onIntentResolved(null);
            return;
        }
        File image = new File(activity.getFilesDir(), "photos/IMG_" + System.currentTimeMillis() + ".jpg");
        image.getParentFile().mkdirs();
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // kept in the preferences: the app may be stopped while the camera runs
        preferences(activity).edit().putString(KEY_PENDING_IMAGE, image.getPath()).apply();
        listener.onIntentResolved(intent);
    }

    /**
     * @return the file uri of the photo the camera took, or null when it took none
     */
    public static Uri getImage(Activity activity, int resultCode, Intent data) {
        String path = preferences(activity).getString(KEY_PENDING_IMAGE, null);
        if (resultCode != Activity.RESULT_OK || path == null) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("camera", Context.MODE_PRIVATE);
    }
}
