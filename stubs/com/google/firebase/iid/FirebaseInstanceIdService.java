// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (removed from the
// firebase-iid releases that are served): the service whose onTokenRefresh Firebase calls when the
// instance id token changes. Firebase itself is not part of this build, so no such call arrives from it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
