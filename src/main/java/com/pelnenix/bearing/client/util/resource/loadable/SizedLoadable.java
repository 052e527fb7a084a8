/*
 * A loadable whose local file is the folder path joined to the file name, with the url kept as
 * given; exists checks that file on disk at each call.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import java.io.File;

/**
 * A loadable kept as the file assetName in the folder assetBasePath.
 */
public class SizedLoadable implements ILoadable {
    private final String assetUrl;
    private final String assetBasePath;
    private final String assetName;

    public SizedLoadable(String assetUrl, String assetBasePath, String assetName) {
        this.assetUrl = assetUrl;
        // The separator is appended only when it is absent, so the join is right either way:
        // "/files/assets" or "/files/assets/" with "a.png" both give "/files/assets/a.png".
        this.assetBasePath = assetBasePath.endsWith(File.separator) ? assetBasePath : assetBasePath + File.separator;
        this.assetName = assetName;
    }

    @Override
    public boolean exists() {
        return new File(getAssetPath()).exists();
    }

    @Override
    public String getAssetUrl() {
        return assetUrl;
    }

    @Override
    public String getAssetPath() {
        return getAssetBasePath() + getAssetName();
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAssetBasePath() {
        return assetBasePath;
    }
}
