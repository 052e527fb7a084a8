/*
 * Loads images into ImageViews through Glide, first turning relative paths into urls under the
 * hub's base url. Every entry point ends in load, which applies the optional centre crop and
 * listener before starting the request into the view.
 */
package com.pelnenix.bearing.client.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.request.RequestListener;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;

/**
 * Loads images into views through Glide. A url without a scheme is a path on the hub.
 */
public class ImageLoader {

    /**
     * Optional settings for one load; a null Options means neither crop nor listener.
     */
    public static class Options {
        public boolean centerCrop;
        public RequestListener<Drawable> listener;
    }

    public static void loadImage(ImageView target, String url) {
        loadImage(target, url, null);
    }

    public static void loadImage(ImageView target, String url, Options options) {
        load(target, resolve(url), options);
    }

    /**
     * Loads the image with the default request headers.
     *
     * @return true when the load started.
     */
    public static boolean loadImageWithDefaultHeaders(ImageView target, String url, Options options) {
        // A null or empty url starts no load and reports false, leaving the view as it is.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Wrapped in a GlideUrl so the request carries the default headers.
        load(target, new GlideUrl(resolve(url), Headers.DEFAULT), options);
        return true;
    }

    private static void load(ImageView target, Object model, Options options) {
        // Glide.with(target) ties the request to the view's lifecycle.
        RequestBuilder<Drawable> request = Glide.with(target).load(model);
        if (options != null) {
            if (options.centerCrop) {
                request = request.centerCrop();
            }
            if (options.listener != null) {
                request = request.listener(options.listener);
            }
        }
        request.into(target);
    }

    /**
     * Null, or a url with a scheme, is returned unchanged; otherwise the slashes at the joint
     * collapse to one, e.g. a base ending "/api/" and "/img/a.png" give ".../api/img/a.png".
     */
    private static String resolve(String url) {
        if (url == null || Uri.parse(url).getScheme() != null) {
            return url;
        }
        String base = PreferencesHelper.getHubBaseUrl();
        return base.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
    }
}
