/*
 * A question screen that adds one number field per choice, in which the user enters that choice's
 * share of the points. Fields are pre-filled from stored answers, and each edit is handed to the
 * base class's answer as an Integer, or as a cleared state when the field is emptied.
 */
package com.zenlavo.pollingsdk.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.model.Choice;
import com.zenlavo.pollingsdk.rmodel.RAnswerChoice;

/**
 * A question answered by sharing out the question's max_value points among its choices.
 */
public class ConstantSumQuestionFragment extends QuestionFragment {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.survey_question;
    }

    @Override
    protected String getQuestionHintString() {
        // The hint includes the number of points to share out, taken from the question's
        // max_value.
        return getString(R.string.survey_hint_sum, mQuestionResponse.getQuestion().getMaxValue());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are created in code inside question_body, so the shared survey_question
        // layout needs no per-choice views.
        ViewGroup body = view.findViewById(R.id.question_body);
        for (final Choice choice : mQuestionResponse.getQuestion().getChoices()) {
            EditText points = new EditText(getActivity());
            points.setHint(choice.getLabel());
            points.setInputType(InputType.TYPE_CLASS_NUMBER);
            RAnswerChoice given = mQuestionResponse.getrAnswer().getAnswerForChoice(choice.getId());
            // The text is set before the watcher is attached, so pre-filling does not record the
            // stored value again as a new answer.
            points.setText(given != null ? String.valueOf(given.getValue()) : "");
            points.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    String value = s.toString().trim();
                    // Clearing a field sends CLEARED with a null value, which removes that
                    // choice's points from the answer.
                    answer(choice.getId(), value.isEmpty() ? RAnswerChoice.ANSWER_STATE.CLEARED : RAnswerChoice.ANSWER_STATE.ANSWERED,
                            value.isEmpty() ? null : Integer.valueOf(value), choice.getChoiceTypeEnum());
                }
            });
            // Fields follow the order of the question's choices.
            body.addView(points);
        }
    }
}
