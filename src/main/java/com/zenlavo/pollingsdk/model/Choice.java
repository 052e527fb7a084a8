package com.zenlavo.pollingsdk.model;

import org.json.JSONObject;

import java.util.UUID;

/**
 * One choice of a question: a pick, a field of a constant sum, the input of a text, scale or date question.
 */
public class Choice {

    public enum choiceTypeEnum {
        STANDARD, TEXT, NUMBER, DATE
    }

    private final UUID mId;
    private final String mLabel;
    private final choiceTypeEnum mType;
    private final String mImageUrl;

    Choice(final JSONObject json) {
        mId = UUID.fromString(json.optString("id"));
        mLabel = json.optString("label");
        mType = choiceTypeEnum.valueOf(json.optString("type", "STANDARD"));
        mImageUrl = json.optString("image", null);
    }

    public UUID getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public choiceTypeEnum getChoiceTypeEnum() {
        return mType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
