/*
 * Answers in free text stored on the question's first choice. LONG_TEXT gets a multi-line box of
 * at least four lines; any other type gets a single line. The box is prefilled from the stored
 * answer before its watcher is attached. After that, each edit stores the trimmed text, or clears
 * the answer when nothing but spaces is left.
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
import com.zenlavo.pollingsdk.model.Question;
import com.zenlavo.pollingsdk.rmodel.RAnswerChoice;

/**
 * A question answered in words, on one line (SHORT_TEXT) or several (LONG_TEXT), in its one choice.
 */
public class TextBoxQuestionFragment extends QuestionFragment {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.survey_question;
    }

    @Override
    protected String getQuestionHintString() {
        return getString(R.string.survey_hint_text);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text is kept on the first choice, so the question needs at least one choice.
        final Choice choice = mQuestionResponse.getQuestion().getChoices().get(0);
        EditText text = new EditText(getActivity());
        if (mQuestionResponse.getQuestion().getQuestionTypeEnum() == Question.QuestionTypeEnum.LONG_TEXT) {
            // The multi-line flag lets Enter add a line instead of ending input.
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            text.setMinLines(4);
        } else {
            text.setSingleLine();
        }
        RAnswerChoice given = mQuestionResponse.getrAnswer().getAnswerForChoice(choice.getId());
        // The box is filled before the watcher is attached, so prefilling does not record a new
        // answer.
        text.setText(given != null ? String.valueOf(given.getValue()) : "");
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Trimmed, so "  " clears the answer and " yes " is stored as "yes" while the box
                // keeps the spaces.
                String value = s.toString().trim();
                // An empty value gives CLEARED; anything else gives ANSWERED with the trimmed
                // text.
                answer(choice.getId(), value.isEmpty() ? RAnswerChoice.ANSWER_STATE.CLEARED : RAnswerChoice.ANSWER_STATE.ANSWERED,
                        value, choice.getChoiceTypeEnum());
            }
        });
        ((ViewGroup) view.findViewById(R.id.question_body)).addView(text);
    }
}
