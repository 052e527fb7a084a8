package com.pelnenix.util;

import android.graphics.Color;

public class RGBColor {

    /**
     * Turns a colour written as hex ("#RRGGBB", "RRGGBB", "#AARRGGBB") into a colour int.
     */
    public static int colorFromString(String colour) {
        String value = colour.trim();
        return Color.parseColor(value.startsWith("#") ? value : "#" + value);
    }
}
