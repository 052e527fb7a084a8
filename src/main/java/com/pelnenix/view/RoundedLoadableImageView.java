/*
 * An ImageView clipped to an oval that fetches its picture from a loadable's asset url through
 * ImageLoader. Calls with nothing to load are refused and reported through the return value.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * A round image loaded from a loadable's url.
 */
public class RoundedLoadableImageView extends ImageView {

    public RoundedLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The outline is computed from the view's size each time it is requested, so the oval
        // follows size changes; on a square view it is a circle.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without this the outline would only shape shadows; with it the drawn image is cut to the
        // oval.
        setClipToOutline(true);
    }

    /**
     * @return false when there is nothing to load
     */
    public boolean load(ILoadable loadable) {
        // A null loadable or a null or empty url returns before ImageLoader is called, leaving
        // whatever image is already shown.
        if (loadable == null || TextUtils.isEmpty(loadable.getAssetUrl())) {
            return false;
        }
        ImageLoader.loadImage(this, loadable.getAssetUrl());
        return true;
    }
}
