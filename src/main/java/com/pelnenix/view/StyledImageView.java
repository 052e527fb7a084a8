/*
 * An AppCompatImageView that keeps a colour resource id and applies it as a tint only when
 * refreshThemeValues is called. Changing the tint therefore takes a setTint call followed by a
 * refresh.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * An image view tinted with a colour resource; the tint is applied by {@link #refreshThemeValues()}.
 */
public class StyledImageView extends AppCompatImageView
{
    /**
     * 0 means no tint.
     */
    private int tintColorResId;

    public StyledImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTint(int colorResId)
    {
        // Only stores the id; nothing changes on screen until refreshThemeValues runs.
        this.tintColorResId = colorResId;
    }

    public void refreshThemeValues()
    {
        if (this.tintColorResId != 0)
        {
            // SRC_IN keeps the image's alpha and replaces its colour, so the icon's shape is
            // painted in the tint colour.
            setColorFilter(ContextCompat.getColor(getContext(), this.tintColorResId), PorterDuff.Mode.SRC_IN);
        }
        else
        {
            clearColorFilter();
        }
    }
}
