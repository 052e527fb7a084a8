/*
 * Colours progress bars in one of two colours: R.color.primary for the app theme, or the
 * navigation colour for the event theme. Indeterminate bars get their indeterminate tint and
 * determinate bars get their progress tint, all through one private helper.
 */
package com.pelnenix.view.util;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;

/**
 * Tints progress bars with the app's or the event's colour.
 */
public class ProgressUtil {

    public static void themeIndeterminateProgressBarWithAppTheme(ProgressBar bar) {
        tint(bar, R.color.primary, true);
    }

    public static void themeIndeterminateProgressBarWithEventTheme(ProgressBar bar) {
        tint(bar, R.color.nav_bar_background, true);
    }

    public static void themeDeterminateProgressBarWithAppTheme(ProgressBar bar) {
        tint(bar, R.color.primary, false);
    }

    public static void themeDeterminateProgressBarWithEventTheme(ProgressBar bar) {
        tint(bar, R.color.nav_bar_background, false);
    }

    private static void tint(ProgressBar bar, int colorRes, boolean indeterminate) {
        // A null bar is ignored, so callers may pass the result of a lookup that found nothing.
        if (bar == null) {
            return;
        }
        // One colour is used for every state of the bar.
        ColorStateList color = ColorStateList.valueOf(ContextCompat.getColor(bar.getContext(), colorRes));
        // Only the tint that matches the bar's mode is set; the other tint is left as it was.
        if (indeterminate) {
            bar.setIndeterminateTintList(color);
        } else {
            bar.setProgressTintList(color);
        }
    }
}
