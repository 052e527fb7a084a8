/*
 * Bridges the content resolver's change notifications to ChangeObserver callbacks. addUriObserver
 * wraps each callback in a ContentObserver that runs on the main looper. It stores the wrapper
 * keyed by the callback, so removeUriObserver can find and unregister that same wrapper.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells observers, on the main thread, that the content at a uri (or below it) changed.
 */
public class UriChangeObserver {

    public interface ChangeObserver {
        void onUriChanged(Uri uri);
    }

    private final FragmentActivity activity;
    /**
     * Keyed by the callback instance; removal looks up by callback alone.
     */
    private final Map<ChangeObserver, ContentObserver> registered = new HashMap<>();

    public UriChangeObserver(FragmentActivity activity) {
        this.activity = activity;
    }

    public void addUriObserver(final Uri uri, final ChangeObserver observer) {
        // A main-looper Handler makes onChange, and so the callback, run on the main thread,
        // whatever thread sent the notification.
        ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // Reports the uri that was registered, not the possibly deeper uri that changed;
                // selfChange is not looked at.
                observer.onUriChanged(uri);
            }
        };
        registered.put(observer, contentObserver);
        // With notifyForDescendants set to true, changes to any uri below this one also fire.
        activity.getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    public void removeUriObserver(Uri uri, ChangeObserver observer) {
        // The uri argument plays no part; removing a callback that was never added does nothing.
        ContentObserver contentObserver = registered.remove(observer);
        if (contentObserver != null) {
            activity.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }
}
