package com.pelnenix.bearing.client.notifications.push;

import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.notifications.push.sns.SnsPushProvider;
import com.pelnenix.util.CCLogger;

/**
 * Registers the device's push token with the hub for each subscribed event, while push is on.
 */
public class PushNotificationManager {
    private static final String TAG = PushNotificationManager.class.getSimpleName();

    private final SnsPushProvider provider;
    private final EventPushSubscription subscription;

    public PushNotificationManager(SnsPushProvider provider, EventPushSubscription subscription) {
        this.provider = provider;
        this.subscription = subscription;
    }

    /**
     * Re-registers push with the current token (call off the main thread).
     */
    public void onTokenRefreshed() {
        String token = provider.getToken();
        NotificationSyncHelper.setDeviceToken(NotificationSyncHelper.NotificationPlatform.ANDROID, token);
        if (!NotificationSyncHelper.arePushNotificationsEnabled()) {
            return;
        }
        for (String eventOid : subscription.getEventOids()) {
            if (!provider.register(eventOid, token)) {
                CCLogger.w(TAG, "Push registration failed for event " + eventOid);
            }
        }
    }
}
