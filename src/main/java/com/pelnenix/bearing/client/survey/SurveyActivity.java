/*
 * Shows a polling-SDK survey. On first creation a background task loads the survey whose id is in
 * the intent uri's surveyId query, and on success adds the SDK's initial fragment under
 * "survey_fragment". Up and back presses go first to that fragment, which decides whether it
 * handles them. The SDK reports section titles and its exit through the callbacks, which set the
 * title and finish.
 */
package com.pelnenix.bearing.client.survey;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CCLogger;
import com.zenlavo.pollingsdk.controller.SurveyController;
import com.zenlavo.pollingsdk.view.BaseSurveyFragment;
import com.zenlavo.pollingsdk.view.PollingHostActivityCallbacks;

/**
 * Hosts a survey or poll of the polling SDK (nx://survey?surveyId=...): loads it from the hub and
 * shows its first screen under the tag "survey_fragment".
 */
public class SurveyActivity extends BaseToolbarActivity implements PollingHostActivityCallbacks {
    private static final String TAG = SurveyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation; after a recreation the fragment manager restores the survey
        // fragment, so no new load starts.
        if (savedInstanceState == null) {
            new LoadSurveyTask(this).execute(getIntent().getData().getQueryParameter("surveyId"));
        }
    }

    private BaseSurveyFragment getSurveyFragment() {
        return (BaseSurveyFragment) getSupportFragmentManager().findFragmentByTag("survey_fragment");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the fragment is added the home button falls through to the default handling.
        if (item.getItemId() == android.R.id.home && getSurveyFragment() != null) {
            // The fragment's answer says whether it consumed the press.
            return getSurveyFragment().onActionBarHomePressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        BaseSurveyFragment survey = getSurveyFragment();
        // The activity's own back handling runs when no survey fragment is shown or the fragment
        // declines the press.
        if (survey == null || !survey.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void pollingSectionNameUpdate(String sectionName) {
        setTitle(sectionName);
    }

    @Override
    public void pollingExit() {
        finish();
    }

    /**
     * Static, so it reaches the activity only through its field; the outcome is passed on as an
     * exception, or null on success.
     */
    private static class LoadSurveyTask extends AsyncTask<String, Void, Exception> {
        private final SurveyActivity activity;

        LoadSurveyTask(SurveyActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Exception doInBackground(String... surveyIds) {
            try {
                SurveyController.INSTANCE.load(surveyIds[0]);
                return null;
            } catch (Exception e) {
                // Returned rather than thrown so that onPostExecute reports it on the UI thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            // The activity may have finished or been destroyed during the load; it is then left
            // untouched.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // A failed load ends the screen after a short toast, since there is nothing to show.
            if (error != null) {
                CCLogger.e(TAG, "Survey not loaded", error);
                Toast.makeText(activity, R.string.survey_error_loading, Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            // The tag must match getSurveyFragment's lookup for back and up presses to reach the
            // fragment.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.survey_container, BaseSurveyFragment.createInitialFragment(), "survey_fragment").commit();
        }
    }
}
