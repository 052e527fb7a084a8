package com.pelnenix.bearing.client.eventguide.gallery;

/**
 * How the gallery shows its photos: all in a grid, or one at a time.
 */
public enum GalleryMode {
    DETAIL,
    GRID;

    /**
     * @return the mode named by value (any case), or null for none or an unknown name
     */
    public static GalleryMode fromString(String value) {
        for (GalleryMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return null;
    }
}
