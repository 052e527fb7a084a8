package com.pelnenix.bearing.client.eventguide.helper;

/**
 * A screen fragment that handles the back key itself; host activities ask it first.
 */
public interface OnBackPressedListener {

    /**
     * @return true when the back press was handled
     */
    boolean onBackPressed();
}
