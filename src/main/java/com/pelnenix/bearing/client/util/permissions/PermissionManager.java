/*
 * Asks the activity's user for runtime permissions and calls a PermissionDelegate once all of them
 * are granted. A request parks its delegate under the request code, and the activity must pass its
 * onRequestPermissionsResult here. That call takes the delegate back out and runs it only if every
 * result is a grant.
 */
package com.pelnenix.bearing.client.util.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks its activity's user for runtime permissions and tells the delegate when they are granted.
 * The activity hands its onRequestPermissionsResult to {@link #onRequestPermissionsResult}.
 */
public class PermissionManager {

    private final Activity activity;

    private final SparseArray<PermissionDelegate> pending = new SparseArray<>();

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(int requestCode, String[] permissions, PermissionDelegate delegate, String rationale) {
        // One missing permission is enough to ask for the whole array; when none is missing, the
        // delegate runs at once and synchronously.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // A second request under the same code replaces the delegate still waiting there.
                pending.put(requestCode, delegate);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        delegate.onPermissionGranted();
    }

    /**
     * @return true while a request waits for the user's answer
     */
    public boolean isWaiting() {
        return pending.size() > 0;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionDelegate delegate = pending.get(requestCode);
        // The delegate is removed before any check, so a denied, empty or unknown answer still
        // ends the wait and isWaiting turns false; in those cases the delegate is never called.
        pending.remove(requestCode);
        if (delegate == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        delegate.onPermissionGranted();
    }
}
