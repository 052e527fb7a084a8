package com.zenlavo.pollingsdk.view;

import com.zenlavo.pollingsdk.R;

/**
 * Shows the save error message on the given fragment.
 */
class BaseSurveyFragmentClosure4 implements Runnable {

    BaseSurveyFragment fragment;

    @Override
    public void run() {
        fragment.showErrorToast(fragment.getResources().getString(R.string.survey_error_saving));
    }

}
