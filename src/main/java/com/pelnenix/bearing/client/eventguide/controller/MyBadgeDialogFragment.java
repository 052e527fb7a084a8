/*
 * Shows the user's badge in an untitled, transparent dialog with avatar, name, job title,
 * organization and a QR code. onCreateView binds the views and tints the title, help text and
 * frame with the navigation bar colors. onStart sizes the window to its content, loads the avatar,
 * and then either binds cached badge JSON for an authenticated user or shows placeholder text with
 * a themed login button. A malformed badge or a failed QR image falls back to loadHelpText, which
 * hides the code and shows a not-loaded message.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.user.MyBadgeCache;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.zenlavo.oss.android.util.ThreadUtil;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBadgeDialogFragment extends DialogFragment {

    private TextView userName;
    private TextView userTitle;
    private TextView userOrganization;
    private ImageView qrCode;
    private ImageView avatar;
    private TextView helpText;
    private View logInButtonFrame;
    private Button logInButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why this happens
        // before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.my_badge_dialog_layout, container, false);

        // bind views
        View dialogBackgroundFrame = view.findViewById(R.id.my_badge_background);
        TextView myBadgeTitle = view.findViewById(R.id.my_badge_title);
        avatar = view.findViewById(R.id.user_avatar);
        userName = view.findViewById(R.id.user_name);
        userTitle = view.findViewById(R.id.user_title);
        userOrganization = view.findViewById(R.id.user_organization);
        qrCode = view.findViewById(R.id.qr_code);
        helpText = view.findViewById(R.id.help_text);
        logInButtonFrame = view.findViewById(R.id.log_in_button_frame);
        logInButton = view.findViewById(R.id.log_in_button);

        // theme views
        // the default my badge theme is the same theme as the navigation bar
        int actionBarTextColor = getResources().getColor(R.color.nav_bar_text);
        int actionBarBackgroundColor = getResources().getColor(R.color.nav_bar_background);
        myBadgeTitle.setTextColor(actionBarTextColor);
        helpText.setTextColor(actionBarTextColor);
        // SRC_ATOP tints only the drawable's opaque pixels, so the frame keeps its shape and takes
        // on the navigation bar color.
        dialogBackgroundFrame.getBackground().setColorFilter(actionBarBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // confine view to the dialog size
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // WRAP_CONTENT in both dimensions makes the window match the layout instead of the default
        // dialog width.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);

        User cachedUser = User.getInstance();
        // The avatar loads whether or not the user is signed in.
        String avatarUrl = cachedUser.getUserIcon().getAssetUrl();
        ImageLoader.loadImage(avatar, avatarUrl);

        if (AuthenticationHelper.isAuthenticated()) {
            logInButtonFrame.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
            // These visibilities are a starting point only; displayMyBadge can still switch to the
            // help text if binding or the image load fails.
            qrCode.setVisibility(View.VISIBLE);
            displayMyBadge();
        }
        else {
            bindBadgeUnauthenticated();
        }
    }

    private void displayMyBadge() {
        MyBadgeCache myBadgeCache = new MyBadgeCache();
        // The badge is read from the local cache by the user's ident, not fetched here.
        JSONObject badgeResponse = myBadgeCache.getBadgeInfo(User.getInstance().getIdent());
        bindBadge(badgeResponse);
    }

    /**
     * Shows placeholder strings in place of the user's details and wires the button to the login
     * page.
     */
    void bindBadgeUnauthenticated() {
        qrCode.setVisibility(View.GONE);
        helpText.setVisibility(View.VISIBLE);
        logInButtonFrame.setVisibility(View.VISIBLE);
        userName.setText(R.string.my_badge_your_name_text);
        userTitle.setText(R.string.my_badge_title_text);
        userOrganization.setText(R.string.my_badge_company_text);
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false);
            }
        });
        themeLoginButton();
    }

    /**
     * The colors come only from an AViewController host; with any other host the button keeps its
     * layout styling. At rest the button uses the background color with text in the text color,
     * and pressing swaps the two.
     */
    private void themeLoginButton() {
        if (!(getActivity() instanceof AViewController)) {
            return;
        }
        int textColor = ((AViewController) getActivity()).getActionBarTitleColor();
        int background = ((AViewController) getActivity()).getActionBarBackgroundColor();
        logInButtonFrame.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

        StateListDrawable stateListDrawable = new StateListDrawable();

        // state pressed
        GradientDrawable statePressed = (GradientDrawable) getResources().getDrawable(R.drawable.my_badge_log_in_button_shape);
        // mutate gives each copy its own state; without it the two drawables loaded from one
        // resource would share their color, and the second setColor would repaint both.
        statePressed.mutate();
        statePressed.setColor(textColor);

        // default state
        GradientDrawable defaultState = (GradientDrawable) getResources().getDrawable(R.drawable.my_badge_log_in_button_shape);
        defaultState.mutate();
        defaultState.setColor(background);

        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, statePressed);
        // StateListDrawable picks the first matching entry and the empty set matches every state,
        // so the pressed entry must come first; the ColorStateList below follows the same order.
        stateListDrawable.addState(new int[]{}, defaultState);
        logInButton.setBackground(stateListDrawable);
        final int[][] states =  {
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        final int[] colors = new int[]{
                // set text color in correlation to button state
                background,
                textColor
        };
        ColorStateList csl = new ColorStateList(states, colors);
        logInButton.setTextColor(csl);
    }

    /**
     * Expects {"badge":{"details":{name, job_title, organization_name},"qrcode":{"url":...}}}. A
     * missing object or URL throws a JSONException, which leads to the help text. isNull is true
     * for both absent keys and JSON null, and those show as empty text.
     */
    void bindBadge(JSONObject jsonObject) {
        try {
            JSONObject badge = jsonObject.getJSONObject("badge");
            JSONObject details = badge.getJSONObject("details");

            // Check if fields are returned as "null" and output empty string, if so.
            userName.setText(details.isNull("name") ? "" : details.getString("name"));
            userTitle.setText(details.isNull("job_title") ? "" : details.getString("job_title"));
            userOrganization.setText(details.isNull("organization_name")  ? "" : details.getString("organization_name"));

            JSONObject qrcode = badge.getJSONObject("qrcode");
            String url = qrcode.getString("url");

            // Anonymous subclass whose instance initializer sets the listener. On failure the help
            // text is posted to the main thread because the callback may arrive on another thread;
            // returning false leaves Glide's own failure and success handling in place.
            ImageLoader.Options loadingOptions = new ImageLoader.Options() {
                {
                    listener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            ThreadUtil.runOnMainThread(() -> loadHelpText());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    };
                }
            };

            // The QR code is shown only when the loader reports true; otherwise the help text
            // replaces it at once.
            if (ImageLoader.loadImageWithDefaultHeaders(qrCode, url, loadingOptions)) {
                qrCode.setVisibility(View.VISIBLE);
                helpText.setVisibility(View.GONE);
            } else {
                loadHelpText();
            }

        } catch (JSONException exception) {
            CCLogger.error(MyBadgeDialogFragment.class, "bindBadge", "JSONException: " + exception.getMessage());
            loadHelpText();
        }
    }

    /**
     * Shared fallback for JSON errors, a rejected load and an asynchronous image failure.
     */
    void loadHelpText() {
        qrCode.setVisibility(View.GONE);
        helpText.setVisibility(View.VISIBLE);
        helpText.setText(R.string.my_badge_not_loaded_help_text);
    }
}
