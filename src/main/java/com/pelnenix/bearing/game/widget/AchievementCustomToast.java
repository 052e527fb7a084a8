/*
 * Shows an awarded achievement as a long, centred toast. The toast's view is a padded TextView
 * with the name filled into R.string.achievement_unlocked and colours taken from resources. It
 * uses the application context, so no activity is needed.
 */
package com.pelnenix.bearing.game.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Achievement;

/**
 * Shows an awarded achievement as a toast.
 */
public class AchievementCustomToast {

    private final Achievement achievement;

    public AchievementCustomToast(Achievement achievement) {
        this.achievement = achievement;
    }

    /**
     * Call on a thread with a Looper, normally the main thread; creating the Toast needs one.
     */
    public void showForDuration() {
        Context context = ApplicationDelegate.getContext();
        // The same pixel padding is applied on all four sides of the text.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.achievement_padding);
        TextView text = new TextView(context);
        text.setText(context.getString(R.string.achievement_unlocked, achievement.getName()));
        text.setTextColor(ContextCompat.getColor(context, R.color.achievement_text));
        text.setBackgroundColor(ContextCompat.getColor(context, R.color.achievement_background));
        text.setPadding(padding, padding, padding, padding);

        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
