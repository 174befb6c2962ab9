/*
 * Shows a question's choices as buttons in a FlowLayout, highlights the one whose id matches the
 * current response, and reports a tapped choice id to a FragmentOperationListener. With no saved
 * response the constructor picks the first choice and reports it through ReponseDefault, so a
 * default answer exists before any view is built. lastSelectedButton and lastSelectedText track
 * the highlighted pair, so a tap can restore it to the normal style before styling the new one.
 * onResume tells the listener the status bar changed and hides the soft keyboard.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.lanlalin.R;
import net.lanlalin.model.Question;
import net.lanlalin.model.QuestionChoice;
import net.lanlalin.utils.FragmentOperationListener;
import net.lanlalin.view.FlowLayout;
import net.lanlalin.view.NotAtAllSwipableViePager;

public class FragmentSingleChoice extends DialogFragment implements View.OnClickListener {

    private Question question;
    /**
     * Holds a choice id, not a position in the choice list.
     */
    private int response;
    /**
     * Set together with lastSelectedButton; both stay null until a button is highlighted.
     */
    private TextView lastSelectedText;
    private NotAtAllSwipableViePager viewPager;
    private FragmentOperationListener listener;
    private RelativeLayout lastSelectedButton;


    @Override
    public void onResume() {

        Log.d("FRAGMENT", "On resume called single choiceCALLEDDDDD");

        super.onResume();


        // Guards against a null listener, which onAttachToParentFragment produces when there is no
        // parent fragment.
        if(listener != null)
        {
            listener.onStatusBarChanged();
        }

        // Uses this fragment's view for the window token, so this needs onCreateView to have
        // returned a view.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }


    public FragmentSingleChoice() {
        super();
    }

 /**
  * A non-null response must parse as an int or Integer.parseInt throws NumberFormatException; a
  * null response needs at least one choice, since get(0) on an empty list throws
  * IndexOutOfBoundsException.
  */
 @SuppressLint("ValidFragment")
 public FragmentSingleChoice(Question question, String response, NotAtAllSwipableViePager viewPager, FragmentOperationListener listener) {

        this.question = question;
        this.viewPager = viewPager;
        this.listener = listener;

     if (response != null) {
         this.response = Integer.parseInt(response);
     } else
     {
         this.response = question.getQues_choices().get(0).getCh_id();
         // This default goes to the listener passed in here, before onCreateView swaps it for the
         // parent fragment.
         listener.ReponseDefault(question.getQues_id(),""+question.getQues_choices().get(0).getCh_id());
     }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_fragment_single_choice, container, false);

        Log.d("FRAGMENT","On create called single choice");

        // Replaces the constructor's listener; taps below report to the parent fragment.
        onAttachToParentFragment(getParentFragment());


        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        TextView theatername = (TextView) v.findViewById(R.id.MD_list_theater_text);

        theatername.setText(question.getQues_label());

        theatername.setTypeface(myTypeface);

        FlowLayout ll = (FlowLayout) v.findViewById(R.id.MD_theater_time_buttons_layout);
        // Empties the container so it ends up holding only the generated choice buttons.
        ll.removeAllViews();

        if (question != null && question.getQues_choices() != null) {

                for (final QuestionChoice choice : question.getQues_choices()) {
                    final RelativeLayout button_text_layout = (RelativeLayout) View.inflate(getContext(), R.layout.single_choice_button_layout, null);

                    final TextView button_text = (TextView) button_text_layout.findViewById(R.id.button_text);
                    button_text.setText(choice.getCh_label());
                    button_text.setTypeface(myTypeface);

                    // The tag carries the choice id so the shared click code can tell which choice
                    // was tapped.
                    button_text_layout.setTag(choice.getCh_id());

                    // The 30-by-30 size is overwritten at once by the dimension resources;
                    // getDimension returns pixels as a float, truncated to int here.
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(30, 30);

                    params.width = (int) getContext().getResources().getDimension(R.dimen.TL_survey_btn_width);

                    params.height = (int) getContext().getResources().getDimension(R.dimen.TL_survey_btn_height);

                    button_text_layout.setLayoutParams(params);

                    // Highlights the saved choice; if no choice id matches, nothing is highlighted
                    // and the last-selected fields stay null.
                    if(response == choice.getCh_id()){

                          button_text_layout.setBackgroundResource(R.drawable.img_theater_time_selected);
                          button_text.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                          lastSelectedButton = button_text_layout;
                          lastSelectedText = button_text;
                    }

                    button_text_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Unboxes the id stored with setTag; the cast assumes the tag holds an
                            // Integer.
                            int pos = (int) v.getTag();

                            // On the first tap with nothing highlighted there is nothing to
                            // restore.
                            if(lastSelectedButton != null){

                                lastSelectedButton.setBackgroundResource(R.drawable.custom_time_button);
                                lastSelectedText.setTextColor(ContextCompat.getColor(getContext(), R.color.profile_cell));

                            }

                            // Reported on every tap, including a tap on the button that is already
                            // selected.
                            listener.ReponseBoolSingleChoice(question.getQues_id(),""+pos);
                            //Selecting the new button
                            try{
                                button_text_layout.setBackgroundResource(R.drawable.img_theater_time_selected);
                                button_text.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                            }catch (Exception e){}

                            // Remembers the new pair so the next tap restores exactly this button.
                            lastSelectedButton = button_text_layout;
                            lastSelectedText = button_text;
                        }

                    });

                    ll.addView(button_text_layout);

                }


        }


        return v;
    }


    @Override
    public void onClick(View v) {

    }

    public void onAttachToParentFragment(Fragment fragment) {
        try {
            listener = (FragmentOperationListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement OnPlayerSelectionSetListener");
        }
    }



}
