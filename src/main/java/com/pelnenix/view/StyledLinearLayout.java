/*
 * A LinearLayout that paints its background, once in its constructor, with the colour returned by
 * an overridable method. By default that is the navigation colour, and subclasses change it by
 * overriding the method.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;

/**
 * A LinearLayout in the event's navigation colour.
 */
public class StyledLinearLayout extends LinearLayout {

    public StyledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This overridable method is called from the constructor, so an override runs before its
        // own class's fields are initialized.
        setBackgroundColor(getStyleBackgroundColor());
    }

    protected int getStyleBackgroundColor() {
        return ContextCompat.getColor(getContext(), R.color.nav_bar_background);
    }
}
