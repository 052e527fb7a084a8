/*
 * Drives survey screens against a local hub. Each test opens the survey activity from an nx survey
 * url, waits for the fragment tagged survey_fragment, and then answers through the real views:
 * clicking choices, typing into fields and pressing next. Answers and reports reach the hub as
 * posted JSON, which the tests read back with getPosted. Stopping and restarting the hub inside a
 * test forces save failures, and each restarted server is stored back in the hub field so that
 * tearDown stops the live one.
 */
package com.pelnenix.bearing.client.survey;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.zenlavo.pollingsdk.controller.SurveyController;
import com.zenlavo.pollingsdk.view.ResultsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private static final String FEEDBACK = "5e1f0000-0000-4000-8000-000000000001";
    private static final String POLL = "5e1f0000-0000-4000-8000-000000000002";
    private static final String SIMPLE = "5e1f0000-0000-4000-8000-000000000003";

    private HubServer hub;
    private SurveyActivity activity;

    @Before
    public void setUp() throws Exception {
        hub = TestHub.start();
        // another survey first, so that each test takes its survey afresh
        SurveyController.INSTANCE.load(SIMPLE);
    }

    @After
    public void tearDown() {
        hub.stop();
    }

    /**
     * Alternates a looper idle with a 10 ms sleep until the condition holds or 500 passes run out,
     * then asserts the condition, so a timeout shows up as a failed assertion rather than a silent
     * return.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private void open(String surveyId) throws Exception {
        activity = Robolectric.buildActivity(SurveyActivity.class, new IntentBuilder().buildBaseActivityIntentFromNxUrl(
                RuntimeEnvironment.getApplication(), "nx://survey?surveyId=" + surveyId)).setup().get();
        // The fragment appears only after queued work runs, so the code waits for it first; the
        // extra idle then lets the fragment's own posted work settle before any views are read.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("survey_fragment") != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Choices are the question body's children in display order, so index 0 is the first option or
     * input field of the current question.
     */
    private View choice(int index) {
        return ((ViewGroup) view(R.id.question_body)).getChildAt(index);
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The required-answer toast has a custom view, so its text is read from that view's
     * required_text child rather than from plain toast text.
     */
    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.required_text)).getText().toString();
    }

    /**
     * Simulates the toolbar's up button, which in these tests brings up the exit overlay instead
     * of leaving.
     */
    private void pressHome() {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    }

    @Test
    public void takeSurveyQuestionByQuestionAndFinishSavesTheAnswers() throws Exception {
        open(FEEDBACK);
        assertEquals("The session", activity.getTitle().toString());
        assertEquals("How was the keynote?", text(R.id.question_header_label));
        assertEquals("Pick one answer.", text(R.id.question_header_hint));
        // A ViewStub leaves the view tree once it is inflated, so a missing required_stub means
        // the marker was inflated and a present one means the question is optional.
        assertNull("required marker shown", view(R.id.required_stub));
        assertEquals(View.INVISIBLE, view(R.id.button_previous).getVisibility());

        // Next on an unanswered required question must show the toast and stay on the same
        // question.
        click(view(R.id.button_next));
        assertEquals("This question needs an answer.", toast());
        assertEquals("How was the keynote?", text(R.id.question_header_label));
        // Picking the second option must clear the first, which proves single selection; going
        // back later must restore that pick.
        click(choice(0));
        click(choice(1));
        assertFalse("single pick", ((Checkable) choice(0)).isChecked());
        click(view(R.id.button_next));

        assertEquals("Where should the next summit be?", text(R.id.question_header_label));
        assertNotNull("optional question", view(R.id.required_stub));
        click(view(R.id.button_previous));
        assertTrue(((Checkable) choice(1)).isChecked());
        click(view(R.id.button_next));
        click(choice(0)); // the harbor's image
        click(view(R.id.button_next));
        ((EditText) choice(0)).setText("Docking at scale");
        click(view(R.id.button_next));
        ((SeekBar) choice(0)).setProgress(6);
        click(view(R.id.button_next));
        ((EditText) choice(0)).setText("60");
        ((EditText) choice(1)).setText("40");
        click(view(R.id.button_next));
        // The second choice is tapped twice and the first once. The checks that follow expect a
        // rank label only on the first, and the saved answers hold a single ranked id.
        click(choice(1));
        click(choice(0));
        click(choice(1));
        assertEquals("1. Breakfast", ((TextView) choice(0)).getText().toString());
        assertEquals("Lunch", ((TextView) choice(1)).getText().toString());
        click(view(R.id.button_next));

        // On the last question the next button reads Finish.
        assertEquals("Finish", text(R.id.button_next_text));
        ((DatePicker) choice(0)).updateDate(2027, 4, 20);
        ((TimePicker) choice(1)).setCurrentHour(18);
        ((TimePicker) choice(1)).setCurrentMinute(30);
        click(view(R.id.button_next));

        // Each expected fragment pairs the tail of an answer id with its saved value; the last is
        // the picked date and time in the form yyyy-MM-dd HH:mm.
        String saved = hub.getPosted("surveys/" + FEEDBACK + "/responses.json").get(0);
        for (String answer : new String[]{"000000000112\",\"value\":\"Good\"", "000000000121\",\"value\":\"By the harbor\"",
                "\"Docking at scale\"", "000000000141\",\"value\":7", "000000000151\",\"value\":60", "000000000161\",\"value\":1",
                "\"2027-05-20 18:30\""}) {
            assertTrue(answer + " in " + saved, saved.contains(answer));
        }
        // This id must be left out while its neighbour is saved with value 1, matching the single
        // ranked choice.
        assertFalse(saved.contains("000000000162"));
        assertEquals("Thank you for taking part!", text(R.id.end_message));
        click(view(R.id.end_close));
        assertTrue(activity.isFinishing());
        // Closing the end screen must not post the answers again, so there is one post in all.
        assertEquals(1, hub.getPosted("surveys/" + FEEDBACK + "/responses.json").size());
    }

    @Test
    public void answeredAutoPollShowsTheHubsResultsAndReopensOnThem() throws Exception {
        open(POLL);
        assertEquals("Finish", text(R.id.button_next_text));
        click(choice(0));
        // With the hub stopped the save fails, and the screen must stay on the last question with
        // Finish still shown.
        hub.stop();
        click(view(R.id.button_next));
        assertEquals("Error saving your answers.", toast());
        assertEquals("Finish", text(R.id.button_next_text));
        // The restarted server replaces the field, so tearDown stops this one.
        hub = TestHub.start();
        click(view(R.id.button_next));
        // The results come from the hub after the retried save, so the test waits for the list to
        // hold three rows before checking the row at index 1.
        waitFor(() -> ((ViewGroup) view(R.id.results_list)).getChildCount() == 3);
        assertEquals("Robotics: 2 (50%)", ((TextView) ((ViewGroup) view(R.id.results_list)).getChildAt(1)).getText().toString());
        assertTrue(hub.getPosted("surveys/" + POLL + "/reports.json").get(0).contains("results_opened"));
        click(view(R.id.results_done));
        assertTrue(activity.isFinishing());

        // Reopening an answered poll must go straight to the results fragment instead of the
        // questions.
        open(POLL);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("survey_fragment") instanceof ResultsFragment);
    }

    @Test
    public void exitOverlayContinuesOrReportsSavesAndLeaves() throws Exception {
        open(FEEDBACK);
        click(choice(0));
        // The home press shows the exit overlay; continue hides it and keeps the activity open.
        pressHome();
        assertEquals(View.VISIBLE, view(R.id.exit_survey).getVisibility());
        click(view(R.id.continue_survey));
        assertFalse(view(R.id.exit_survey).isShown());
        assertFalse(activity.isFinishing());

        // A second home press followed by exit saves the partial answers, here only the first
        // choice, and posts an abandon report before finishing.
        pressHome();
        click(view(R.id.exit_survey));
        assertTrue(activity.isFinishing());
        JSONObject saved = new JSONObject(hub.getPosted("surveys/" + FEEDBACK + "/responses.json").get(0));
        assertEquals("Great", saved.getJSONArray("answers").getJSONObject(0).getString("value"));
        assertTrue(hub.getPosted("surveys/" + FEEDBACK + "/reports.json").get(0).contains("survey_abandoned"));
    }

    @Test
    public void failedSaveOnFinishStaysAndOnExitLeavesWithTheError() throws Exception {
        // setUp loaded the simple survey, so loading the feedback survey first makes the simple
        // one load afresh when it is opened.
        SurveyController.INSTANCE.load(FEEDBACK);
        open(SIMPLE);
        ((EditText) choice(0)).setText("Breezy");
        hub.stop();
        // With the hub down, Finish must fail with a toast and keep the question; after a restart
        // the same button saves and shows the end message.
        click(view(R.id.button_next));
        assertEquals("Error saving your answers.", toast());
        assertEquals("One word for this event?", text(R.id.question_header_label));
        hub = TestHub.start();
        click(view(R.id.button_next));
        assertEquals("Thank you for your feedback!", text(R.id.end_message));
        assertTrue(hub.getPosted("surveys/" + SIMPLE + "/responses.json").get(0).contains("Breezy"));

        open(FEEDBACK);
        click(choice(0));
        // Exiting while the hub is down still leaves, showing the save error on the way out.
        hub.stop();
        pressHome();
        click(view(R.id.exit_survey));
        assertEquals("Error saving your answers.", toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownSurveyClosesWithAMessage() throws Exception {
        // The hub has no survey with this id, so the activity must finish on its own with a toast,
        // which is why the test waits on isFinishing.
        SurveyActivity missing = Robolectric.buildActivity(SurveyActivity.class, new IntentBuilder().buildBaseActivityIntentFromNxUrl(
                RuntimeEnvironment.getApplication(), "nx://survey?surveyId=5e1f0000-0000-4000-8000-00000000dead")).setup().get();
        waitFor(missing::isFinishing);
        assertEquals("This survey could not be loaded.", ShadowToast.getTextOfLatestToast());
    }
}
