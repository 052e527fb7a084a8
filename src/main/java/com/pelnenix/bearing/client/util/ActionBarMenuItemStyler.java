package com.pelnenix.bearing.client.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Builds text action views for the action bar.
 */
public class ActionBarMenuItemStyler {

    /**
     * A clickable text view in the given text colour, on the pressed colour resource while pressed
     * and the normal colour resource otherwise.
     */
    public static TextView getStyledTextActionView(Activity activity, int textColor, int pressedColorRes, int normalColorRes,
                                                   View.OnClickListener listener) {
        TextView textView = new TextView(activity);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(activity.getResources().getColor(pressedColorRes)));
        background.addState(new int[]{}, new ColorDrawable(activity.getResources().getColor(normalColorRes)));
        textView.setBackground(background);
        textView.setOnClickListener(listener);
        return textView;
    }
}
