package com.pelnenix.bearing.client.util.resource.loadable;

/**
 * An asset that is fetched from a url and kept in a local file.
 */
public interface ILoadable {
    boolean exists();

    String getAssetUrl();

    String getAssetPath();
}
