package com.pelnenix.bearing.widget;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run its own code: Robolectric's built-in shadow keeps the displayed child apart
 * from ViewAnimator's field, so ViewSwitcher.getNextView() always answered the second child and the
 * banner strip's loads into the first child were lost.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
