/*
 * Parses the survey JSON served by the hub into its id, name, type, result-display option,
 * background colour and image, and an ordered list of questions. The raw text is kept so the
 * survey can be written to a Bundle and parsed again later.
 */
package com.zenlavo.pollingsdk.model;

import android.graphics.Color;

import com.zenlavo.pollingsdk.utils.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A survey or poll as the hub serves it (surveys/&lt;id&gt;.json).
 */
public class SurveyInfo {

    public enum surveyTypeEnum {
        SIMPLE, STANDARD, POLLING
    }

    /**
     * Stored unchanged so SurveyController can save it and rebuild an equal object from it.
     */
    private final String mJson;
    private final UUID mId;
    private final String mName;
    private final surveyTypeEnum mType;
    private final Const.POLL_SHOW_OPTION mShowOption;
    private final int mBackgroundColor;
    private final String mBackgroundImageUrl;
    private final List<Question> mQuestions = new ArrayList<>();

    public SurveyInfo(final String json) throws JSONException {
        mJson = json;
        JSONObject survey = new JSONObject(json);
        // id is required: getString throws JSONException when it is missing, and UUID.fromString
        // throws IllegalArgumentException when it is malformed.
        mId = UUID.fromString(survey.getString("id"));
        mName = survey.optString("name");
        // valueOf needs the exact constant name and throws IllegalArgumentException otherwise; a
        // missing type becomes STANDARD.
        mType = surveyTypeEnum.valueOf(survey.optString("type", "STANDARD"));
        // The default is the lowercase constant name, "never", because the POLL_SHOW_OPTION
        // constants are lowercase.
        mShowOption = Const.POLL_SHOW_OPTION.valueOf(survey.optString("show_option", "never"));
        // Color.parseColor takes #RRGGBB or #AARRGGBB, or a colour name, and throws
        // IllegalArgumentException on anything else; a missing value gives white.
        mBackgroundColor = Color.parseColor(survey.optString("background_color", "#FFFFFF"));
        // null rather than "" when absent, which LoadBackgroundImageTask treats as no image.
        mBackgroundImageUrl = survey.optString("background_image", null);
        // questions is required; an empty array gives a survey with no questions.
        JSONArray questions = survey.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            mQuestions.add(new Question(questions.getJSONObject(i)));
        }
    }

    public String getJson() {
        return mJson;
    }

    public UUID getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public surveyTypeEnum getSurveyTypeEnum() {
        return mType;
    }

    public Const.POLL_SHOW_OPTION getShowOption() {
        return mShowOption;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getBackgroundImageUrl() {
        return mBackgroundImageUrl;
    }

    public List<Question> getQuestions() {
        return mQuestions;
    }
}
