/*
 * Builds the closing screen: onCreateView inflates the layout from getLayoutResourceId, puts the
 * text from getQuestionHintString into the end message, and wires the close button to the
 * listener's persistAnswersAndExit. A subclass changes the message only by overriding
 * getQuestionHintString, because onCreateView reads the text through that method.
 */
package com.zenlavo.pollingsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavo.pollingsdk.R;

/**
 * The last screen of a survey: a thank-you and a Close button that saves and leaves.
 */
public class EndFragment extends QuestionFragment {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.survey_end;
    }

    @Override
    protected String getQuestionHintString() {
        return getString(R.string.survey_end_message);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; passing the container still lets the layout's parameters resolve.
        final View root = inflater.inflate(getLayoutResourceId(), container, false);
        ((TextView) root.findViewById(R.id.end_message)).setText(getQuestionHintString());
        root.findViewById(R.id.end_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Saving and leaving happen only on this tap and are handed to the listener.
                mListener.persistAnswersAndExit();
            }
        });
        return root;
    }
}
