/*
 * Extends the plain picklist so that each choice's check box has an image before it. The image is
 * fetched by a background task and sized to a fifth of the screen height. A tap on the image
 * clicks the box, so answers go through the parent class's click listener.
 */
package com.zenlavo.pollingsdk.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlavo.pollingsdk.model.Choice;
import com.zenlavo.pollingsdk.tasks.LoadBackgroundImageTask;

/**
 * A picklist whose choices show their images; tapping an image picks its choice.
 */
public class ImagePicklistQuestionFragment extends SimplePicklistQuestionFragment {

    @Override
    protected void addChoiceView(final ViewGroup body, final Choice choice, final CompoundButton box) {
        ImageView image = new ImageView(getActivity());
        image.setAdjustViewBounds(true);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // performClick toggles the box and runs its OnClickListener, so the answer is
                // recorded exactly as for a tap on the box.
                box.performClick();
            }
        });
        // For example, a 1920 px tall screen gives rows 384 px high; WRAP_CONTENT width with
        // adjustViewBounds keeps the image's aspect ratio.
        int height = getResources().getDisplayMetrics().heightPixels / 5;
        body.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        new LoadBackgroundImageTask(image, choice.getImageUrl(), getResources().getDisplayMetrics().widthPixels, height).execute();
        // The parent adds the box after the image, so each image sits just before its box in body.
        super.addChoiceView(body, choice, box);
    }
}
