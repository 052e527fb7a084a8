package com.pelnenix.bearing.client.util.resource.handler;

import android.text.TextUtils;
import android.widget.ImageView;

import com.pelnenix.bearing.client.util.ImageLoader;

/**
 * Sets the images of list rows: the image at a url, or the default image when there is none.
 */
public class ListBitmapHandler {
    private final int defaultLoadable;

    public ListBitmapHandler(int defaultLoadable) {
        this.defaultLoadable = defaultLoadable;
    }

    public void setImage(ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultLoadable);
        } else {
            ImageLoader.loadImage(view, url);
        }
    }
}
