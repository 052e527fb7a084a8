package com.zenlavo.pollingsdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A question of a survey with its choices.
 */
public class Question {

    public enum QuestionTypeEnum {
        PICKLIST, PICKLIST_IMAGE, SHORT_TEXT, LONG_TEXT, SLIDING_SCALE, CONSTANT_SUM, RANK_ORDER, DATE_TIME
    }

    private final UUID mId;
    private final String mLabel;
    private final String mSection;
    private final String mImageUrl;
    private final QuestionTypeEnum mType;
    private final int mMinResponses;
    private final int mMaxResponses;
    private final int mMinValue;
    private final int mMaxValue;
    private final List<Choice> mChoices = new ArrayList<>();

    Question(final JSONObject json) {
        mId = UUID.fromString(json.optString("id"));
        mLabel = json.optString("label");
        mSection = json.optString("section", null);
        mImageUrl = json.optString("image", null);
        mType = QuestionTypeEnum.valueOf(json.optString("type"));
        mMinResponses = json.optInt("min_responses");
        mMaxResponses = json.optInt("max_responses");
        mMinValue = json.optInt("min_value");
        mMaxValue = json.optInt("max_value", 10);
        JSONArray choices = json.optJSONArray("choices");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            mChoices.add(new Choice(choices.optJSONObject(i)));
        }
    }

    public UUID getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getSection() {
        return mSection;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public QuestionTypeEnum getQuestionTypeEnum() {
        return mType;
    }

    /**
     * @return how many choices must be answered before the question can be left (0: optional)
     */
    public int getMinResponses() {
        return mMinResponses;
    }

    /**
     * @return how many choices may be picked at once (1: a single pick, 0: no limit)
     */
    public int getMaxResponses() {
        return mMaxResponses;
    }

    public int getMinValue() {
        return mMinValue;
    }

    /**
     * @return the top of a sliding scale, or the points a constant sum shares out
     */
    public int getMaxValue() {
        return mMaxValue;
    }

    public List<Choice> getChoices() {
        return mChoices;
    }
}
