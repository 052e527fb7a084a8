package com.pelnenix.bearing.client.util.resource;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Resource buckets: the folders of images made for one kind of device ("phone" or "tablet"),
 * bundled under the app's assets and downloaded under FileManager.getAssetAbsolutePath().
 */
public class BucketUtil {

    /** Marks a theme image path as relative to the device's bucket. */
    public static final String BUCKET_FLAG = "@bucket/";

    public static String getResourceBucketDir() {
        return ApplicationDelegate.isTablet() ? "tablet" : "phone";
    }

    /**
     * @return the path without its bucket flag.
     */
    public static String parseBucketFlag(String path) {
        return path.startsWith(BUCKET_FLAG) ? path.substring(BUCKET_FLAG.length()) : path;
    }
}
