/*
 * Stores bitmaps, compressed in a fixed format and quality, in a DiskLruCache under the app's
 * cache directory, keyed by string, and decodes them again on read. If opening fails the field
 * stays null and every operation does nothing or reports a miss. clearCache leaves the object in
 * that same state.
 */
package com.pelnenix.bearing.client.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A disk cache of bitmaps in a subdirectory of the app's cache folder, least recently used first out.
 */
public class DiskLruImageCache {
    private static final String TAG = DiskLruImageCache.class.getSimpleName();

    /**
     * Null when opening failed or after clearCache; every method checks it first.
     */
    private DiskLruCache diskCache;
    private final Bitmap.CompressFormat format;
    private final int quality;

    public DiskLruImageCache(Context context, String uniqueName, int maxSizeBytes, Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
        try {
            // Version 1 with one value per entry, which is why files are written and read at index
            // 0.
            diskCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName), 1, 1, maxSizeBytes);
        } catch (IOException e) {
            CCLogger.error(TAG, "DiskLruImageCache", "Unable to open disk cache " + uniqueName, e);
        }
    }

    public boolean containsKey(String key) {
        try {
            // Presence is tested by reading the entry; a read error counts as absent.
            return diskCache != null && diskCache.get(key) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public void put(String key, Bitmap bitmap) {
        if (diskCache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            // edit returns null while the entry is already being edited, and the write is then
            // skipped.
            if (editor == null) {
                return;
            }
            boolean written;
            try (OutputStream out = new FileOutputStream(editor.getFile(0))) {
                // The stream is closed before commit, so the file is complete when the entry
                // becomes visible.
                written = bitmap.compress(format, quality, out);
            }
            // A failed compress leaves the entry uncommitted.
            if (written) {
                editor.commit();
            }
        } catch (IOException e) {
            CCLogger.error(TAG, "put", "Unable to write " + key, e);
        } finally {
            if (editor != null) {
                // Aborts any edit not committed, whether compress failed or an exception was
                // thrown, so the key is released.
                editor.abortUnlessCommitted();
            }
        }
    }

    public Bitmap getBitmap(String key) {
        try {
            DiskLruCache.Value value = diskCache == null ? null : diskCache.get(key);
            // decodeFile returns null for a file it cannot decode, so such an entry reads as a
            // miss.
            return value == null ? null : BitmapFactory.decodeFile(value.getFile(0).getPath());
        } catch (IOException e) {
            CCLogger.error(TAG, "getBitmap", "Unable to read " + key, e);
            return null;
        }
    }

    public void clearCache() {
        if (diskCache == null) {
            return;
        }
        try {
            // delete closes the cache and removes its directory.
            diskCache.delete();
        } catch (IOException e) {
            CCLogger.error(TAG, "clearCache", "Unable to delete disk cache", e);
        }
        // Nulled even when delete failed, so this object stays empty from now on.
        diskCache = null;
    }
}
