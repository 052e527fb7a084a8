/*
 * Hosts one survey or poll screen and connects it to the shared SurveyController singleton. On
 * create, saved state goes to the controller; the view is the subclass layout with the styled
 * background colour, and after creation it gets a background image sized to the display, an exit
 * overlay and the current section label sent to the host activity. The host is kept only while
 * attached and only if it implements PollingHostActivityCallbacks, so exit paths check it before
 * use. Exiting saves answers through the controller and then either shows an error and exits, or
 * hides the overlay and asks the host to exit. The overlay's visibility also decides how back and
 * action-bar home presses are handled.
 */
package com.zenlavo.pollingsdk.view;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.controller.SurveyController;
import com.zenlavo.pollingsdk.exception.FailedToSave;
import com.zenlavo.pollingsdk.model.Question;
import com.zenlavo.pollingsdk.model.SurveyInfo;
import com.zenlavo.pollingsdk.reporting.ReportService;
import com.zenlavo.pollingsdk.rmodel.RAnswerChoice;
import com.zenlavo.pollingsdk.tasks.LoadBackgroundImageTask;
import com.zenlavo.pollingsdk.utils.Const;
import com.zenlavo.pollingsdk.utils.Logger;
import com.zenlavo.pollingsdk.view.styling.StyleUtil;

import java.util.UUID;

public abstract class BaseSurveyFragment extends Fragment implements SurveyNavigationCallback {

    static final String TAG = "CVT_Polling" + SimpleSurveyFragment.class;
    /**
     * Exit confirmation view inflated from a stub in setupExitOverlay; non-null only after
     * onViewCreated.
     */
    protected View mExitOverlay;
    /**
     * Host activity, set in onAttach only if it implements the interface and cleared in onDetach;
     * null otherwise.
     */
    protected PollingHostActivityCallbacks mCallbacks;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Logger.V) {
            Log.v(TAG, "LifeCycle onCreate called - savedInstanceState : " + savedInstanceState);
        }
        // The controller receives the same bundle it wrote in onSaveInstanceState, so it can
        // rebuild survey state after recreation.
        SurveyController.INSTANCE.onCreate(savedInstanceState, this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(getLayoutResourceId(), container, false);
        root.setBackgroundColor(StyleUtil.getSurveyBackgroundColor());
        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        if (Logger.V) {
            Log.v(TAG, "LifeCycle onViewCreated called - savedInstanceState : " + savedInstanceState);
        }
        setSurveyBackground((ImageView) view.findViewById(R.id.survey_background));
        setupExitOverlay();
        mCallbacks.pollingSectionNameUpdate(SurveyController.INSTANCE.getCurrentSectionHeaderLabel());
    }

    /**
     * Passes the display's full pixel size so the background image task can fit the image to the
     * screen.
     */
    private void setSurveyBackground(final ImageView backgroundImageView) {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        new LoadBackgroundImageTask(backgroundImageView, screenWidth, screenHeight).execute();
    }

    private void setupExitOverlay() {
        // Searching from the root view finds the stub anywhere in the window, not only inside this
        // fragment's layout; inflate() replaces the stub with the overlay.
        final ViewStub exitStub = getView().getRootView().findViewById(R.id.exit_overlay_stub);
        mExitOverlay = exitStub.inflate();
        mExitOverlay.findViewById(R.id.continue_survey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mExitOverlay.setVisibility(View.GONE);
            }
        });
        final BaseSurveyFragment me = this;
        mExitOverlay.findViewById(R.id.exit_survey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reaching the end fragment is not reported as abandonment. Casting to Object lets
                // the type check compile however EndFragment relates to this class.
                if (!((Object) me instanceof EndFragment)) {
                    ReportService.surveyAbandoned(SurveyController.INSTANCE.getSurveyId());
                }
                persistAnswersAndExit();
            }
        });

        // Polls relabel both overlay buttons with poll wording; other survey types keep the
        // layout's labels.
        if (SurveyController.INSTANCE.getSurveyTypeEnum() == SurveyInfo.surveyTypeEnum.POLLING) {
            ((Button) mExitOverlay.findViewById(R.id.exit_survey)).setText(R.string.survey_exit_poll);
            ((Button) mExitOverlay.findViewById(R.id.continue_survey)).setText(R.string.survey_continue_poll);
        }
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (Logger.V) {
            Log.v(TAG, "LifeCycle onSaveInstanceState called");
        }
        super.onSaveInstanceState(outState);
        // Lets the controller write its state into the bundle that onCreate later hands back to
        // it.
        SurveyController.INSTANCE.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(final Context activity) {
        if (Logger.V) {
            Log.v(TAG, "LifeCycle onAttach called");
        }
        super.onAttach(activity);
        if (activity instanceof PollingHostActivityCallbacks) {
            mCallbacks = (PollingHostActivityCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        if (Logger.V) {
            Log.v(TAG, "LifeCycle onDetach called");
        }
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onRespondQuestion(final Question q, final UUID choiceId, final RAnswerChoice rAnswer) {
        SurveyController.INSTANCE.answer(q, choiceId, rAnswer);
    }

    @Override
    public void persistAnswersAndExit() {
        // A save failure goes to exitWithError, which shows a toast and asks the host to exit. The
        // early return stops pollingExit from also being called below.
        try {
            saveAnswers();
        } catch (FailedToSave failedToSave) {
            exitWithError(R.string.survey_error_saving);
            return;
        }
        if (mExitOverlay.getVisibility() == View.VISIBLE) {
            mExitOverlay.setVisibility(View.GONE);
        }
        if (mCallbacks != null) {
            mCallbacks.pollingExit();
        }
    }

    /**
     * Logs and rethrows so that callers decide how a failed save is shown.
     */
    protected void saveAnswers() throws FailedToSave {
        try {
            SurveyController.INSTANCE.saveAnswers();
        } catch (FailedToSave failedToSave) {
            failedToSave.printStackTrace();
            throw failedToSave;
        }
    }

    @Override
    public void exitWithError(@StringRes final int errorCode) {
        FragmentActivity activity = getActivity();
        // A null or detached activity also fails this check, so the call then does nothing.
        if (!(activity instanceof PollingHostActivityCallbacks)) {
            return;
        }
        final PollingHostActivityCallbacks callbacks = (PollingHostActivityCallbacks) activity;
        // runOnUiThread lets this be called from any thread; the toast and the exit always run on
        // the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorToast(getResources().getString(errorCode));
                callbacks.pollingExit();
            }
        });
    }

    protected void showErrorToast(final String errorMessage) {
        if (Logger.V) {
            Log.v(TAG, "showError");
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Reuses the required-answer popup layout as a custom toast view and puts the message in
        // its text view.
        View msgLayoutView = inflater.inflate(R.layout.survey_required_popup, null);
        Toast toast = new Toast(getActivity());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(msgLayoutView);
        TextView textView = msgLayoutView.findViewById(R.id.required_text);
        textView.setText(errorMessage);
        toast.show();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a visible exit overlay was hidden; false leaves the back press to
        // the host.
        boolean handled = false;
        if (mExitOverlay.getVisibility() == View.VISIBLE) {
            mExitOverlay.setVisibility(View.GONE);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onSupportNavigateUp() {
        return false;
    }

    @Override
    public boolean onActionBarHomePressed() {
        // Subclasses that have an exit message show the overlay so the user can confirm; others go
        // straight to the activity's back handling. The keyboard is hidden either way, and the
        // press always counts as handled.
        if (hasExitMessage()) {
            mExitOverlay.setVisibility(View.VISIBLE);
        } else {
            this.getActivity().onBackPressed();
        }
        hideKeyboard();
        return true;
    }

    /**
     * Default no-op; subclasses that navigate between questions override it.
     */
    @Override
    public void moveNext() {
    }

    @Override
    public void movePrevious() {
    }

    @Override
    public void onSetQuestionPosition(final int position) {
    }

    @Override
    public Context getContext() {
        // Returns the host activity, so it is null while the fragment is detached.
        return getActivity();
    }

    protected void hideKeyboard() {
        // Needs an attached activity and a created view, because it uses the view's window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Helper method to create the initial fragment that will begin a new/ reconstruct a new survey/poll.
     */
    public static BaseSurveyFragment createInitialFragment() {
        BaseSurveyFragment fragment;
        // Simple surveys always start with SimpleSurveyFragment. For other types, show option
        // "results" always opens results. Option "auto" opens results only if the current question
        // is already answered; otherwise the standard question fragment is used.
        if (SurveyController.INSTANCE.getSurveyTypeEnum() == SurveyInfo.surveyTypeEnum.SIMPLE) {
            fragment = new SimpleSurveyFragment();
        } else {
            Const.POLL_SHOW_OPTION showOption = SurveyController.INSTANCE.getShowOption();
            if ((SurveyController.INSTANCE.isCurrentQuestionAnswered() && showOption == Const.POLL_SHOW_OPTION.auto) ||
                    showOption == Const.POLL_SHOW_OPTION.results) {
                // The results-opened event is reported before the results fragment is built.
                ReportService.resultsOpened(SurveyController.INSTANCE.getSurveyId());
                fragment = ResultsFragment.newInstance();
            } else {
                fragment = StandardSurveyFragment.newInstance();
            }
        }
        return fragment;
    }

    protected abstract int getLayoutResourceId();

    /**
     * Chooses whether a home press shows the exit overlay or goes straight to the activity's back
     * handling.
     */
    protected abstract boolean hasExitMessage();

    /**
     * Shows the save error message on the given fragment.
     */
    static class ShowSavingErrorRunnable implements Runnable {

        BaseSurveyFragment fragment;

        @Override
        public void run() {
            // Uses the held fragment's resources and toast helper, so the fragment field must be
            // set before run() is called.
            fragment.showErrorToast(fragment.getResources().getString(R.string.survey_error_saving));
        }

    }

}
