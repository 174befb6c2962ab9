/*
 * Shows one yes/no question as a page and reports answers to a FragmentOperationListener. Building
 * the view records "1" as the default response, and then the yes button sends "1" and the no
 * button sends "0". The listener is taken from the parent fragment in onCreateView, replacing any
 * listener passed to the constructor, so the parent must implement the interface. Each resume
 * tells the listener to update the status bar and hides the soft keyboard.
 */
package net.lanlalin.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.lanlalin.R;
import net.lanlalin.model.Question;
import net.lanlalin.utils.FragmentOperationListener;
import net.lanlalin.view.NotAtAllSwipableViePager;

public class FragmentBooleanType extends DialogFragment implements View.OnClickListener {

    private Question question;
    private boolean response;
    private FragmentOperationListener listener;
    private RelativeLayout lastSelectedButton;
    private TextView lastSelectedText;
    private NotAtAllSwipableViePager viewPager;


    @Override
    public void onResume() {
        Log.d("FRAGMENT", "On resume called single choiceCALLEDDDDD");
        super.onResume();
        // The listener is null only if onResume runs before onCreateView has set it.
        if (listener != null) {
            listener.onStatusBarChanged();
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the window token of this fragment's view. The view exists here because onCreateView
        // always returns one.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Needed by the system to recreate the fragment; it sets none of the fields.
     */
    public FragmentBooleanType() {
    }

    /**
     * The listener passed here is replaced in onCreateView by the parent fragment.
     */
    public FragmentBooleanType(Question question, String tag,
                               NotAtAllSwipableViePager viewPager, FragmentOperationListener listener) {
        this.question = question;
        this.viewPager = viewPager;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_boolean_type, container, false);
        Log.d("FRAGMENT", "On create called single choice");
        onAttachToParentFragment(getParentFragment());
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        TextView listTheaterText = (TextView) view.findViewById(R.id.MD_list_theater_text);
        listTheaterText.setText(question.getQues_label());
        listTheaterText.setTypeface(typeface);
        // Records yes before any tap, so a question the user never answers counts as "1".
        listener.ReponseDefault(question.getQues_id(), "1");

        final ImageButton yesImageButton = (ImageButton) view.findViewById(R.id.yes_icon);
        yesImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.ReponseBoolSingleChoice(question.getQues_id(), "1");
            }
        });

        ((ImageButton) view.findViewById(R.id.no_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.ReponseBoolSingleChoice(question.getQues_id(), "0");
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Casts the given fragment to the listener type. A fragment of another type makes the
     * ClassCastException rethrow with the fragment's description added to the message.
     */
    public void onAttachToParentFragment(Fragment fragment) {
        try {
            listener = (FragmentOperationListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement OnPlayerSelectionSetListener");
        }
    }

}
