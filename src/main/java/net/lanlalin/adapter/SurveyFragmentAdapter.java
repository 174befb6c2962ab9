/*
 * Builds one survey page per question and picks the fragment class from the question's type
 * string. Each page gets its question, the stored answer looked up by question id, and the shared
 * listener and pager, so answers and navigation are handled through objects the caller owns.
 * FragmentStatePagerAdapter calls getItem when it needs a page and saves the state of pages that
 * are far from the current one.
 */
package net.lanlalin.adapter;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanlalin.fragment.FragmentBooleanType;
import net.lanlalin.fragment.FragmentDateType;
import net.lanlalin.fragment.FragmentNumber;
import net.lanlalin.fragment.FragmentSingleChoice;
import net.lanlalin.fragment.FragmentTextViewWindow;
import net.lanlalin.model.Question;
import net.lanlalin.utils.FragmentOperationListener;
import net.lanlalin.view.NotAtAllSwipableViePager;

public class SurveyFragmentAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Question> questions;
    /**
     * Answers are keyed by question id, so a page gets an earlier answer only if one was stored
     * under that id; otherwise get returns null.
     */
    private HashMap<Integer, String> answers;
    private FragmentOperationListener lister;
    private NotAtAllSwipableViePager viewPager;
    private View nextLayout, nextDateLayout;
    private String inputType;
    private DialogFragment dialog;
    private ViewPager pager;

    public SurveyFragmentAdapter(FragmentManager fragmentManager, ArrayList<Question> questions, HashMap<Integer, String> answers,
                                 NotAtAllSwipableViePager viewPager, FragmentOperationListener lister, View nextLayout, View nextDateLayout) {
        super(fragmentManager);
        this.questions = questions;
        this.answers = answers;
        this.lister = lister;
        this.viewPager = viewPager;
        this.nextLayout = nextLayout;
        this.nextDateLayout = nextDateLayout;
    }

    @Override
    public Fragment getItem(int i) {

        // A string switch matches the type string exactly and case-sensitively, and a null type
        // makes the switch throw a NullPointerException.
        switch (questions.get(i).getQues_type()) {
            case "text":
                // Text pages also receive the full question list, as numeric pages do.
                return new FragmentTextViewWindow(questions.get(i), answers.get(Integer.valueOf(questions.get(i).getQues_id())), lister, viewPager, questions);

            case "numeric":
                // Numeric pages are also given nextLayout, and date pages are given
                // nextDateLayout.
                return new FragmentNumber(questions.get(i), answers.get(Integer.valueOf(questions.get(i).getQues_id())), lister, viewPager, questions, nextLayout);

            case "single-choice":
                return new FragmentSingleChoice(questions.get(i), answers.get(Integer.valueOf(questions.get(i).getQues_id())), viewPager, lister);

            case "single-bool":
                return new FragmentBooleanType(questions.get(i), answers.get(Integer.valueOf(questions.get(i).getQues_id())), viewPager, lister);

            case "date":
                return new FragmentDateType(questions.get(i), answers.get(Integer.valueOf(questions.get(i).getQues_id())), lister, nextDateLayout);

            // An unknown type string produces a null page, which the pager cannot show.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // There is one page per question, in list order, so position i always matches
        // questions.get(i).
        return questions.size();
    }

}
