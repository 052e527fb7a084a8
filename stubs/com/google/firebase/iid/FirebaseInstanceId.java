// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (Firebase is not part of this
// build): issues this app install's instance-id token (kept in the app's preferences) and, as
// Firebase does, announces each newly issued token with the intent action
// com.google.firebase.INSTANCE_ID_EVENT to the app's FirebaseInstanceIdService.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * The token; a new one is issued and announced when there is none.
     */
    public synchronized String getToken() {
        Application application = ActivityThread.currentApplication();
        SharedPreferences preferences = application.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).commit();
            application.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(application.getPackageName()));
        }
        return token;
    }

    /**
     * Drops the instance id and its token (blocking: not on the main thread); a new token follows.
     */
    public synchronized void deleteInstanceId() throws IOException {
        ActivityThread.currentApplication().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE).edit().remove("token").commit();
        getToken();
    }
}
