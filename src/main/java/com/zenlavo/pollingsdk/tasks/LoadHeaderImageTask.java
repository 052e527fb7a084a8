package com.zenlavo.pollingsdk.tasks;

import android.view.View;
import android.widget.ImageView;

import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.model.Question;

/**
 * Loads the image of a question into its header (hidden when the question has none).
 */
public class LoadHeaderImageTask extends LoadBackgroundImageTask {

    public LoadHeaderImageTask(final Question question, final View header) {
        super((ImageView) header.findViewById(R.id.question_header_image), question.getImageUrl(),
                header.getResources().getDisplayMetrics().widthPixels, header.getResources().getDisplayMetrics().heightPixels / 3);
    }
}
