/*
 * An AsyncTask that downloads an image through the hub client, decodes it at a power-of-two
 * reduction that still covers the requested size, and puts it into an ImageView. The view is shown
 * when a bitmap arrives and hidden when there is no url or loading fails.
 */
package com.zenlavo.pollingsdk.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.zenlavo.pollingsdk.controller.SurveyController;
import com.zenlavo.pollingsdk.utils.Logger;

/**
 * Loads the survey's background image from the hub, scaled down to the screen.
 */
public class LoadBackgroundImageTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Adding the Class object appends its toString, which is "class " followed by the class's full
     * name.
     */
    private static final String TAG = "CVT_Polling" + LoadBackgroundImageTask.class;
    private final ImageView mTarget;
    private final String mUrl;
    private final int mWidth;
    private final int mHeight;

    public LoadBackgroundImageTask(final ImageView target, final int screenWidth, final int screenHeight) {
        // Reads the current survey's background url, so a survey must already be loaded or
        // getSurveyInfo returns null here.
        this(target, SurveyController.INSTANCE.getSurveyInfo().getBackgroundImageUrl(), screenWidth, screenHeight);
    }

    public LoadBackgroundImageTask(final ImageView target, final String url, final int width, final int height) {
        mTarget = target;
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected Bitmap doInBackground(final Void... params) {
        // No url means no request; onPostExecute then hides the view.
        if (mUrl == null) {
            return null;
        }
        try {
            byte[] bytes = CompassHttpClient.getInstance().request("GET", mUrl, null, null);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image size into options and allocates no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = 1;
            // Doubles the sample size while halving again still covers both targets. For a
            // 4000x3000 image and a 1000x700 target: 2 gives 2000x1500, 4 gives 1000x750, and 8
            // would give a width of 500, so the result is 4.
            while (options.outWidth / (options.inSampleSize * 2) >= mWidth && options.outHeight / (options.inSampleSize * 2) >= mHeight) {
                options.inSampleSize *= 2;
            }
            // Must be reset, or the second decode would again return only the size.
            options.inJustDecodeBounds = false;
            // Returns null for bytes that are not an image, which hides the view.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            // Any failure, whether network or decoding, is logged only when the SDK's error switch
            // is on and is otherwise silent.
            if (Logger.E) {
                Log.e(TAG, "Image " + mUrl + " not loaded", e);
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        // Runs on the main thread; a null bitmap clears the old image as well as hiding the view.
        mTarget.setImageBitmap(bitmap);
        mTarget.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
    }
}
