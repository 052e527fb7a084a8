/*
 * Posts survey events to the hub without waiting for them. Each event is a JSON body with the
 * survey id, an event name and the current time in milliseconds. Events are queued on
 * SurveyController's hub thread, so they run after any requests queued before them.
 */
package com.zenlavo.pollingsdk.reporting;

import com.zenlavo.pollingsdk.controller.SurveyController;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Tells the hub what happened to a survey (surveys/&lt;id&gt;/reports.json), in the background.
 */
public class ReportService {

    public static void resultsOpened(final UUID surveyId) {
        report(surveyId, "results_opened");
    }

    public static void surveyAbandoned(final UUID surveyId) {
        report(surveyId, "survey_abandoned");
    }

    private static void report(final UUID surveyId, final String event) {
        try {
            byte[] body = new JSONObject().put("survey_id", surveyId.toString()).put("event", event)
                    .put("time", System.currentTimeMillis()).toString().getBytes(StandardCharsets.UTF_8);
            // The returned Future is dropped, so a failed or timed-out report is never seen by the
            // caller.
            SurveyController.submit("POST", "surveys/" + surveyId + "/reports.json", body);
        } catch (JSONException e) {
            // JSONException is checked; it is rethrown unchecked so the public methods declare
            // nothing.
            throw new IllegalStateException(e);
        }
    }
}
