package com.pelnenix.bearing.client.util.resource.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelnenix.bearing.client.util.LowMemoryException;

import java.io.InputStream;

/**
 * Provides images from local files and assets.
 */
public class LocalLoadableProvider {

    public static class MemorySafeBitmapFactory {

        /**
         * Decodes the stream, turning a lack of memory into a LowMemoryException.
         */
        public static Bitmap safeDecodeStream(InputStream in) throws LowMemoryException {
            try {
                return BitmapFactory.decodeStream(in);
            } catch (OutOfMemoryError e) {
                throw new LowMemoryException("Not enough memory to decode the image", e);
            }
        }
    }
}
