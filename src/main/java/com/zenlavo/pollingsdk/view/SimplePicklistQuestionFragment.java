/*
 * One check box per choice. A click records ANSWERED with the choice's label, or CLEARED, and
 * showAnswers then resets every box from the stored answer. The boxes therefore show the stored
 * answer, not just their own toggle. Subclasses change how a choice is shown through
 * addChoiceView.
 */
package com.zenlavo.pollingsdk.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.model.Choice;
import com.zenlavo.pollingsdk.rmodel.RAnswerChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * A question answered by picking one choice (max_responses 1) or several.
 */
public class SimplePicklistQuestionFragment extends QuestionFragment {

    /**
     * Index i holds the box for choice i; showAnswers depends on that order.
     */
    private final List<CompoundButton> mBoxes = new ArrayList<>();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.survey_question;
    }

    @Override
    protected String getQuestionHintString() {
        // Only the hint depends on max_responses here: exactly 1 asks for one pick, any other
        // value for many.
        return getString(mQuestionResponse.getQuestion().getMaxResponses() == 1 ? R.string.survey_hint_pick_one : R.string.survey_hint_pick_many);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup body = view.findViewById(R.id.question_body);
        // Cleared so that a recreated view does not keep the old boxes ahead of the new ones.
        mBoxes.clear();
        for (final Choice choice : mQuestionResponse.getQuestion().getChoices()) {
            final CheckBox box = new CheckBox(getActivity());
            box.setText(choice.getLabel());
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // isChecked already reflects the toggle this click made, so a checked box
                    // means the choice was just picked.
                    answer(choice.getId(), box.isChecked() ? RAnswerChoice.ANSWER_STATE.ANSWERED : RAnswerChoice.ANSWER_STATE.CLEARED,
                            choice.getLabel(), choice.getChoiceTypeEnum());
                    // Resyncs all boxes, so any change answer() makes to other choices' entries
                    // also shows.
                    showAnswers();
                }
            });
            mBoxes.add(box);
            addChoiceView(body, choice, box);
        }
        showAnswers();
    }

    /**
     * Hook for subclasses that show more per choice; the default adds only the box.
     */
    protected void addChoiceView(final ViewGroup body, final Choice choice, final CompoundButton box) {
        body.addView(box);
    }

    private void showAnswers() {
        List<Choice> choices = mQuestionResponse.getQuestion().getChoices();
        for (int i = 0; i < choices.size(); i++) {
            // A box is checked exactly when the answer holds an entry for its choice.
            mBoxes.get(i).setChecked(mQuestionResponse.getrAnswer().getAnswerForChoice(choices.get(i).getId()) != null);
        }
    }
}
