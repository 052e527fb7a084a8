package com.pelnenix.bearing.client.util.cache;

/**
 * An activity that shares one bitmap cache with its screens.
 */
public interface SharedBitmapsCacheInterface {
    BitmapsCacheRetainFragment getSharedBitmapsCache();
}
