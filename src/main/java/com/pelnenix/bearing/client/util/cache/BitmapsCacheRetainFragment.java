package com.pelnenix.bearing.client.util.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.NamedAsyncTask;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import greendroid.image.ImageCache;

public class BitmapsCacheRetainFragment extends Fragment {
    private static final String TAG = BitmapsCacheRetainFragment.class.getSimpleName();

    final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    // Memory Cache
    private ImageCache memoryCache; //The in memory cache for bitmaps.

    // Disk Cache
    private DiskLruImageCache diskLruCache; //The disk cache for bitmaps.
    private final Object diskCacheLock = new Object(); //A lock object to access the disk cache.
    private boolean diskCacheStarting = true; //Keep track whether disk cache is being initialized.
    private String diskCacheDir = "icons"; //The subdirectory (or namespace) for the disk cache


    public static BitmapsCacheRetainFragment findOrCreateRetainFragment(final FragmentManager fm, final String diskCacheSubDir, final Activity activity) {
        BitmapsCacheRetainFragment fragment = (BitmapsCacheRetainFragment) fm.findFragmentByTag(TAG);

        if (fragment == null) {
            //Don't attempt to perform fragment transactions if the activity is finishing.
            if (!activity.isFinishing()) {
                fragment = new BitmapsCacheRetainFragment();
                Bundle args = new Bundle();
                args.putString("diskCacheSubDir", diskCacheSubDir);
                fragment.setArguments(args);
                fm.beginTransaction().add(fragment, TAG).commit();
            }
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        initMemoryCache();

        //Get diskCacheSubDir if available
        Bundle bundle = getArguments();
        if (bundle != null) {
            setDiskCacheSubdirectory(bundle.getString("diskCacheSubDir", "icons"));
        }

        //Start the disk cache initialization asynchronously
        new InitDiskCacheTask().execute();
    }


    private void initMemoryCache() {
        this.memoryCache = ImageCache.from(ApplicationDelegate.getContext());
    }

    /**
     * Save the bitmap into the both memory and disk(if available) cache.
     *
     * @param key    The unique key to store the bitmap map (cache).
     * @param bitmap The bitmap to be saved.
     */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (bitmap == null || key == null) {
            return;
        }

        key = flattenCacheKey(key);

        // Add to memory cache
        if (this.memoryCache != null) {
            this.memoryCache.put(key, bitmap);
        }

        // Also add to disk cache if not null.
        synchronized (diskCacheLock) {
            if ((this.diskLruCache != null) && !this.diskLruCache.containsKey(key)) {
                this.diskLruCache.put(key, bitmap);
            }
        }
    }

    /**
     * Flatten the cache key by replacing slashes with underscores so it can be used
     * as a name in the disk cache.
     *
     * @param key The key to flatten.
     */
    String flattenCacheKey(String key) {
        return key.replace("/", "_");
    }

    public void setDiskCacheSubdirectory(String subdir) {
        if (StringUtility.isNullOrEmpty(subdir)) {
            return;
        }

        this.diskCacheDir = subdir;
    }

    /**
     * Get the bitmap from memory cache if available.
     *
     * @param key The unique key to reference to the bitmap.
     * @return The cached bitmap, or null if not available.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        if ((key == null) || (this.memoryCache == null)) {
            return null;
        }

        key = flattenCacheKey(key);

        return this.memoryCache.get(key);
    }

    /**
     * Get the bitmap from disk cache,If not available returns null.
     *
     * @param key The unique key to reference to the bitmap.
     * @return The cached bitmap, or null if not available.
     */
    public Bitmap getBitmapFromDiskCache(String key) {
        key = flattenCacheKey(key);

        synchronized (diskCacheLock) {

            // Wait while disk cache is started from background thread
            while (diskCacheStarting) {
                try {
                    diskCacheLock.wait();
                } catch (InterruptedException e) {
                    CCLogger.error(TAG, "getBitmapFromDiskCache", String.format("Error while waiting for disk cache [key=%s]. Error message = %s", key, e.getLocalizedMessage()), e);
                }
            }

            if (this.diskLruCache != null) {
                return this.diskLruCache.getBitmap(key);
            }
        }

        return null;
    }

    /**
     * Clears the in memory bitmap cache. Bitmaps are still in disk cache if available.
     */
    public void clearMemoryCache() {
        if (this.memoryCache != null) {
            this.memoryCache.flush();
        }
    }

    /**
     * Clears both memory and disk bitmap caches (if available).
     * After this call the bitmap count should be zero
     */
    public synchronized void clearAllCaches() {
        synchronized (diskCacheLock) {
            if (this.diskLruCache != null) {
                this.diskLruCache.clearCache();
            }

            this.diskLruCache = null;
            this.diskCacheStarting = false;
            this.diskCacheLock.notifyAll();
        }

        this.clearMemoryCache();
        this.memoryCache = null;
    }

    /**
     * Initializes the disk cache. Note that this includes disk access so this should not be
     * executed on the main/UI thread.
     */
    class InitDiskCacheTask extends NamedAsyncTask<Void, Void, Void> {
        @Override
        protected Void doNamedInBackground() {

            synchronized (diskCacheLock) {
                final Context context = ApplicationDelegate.getContext();

                //Initialize the disk cache
                diskLruCache = new DiskLruImageCache(context, diskCacheDir, DISK_CACHE_SIZE, Bitmap.CompressFormat.PNG, 100);

                diskCacheStarting = false; //Finished initialization
                diskCacheLock.notifyAll(); //Wake any waiting threads
            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        clearAllCaches();
        super.onDestroy();
    }
}
