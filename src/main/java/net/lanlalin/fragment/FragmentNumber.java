/*
 * Shows a question label above a text field and forwards the field's full text to a
 * FragmentOperationListener under the question's id on every edit. Any saved response is put in
 * the field before the watcher is attached, and the field takes focus as the view is built. The
 * keyboard's Next or Done action either commits the non-empty text and calls
 * onFragmentInteraction(true), or calls RespondNullString(true) when the field is empty. The
 * listener passed to the constructor is replaced in onCreateView by the parent fragment.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.lanlalin.R;
import net.lanlalin.model.Question;
import net.lanlalin.utils.FragmentOperationListener;
import net.lanlalin.view.CustomEditText;
import net.lanlalin.view.NotAtAllSwipableViePager;

public class FragmentNumber extends DialogFragment implements View.OnClickListener {

    private Context context;

    private Question question;
    private String response;
    private NotAtAllSwipableViePager viewPager;
    private FragmentOperationListener listener;
    private ArrayList<Question> questions;
    private View nextButton;


    @Override
    public void onResume() {

        Log.d("FRAGMENT", "On Resume fragment number view CALLEDDDDD");

        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("FRAGMENT", "On Pause fragment number view CALLEDDDDD");
    }


    public FragmentNumber() {
        super();
    }


    /**
     * Stores the question and its saved response for onCreateView; a null response leaves the
     * field empty.
     */
    @SuppressLint("ValidFragment")
    public FragmentNumber(Question question,String response,FragmentOperationListener listener,NotAtAllSwipableViePager viewPager,ArrayList<Question> questions,View nextButton) {

        this.question = question;
        this.response = response;
        this.listener = listener;
        this.viewPager = viewPager;
        this.questions = questions;
        this.nextButton = nextButton;



    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_fragment_number, container, false);

        context = getContext();

        Log.d("FRAGMENT", "On create view fragment number CALLEDDDDD");

        // From here the listener is the parent fragment, not the one passed to the constructor; a
        // parent that does not implement FragmentOperationListener throws ClassCastException.
        onAttachToParentFragment(getParentFragment());


        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        TextView ques_label = (TextView) v.findViewById(R.id.number_ques_label);
        ques_label.setText(question.getQues_label());
        ques_label.setTypeface(myTypeface);

        final CustomEditText number_input_type_answer_text = (CustomEditText) v.findViewById(R.id.number_input_type_answer);
        number_input_type_answer_text.setTypeface(myTypeface);
        // Filled before the TextWatcher is added below, so restoring a saved answer does not
        // report it back as a new edit.
        if (response != null)
            number_input_type_answer_text.setText(response);



        // The field is handed to the listener before this fragment sets its own editor-action
        // handler further down.
        listener.KeyboardOnEditorAction(number_input_type_answer_text);

        number_input_type_answer_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Sends the whole current text, not just the changed span; deleting the last
                // character reports an empty string.
                listener.ResponseTextNumberField(question.getQues_id(),s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Both focusable flags are set before requestFocus so the request can succeed in touch
        // mode as well.
        number_input_type_answer_text.setFocusable(true);


        number_input_type_answer_text.setFocusableInTouchMode(true);

        number_input_type_answer_text.requestFocus();


        number_input_type_answer_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other IME action returns false, leaving it to the TextView's default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                    if (listener != null) {
                        // Only an empty field counts as no answer: a single "0" or a space has
                        // length 1 and is committed.
                        if (number_input_type_answer_text != null && number_input_type_answer_text.getText().toString().length() > 0) {

                            // Sends the text once more even though the watcher already did, so the
                            // latest value is recorded right before onFragmentInteraction.
                            listener.ResponseTextNumberField(question.getQues_id(), number_input_type_answer_text.getText().toString());
                            listener.onFragmentInteraction(true);

                        } else {

                            listener.RespondNullString(true);
                        }
                    }

                    // Returning true marks the action consumed, so the TextView skips its own Next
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
     * A null parent casts to a null listener without throwing; only a non-null parent of the wrong
     * type reaches the catch.
     */
    public void onAttachToParentFragment(Fragment fragment) {
        try {
            listener = (FragmentOperationListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement OnPlayerSelectionSetListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


}
