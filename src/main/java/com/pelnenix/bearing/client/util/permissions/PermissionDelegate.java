package com.pelnenix.bearing.client.util.permissions;

import android.content.Context;

/**
 * Hears that the permissions asked for through a {@link PermissionManager} were granted.
 */
public abstract class PermissionDelegate {

    protected final Context context;

    protected final String[] permissions;

    public PermissionDelegate(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public abstract void onPermissionGranted();
}
