package com.zenlavo.pollingsdk.view;

import com.zenlavo.pollingsdk.R;

/**
 * The last screen of a simple survey.
 */
public class SimpleSurveyEndFragment extends EndFragment {

    @Override
    protected String getQuestionHintString() {
        return getString(R.string.survey_simple_end_message);
    }
}
