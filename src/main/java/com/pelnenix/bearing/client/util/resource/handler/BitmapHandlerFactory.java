package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;

/**
 * Makes the bitmap handlers of a screen, sharing its default image.
 */
public class BitmapHandlerFactory {
    private int defaultLoadable;

    public BitmapHandlerFactory(Context context) {
    }

    public void setDefaultLoadable(int drawableRes) {
        this.defaultLoadable = drawableRes;
    }

    public ListBitmapHandler getListBitmapHandler() {
        return new ListBitmapHandler(defaultLoadable);
    }
}
