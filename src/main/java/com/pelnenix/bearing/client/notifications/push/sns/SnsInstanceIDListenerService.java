package com.pelnenix.bearing.client.notifications.push.sns;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.notifications.push.EventPushSubscription;
import com.pelnenix.bearing.client.notifications.push.PushNotificationManager;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Class which receives the SNS token refresh and passes it to PushNotificationManager in order to register
 */
public class SnsInstanceIDListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        new PushNotificationManager(new SnsPushProvider(ApplicationDelegate.getContext()), new EventPushSubscription()).onTokenRefreshed();
    }
}
