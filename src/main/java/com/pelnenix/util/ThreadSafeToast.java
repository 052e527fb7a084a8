package com.pelnenix.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * A toast that may be shown from any thread: it is posted to the main thread.
 */
public class ThreadSafeToast {
    private final String text;
    private final int duration;

    public ThreadSafeToast(String text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationDelegate.getContext(), text, duration).show();
            }
        });
    }
}
