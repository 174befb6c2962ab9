/*
 * Shows a question label above a date picker and reports the picked date, as day-month-year text,
 * to a FragmentOperationListener under the question's id. The question, listener and a submit
 * button that lives outside this fragment's layout come in through the four-argument constructor.
 * onCreateView swaps that listener for the parent fragment, then pushes the date once before the
 * picker is initialised, again on every picker change, and once more when the submit button is
 * clicked. The submit click also calls onFragmentInteraction(true) after recording the date.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

import net.lanlalin.R;
import net.lanlalin.model.Question;
import net.lanlalin.utils.FragmentOperationListener;

public class FragmentDateType extends DialogFragment implements View.OnClickListener {

    private DatePicker simpleDatePicker;
    private Context context;
    private Question question;
    private String response;
    private FragmentOperationListener listener;
    private View dateSubmitBtn;

    /**
     * Scratch values rewritten by every getSelectedDate call; month holds the one-based month, not
     * the picker's zero-based index.
     */
    private int day;
    private int month;
    private int year;
    private String selectedDate;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public FragmentDateType() {
        super();
    }


    /**
     * Keeps what onCreateView reads: the question for its label and id, and the external button
     * whose click listener it sets.
     */
    @SuppressLint("ValidFragment")
    public FragmentDateType(Question question,String response,FragmentOperationListener listener,View dateSubmitBtn) {

        this.question = question;
        this.response = response;
        this.listener = listener;
        this.dateSubmitBtn = dateSubmitBtn;


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_fragment_date_type, container, false);

        context = getContext();

        // Replaces the constructor's listener with the parent fragment; a parent that does not
        // implement FragmentOperationListener makes this throw ClassCastException.
        onAttachToParentFragment(getParentFragment());

        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        TextView ques_label = (TextView) v.findViewById(R.id.date_ques_label);
        ques_label.setText(question.getQues_label());
        ques_label.setTypeface(myTypeface);

        simpleDatePicker = (DatePicker) v.findViewById(R.id.date_picker);

        // Runs before init below, so the first reported value is whatever date the picker holds
        // before it is set to today.
        listener.ResponseTextNumberField(question.getQues_id(),getSelectedDate());

        // get the current date
        final Calendar c = Calendar.getInstance();

        // set the current date to the date picker
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar months are zero-based, matching what DatePicker.init expects, so no offset is
        // applied here; the offset to one-based happens only in getSelectedDate.
        simpleDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {


                       // Reads the date back from the picker rather than from the callback
                       // arguments, so it goes through the same formatting as every other report.
                       listener.ResponseTextNumberField(question.getQues_id(),getSelectedDate());

                    }
                });

        // setOnClickListener replaces any click listener already on this shared button, so the
        // most recently built date fragment owns it.
        dateSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The date is recorded before onFragmentInteraction so the listener already holds
                // the final answer when it reacts.
                listener.ResponseTextNumberField(question.getQues_id(),getSelectedDate());

                listener.onFragmentInteraction(true);


            }
        });




        return v;
    }

    /**
     * Builds the text without zero padding: day 5 with month index 2 gives "5-3-" followed by the
     * four-digit year. It also refreshes the day, month, year and selectedDate fields as a side
     * effect.
     */
    private String getSelectedDate() {

        day = simpleDatePicker.getDayOfMonth();
        month = simpleDatePicker.getMonth() + 1;
        year = simpleDatePicker.getYear();
        selectedDate = day + "-" + month + "-" + year;

        return  selectedDate;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A null fragment casts without error and leaves the listener null; only a non-null parent of
     * the wrong type reaches the catch.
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
