/*
 * Base activity that shows achievement awards and records player actions for gamification. A local
 * broadcast receiver is registered in onStart and removed in onStop. It turns broadcasts sent by
 * the static triggerPlayerActionViaBroadcast back into trigger names and passes them to a
 * PlayerActionHandler bound to the event that was selected when the activity was constructed.
 * Resources come from a ResourceProxy that is built on first use. processGameAction consumes
 * achievement intents from a queue owned by the caller.
 */
package com.pelnenix.bearing.client.global.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.game.GameState;
import com.pelnenix.bearing.game.PlayerActionHandler;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.widget.AchievementCustomToast;
import com.pelnenix.bearing.game.widget.AchievementSnackbarBuilder;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Environment;

import java.util.Queue;

/**
 * Base class for activities that require Gamification considerations (showing achievements, processing actions, etc).
 *
 */
public abstract class BaseGameActivity extends AppCompatActivity {
    private static final String TAG = BaseGameActivity.class.getSimpleName();

    private static final String REGISTER_PLAYER_ACTION_INTENT = "com.pelnenix.game.registerPlayerAction";
    private static final String TRIGGER_PARAM = "trigger";

    private ResourceProxy resources;

    /**
     * Created with the activity, so it keeps the event id selected at that moment even if the
     * selection changes later.
     */
    private PlayerActionHandler playerActionHandler = new PlayerActionHandler(new GameState(), Event.getSelectedEventOid());

    private BroadcastReceiver registerPlayerActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            String triggerName = extras.getString(TRIGGER_PARAM);
            if (triggerName == null) {
                return;
            }

            // The trigger travels as its enum name: triggerPlayerActionViaBroadcast writes it with
            // name() and this line reads it back with valueOf.
            PlayerAction.TriggerName trigger = PlayerAction.TriggerName.valueOf(triggerName);
            registerPlayerAction(trigger);
        }
    };

    @Override
    public Resources getResources() {
        // Every resource lookup made through the activity uses the APP context type.
        return getResources(DBContext.DBContextType.APP);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable Web debugging on non-production environments
        if (Environment.fromString(getString(R.string.cc_environment)) != Environment.PRODUCTION) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so actions broadcast while the activity is stopped
        // are not handled here.
        registerReceiver(registerPlayerActionReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (registerPlayerActionReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(registerPlayerActionReceiver);
        }
    }

    protected Resources getResources(DBContext.DBContextType type) {
        // Built once and cached, so the type passed on the first call fixes the proxy for all
        // later calls, whatever type they pass.
        if (resources == null) {
            try {
                WindowManager wm = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                // super.getResources is used because this class's own getResources leads back into
                // this method.
                resources = new ResourceProxy(getAssets(), metrics, super.getResources().getConfiguration(), this, type);
                resources.setRealResources(super.getResources());
            } catch (Exception e) {
                CCLogger.error(TAG, "getResources", "Error creating resource proxy", e);
                // On failure the platform resources are returned and the field stays null, so the
                // next call tries again.
                return super.getResources();
            }
        }

        return resources;
    }

    /**
     * Displays achievements and performs actions based on the intent queue.
     *
     * @param intents A queue of intents
     */
    public void processGameAction(Queue<Intent> intents) {
        // Only the head of the queue is examined. It is removed only when it is an achievement
        // award; intents with other actions are left in place.
        Intent intent = intents.peek();
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if ("com.pelnenix.game.achievementAwarded".equals(action)) {
            Bundle extras = intent.getExtras();

            Achievement achievement = extras.getParcelable("achievements");
            // Removed before the null check, so an award with no achievement is still consumed.
            intents.remove(intent);

            if (achievement != null) {

                // Show Achievement: display type 0 is a toast, anything else a snackbar
                if (achievement.getDisplayType() == 0) {
                    new AchievementCustomToast(achievement).showForDuration();
                } else {
                    new AchievementSnackbarBuilder(achievement).show(findViewById(android.R.id.content));
                }
            }
        }
    }

    public void registerPlayerAction(PlayerAction.TriggerName name) {
        playerActionHandler.registerPlayerAction(this, getContentResolver(), name);
    }

    public static void triggerPlayerActionViaBroadcast(PlayerAction.TriggerName name) {
        Intent i = new Intent(REGISTER_PLAYER_ACTION_INTENT);
        i.putExtra(TRIGGER_PARAM, name.name());
        // Sent through LocalBroadcastManager, so only receivers inside this app's process, such as
        // a started BaseGameActivity, get it.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(i);
    }

    private void registerReceiver(BroadcastReceiver receiver) {
        IntentFilter registerPlayerActionIntentFilter = new IntentFilter();
        registerPlayerActionIntentFilter.addAction(REGISTER_PLAYER_ACTION_INTENT);

        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, registerPlayerActionIntentFilter);
    }
}
