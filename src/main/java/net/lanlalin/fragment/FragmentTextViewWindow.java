/*
 * Shows a question label over a text field, prefilled with any saved response, and sends every
 * edit to a FragmentOperationListener under the question's id. The keyboard's Next or Done action
 * either commits the non-empty text with onFragmentInteraction(true) or calls
 * RespondNullString(true). The listener given to the constructor is replaced in onCreateView by
 * the parent fragment, which must implement FragmentOperationListener.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.lanlalin.R;
import net.lanlalin.model.Question;
import net.lanlalin.utils.FragmentOperationListener;
import net.lanlalin.utils.Logger;
import net.lanlalin.view.CustomEditText;
import net.lanlalin.view.NotAtAllSwipableViePager;

public class FragmentTextViewWindow extends DialogFragment implements View.OnClickListener {

    private Context context;

    private Question question;
    private String response;
    private FragmentOperationListener listener;
    private NotAtAllSwipableViePager viewPager;
    private ArrayList<Question> questions;


    @Override
    public void onResume()
    {
       super.onResume();

        Logger.log("FRAGMENT","TEXT=FRAGMENT=ONRESUME", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

    }


    public FragmentTextViewWindow() {
        super();
    }


    /**
     * Stores the question and saved response read in onCreateView; a null response leaves the
     * field empty.
     */
    @SuppressLint("ValidFragment")
    public FragmentTextViewWindow(Question question, String response, FragmentOperationListener listener, NotAtAllSwipableViePager viewPager, ArrayList<Question> questions) {

        this.question = question;
        this.response = response;
        this.listener = listener;
        this.viewPager = viewPager;
        this.questions = questions;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_fragment_text_view, container, false);

        context = getContext();

        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        // Runs before the field is wired, so every later callback reports to the parent fragment
        // rather than the constructor's listener.
        onAttachToParentFragment(getParentFragment());

        Logger.log("FRAGMENT","TEXT=FRAGMENT=ONCREATE", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

        TextView ques_label = (TextView) v.findViewById(R.id.question_text_label);
        ques_label.setText(question.getQues_label());
        ques_label.setTypeface(myTypeface);

        final CustomEditText number_input_type_answer_text = (CustomEditText) v.findViewById(R.id.text_input_type_answer);
        number_input_type_answer_text.setTypeface(myTypeface);
        number_input_type_answer_text.requestFocus();



        // Filled before the TextWatcher is attached, so the restored text is not reported as a
        // fresh edit.
        if (response != null) {
            number_input_type_answer_text.setText(response);
        }

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The field goes to the listener before this fragment sets its own editor-action handler
        // below.
        listener.KeyboardOnEditorAction(number_input_type_answer_text);

        number_input_type_answer_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Sends the full current text on each change, so clearing the field records an
                // empty string.
                listener.ResponseTextNumberField(question.getQues_id(), s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        number_input_type_answer_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other IME actions return false and fall through to the TextView's default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                    if (listener != null) {
                        // Only length zero counts as empty: whitespace such as a single space has
                        // length 1 and is committed as the answer.
                        if (number_input_type_answer_text != null && number_input_type_answer_text.getText().toString().length() > 0) {

                            listener.ResponseTextNumberField(question.getQues_id(), number_input_type_answer_text.getText().toString());
                            listener.onFragmentInteraction(true);

                        }
                        else{

                            listener.RespondNullString(true);
                        }
                    }

                    // Returning true consumes the action so the TextView does not run its own Next
                    // or Done behaviour.
                    return true;
                }
                return false;
            }
        });

        return v;
    }



    @Override
    public void onClick(View v) {

    }

    /**
     * A null parent gives a null listener without an exception; the catch only runs for a non-null
     * parent that does not implement the interface.
     */
    public void onAttachToParentFragment(Fragment fragment) {
        try {
            listener = (FragmentOperationListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement OnPlayerSelectionSetListener");
        }
    }


}
