package com.pelnenix.view.util;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;

/**
 * Colours progress bars with the app's or the event's theme colour.
 */
public class ProgressUtil
{
    public static void themeIndeterminateProgressBarWithAppTheme(ProgressBar bar)
    {
        bar.setIndeterminateTintList(colorOf(bar, R.color.primary));
    }

    public static void themeIndeterminateProgressBarWithEventTheme(ProgressBar bar)
    {
        bar.setIndeterminateTintList(colorOf(bar, R.color.accent));
    }

    public static void themeDeterminateProgressBarWithAppTheme(ProgressBar bar)
    {
        bar.setProgressTintList(colorOf(bar, R.color.primary));
    }

    public static void themeDeterminateProgressBarWithEventTheme(ProgressBar bar)
    {
        bar.setProgressTintList(colorOf(bar, R.color.accent));
    }

    private static ColorStateList colorOf(ProgressBar bar, int colorResId)
    {
        return ColorStateList.valueOf(ContextCompat.getColor(bar.getContext(), colorResId));
    }
}
