/*
 * A process-wide singleton that holds the survey being taken: the parsed survey, one
 * QuestionResponse per question kept in survey order, the id of this taking, the current question
 * index and a flag for unsaved answers. load fetches a survey through a single hub thread and
 * resets or keeps the answers. Screens call onCreate to register and, after recreation, restore
 * from the Bundle filled by onSaveInstanceState. Fragments read and write answers by question id,
 * and saveAnswers posts every answer as one response. The methods that use mSurvey expect load or
 * a restore to have happened first.
 */
package com.zenlavo.pollingsdk.controller;

import android.os.Bundle;

import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.exception.FailedToSave;
import com.zenlavo.pollingsdk.model.Choice;
import com.zenlavo.pollingsdk.model.Question;
import com.zenlavo.pollingsdk.model.SurveyInfo;
import com.zenlavo.pollingsdk.rmodel.RAnswer;
import com.zenlavo.pollingsdk.rmodel.RAnswerChoice;
import com.zenlavo.pollingsdk.utils.Const;
import com.zenlavo.pollingsdk.view.SurveyNavigationCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The survey being taken: its questions, the answers given, the current question. Surveys come from
 * the hub (surveys/&lt;id&gt;.json) and the answers go back to it (surveys/&lt;id&gt;/responses.json),
 * one response per taking of the survey.
 */
public enum SurveyController {
    /**
     * The enum's single constant makes the state shared by every screen for the life of the
     * process.
     */
    INSTANCE;

    /**
     * Bundle keys under which onSaveInstanceState stores the state and onCreate reads it back.
     */
    private static final String KEY_SURVEY = "survey_json";
    private static final String KEY_ANSWERS = "survey_answers";
    private static final String KEY_POSITION = "survey_position";
    private static final String KEY_RESPONSE_ID = "survey_response_id";
    /**
     * Single-threaded, so hub requests from this class and from ReportService run one at a time in
     * the order they are submitted.
     */
    private static final ExecutorService HUB = Executors.newSingleThreadExecutor();

    private SurveyInfo mSurvey;
    /**
     * Keyed by question id; start fills it in the survey's question order, so iteration and saving
     * follow that order.
     */
    private final Map<UUID, QuestionResponse> mResponses = new LinkedHashMap<>();
    /**
     * Identifies one taking; a fresh UUID is made only when a different survey is loaded, so
     * reloading the same survey posts under the same id.
     */
    private UUID mResponseId;
    /**
     * Index into mSurvey.getQuestions().
     */
    private int mPosition;
    /**
     * Set by answer and cleared only after a POST succeeds, so a failed save leaves it set and the
     * next saveAnswers sends again.
     */
    private boolean mDirty;
    private SurveyNavigationCallback mCallback;

    /**
     * Queues a hub request on the SDK's hub thread, which sends them in order.
     */
    public static Future<byte[]> submit(final String method, final String path, final byte[] body) {
        // The Future is returned so callers can either wait for the result or ignore it.
        return HUB.submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                return CompassHttpClient.getInstance().request(method, path, null, body);
            }
        });
    }

    private static byte[] request(final String method, final String path, final byte[] body) throws Exception {
        // Blocks the calling thread for up to 30 seconds and then throws TimeoutException;
        // failures inside the request come back wrapped in ExecutionException.
        return submit(method, path, body).get(30, TimeUnit.SECONDS);
    }

    /**
     * Fetches a survey from the hub and starts it at its first question. Answers given to the same
     * survey before are kept.
     */
    public void load(final String surveyId) throws Exception {
        SurveyInfo survey = new SurveyInfo(new String(request("GET", "surveys/" + surveyId + ".json", null), StandardCharsets.UTF_8));
        // Same survey id: the current answers are carried into the fresh copy, and mResponseId and
        // mDirty are kept.
        if (mSurvey != null && mSurvey.getId().equals(survey.getId())) {
            // getAnswers is taken before start clears mResponses, which is why it is evaluated in
            // the argument.
            start(survey, getAnswers());
        } else {
            mResponseId = UUID.randomUUID();
            mDirty = false;
            start(survey, new HashMap<UUID, RAnswer>());
        }
    }

    /**
     * Rebuilds the question map from the survey. An answer whose question is gone is dropped, a
     * question with no answer gets an empty RAnswer, and the position returns to the first
     * question.
     */
    private void start(final SurveyInfo survey, final Map<UUID, RAnswer> answers) {
        mResponses.clear();
        for (Question question : survey.getQuestions()) {
            RAnswer rAnswer = answers.get(question.getId());
            mResponses.put(question.getId(), new QuestionResponse(question, rAnswer != null ? rAnswer : new RAnswer()));
        }
        mSurvey = survey;
        mPosition = 0;
    }

    /**
     * Maps each question id to its current RAnswer object, which is the shape that start takes and
     * that is put into the Bundle.
     */
    private HashMap<UUID, RAnswer> getAnswers() {
        HashMap<UUID, RAnswer> answers = new HashMap<>();
        for (QuestionResponse response : mResponses.values()) {
            answers.put(response.getQuestion().getId(), response.getrAnswer());
        }
        return answers;
    }

    public void onCreate(final Bundle savedInstanceState, final SurveyNavigationCallback callback) {
        mCallback = callback;
        // A restore happens only when the singleton has no survey, such as after the process was
        // recreated; a live survey takes precedence over the Bundle.
        if (savedInstanceState != null && mSurvey == null && savedInstanceState.containsKey(KEY_SURVEY)) {
            try {
                start(new SurveyInfo(savedInstanceState.getString(KEY_SURVEY)),
                        (HashMap<UUID, RAnswer>) savedInstanceState.getSerializable(KEY_ANSWERS));
                // Read after start, which does not touch the response id, so the restored taking
                // keeps its id.
                mResponseId = (UUID) savedInstanceState.getSerializable(KEY_RESPONSE_ID);
                mPosition = savedInstanceState.getInt(KEY_POSITION);
            } catch (JSONException e) {
                // A stored survey text that no longer parses ends the screen through the callback
                // rather than leaving the controller empty.
                callback.exitWithError(R.string.survey_error_loading);
            }
        }
    }

    public void onSaveInstanceState(final Bundle outState) {
        // With no survey nothing is written, and onCreate then finds no KEY_SURVEY and skips the
        // restore.
        if (mSurvey != null) {
            outState.putString(KEY_SURVEY, mSurvey.getJson());
            outState.putSerializable(KEY_ANSWERS, getAnswers());
            outState.putSerializable(KEY_RESPONSE_ID, mResponseId);
            outState.putInt(KEY_POSITION, mPosition);
        }
    }

    public SurveyInfo getSurveyInfo() {
        return mSurvey;
    }

    public UUID getSurveyId() {
        return mSurvey.getId();
    }

    public SurveyInfo.surveyTypeEnum getSurveyTypeEnum() {
        return mSurvey.getSurveyTypeEnum();
    }

    public Const.POLL_SHOW_OPTION getShowOption() {
        return mSurvey.getShowOption();
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Makes the question at the position the current one and tells the survey screen.
     */
    public void setPosition(final int position) {
        // The callback is optional; before onCreate registers one, only the index changes.
        mPosition = position;
        if (mCallback != null) {
            mCallback.onSetQuestionPosition(position);
        }
    }

    public QuestionResponse getCurrentQuestionResponse() {
        // mPosition must be within the question list; get throws IndexOutOfBoundsException
        // otherwise.
        return getQuestionResponseByQuestionId(mSurvey.getQuestions().get(mPosition).getId());
    }

    public QuestionResponse getQuestionResponseByQuestionId(final UUID questionId) {
        return mResponses.get(questionId);
    }

    public boolean isFirstQuestion(final UUID questionId) {
        // get(0) throws IndexOutOfBoundsException on a survey with no questions.
        return mSurvey.getQuestions().get(0).getId().equals(questionId);
    }

    public boolean isLastQuestion(final UUID questionId) {
        return mSurvey.getQuestions().get(mSurvey.getQuestions().size() - 1).getId().equals(questionId);
    }

    public boolean isCurrentQuestionAnswered() {
        return !getCurrentQuestionResponse().getrAnswer().getChoices().isEmpty();
    }

    public String getCurrentSectionHeaderLabel() {
        String section = mSurvey.getQuestions().get(mPosition).getSection();
        // Questions without a section fall back to the survey's name as their header.
        return section != null ? section : mSurvey.getName();
    }

    /**
     * Records the answer to a choice; picking a choice of a single-pick question clears the others.
     */
    public void answer(final Question question, final UUID choiceId, final RAnswerChoice answer) {
        // The question must belong to the loaded survey, or the lookup returns null.
        RAnswer rAnswer = mResponses.get(question.getId()).getrAnswer();
        // Only an answered STANDARD pick on a question with max_responses 1 clears the others.
        // With A picked, picking B leaves only B; a TEXT input or a cleared state leaves the other
        // answers alone.
        if (question.getMaxResponses() == 1 && answer.getState() == RAnswerChoice.ANSWER_STATE.ANSWERED
                && answer.getType() == Choice.choiceTypeEnum.STANDARD) {
            rAnswer.clear();
        }
        // RAnswer.put stores ANSWERED and removes CLEARED, so a cleared choice disappears from the
        // map.
        rAnswer.put(choiceId, answer);
        mDirty = true;
    }

    /**
     * Sends the answers given since the last save to the hub, as this taking's response.
     */
    public void saveAnswers() throws FailedToSave {
        // Nothing was answered since the last successful save, so no request is made.
        if (!mDirty) {
            return;
        }
        try {
            JSONArray answers = new JSONArray();
            // Every answered choice of every question goes into the body, not just the recent
            // changes. Two questions with two answered choices each give four entries.
            for (QuestionResponse response : mResponses.values()) {
                for (Map.Entry<UUID, RAnswerChoice> choice : response.getrAnswer().getChoices().entrySet()) {
                    answers.put(new JSONObject().put("question_id", response.getQuestion().getId().toString())
                            .put("choice_id", choice.getKey().toString()).put("value", choice.getValue().getValue()));
                }
            }
            JSONObject body = new JSONObject().put("response_id", mResponseId.toString())
                    .put("survey_id", getSurveyId().toString()).put("answers", answers);
            // request blocks on the hub thread's result, so this must not run on the main thread.
            request("POST", "surveys/" + getSurveyId() + "/responses.json", body.toString().getBytes(StandardCharsets.UTF_8));
            // Reached only when the POST returned without throwing.
            mDirty = false;
        } catch (Exception e) {
            // Any failure, including a timeout or a JSON error, is wrapped so callers handle a
            // single exception type.
            throw new FailedToSave(e);
        }
    }
}
