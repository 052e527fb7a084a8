package com.pelnenix.bearing.client.util.file;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.io.File;

/**
 * Where the app keeps its files: its storage folder, and in it the folder of downloaded asset
 * buckets (theme images).
 */
public class FileManager {

    public static String getAppAbsoluteStoragePath() {
        return ApplicationDelegate.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * @return the asset folder, ending with a separator.
     */
    public static String getAssetAbsolutePath() {
        return getAppAbsoluteStoragePath() + File.separator + "assets" + File.separator;
    }
}
