// Stand-in for GreenDroid's greendroid.image.ImageCache (the library is not published in a
// registry): the app's one in-memory bitmap cache, holding its bitmaps by soft references.
package greendroid.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {
    private static ImageCache instance;

    private final Map<String, SoftReference<Bitmap>> cache = new HashMap<>();

    public static synchronized ImageCache from(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public synchronized Bitmap get(String url) {
        SoftReference<Bitmap> reference = cache.get(url);
        return reference == null ? null : reference.get();
    }

    public synchronized void put(String url, Bitmap bitmap) {
        cache.put(url, new SoftReference<>(bitmap));
    }

    public synchronized void flush() {
        cache.clear();
    }
}
