package com.pelnenix.bearing.client.util;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Raises or flattens the action bar, e.g. so that tabs below it look joined to it.
 */
public class ElevationUtility {

    public static void setToolbarElevation(Activity activity, boolean elevated) {
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(elevated ? 4 * activity.getResources().getDisplayMetrics().density : 0);
        }
    }
}
