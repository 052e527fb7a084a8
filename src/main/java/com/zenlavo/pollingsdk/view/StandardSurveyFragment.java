/*
 * Runs a survey one question at a time over SurveyController's shared position.
 * onSetQuestionPosition swaps in a question fragment for the controller's current response.
 * moveNext checks completeness, saves and shows the end screen on the last question, or advances
 * the position. movePrevious steps back but never below 0. After each answer the Next button's
 * soft-enabled state follows the response's completeness.
 */
package com.zenlavo.pollingsdk.view;

import android.os.Bundle;
import android.view.View;


import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.controller.QuestionResponse;
import com.zenlavo.pollingsdk.controller.SurveyController;
import com.zenlavo.pollingsdk.exception.FailedToSave;
import com.zenlavo.pollingsdk.model.Question;
import com.zenlavo.pollingsdk.rmodel.RAnswerChoice;

import java.util.UUID;

/**
 * Takes a survey or poll one question at a time, with Next and Previous, and ends on the end screen.
 */
public class StandardSurveyFragment extends BaseSurveyFragment {

    public static StandardSurveyFragment newInstance() {
        return new StandardSurveyFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.survey_standard;
    }

    @Override
    protected boolean hasExitMessage() {
        return true;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            // Re-applies the controller's own position on a fresh start. It is skipped on restore
            // because the child fragment manager brings back the shown fragment itself.
            SurveyController.INSTANCE.setPosition(SurveyController.INSTANCE.getPosition());
        }
    }

    @Override
    public void onSetQuestionPosition(final int position) {
        QuestionResponse response = SurveyController.INSTANCE.getCurrentQuestionResponse();
        // Passes the response, whether it is already complete, and whether min_responses is above
        // zero.
        QuestionFragment fragment = QuestionFragment.newInstance(response, response.isComplete(), true,
                response.getQuestion().getMinResponses() > 0);
        // replace, not add, keeps a single child in survey_container, which
        // getCurrentQuestionFragment relies on.
        getChildFragmentManager().beginTransaction().replace(R.id.survey_container, fragment).commit();
        if (mCallbacks != null) {
            mCallbacks.pollingSectionNameUpdate(SurveyController.INSTANCE.getCurrentSectionHeaderLabel());
        }
    }

    @Override
    public void onRespondQuestion(final Question q, final UUID choiceId, final RAnswerChoice rAnswer) {
        super.onRespondQuestion(q, choiceId, rAnswer);
        // Runs after the parent's handling, so completeness includes this answer.
        getCurrentQuestionFragment().setNextEnabled(SurveyController.INSTANCE.getCurrentQuestionResponse().isComplete());
    }

    @Override
    public void moveNext() {
        QuestionResponse response = SurveyController.INSTANCE.getCurrentQuestionResponse();
        // An incomplete question blocks Next: the question's own popup if it has one, otherwise a
        // toast with its required text.
        if (!response.isComplete()) {
            QuestionFragment question = getCurrentQuestionFragment();
            if (question.hasRequiredPopup()) {
                question.showRequiredPopup();
            } else {
                showErrorToast(question.getRequiredString());
            }
        } else if (SurveyController.INSTANCE.isLastQuestion(response.getQuestion().getId())) {
            try {
                // Answers are saved before the end screen replaces the last question, so a failure
                // leaves that question in place.
                saveAnswers();
                getChildFragmentManager().beginTransaction().replace(R.id.survey_container, newEndFragment()).commit();
            } catch (FailedToSave failedToSave) {
                // stays on the question, so that Finish can be tried again
                ShowSavingErrorRunnable showError = new ShowSavingErrorRunnable();
                showError.fragment = this;
                // The error is shown through the UI thread's queue.
                getActivity().runOnUiThread(showError);
            }
        } else {
            // Advances by one; the last question is handled above, so this never moves past the
            // end.
            SurveyController.INSTANCE.setPosition(SurveyController.INSTANCE.getPosition() + 1);
        }
    }

    @Override
    public void movePrevious() {
        // At position 0 Previous does nothing.
        if (SurveyController.INSTANCE.getPosition() > 0) {
            SurveyController.INSTANCE.setPosition(SurveyController.INSTANCE.getPosition() - 1);
        }
    }

    /**
     * Hook for a different closing screen; SimpleSurveyFragment returns its own.
     */
    protected QuestionFragment newEndFragment() {
        return QuestionFragment.newEndFragmentInstance();
    }

    private QuestionFragment getCurrentQuestionFragment() {
        // The cast holds for the end screen too, since EndFragment extends QuestionFragment.
        return (QuestionFragment) getChildFragmentManager().findFragmentById(R.id.survey_container);
    }
}
