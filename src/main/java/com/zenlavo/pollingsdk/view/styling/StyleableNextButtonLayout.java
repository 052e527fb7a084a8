package com.zenlavo.pollingsdk.view.styling;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The Next button of a question. Soft disabled, it looks disabled but still takes clicks, so that a
 * click can tell why the question cannot be left yet.
 */
public class StyleableNextButtonLayout extends LinearLayout {

    public StyleableNextButtonLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledSoft(final boolean enabled) {
        setAlpha(enabled ? 1f : 0.4f);
    }
}
