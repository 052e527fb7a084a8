package com.zenlavo.pollingsdk.controller;

import com.zenlavo.pollingsdk.model.Question;
import com.zenlavo.pollingsdk.rmodel.RAnswer;

/**
 * A question with the answer given to it so far.
 */
public class QuestionResponse {

    private final Question mQuestion;
    private final RAnswer mRAnswer;

    QuestionResponse(final Question question, final RAnswer rAnswer) {
        mQuestion = question;
        mRAnswer = rAnswer;
    }

    public Question getQuestion() {
        return mQuestion;
    }

    public RAnswer getrAnswer() {
        return mRAnswer;
    }

    /**
     * @return whether enough choices are answered to leave the question
     */
    public boolean isComplete() {
        return mRAnswer.getChoices().size() >= mQuestion.getMinResponses();
    }
}
