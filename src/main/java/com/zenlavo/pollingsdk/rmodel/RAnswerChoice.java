/*
 * Holds the answer to a single choice: the choice's type, whether it is answered or cleared, and
 * an untyped value. RAnswer keeps only the instances that are in the ANSWERED state.
 */
package com.zenlavo.pollingsdk.rmodel;

import com.zenlavo.pollingsdk.model.Choice;

import java.io.Serializable;

/**
 * The answer given to one choice: picked or cleared, with its value (text, number, rank, date).
 */
public class RAnswerChoice implements Serializable {

    public enum ANSWER_STATE {
        /**
         * CLEARED makes RAnswer.put remove the choice instead of storing it.
         */
        ANSWERED, CLEARED
    }

    private final Choice.choiceTypeEnum mType;
    /**
     * A new instance starts cleared, so it must be set to ANSWERED before RAnswer.put will keep
     * it.
     */
    private ANSWER_STATE mState = ANSWER_STATE.CLEARED;
    /**
     * Untyped: the constant-sum screen stores an Integer and the date screen a String. The value
     * is sent to the hub as it is and written to Bundles with the answer map.
     */
    private Object mValue;

    public RAnswerChoice(final Choice.choiceTypeEnum type) {
        mType = type;
    }

    public Choice.choiceTypeEnum getType() {
        return mType;
    }

    public ANSWER_STATE getState() {
        return mState;
    }

    public void setState(final ANSWER_STATE state) {
        mState = state;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(final Object value) {
        mValue = value;
    }
}
