package com.pelnenix.bearing.client.notifications.push;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.notifications.push.sns.SnsPushProvider;
import com.pelnenix.util.CCLogger;

import java.io.IOException;

/**
 * Mends a broken push registration, off the main thread: registers the device anew, or drops the
 * instance id so that a new token is issued (and registered when its refresh arrives).
 */
public class PushNotificationRecoveryManager {
    private static final String TAG = PushNotificationRecoveryManager.class.getSimpleName();

    public void resetPushRegistration(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationSyncHelper.setDeviceToken(NotificationSyncHelper.NotificationPlatform.ANDROID, null);
                new PushNotificationManager(new SnsPushProvider(context.getApplicationContext()), new EventPushSubscription()).onTokenRefreshed();
            }
        }, "resetPushRegistration").start();
    }

    public void deleteInstanceIdNotOnMainThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    CCLogger.e(TAG, "Unable to delete the instance id", e);
                }
            }
        }, "deleteInstanceId").start();
    }
}
