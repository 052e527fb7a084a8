// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (removed from the
// firebase-iid releases that are served): the service whose onTokenRefresh runs, off the main
// thread, when the stand-in FirebaseInstanceId announces a new token (INSTANCE_ID_EVENT).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onTokenRefresh();
                    stopSelf(startId);
                }
            }, "onTokenRefresh").start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
