package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * The app's material button, in the theme's colours.
 */
public class StyledMaterialButton extends MaterialButton
{
    public StyledMaterialButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
