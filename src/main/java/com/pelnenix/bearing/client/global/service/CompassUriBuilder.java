/*
 * Wraps Uri.Builder with only an encoded path setter, and toString builds the uri from that path;
 * no scheme is set by this class.
 */
package com.pelnenix.bearing.client.global.service;

import android.net.Uri;

/**
 * Builds the app's own (nx://) uris.
 */
public class CompassUriBuilder {

    private final Uri.Builder builder = new Uri.Builder();

    public CompassUriBuilder encodedPath(String path) {
        // The path is taken as already percent-encoded and is not encoded again. Returning this
        // allows chained calls.
        builder.encodedPath(path);
        return this;
    }

    @Override
    public String toString() {
        return builder.build().toString();
    }
}
