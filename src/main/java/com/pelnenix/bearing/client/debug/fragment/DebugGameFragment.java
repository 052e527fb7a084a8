/*
 * Debug screen for inspecting the game data stored for the active event and the current player. A
 * spinner switches between sections by hiding the other section containers and showing one. Most
 * sections then call showResults, which queries a content provider on a background thread,
 * flattens the rows into text with buildResults and passes that text to display on the main
 * thread. Every section shares the one results_view TextView, so each section clears it first.
 * Player setup and player reset also run on AsyncTask's thread pool, and the reset runs only after
 * ResetPlayerConfirmationDialog calls back through its target fragment.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.WidgetManager;
import com.pelnenix.bearing.game.model.AchievementModel;
import com.pelnenix.bearing.game.model.CategoryModel;
import com.pelnenix.bearing.game.model.GameInfoModel;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerActionModel;
import com.pelnenix.bearing.game.model.PlayerProgressModel;
import com.pelnenix.bearing.game.model.RuleActionModel;
import com.pelnenix.bearing.game.model.json.LeaderboardJSON;
import com.pelnenix.bearing.game.model.json.PlayerActionJSON;
import com.pelnenix.bearing.game.model.json.PlayerJSON;

import java.util.Map;

public class DebugGameFragment extends Fragment {
    /**
     * Set each time the Leaderboard section is shown, looked up by the current player's event oid;
     * its URL is the text that section displays.
     */
    LeaderboardJSON leaderboard;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle inState) {
        return inflater.inflate(R.layout.view_debug_game, parent, false);
    }

    @Override
    public void onViewCreated(View content, @Nullable Bundle state) {
        super.onViewCreated(content, state);
        // Player setup starts in the background before the sections are wired, and nothing here
        // waits for it; each section handles a null current player on its own.
        initializePlayer();
        setupSectionDropdown(content);
        setupButtons(content);
    }

    private void initializePlayer() {
        // Initialization runs only for an active event with a non-empty oid; otherwise this method
        // does nothing.
        final Event event = ActiveEventHelper.getActiveEvent(this);
        if(event != null) {
            final String eventOid = event.getOid();
            if (!TextUtils.isEmpty(eventOid)) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        String eventOid = params[0];
                        Player.initializeForEvent(eventOid);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventOid);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resize mode lets the window shrink above the soft keyboard while this screen is visible;
        // onStop switches the window to ADJUST_NOTHING once the screen is no longer visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    private void setupSectionDropdown(final View content) {
        final Spinner sectionSpinner = content.findViewById(R.id.section_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        // These labels double as keys: onItemSelected matches these exact strings, so renaming one
        // here needs the same change there.
        adapter.add("Player");
        adapter.add("Game Settings");
        adapter.add("Leaderboard");
        adapter.add("Player Actions");

        sectionSpinner.setAdapter(adapter);
        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Dispatch goes by label text, not by position, and a label with no matching
                // branch changes nothing. A Spinner also reports its initial selection, so
                // "Player", at position 0, is the section shown first.
                String selection = (String) adapterView.getItemAtPosition(position);
                if ("Game Settings".equals(selection)) {
                    showGameSettingsSection(content);
                } else if ("Leaderboard".equals(selection)) {
                    showLeaderboardSection(content);
                } else if ("Player".equals(selection)) {
                    showPlayerSection(content);
                } else if ("Player Actions".equals(selection)) {
                    showPlayerActionsSection(content);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void hideGameSettingsSection(final View content) {
        content.findViewById(R.id.game_settings_section).setVisibility(View.GONE);
    }

    /**
     * Each show method hides the other section containers and clears results_view before revealing
     * its own container.
     */
    private void showGameSettingsSection(View content) {
        hideLeaderboardSection(content);
        hidePlayerSection(content);
        hideResults(content);

        content.findViewById(R.id.game_settings_section).setVisibility(View.VISIBLE);
    }

    private void hideLeaderboardSection(final View content) {
        content.findViewById(R.id.leaderboard_section).setVisibility(View.GONE);
    }

    private void showLeaderboardSection(final View content) {
        hideGameSettingsSection(content);
        hidePlayerSection(content);
        hideResults(content);

        // Without a current player the section stays hidden: the method returns before the URL
        // lookup and before loadLeaderboardResults makes leaderboard_section visible.
        final Player player = Player.getCurrentPlayer();
        if(player == null){
            return;
        }

        // This leaderboard lookup runs synchronously on the calling thread through the
        // application's ContentResolver, unlike the queries in showResults, which run on a
        // background thread.
        leaderboard = LeaderboardJSON.getLeaderboardJSON(ApplicationDelegate.getContext().getContentResolver(), player.getEventOid());
        TextView leaderboardUrl = content.findViewById(R.id.leaderboard_url);
        leaderboardUrl.setText(leaderboard.getUrl());
        leaderboardUrl.setVisibility(View.VISIBLE);
        loadLeaderboardResults(content);
    }

    private void loadLeaderboardResults(final View content) {
        // The other show methods hide this container, so it is made visible here, which happens
        // only once a current player exists.
        content.findViewById(R.id.leaderboard_section).setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void hidePlayerSection(final View content) {
        content.findViewById(R.id.player_section).setVisibility(View.GONE);
    }

    private void showPlayerSection(final View content) {
        hideGameSettingsSection(content);
        hideLeaderboardSection(content);
        hideResults(content);

        // The container is shown before the player check, so with no current player the labels
        // still appear, formatted with empty strings.
        content.findViewById(R.id.player_section).setVisibility(View.VISIBLE);

        final Player player = Player.getCurrentPlayer();

        TextView playerUUID = content.findViewById(R.id.player_uuid);
        // getString formats the resource with the player's UUID, or with "" when there is no
        // current player; the access token below follows the same pattern.
        playerUUID.setText(getString(R.string.player_uuid,player != null ? player.getUUID() : ""));

        TextView playerAccessToken = content.findViewById(R.id.player_access_token);
        playerAccessToken.setText(getString(R.string.player_access_token,player != null ? player.getAccessToken() : ""));

        TextView playerSettings = content.findViewById(R.id.player_settings);
        // Two format arguments: the visible and opted-out flags as booleans, or "" for both when
        // there is no current player.
        playerSettings.setText(getString(R.string.player_settings,
                player != null ? player.isVisible() : "",
                player != null ? player.isOptedOut() : ""
        ));

        // Starts the background query for this player's progress rows; the rows replace the
        // results text once display runs.
        showResults("player_progress");
    }

    private void resetPlayer() {
        // performPlayerReset runs on the thread pool, not the main thread, and the screen does not
        // refresh itself when the reset finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                WidgetManager.performPlayerReset();
                return  null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class DeletePlayerActionsJSON extends PlayerActionJSON {

        DeletePlayerActionsJSON(Map<String, String> headers, String eventOid, String id) {
            super(headers, eventOid, id);
        }

        @Override
        public boolean save(@Nullable ContentResolver contentResolver) {
            if (json != null && contentResolver != null) {
                return new PlayerJSON(json).save(contentResolver);
            }
            return false;
        }
    }

    private void showPlayerActionsSection(final View content) {
        hidePlayerSection(content);
        hideLeaderboardSection(content);
        hideGameSettingsSection(content);
        hideResults(content);

        // Player actions have no container of their own; this section is only the shared results
        // view, filled with the current player's action rows.
        showResults("player_actions");
    }

    private void setupButtons(final View content) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all five buttons and tells them apart by view id; the four
                // show buttons replace the results text without changing which section is visible.
                switch (v.getId()) {
                    case R.id.show_achievements_button:
                        showResults("achievements");
                        break;
                    case R.id.show_categories_button:
                        showResults("categories");
                        break;
                    case R.id.show_game_info_button:
                        showResults("game_info");
                        break;
                    case R.id.show_rule_actions_button:
                        showResults("rule_actions");
                        break;
                    case R.id.player_reset_button:
                        ResetPlayerConfirmationDialog dialog = new ResetPlayerConfirmationDialog();
                        // The dialog reaches this fragment through its target fragment rather than
                        // through a stored reference, so the FragmentManager can restore that link
                        // if it recreates the dialog.
                        dialog.setTargetFragment(DebugGameFragment.this, 0);
                        dialog.show(getFragmentManager(), null);
                        break;
                }
            }
        };

        content.findViewById(R.id.show_game_info_button).setOnClickListener(onClickListener);
        content.findViewById(R.id.show_achievements_button).setOnClickListener(onClickListener);
        content.findViewById(R.id.show_categories_button).setOnClickListener(onClickListener);
        content.findViewById(R.id.show_rule_actions_button).setOnClickListener(onClickListener);
        content.findViewById(R.id.player_reset_button).setOnClickListener(onClickListener);
    }

    private void hideResults(final View content) {
        TextView results = content.findViewById(R.id.results_view);
        // Clearing the text as well means a later display fades out an empty view rather than the
        // previous section's rows.
        results.setText("");
        results.setVisibility(View.GONE);
    }

    /**
     * Maps a result name to a provider URI and a selection built from the current player's event
     * oid, plus the player oid for player_progress and player_actions. The query runs in the
     * background and the text is shown on the main thread. A null name or a missing current player
     * yields null, which display reports as "No results!".
     */
    final void showResults(final String resultName) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String dbResults = null;
                Uri dbUri = null;
                String selection = null;
                String interestingFields[] = null;

                if(resultName != null) {
                    Player player = Player.getCurrentPlayer();
                    if(player == null){
                        return null;
                    }
                    final String eventOid = player.getEventOid();
                    final String playerOid = player.getUUID();

                    switch (resultName) {
                        case "achievements":
                            dbUri = AchievementModel.URI_ACHIEVEMENT;
                            selection = AchievementModel.WHERE_BY_EVENT_OID(eventOid);
                            interestingFields = new String[] {
                                    AchievementModel.FIELD_NAME,
                                    AchievementModel.FIELD_OID,
                                    AchievementModel.FIELD_CATEGORY_OID,
                                    AchievementModel.FIELD_TIMES_TO_COMPLETE,
                                    AchievementModel.FIELD_TYPE,
                                    AchievementModel.FIELD_FIXED_VALUE
                            };
                            break;
                        case "categories":
                            dbUri = CategoryModel.URI_CATEGORY;
                            selection = CategoryModel.WHERE_BY_EVENT_OID(eventOid);
                            interestingFields = new String[] {
                                    CategoryModel.FIELD_NAME,
                                    CategoryModel.FIELD_OID
                            };
                            break;
                        case "game_info":
                            dbUri = GameInfoModel.URI_GAME_INFO;
                            selection = GameInfoModel.WHERE_BY_EVENT_OID(eventOid);
                            interestingFields = new String[] {
                                    GameInfoModel.FIELD_EVENT_NAME,
                                    GameInfoModel.FIELD_GAME_URL,
                                    GameInfoModel.FIELD_GROUP_NAME,
                                    GameInfoModel.FIELD_LEADERBOARD_URL,
                                    GameInfoModel.FIELD_RULE_NAME
                            };
                            break;
                        case "rule_actions":
                            dbUri = RuleActionModel.URI_RULE_ACTION;
                            selection = RuleActionModel.WHERE_BY_EVENT_OID(eventOid);
                            interestingFields = new String[] {
                                    RuleActionModel.FIELD_TYPE,
                                    RuleActionModel.FIELD_POINTS,
                                    RuleActionModel.FIELD_AFTER_TIME,
                                    RuleActionModel.FIELD_ACHIEVEMENT_COMPLETED_NEXT_OID
                            };
                            break;
                        case "player_progress":
                            dbUri = PlayerProgressModel.URI_PLAYER_PROGRESS;
                            selection = PlayerProgressModel.WHERE_BY_EVENT_OID_PLAYER_OID(eventOid, playerOid);
                            interestingFields = new String[] {
                                    PlayerProgressModel.FIELD_ACHIEVEMENT_OID,
                                    PlayerProgressModel.FIELD_IS_COMPLETED,
                                    PlayerProgressModel.FIELD_TIMES_COMPLETED
                            };
                            break;
                        case "player_actions":
                            dbUri = PlayerActionModel.URI_PLAYER_ACTION;
                            selection = PlayerActionModel.WHERE_BY_EVENT_OID_PLAYER_OID(eventOid, playerOid);
                            interestingFields = new String[] {
                                    PlayerActionModel.FIELD_TYPE,
                                    PlayerActionModel.FIELD_ACTION_OID,
                                    PlayerActionModel.FIELD_CATEGORY_COMPLETED_OID,
                                    PlayerActionModel.FIELD_ACHIEVEMENT_COMPLETED_OID,
                                    PlayerActionModel.FIELD_COMPLETION_DATE
                            };
                            break;
                    }

                    // A null projection returns every column of the matched rows; the selection is
                    // used exactly as the model helper built it, with no separate selection
                    // arguments.
                    Cursor cursor = ApplicationDelegate.getContext().getContentResolver().query(dbUri, null, selection, null, null);
                    // buildResults closes the cursor, so the cursor must not be read after this
                    // call.
                    dbResults = buildResults(cursor);
                }

                return dbResults;
            }

            @Override
            protected void onPostExecute(String dbResults) {
                // onPostExecute runs on the main thread, where display can safely touch views.
                display(dbResults);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Turns each row into one line of "column = value" pairs joined by ", ", with rows separated
     * by a blank line. For example, a row with a text column name holding Tea and an integer
     * column count holding 3 becomes "name = 'Tea', count = 3" followed by two newlines. A null or
     * empty cursor gives "", which display treats as no results.
     */
    final String buildResults(final Cursor cursorResults) {
        StringBuilder results = new StringBuilder();
        try {
            if (cursorResults != null && cursorResults.moveToFirst()) {
                do {
                    for(int i = 0; i < cursorResults.getColumnCount(); i++) {
                        // Only INTEGER and STRING columns get a value, with strings wrapped in
                        // single quotes; NULL, FLOAT and BLOB columns print just "name = ".
                        int colType = cursorResults.getType(i);
                        results.append(cursorResults.getColumnName(i)).append(" = ");
                        if(colType == Cursor.FIELD_TYPE_INTEGER){
                            int val = cursorResults.getInt(i);
                            results.append(""+val);
                        } else if (colType == Cursor.FIELD_TYPE_STRING){
                            String val = cursorResults.getString(i);
                            results.append("'"+val+"'");
                        }
                        // The separator is skipped after the last column, so no line ends with a
                        // trailing comma.
                        if(i < cursorResults.getColumnCount() - 1) {
                            results.append(", ");
                        }
                    }
                    results.append("\n\n");
                } while (cursorResults.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even if reading throws, and it skips a null
            // cursor returned by the query.
            if (cursorResults != null) {
                cursorResults.close();
            }
        }
        return results.toString();
    }

    final void display(final String results) {
        // A null result (no name or no current player) and "" (no rows) both end up here.
        if (TextUtils.isEmpty(results)) {
            Toast.makeText(ApplicationDelegate.getContext(), "No results!", Toast.LENGTH_SHORT).show();
        } else {
            final View content = getView();
            // The task can finish after the fragment's view has been destroyed; getView then
            // returns null and the result is dropped.
            if (content == null) {
                return;
            }

            final TextView resultsText = content.findViewById(R.id.results_view);

            // fadeIn is final because the fade-out listener starts it.
            final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);

            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(500);
            // The new text is set only when the 500 ms fade-out ends, so the old text fades away
            // before the new text fades in, 1000 ms in total.
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Intentionally left blank
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resultsText.setText(results);
                    resultsText.startAnimation(fadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Intentionally left blank
                }
            });

            resultsText.startAnimation(fadeOut);
            // The view is made visible right after the fade-out starts because hideResults leaves
            // it GONE; a view cleared that way fades out blank before the new text appears.
            resultsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirmation step before the player reset; only the OK button leads to resetPlayer on the
     * target fragment.
     */
    public static class ResetPlayerConfirmationDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle inState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.universal_are_you_sure)
                    .setPositiveButton(R.string.universal_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Fragment targetFragment = getTargetFragment();
                            // The instanceof check also fails for a null target, so no reset
                            // happens if no target fragment was set.
                            if (targetFragment instanceof DebugGameFragment) {
                                ((DebugGameFragment) targetFragment).resetPlayer();
                            }
                        }
                    })
                    .setNegativeButton(R.string.universal_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel only dismisses the dialog; no reset happens.
                            getDialog().cancel();
                        }
                    });
            return builder.create();
        }
    }

}
