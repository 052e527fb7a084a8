/*
 * A question screen that shows a date picker and a 24-hour time picker, and records their combined
 * value as one formatted string on the question's first choice. Nothing is recorded until the user
 * changes one of the pickers.
 */
package com.zenlavo.pollingsdk.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.model.Choice;
import com.zenlavo.pollingsdk.rmodel.RAnswerChoice;

import java.util.Locale;

/**
 * A question answered with a date and time ("yyyy-MM-dd HH:mm") in its one choice.
 */
public class DateTimeQuestionFragment extends QuestionFragment {

    private DatePicker mDate;
    private TimePicker mTime;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.survey_question;
    }

    @Override
    protected String getQuestionHintString() {
        return getString(R.string.survey_hint_date);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first choice is used, so the question must have at least one; get(0) throws on
        // an empty list.
        final Choice choice = mQuestionResponse.getQuestion().getChoices().get(0);
        ViewGroup body = view.findViewById(R.id.question_body);
        mDate = new DatePicker(getActivity());
        mTime = new TimePicker(getActivity());
        mTime.setIs24HourView(true);
        // init is called with the picker's own current date just to attach the change listener, so
        // the starting date is unchanged.
        mDate.init(mDate.getYear(), mDate.getMonth(), mDate.getDayOfMonth(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(final DatePicker picker, final int year, final int month, final int day) {
                answer(choice);
            }
        });
        mTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(final TimePicker picker, final int hour, final int minute) {
                answer(choice);
            }
        });
        body.addView(mDate);
        body.addView(mTime);
    }

    private void answer(final Choice choice) {
        // DatePicker months run from 0, hence the +1: month index 2 is written as 03. Locale.US
        // keeps the digits ASCII, and both pickers are read on every change so the string always
        // holds the full date and time.
        answer(choice.getId(), RAnswerChoice.ANSWER_STATE.ANSWERED, String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                mDate.getYear(), mDate.getMonth() + 1, mDate.getDayOfMonth(), mTime.getCurrentHour(), mTime.getCurrentMinute()), choice.getChoiceTypeEnum());
    }
}
