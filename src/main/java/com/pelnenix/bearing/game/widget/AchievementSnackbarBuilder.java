package com.pelnenix.bearing.game.widget;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.game.model.Achievement;

/**
 * Shows an awarded achievement as a snackbar at the bottom of a screen.
 */
public class AchievementSnackbarBuilder {

    private final Achievement achievement;

    public AchievementSnackbarBuilder(Achievement achievement) {
        this.achievement = achievement;
    }

    public void show(View parent) {
        String text = parent.getContext().getString(R.string.achievement_unlocked, achievement.getName());
        Snackbar.make(parent, text, Snackbar.LENGTH_LONG).show();
    }
}
