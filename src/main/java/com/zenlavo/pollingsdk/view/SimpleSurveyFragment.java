package com.zenlavo.pollingsdk.view;

/**
 * A simple survey: its questions one at a time, left without an exit message, ending on a plain thank-you.
 */
public class SimpleSurveyFragment extends StandardSurveyFragment {

    @Override
    protected boolean hasExitMessage() {
        return false;
    }

    @Override
    protected QuestionFragment newEndFragment() {
        return QuestionFragment.newSimpleSurveyEndFragmentInstance();
    }
}
