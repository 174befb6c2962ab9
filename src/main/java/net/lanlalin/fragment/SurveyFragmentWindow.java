/*
 * Runs a survey as a full-width, non-cancelable dialog in which a pager shows one question page at
 * a time, built by SurveyFragmentAdapter from the survey's question list. The pages report input
 * back through the FragmentOperationListener callbacks, which store each answer in the shared
 * answers map keyed by question id. The next buttons and those callbacks move forward through
 * setNextSurveyScreen, which checks text and numeric answers, advances qPos and the pager, and
 * submits once the last question is passed. Submission runs RequestUpdateSurvey, which posts the
 * survey and answers through RequestProcessor behind a progress dialog, notifies the listener on
 * success and then closes the dialog.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import net.lanlalin.R;
import net.lanlalin.adapter.SurveyFragmentAdapter;
import net.lanlalin.model.Question;
import net.lanlalin.model.Survey;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.FragmentOperationListener;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.SurveyCompleteListener;
import net.lanlalin.view.CustomEditText;
import net.lanlalin.view.NotAtAllSwipableViePager;

public class SurveyFragmentWindow extends DialogFragment implements View.OnClickListener, FragmentOperationListener {

    private RelativeLayout nextLayout, nextDateLayout;
    private TextView nextBtnLabel, nextDateBtnLabel;
    private TextView headingText;
    private NotAtAllSwipableViePager pager;
    /**
     * Index of the question on screen, written both by the pager's page listener and by
     * setNextSurveyScreen, and read by every handler that validates or decides whether this is the
     * last question.
     */
    public int qPos = 0;
    private TextView errorText;
    private ProgressDialog progressDialog;
    private InputMethodManager imm;
    private ImageButton nextButton;
    /**
     * Answers keyed by question id; the same map instance is handed to the adapter, so pages and
     * callbacks share one store that is later sent as the survey result.
     */
    private HashMap<Integer, String> answers = new HashMap<Integer, String>();
    private ArrayList<Question> questions;
    private Survey survey;
    private SurveyCompleteListener listener;

    /**
     * No-argument constructor for the framework to recreate the fragment; an instance made this
     * way has no survey or questions, which onCreateView reports with a toast.
     */
    public SurveyFragmentWindow() {

    }

    /**
     * Survey and listener are kept only in fields and not in fragment arguments, so they exist
     * only on the instance built here.
     */
    @SuppressLint("ValidFragment")
    public SurveyFragmentWindow(Survey survey, SurveyCompleteListener listener) {
        super();
        this.questions = survey.getQues();
        this.survey = survey;
        this.listener = listener;
        qPos = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SurveyFragment", "OnResumeCalled");
        // Re-applied on every resume so the dialog window spans the full screen width and height.
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int currentScreenWidth = displayMetrics.widthPixels;
        getDialog().getWindow().setLayout(currentScreenWidth, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.TOP);
        // Resize mode shrinks the window when the keyboard opens, so the next controls stay
        // reachable above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Movie_Ratings_Window_Animation;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_popup_screen, container);
        // Back press and outside touches cannot close the dialog, so it closes through the submit
        // path.
        setCancelable(false);

        final Typeface fontRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        if (survey == null) {
            Toast.makeText(getContext(), "Something went wrong.Please try again", Toast.LENGTH_SHORT).show();
            dismiss();
        }
        headingText = (TextView) view.findViewById(R.id.RP_rate_text);
        headingText.setTypeface(fontRegular);
        errorText = (TextView) view.findViewById(R.id.error_message);
        errorText.setTypeface(fontRegular);
        // Falls back to a default heading when no survey was supplied.
        headingText.setText(survey != null ? survey.getTitle() : getResources().getString(R.string.your_input_matters));
        nextBtnLabel = (TextView) view.findViewById(R.id.next_button_label);
        nextButton = (ImageButton) view.findViewById(R.id.next_text_label);
        nextButton.setOnClickListener(this);
        nextLayout = (RelativeLayout) view.findViewById(R.id.next_layout);
        nextLayout.setOnClickListener(this);
        nextDateLayout = (RelativeLayout) view.findViewById(R.id.next_date_layout);
        nextDateLayout.setOnClickListener(this);
        nextDateBtnLabel = (TextView) view.findViewById(R.id.next_date_label);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imm = (InputMethodManager) getContext().getSystemService("input_method");

        pager = (NotAtAllSwipableViePager) view.findViewById(R.id.pager);
        // The adapter receives the answers map, the pager, this listener and both next layouts, so
        // pages can store answers and drive navigation.
        SurveyFragmentAdapter adapter = new SurveyFragmentAdapter(getChildFragmentManager(), questions, answers, pager, this, nextLayout, nextDateLayout);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Text and numeric pages use the plain next layout and the keyboard, date pages
                // use the date layout instead, and any other type hides both, because those pages
                // advance through ReponseBoolSingleChoice.
                qPos = position;
                if (questions.get(position).getQues_type().equalsIgnoreCase("numeric") || questions.get(position).getQues_type().equalsIgnoreCase("text") || questions.get(position).getQues_type().equalsIgnoreCase("date")) {
                    nextLayout.setVisibility(View.VISIBLE);
                    if (!questions.get(position).getQues_type().equalsIgnoreCase("date")) {
                        imm.toggleSoftInput(2, 0);
                        nextDateLayout.setVisibility(View.GONE);
                    } else {
                        nextDateLayout.setVisibility(View.VISIBLE);
                        nextLayout.setVisibility(View.GONE);
                    }
                    // On the last page both labels switch to the done text; for example, with 3
                    // questions this happens when position reaches 2.
                    if (qPos == questions.size() - 1) {
                        nextBtnLabel.setText(getResources().getText(R.string.done_btn_text));
                        nextDateBtnLabel.setText(getResources().getText(R.string.done_btn_text));
                    }

                } else {
                    nextDateLayout.setVisibility(View.GONE);
                    nextLayout.setVisibility(View.GONE);
                    hideKeyboard();
                }
                // The separate next button is visible only on the last page, where its click
                // submits directly.
                if (position == questions.size() - 1) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Repeats the per-type setup for the first question, because the page listener runs only
        // when the page changes.
        if (questions != null && questions.size() > 0) {
            final Question question = questions.get(0);
            if ("text".equalsIgnoreCase(question.getQues_type()) || "numeric".equalsIgnoreCase(question.getQues_type()) || "date".equalsIgnoreCase(question.getQues_type())) {
                if (!"date".equalsIgnoreCase(question.getQues_type())) {
                    nextLayout.setVisibility(View.VISIBLE);
                    imm.toggleSoftInput(2, 0);
                    nextDateLayout.setVisibility(View.GONE);
                } else {
                    nextDateLayout.setVisibility(View.VISIBLE);
                }
            } else {
                nextDateLayout.setVisibility(View.GONE);
                nextLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        }
        return view;
    }

    /**
     * Hides the keyboard using the token of the dialog's focused view, doing nothing when there is
     * no dialog or focused view; any exception, such as a null context after detaching, is only
     * logged.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(getContext()).getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (getDialog() != null) {
                if (getDialog().getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            Log.d("Survey", "Exception" + e.getMessage());
        }
    }

    /**
     * Text and numeric questions need a non-empty stored answer before moving on, while other
     * types advance unchecked; with 4 questions, qPos 3 submits and qPos 1 becomes 2 with an
     * animated scroll.
     */
    private void setNextSurveyScreen() {
        errorText.setVisibility(View.INVISIBLE);
        if (questions.get(qPos).getQues_type().equalsIgnoreCase("text") || questions.get(qPos).getQues_type().equalsIgnoreCase("numeric")) {
            String response = answers.get(questions.get(qPos).getQues_id());
            if (response == null || response.length() < 1) {
                errorText.setVisibility(View.VISIBLE);
            } else {
                if (qPos == questions.size() - 1) {
                    surveyDoneClicked();
                } else if (qPos < questions.size() - 1) {
                    qPos++;
                    pager.setCurrentItem(qPos, true);
                }
            }
        } else {
            if (qPos == questions.size() - 1) {
                surveyDoneClicked();
            } else if (qPos < questions.size() - 1) {
                qPos++;
                pager.setCurrentItem(qPos, true);
            }
        }

    }

    /**
     * Logs the collected answers, hides the input controls and starts the background submission.
     */
    private void surveyDoneClicked() {
        Logger.log("Question", "RESULT:: " + answers, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        nextLayout.setVisibility(View.GONE);
        hideKeyboard();
        new RequestUpdateSurvey().execute();
    }

    /**
     * A new progress dialog is created only when none is showing, so repeated calls don't stack
     * dialogs; failures to show it are ignored.
     */
    private void intializeAndShowProgress(String progressMessage) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(progressMessage);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the field after dismissing so the next submission can create a fresh progress dialog.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_layout:
                setNextSurveyScreen();
                break;
            // The last-page next button skips setNextSurveyScreen and submits as soon as the
            // current answer passes the empty check.
            case R.id.next_text_label:
                boolean error = setErrorTextMessage();
                if (!error) {
                    surveyDoneClicked();
                }
                break;
            case R.id.next_date_layout:
                setNextSurveyScreen();
                break;
        }
    }

    @Override
    public void onStatusBarChanged() {
        //Nothig to do
    }

    @Override
    public void onFragmentInteraction(boolean isSwipeRight) {
        setNextSurveyScreen();
    }

    /**
     * Stores the choice and moves on at once, submitting when it was the last question and
     * otherwise advancing through the usual validation.
     */
    @Override
    public void ReponseBoolSingleChoice(int qId, String response) {
        answers.put(qId, response);
        Logger.log("Question", "RESULT:: " + qId + "  ::  " + response, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        if (qPos == questions.size() - 1) {
            surveyDoneClicked();
        } else {
            setNextSurveyScreen();
        }
    }

    /**
     * Only records the typed value; moving forward is left to the next buttons and keyboard
     * action.
     */
    @Override
    public void ResponseTextNumberField(int qId, String response) {
        answers.put(qId, response);
        Logger.log("Question", "RESULT:: " + qId + "  ::  " + response, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
    }

    @Override
    public void KeyboardOnEditorAction(CustomEditText editText) {

        // Sets the keyboard action to NEXT before the last question and DONE on it; the qPos == 0
        // test makes a one-question survey also get NEXT.
        if (questions.get(qPos).getQues_type().equalsIgnoreCase("numeric") || questions.get(qPos).getQues_type().equalsIgnoreCase("text")) {
            if ((qPos == 0) || (qPos < questions.size() - 1)) {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else if (qPos == questions.size() - 1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }

    }


    /**
     * Returns true and shows the error text when the current text or numeric question has no
     * stored answer; it never hides the error, which setNextSurveyScreen does.
     */
    private boolean setErrorTextMessage() {
        if (questions.get(qPos).getQues_type().equalsIgnoreCase("text") || questions.get(qPos).getQues_type().equalsIgnoreCase("numeric")) {
            String response = answers.get(questions.get(qPos).getQues_id());
            if (response == null || response.length() < 1) {
                errorText.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    @Override
    public void ReponseDefault(int qId, String response) {
        answers.put(qId, response);
        Logger.log("Question", "RESULT:: " + qId + "  ::  " + response, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public void RespondNullString(boolean fragNumber) {
        // A true flag only triggers the empty-answer check, so the error shows for the current
        // question.
        if (fragNumber) {
            setErrorTextMessage();
        }
    }

    /**
     * Submits the answers off the main thread, with the progress dialog shown before and removed
     * after the request.
     */
    private class RequestUpdateSurvey extends AsyncTask<Void, Void, Boolean> {
        int id = -1;

        @Override
        protected void onPreExecute() {
            intializeAndShowProgress(getString(R.string.submitting_text));
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The listener is told only when the request reports success, but the dialog is closed
            // whatever the result; a failing dismiss, such as after the fragment's state was
            // saved, is ignored.
            dismissProgress();
            if (aBoolean && listener != null) listener.surveyCompleted();
            try {
                dismiss();
            } catch (Exception e) {
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return RequestProcessor.getInstance().updateSurveyReponse(getContext(), survey, answers);
        }
    }
}
