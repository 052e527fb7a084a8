/*
 * Holds the empty-state card found inside a list screen's root view and fills its icon, title,
 * description and action button. Each content setter except the button's also makes the whole card
 * visible, so a screen shows the card by filling it and removes it with hideAllElements.
 */
package com.pelnenix.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * The empty-state card of a list screen (the views empty_list_* inside the screen's root view):
 * an icon, a title, a description and an action button. Filling it shows it.
 */
public class EmptyListViewHolder {

    /**
     * The card's outer view; only its visibility is toggled, and the children stay inside it.
     */
    private final View container;
    private final ImageView icon;
    private final TextView title;
    private final TextView description;
    private final Button actionButton;

    public EmptyListViewHolder(View rootView) {
        // All five views are looked up once here, so the root view passed in must already contain
        // every empty_list_* id.
        container = rootView.findViewById(R.id.empty_list_container);
        icon = rootView.findViewById(R.id.empty_list_icon);
        title = rootView.findViewById(R.id.empty_list_title);
        description = rootView.findViewById(R.id.empty_list_description);
        actionButton = rootView.findViewById(R.id.empty_list_action_button);
    }

    /**
     * Only the container is hidden; the icon, texts and button keep their content for the next
     * time the card is shown.
     */
    public void hideAllElements() {
        container.setVisibility(View.GONE);
    }

    public void setIconDrawableRes(int drawableRes) {
        icon.setImageResource(drawableRes);
        container.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String text) {
        title.setText(text);
        container.setVisibility(View.VISIBLE);
    }

    public void setDescriptionText(String text) {
        description.setText(text);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the button itself but not the container, so setting only the button's text leaves a
     * hidden card hidden.
     */
    public void setActionButtonText(String text) {
        actionButton.setText(text);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the listener without changing any visibility.
     */
    public void setActionButtonOnClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
}
