package com.pelnenix.bearing.client.util;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Raises or flattens the action bar of a screen.
 */
public class ElevationUtility {

    private static final float TOOLBAR_ELEVATION_DP = 4;

    public static void setToolbarElevation(Activity activity, boolean elevated) {
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(elevated ? TOOLBAR_ELEVATION_DP * activity.getResources().getDisplayMetrics().density : 0);
        }
    }
}
