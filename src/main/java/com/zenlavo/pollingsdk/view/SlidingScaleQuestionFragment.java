/*
 * Answers with a seek bar on the question's first choice. The bar runs from 0 to max_value minus
 * min_value, and min_value is added back to get the answer. A stored answer restores the bar's
 * position and the shown value before the listener is attached. After that, every progress change
 * stores the value as ANSWERED.
 */
package com.zenlavo.pollingsdk.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.model.Choice;
import com.zenlavo.pollingsdk.model.Question;
import com.zenlavo.pollingsdk.rmodel.RAnswerChoice;

/**
 * A question answered by sliding to a value between the question's min_value and max_value.
 */
public class SlidingScaleQuestionFragment extends QuestionFragment {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.survey_question;
    }

    @Override
    protected String getQuestionHintString() {
        Question question = mQuestionResponse.getQuestion();
        return getString(R.string.survey_hint_scale, question.getMinValue(), question.getMaxValue());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Question question = mQuestionResponse.getQuestion();
        // Only the first choice carries the value, so the question needs at least one choice.
        final Choice choice = question.getChoices().get(0);
        ViewGroup body = view.findViewById(R.id.question_body);
        final TextView valueText = new TextView(getActivity());
        SeekBar scale = new SeekBar(getActivity());
        // With min 1 and max 10, progress runs from 0 to 9.
        scale.setMax(question.getMaxValue() - question.getMinValue());
        RAnswerChoice given = mQuestionResponse.getrAnswer().getAnswerForChoice(choice.getId());
        if (given != null) {
            // A stored 7 with min 1 sets progress 6. This happens before the listener is set, so
            // restoring does not answer again.
            scale.setProgress((Integer) given.getValue() - question.getMinValue());
            // Without a stored answer the value text stays empty until the bar moves.
            valueText.setText(String.valueOf(given.getValue()));
        }
        scale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Progress 0 gives min_value; progress 9 with min 1 gives 10.
                int value = question.getMinValue() + progress;
                valueText.setText(String.valueOf(value));
                // Every change records ANSWERED; nothing here ever clears the answer.
                answer(choice.getId(), RAnswerChoice.ANSWER_STATE.ANSWERED, value, choice.getChoiceTypeEnum());
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });
        // The bar is added above its value text.
        body.addView(scale);
        body.addView(valueText);
    }
}
