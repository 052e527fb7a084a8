/*
 * Registers one event's push endpoint by posting a JSON body with the event oid, the Firebase
 * token, the platform and the package name to that event's hub path. Hub and JSON failures are
 * logged and reported as false, so a caller looping over events can carry on with the next one.
 */
package com.pelnenix.bearing.client.notifications.push.sns;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Push through SNS: the device's Firebase token is registered with the hub, which keeps the
 * event's push endpoints (POST push/&lt;eventOid&gt;/registrations.json).
 */
public class SnsPushProvider {
    private static final String TAG = SnsPushProvider.class.getSimpleName();

    private final Context context;

    public SnsPushProvider(Context context) {
        this.context = context;
    }

    public String getToken() {
        // Firebase returns null while no token has been issued yet. That null then goes into the
        // registration body as is.
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * @return whether the hub took the registration
     */
    public boolean register(String eventOid, String token) {
        try {
            JSONObject registration = new JSONObject().put("event_oid", eventOid).put("token", token)
                    .put("platform", "android").put("app", context.getPackageName());
            CompassHttpClient.getInstance().request("POST", "push/" + eventOid + "/registrations.json", null,
                    registration.toString().getBytes(StandardCharsets.UTF_8));
            // True means only that the request call returned without throwing HubError.
            return true;
        } catch (HubError | JSONException e) {
            CCLogger.e(TAG, "Unable to register push for event " + eventOid, e);
            return false;
        }
    }
}
