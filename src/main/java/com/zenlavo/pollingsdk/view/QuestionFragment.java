/*
 * Base for a fragment that shows one survey question inside a parent fragment. newInstance picks
 * the subclass from the question type and stores the question id and three flags as arguments.
 * onCreate uses that id to get the question and its answer from the shared SurveyController, and
 * onCreateView then builds the header, an optional required marker and an optional footer from
 * view stubs. Subclasses report answers through answer(), which drops unchanged values and passes
 * changes to the parent through OnQuestionChangeListener; footer buttons call the same listener to
 * move. On the last question, the next button becomes Finish and may save and swap in the results
 * fragment.
 */
package com.zenlavo.pollingsdk.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.zenlavo.pollingsdk.R;
import com.zenlavo.pollingsdk.controller.QuestionResponse;
import com.zenlavo.pollingsdk.controller.SurveyController;
import com.zenlavo.pollingsdk.exception.FailedToSave;
import com.zenlavo.pollingsdk.model.Choice;
import com.zenlavo.pollingsdk.model.Question;
import com.zenlavo.pollingsdk.reporting.ReportService;
import com.zenlavo.pollingsdk.rmodel.RAnswerChoice;
import com.zenlavo.pollingsdk.tasks.LoadHeaderImageTask;
import com.zenlavo.pollingsdk.utils.Const;
import com.zenlavo.pollingsdk.utils.Logger;
import com.zenlavo.pollingsdk.view.styling.StyleableNextButtonLayout;

import java.util.UUID;

public abstract class QuestionFragment extends Fragment {

    private static final String TAG = "CVT_Polling" + QuestionFragment.class;
    /**
     * Parent fragment taken at attach time if it implements the interface; cleared on detach.
     */
    protected OnQuestionChangeListener mListener;
    /**
     * The question and its current answer, looked up by id in onCreate; remains null for
     * EndFragment.
     */
    protected QuestionResponse mQuestionResponse;
    /**
     * Set only when the footer is inflated; null otherwise, which makes setNextEnabled a no-op.
     */
    private StyleableNextButtonLayout mNextButton;
    private View mPrevButton;

    /**
     * @return a new EndFragment
     */
    public static EndFragment newEndFragmentInstance() {
        return new EndFragment();
    }

    /**
     * @return a new SimpleSurveyEndFragment
     */
    public static SimpleSurveyEndFragment newSimpleSurveyEndFragmentInstance() {
        return new SimpleSurveyEndFragment();
    }

    /**
     * Creates the fragment matching the type of the given question.
     *
     * @param questionResponse The Question and its associated answer loaded for this fragment to display
     * @param nextButtonEnabled - whether or not the next button should be enabled or not
     * @param includeNextPrevButtons whether or not the next/prev buttons should be included
     * @param required whether or not this question is required
     */
    public static QuestionFragment newInstance(final QuestionResponse questionResponse,
                                               final boolean nextButtonEnabled, final boolean includeNextPrevButtons, final boolean required) {
        QuestionFragment fragment;
        Question.QuestionTypeEnum questionTypeEnum = questionResponse.getQuestion().getQuestionTypeEnum();
        // SHORT_TEXT and LONG_TEXT share the text box fragment. Any type not listed throws
        // IllegalArgumentException carrying the type name.
        switch (questionTypeEnum) {
            case PICKLIST:
                fragment = new SimplePicklistQuestionFragment();
                break;
            case PICKLIST_IMAGE:
                fragment = new ImagePicklistQuestionFragment();
                break;
            case SHORT_TEXT:
            case LONG_TEXT:
                fragment = new TextBoxQuestionFragment();
                break;
            case SLIDING_SCALE:
                fragment = new SlidingScaleQuestionFragment();
                break;
            case CONSTANT_SUM:
                fragment = new ConstantSumQuestionFragment();
                break;
            case RANK_ORDER:
                fragment = new RankOrderQuestionFragment();
                break;
            case DATE_TIME:
                fragment = new DateTimeQuestionFragment();
                break;
            default:
                throw new IllegalArgumentException(questionTypeEnum.toString());
        }
        Bundle arguments = new Bundle();
        // Only the question id is stored, not the response, so a recreated fragment fetches the
        // current response from the controller again.
        arguments.putSerializable("survey_question_index_key", questionResponse.getQuestion().getId());
        arguments.putBoolean("survey_question_next_enabled_key", nextButtonEnabled);
        arguments.putBoolean("survey_question_footer_buttons", includeNextPrevButtons);
        arguments.putBoolean("survey_question_required", required);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Default: no required popup; subclasses that show one override this method and
     * showRequiredPopup.
     */
    public boolean hasRequiredPopup() {
        return false;
    }

    public void showRequiredPopup() {}

    public String getRequiredString() {
        return getResources().getString(R.string.survey_answer_required);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (Logger.D) {
            Log.d(TAG, "onAttach activity = " + context);
        }
        // A listener that is already set is kept. If the parent does not implement the interface,
        // the listener stays null and answer() drops every answer.
        if (mListener == null) {
            if (getParentFragment() instanceof OnQuestionChangeListener) {
                mListener = (OnQuestionChangeListener) getParentFragment();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EndFragment has no question argument, so the id lookup is skipped for it.
        if (this instanceof EndFragment) {
            if (Logger.D) {
                Log.d(TAG, "onCreate EndFragment");
            }
        } else {
            UUID questionId = (UUID) getArguments().getSerializable("survey_question_index_key");
            mQuestionResponse = SurveyController.INSTANCE.getQuestionResponseByQuestionId(questionId);
            if (Logger.D) {
                Log.d(TAG, "onCreate " + mQuestionResponse.getQuestion().getQuestionTypeEnum().toString());
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(getLayoutResourceId(), container, false);
        ViewStub requiredStub = root.findViewById(R.id.required_stub);
        ViewStub headerStub = root.findViewById(R.id.header_stub);
        ViewStub footerStub = root.findViewById(R.id.footer_stub);

        // The header stub is inflated first so that inflateHeader can find the header views under
        // root.
        headerStub.inflate();
        inflateHeader(root);

        // The marker needs both the required flag and a minimum of at least one response. For
        // example, required=true with getMinResponses()==0 shows no marker.
        if (hasRequiredQuestionIndicator() && mQuestionResponse.getQuestion().getMinResponses() > 0) {
            requiredStub.inflate();
        }

        // The footer is inflated before the next-enabled step below, because inflateFooter is what
        // sets mNextButton.
        if (shouldInflateFooter()) {
            footerStub.inflate();
            inflateFooter(root);
        }

        // The enabled state from the arguments is applied only on first creation; after recreation
        // it is not reapplied here.
        if (savedInstanceState == null) {
            setNextEnabled(getArguments().getBoolean("survey_question_next_enabled_key"));
        }
        return root;
    }

    private boolean hasRequiredQuestionIndicator() {
        boolean required = false;
        Bundle args = getArguments();
        // With no arguments, the required flag is false.
        if (args != null) {
            required = args.getBoolean("survey_question_required");
        }
        return required;
    }

    private boolean shouldInflateFooter() {
        boolean includeFooter = false;
        Bundle args = getArguments();
        // With no arguments, the footer is left out.
        if (args != null) {
            includeFooter = args.getBoolean("survey_question_footer_buttons");
        }
        return includeFooter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mQuestionResponse = null;
    }

    @LayoutRes
    protected abstract int getLayoutResourceId();

    protected abstract String getQuestionHintString();

    protected void answer(final UUID choiceId, final RAnswerChoice.ANSWER_STATE answerState, final Object value, final Choice.choiceTypeEnum choiceType) {
        if (Logger.D) {
            Log.d(TAG, "answer: choiceId=" + choiceId + " rAnswer.state=" + answerState
                    + " rAnswer.value=" + value);
        }
        boolean changed = true;
        // An answer is unchanged only if the stored answer has the same state and an equal
        // non-null value. For example, state X with value "5" followed by state X with "5" sends
        // nothing, while a stored null value always counts as a change.
        RAnswerChoice existingRAnswer = mQuestionResponse.getrAnswer().getAnswerForChoice(choiceId);
        if (existingRAnswer != null) {
            Object existingValue = existingRAnswer.getValue();
            if (existingRAnswer.getState() == answerState && existingValue != null &&
                    existingValue.equals(value)) {
                changed = false;
            }
        }
        if (!changed || mListener == null) {
            return;
        }
        // A new answer object is built rather than the stored one being edited; the parent sends
        // it to the controller through onRespondQuestion.
        RAnswerChoice newRAnswerChoice = new RAnswerChoice(choiceType);
        newRAnswerChoice.setState(answerState);
        newRAnswerChoice.setValue(value);
        mListener.onRespondQuestion(mQuestionResponse.getQuestion(), choiceId, newRAnswerChoice);
    }

    protected void inflateHeader(final View root) {
        Question currentQuestion = mQuestionResponse.getQuestion();
        View header = root.findViewById(R.id.header);
        TextView questionLabel = header.findViewById(R.id.question_header_label);
        questionLabel.setText(currentQuestion.getLabel());
        TextView questionHint = header.findViewById(R.id.question_header_hint);
        // The hint text comes from the subclass; the header image loads asynchronously in
        // LoadHeaderImageTask.
        questionHint.setText(getQuestionHintString());
        new LoadHeaderImageTask(currentQuestion, header).execute();
    }

    private void inflateFooter(final View root) {
        Question currentQuestion = mQuestionResponse.getQuestion();
        View footer = root.findViewById(R.id.footer);
        // One listener serves both buttons and chooses the action by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int id = v.getId();
                if (id == R.id.button_next) {
                    onClickNext();
                }
                if (id == R.id.button_previous) {
                    onClickPrevious();
                }
            }
        };

        mPrevButton = footer.findViewById(R.id.button_previous);
        // On the first question the previous button gets no listener and is made INVISIBLE, so it
        // keeps its space in the layout.
        if (!SurveyController.INSTANCE.isFirstQuestion(currentQuestion.getId())) {
            mPrevButton.setOnClickListener(onClickListener);
        } else {
            mPrevButton.setVisibility(View.INVISIBLE);
        }

        mNextButton = footer.findViewById(R.id.button_next);
        mNextButton.setOnClickListener(onClickListener);
        // On the last question the label becomes Finish and the shared listener is replaced.
        if (SurveyController.INSTANCE.isLastQuestion(currentQuestion.getId())) {
            ((TextView) footer.findViewById(R.id.button_next_text)).setText(getString(R.string.survey_finish_survey));
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Const.POLL_SHOW_OPTION showOption = SurveyController.INSTANCE.getShowOption();
                    // With show option auto or results, Finish saves first. If saving fails, the
                    // error shows through the parent, which must then be a BaseSurveyFragment.
                    if (showOption == Const.POLL_SHOW_OPTION.auto || showOption == Const.POLL_SHOW_OPTION.results) {
                        try {
                            SurveyController.INSTANCE.saveAnswers();
                        } catch (FailedToSave failedToSave) {
                            if (Logger.E) {
                                Log.e(TAG, "Error saving answer", failedToSave);
                            }
                            // stays on the question, so that Finish can be tried again
                            ((BaseSurveyFragment) getParentFragment()).showErrorToast(getString(R.string.survey_error_saving));
                            return;
                        }
                        ReportService.resultsOpened(SurveyController.INSTANCE.getSurveyId());
                        // getId() is this fragment's container, so the results fragment takes this
                        // fragment's place, tagged "survey_fragment" in the activity's fragment
                        // manager.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(getId(), ResultsFragment.newInstance(), "survey_fragment")
                                .commit();
                    } else {
                        // Other show options finish through the parent's normal moveNext.
                        onClickNext();
                    }
                }
            });
        }
    }

    protected void onClickPrevious() {
        mListener.movePrevious();
    }

    protected void onClickNext() {
        mListener.moveNext();
    }

    public void setNextEnabled(final boolean enabled) {
        if (mNextButton != null) {
            // setEnabledSoft is the styled button's own enable method.
            mNextButton.setEnabledSoft(enabled);
        }
    }


    /**
     * Callbacks to the parent fragment hosting the question
     */
    public interface OnQuestionChangeListener {

        /* Movement callbacks */
        void moveNext();

        void movePrevious();

        void persistAnswersAndExit();

        void onRespondQuestion(Question question, UUID choiceId, RAnswerChoice rAnswer);
    }

}
