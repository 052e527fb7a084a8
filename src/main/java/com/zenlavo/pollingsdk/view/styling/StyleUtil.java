package com.zenlavo.pollingsdk.view.styling;

import com.zenlavo.pollingsdk.controller.SurveyController;

/**
 * The look that the survey's own settings give its screens.
 */
public class StyleUtil {

    public static int getSurveyBackgroundColor() {
        return SurveyController.INSTANCE.getSurveyInfo().getBackgroundColor();
    }
}
