package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * A content observer that runs a Runnable on the main thread on every change, registered on the
 * application's content resolver so that it outlives no particular view.
 */
public class UnboundContentObserver extends ContentObserver {

    private final Runnable onChange;

    public UnboundContentObserver(Runnable onChange) {
        super(new Handler(Looper.getMainLooper()));
        this.onChange = onChange;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange.run();
    }

    public static void register(Context context, Uri uri, boolean notifyForDescendants, UnboundContentObserver observer) {
        context.getApplicationContext().getContentResolver().registerContentObserver(uri, notifyForDescendants, observer);
    }

    public static void unregister(Context context, UnboundContentObserver observer) {
        context.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
    }
}
