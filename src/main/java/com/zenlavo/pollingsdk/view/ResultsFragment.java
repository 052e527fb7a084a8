/*
 * Shows poll results. On view creation an AsyncTask GETs survey-results/ plus the survey id and
 * parses the JSON off the main thread. Back on the main thread it adds one row for each question's
 * label, followed by one row per choice with its count and percent. A failed request or parse
 * gives null, which shows the unavailable message instead. The Done button leaves through the host
 * callbacks.
 */
package com.zenlavo.pollingsdk.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.controller.SurveyController;
import com.zenlavo.pollingsdk.model.Choice;
import com.zenlavo.pollingsdk.model.Question;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The results of a poll: for each question, how many picked each choice, as the hub counts them
 * (survey-results/&lt;id&gt;).
 */
public class ResultsFragment extends BaseSurveyFragment {

    public static ResultsFragment newInstance() {
        return new ResultsFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.survey_results;
    }

    @Override
    protected boolean hasExitMessage() {
        return false;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.results_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The callbacks may be absent, in which case the tap does nothing.
                if (mCallbacks != null) {
                    mCallbacks.pollingExit();
                }
            }
        });
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(final Void... params) {
                try {
                    return new JSONObject(new String(CompassHttpClient.getInstance().request("GET",
                            "survey-results/" + SurveyController.INSTANCE.getSurveyId(), null, null), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final JSONObject results) {
                // The view can be gone if the fragment was torn down while the request ran; the
                // result is then dropped.
                if (getView() != null) {
                    showResults((ViewGroup) getView().findViewById(R.id.results_list), results);
                }
            }
        }.execute();
    }

    private void showResults(final ViewGroup list, final JSONObject results) {
        if (results == null) {
            addText(list, getString(R.string.survey_results_unavailable));
            return;
        }
        // Counts are nested: the question id maps to an object whose keys are choice ids and whose
        // values are counts.
        JSONObject counts = results.optJSONObject("counts");
        for (Question question : SurveyController.INSTANCE.getSurveyInfo().getQuestions()) {
            JSONObject questionCounts = counts.optJSONObject(question.getId().toString());
            // The total is summed in a first pass so that each row's percent can be computed in
            // the second.
            int total = 0;
            for (Choice choice : question.getChoices()) {
                // optInt gives 0 for a choice id missing from the counts.
                total += questionCounts == null ? 0 : questionCounts.optInt(choice.getId().toString());
            }
            addText(list, question.getLabel());
            for (Choice choice : question.getChoices()) {
                int count = questionCounts == null ? 0 : questionCounts.optInt(choice.getId().toString());
                // The percent is truncated integer division: 1 of 3 gives 33. A zero total shows 0
                // instead of dividing by zero.
                addText(list, getString(R.string.survey_result_row, choice.getLabel(), count, total == 0 ? 0 : count * 100 / total));
            }
        }
    }

    /**
     * Each row is a plain TextView appended to the list.
     */
    private void addText(final ViewGroup list, final String text) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        list.addView(view);
    }
}
