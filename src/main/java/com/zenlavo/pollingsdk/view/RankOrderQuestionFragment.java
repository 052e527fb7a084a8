/*
 * Ranks choices with one button per choice. The rank is the Integer value stored in the answer for
 * that choice. rank() either gives an unranked choice the next rank, or clears a ranked one and
 * moves every later rank down by one. showRanks then relabels the buttons by index, so the order
 * of mButtons must match the order of the question's choices.
 */
package com.zenlavo.pollingsdk.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.model.Choice;
import com.zenlavo.pollingsdk.rmodel.RAnswerChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * A question answered by ranking its choices: each tap gives a choice the next rank, a tap on a
 * ranked choice takes its rank back and moves the ones after it up.
 */
public class RankOrderQuestionFragment extends QuestionFragment {

    /**
     * Index i holds the button for choice i of the question; showRanks depends on that order.
     */
    private final List<Button> mButtons = new ArrayList<>();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.survey_question;
    }

    @Override
    protected String getQuestionHintString() {
        return getString(R.string.survey_hint_rank);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup body = view.findViewById(R.id.question_body);
        // onViewCreated can run again for a recreated view; without clearing, the old buttons
        // would stay at the front and shift every index.
        mButtons.clear();
        for (final Choice choice : mQuestionResponse.getQuestion().getChoices()) {
            Button button = new Button(getActivity());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    rank(choice);
                }
            });
            mButtons.add(button);
            body.addView(button);
        }
        showRanks();
    }

    private Integer getRank(final Choice choice) {
        RAnswerChoice given = mQuestionResponse.getrAnswer().getAnswerForChoice(choice.getId());
        // Null means unranked; a stored answer's value is cast to Integer.
        return given != null ? (Integer) given.getValue() : null;
    }

    private void rank(final Choice choice) {
        Integer rank = getRank(choice);
        List<Choice> choices = mQuestionResponse.getQuestion().getChoices();
        if (rank == null) {
            // The new rank is one past the number of entries in the answer's choice list; with
            // ranks 1 and 2 given, the tapped choice gets 3.
            answer(choice.getId(), RAnswerChoice.ANSWER_STATE.ANSWERED, mQuestionResponse.getrAnswer().getChoices().size() + 1,
                    choice.getChoiceTypeEnum());
        } else {
            // Clears first, then closes the gap: with A=1, B=2, C=3, tapping B clears it and C
            // becomes 2.
            answer(choice.getId(), RAnswerChoice.ANSWER_STATE.CLEARED, null, choice.getChoiceTypeEnum());
            for (Choice other : choices) {
                Integer otherRank = getRank(other);
                if (otherRank != null && otherRank > rank) {
                    answer(other.getId(), RAnswerChoice.ANSWER_STATE.ANSWERED, otherRank - 1, other.getChoiceTypeEnum());
                }
            }
        }
        // Labels are redrawn from the stored answer after every change.
        showRanks();
    }

    private void showRanks() {
        List<Choice> choices = mQuestionResponse.getQuestion().getChoices();
        for (int i = 0; i < choices.size(); i++) {
            Integer rank = getRank(choices.get(i));
            // A ranked choice reads like "2. Label"; an unranked one shows only its label.
            mButtons.get(i).setText(rank != null ? rank + ". " + choices.get(i).getLabel() : choices.get(i).getLabel());
        }
    }
}
