package com.zenlavo.pollingsdk.view;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * What a survey screen does for its questions, its host activity and the survey controller.
 */
public interface SurveyNavigationCallback extends QuestionFragment.OnQuestionChangeListener {

    void exitWithError(@StringRes int errorCode);

    boolean onBackPressed();

    boolean onSupportNavigateUp();

    boolean onActionBarHomePressed();

    void onSetQuestionPosition(int position);

    Context getContext();
}
