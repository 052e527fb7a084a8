package com.zenlavo.pollingsdk.rmodel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The answers given to one question, by choice.
 */
public class RAnswer implements Serializable {

    private final LinkedHashMap<UUID, RAnswerChoice> mChoices = new LinkedHashMap<>();

    /**
     * @return the answer of the choice, null when it has none
     */
    public RAnswerChoice getAnswerForChoice(final UUID choiceId) {
        return mChoices.get(choiceId);
    }

    /**
     * Keeps an answered choice and forgets a cleared one.
     */
    public void put(final UUID choiceId, final RAnswerChoice answer) {
        if (answer.getState() == RAnswerChoice.ANSWER_STATE.ANSWERED) {
            mChoices.put(choiceId, answer);
        } else {
            mChoices.remove(choiceId);
        }
    }

    public void clear() {
        mChoices.clear();
    }

    public Map<UUID, RAnswerChoice> getChoices() {
        return mChoices;
    }
}
