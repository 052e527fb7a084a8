package com.pelnenix.bearing;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.client.eventguide.banner.BannerService;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hub.HubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test of the default run): the app started as a launcher starts it, with the hub
 * stand-in on loopback serving the folder of -Dnx.data (default stubs/hub/data). As a returning
 * user, the events are synced and -Dnx.event (default: the folder's first event) is the selected
 * one. Runs the main looper until the app settles, then prints the resumed activity, its visible
 * fragments and texts, and draws the screen to -Dnx.png (default target/start.png); each screen the
 * app leaves on the way is reported the same way (its png named after its activity). Given
 * -Dnx.url, it then opens that url as a menu tap does and reports the new screen the same way (to
 * the png path with "-url" before ".png").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.pelnenix.bearing.client.global.controller")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> current;
    private String png;
    private BannerService banners;

    @Test
    public void start() throws Exception {
        File data = new File(System.getProperty("nx.data", TestHub.SAMPLE_DATA.getPath()));
        png = System.getProperty("nx.png", "target/start.png");
        HubServer hub = TestHub.start(data);
        try {
            String eventOid = System.getProperty("nx.event");
            if (eventOid == null) {
                byte[] events = Files.readAllBytes(new File(data, "events.json").toPath());
                eventOid = new JSONArray(new String(events, StandardCharsets.UTF_8)).getJSONObject(0).getString("oid");
            }
            TestHub.syncAndSelect(eventOid);
            // the system's part: it binds the services the screens ask for
            banners = Robolectric.setupService(BannerService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BannerService.class), banners.onBind(null));
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            settle();
            report(new File(png));

            String url = System.getProperty("nx.url");
            if (url != null) {
                Activity screen = current.get();
                AccessHandler accessHandler = AccessHandler.get(screen);
                if (accessHandler != null) {
                    accessHandler.handleAccessToView(url, null);
                } else {
                    screen.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(screen, url));
                }
                settle();
                report(new File(png.replaceAll("\\.png$", "") + "-url.png"));
            }
        } finally {
            hub.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        if (current != null) {
            report(new File(png.replaceAll("\\.png$", "") + "-" + current.get().getClass().getSimpleName() + ".png"));
            if (current.get().isFinishing()) {
                current.pause().stop().destroy();
            } else {
                current.pause().stop();
            }
            // the system unbinds the stopped screen's services: their last client is gone
            banners.onUnbind(null);
        }
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(activity, intent).setup();
    }

    /** Runs the main looper (and lets the background work run) until nothing more is scheduled or started. */
    private void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0, quiet = 0; i < 400 && quiet < 40; i++) {
            Thread.sleep(25);
            looper.idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                quiet = 0;
            } else {
                quiet = looper.getNextScheduledTaskTime().isZero() ? quiet + 1 : 0;
            }
        }
    }

    private void report(File png) throws Exception {
        Activity activity = current.get();
        System.out.println("Resumed activity: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            List<String> fragments = new ArrayList<>();
            visibleFragments(((FragmentActivity) activity).getSupportFragmentManager(), fragments);
            System.out.println("Visible fragments: " + fragments);
        }
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        System.out.println("Visible texts: " + texts);

        Bitmap screen = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        if (png.getAbsoluteFile().getParentFile() != null) {
            png.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen (" + screen.getWidth() + "x" + screen.getHeight() + "): " + png.getAbsolutePath());
    }

    private static void visibleFragments(FragmentManager manager, List<String> names) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isVisible()) {
                names.add(fragment.getClass().getSimpleName() + (fragment.getTag() != null ? " (" + fragment.getTag() + ")" : ""));
                visibleFragments(fragment.getChildFragmentManager(), names);
            }
        }
    }

    private static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
