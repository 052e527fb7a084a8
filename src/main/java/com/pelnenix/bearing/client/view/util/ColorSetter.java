package com.pelnenix.bearing.client.view.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;

/**
 * The colours of a styled view: its background (the event's navigation colour) and the colour of
 * the labels and icons on it.
 */
public class ColorSetter {

    public interface ColorSetterListener {
        void notifyColorsUpdated();
    }

    private final int backgroundColor;
    private final int iconLabelColor;
    private ColorSetterListener listener;

    public ColorSetter(Context context, int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.iconLabelColor = ContextCompat.getColor(context, R.color.nav_bar_text);
    }

    public void setListener(ColorSetterListener listener) {
        this.listener = listener;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getIconLabelColor() {
        return iconLabelColor;
    }

    public void tintWithIconLabelColor(Drawable drawable) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(iconLabelColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tints a drawable shown on the background so that it stands out from it.
     */
    public void tintForBackground(Drawable drawable) {
        tintWithIconLabelColor(drawable);
    }
}
