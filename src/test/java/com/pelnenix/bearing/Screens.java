package com.pelnenix.bearing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: opens nx:// urls as the app does and waits for background work.
 */
public class Screens {

    /** Selects a new event "e1" (named Expo) and returns its database's SQL runner. */
    public static android.database.sqlite.SQLiteDatabase selectEvent(String eventColumns, String eventValues) {
        SyncObject.getDatabase(DBContext.DBContextType.APP).execSQL("INSERT INTO events (oid, name" + eventColumns + ") VALUES ('e1', 'Expo'"
                + eventValues + ")");
        return Event.setSelectedEvent("e1").getDatabase();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(String url) {
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), url);
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in at the hub as the sample user and returns the hub's OAuth answer, as the sign-in page gets it. */
    public static org.json.JSONObject hubTokens() throws Exception {
        com.pelnenix.bearing.net.httpclient.HttpHeaders form = new com.pelnenix.bearing.net.httpclient.HttpHeaders();
        form.put("Content-Type", "application/x-www-form-urlencoded");
        byte[] answer = com.pelnenix.bearing.net.httpclient.CompassHttpClient.getInstance().request("POST", "oauth/token", form,
                "grant_type=password&username=alex%40example.com&password=harbor".getBytes("UTF-8"));
        return new org.json.JSONObject(new String(answer, "UTF-8"));
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown view whose text is the given one, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
