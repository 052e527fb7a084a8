/*
 * A StyledLinearLayout whose background is the navigation colour with its alpha set to 0xEE, which
 * is 238 of 255 and so nearly opaque. The ColorSetter built from that colour is exposed so
 * children can take matching colours from it.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.view.util.ColorSetter;

/**
 * A styled layout in a slightly see-through navigation colour; its ColorSetter tells its children
 * the colours to use.
 */
public class SemiTransparentStyledLinearLayout extends StyledLinearLayout {
    /**
     * Left without an initializer on purpose: it is created during the superclass constructor, and
     * an initializer would run afterwards and discard it.
     */
    private ColorSetter colorSetter;

    public SemiTransparentStyledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getStyleBackgroundColor() {
        // Runs from the superclass constructor, before this class's constructor body, so it must
        // go through the lazy getter.
        return getColorSetter().getBackgroundColor();
    }

    public ColorSetter getColorSetter() {
        if (colorSetter == null) {
            int color = ContextCompat.getColor(getContext(), R.color.nav_bar_background);
            colorSetter = new ColorSetter(getContext(), ColorUtils.setAlphaComponent(color, 0xEE));
        }
        return colorSetter;
    }
}
