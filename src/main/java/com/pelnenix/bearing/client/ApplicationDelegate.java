package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.pelnenix.bearing.R;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CrashReporter;
import com.squareup.leakcanary.RefWatcher;

/**
 * The application: holds the application context for the static helpers.
 */
public class ApplicationDelegate extends Application {
    private static final String TAG = ApplicationDelegate.class.getSimpleName();

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        CrashReporter.getInstance(); // keeps the crash report of an uncaught exception
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isCustomApp() {
        return context.getResources().getBoolean(R.bool.is_custom_app);
    }

    /**
     * Leak watching needs LeakCanary's Android part, which this build does not ship: the watcher is
     * the disabled one.
     */
    public static RefWatcher getRefWatcher(Context context) {
        return RefWatcher.DISABLED;
    }

    /**
     * Stops every service the app declares.
     */
    public static void stopAllBackgroundServices(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return;
            }
            for (ServiceInfo service : info.services) {
                context.stopService(new Intent().setComponent(new ComponentName(context, service.name)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            CCLogger.error(TAG, "stopAllBackgroundServices", "Unable to list services", e);
        }
    }
}
