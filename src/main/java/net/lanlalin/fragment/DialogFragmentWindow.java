/*
 * Hosts a rate-and-review popup that the user cannot cancel. Its pages sit in a ViewPager whose
 * scrolling is turned off with disableScroll, so they change only when code moves the pager. The
 * movie, review listener, reviewed flag and comment given to the constructor go on to
 * ReviewPopUpAdapter, which builds the pages. A page-change listener sets the heading and the back
 * button for pages 0, 1 and 2, and the back button returns to page 0.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import net.lanlalin.R;
import net.lanlalin.adapter.ReviewPopUpAdapter;
import net.lanlalin.model.MovieComment;
import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.ReviewAddedListner;
import net.lanlalin.view.NotAtAllSwipableViePager;

public class DialogFragmentWindow extends DialogFragment implements View.OnClickListener {

    public static final String CURRENT_SELECTED_RATING = "lanlalin@dialog_current_selected_rating";
    private NotAtAllSwipableViePager viewPager;
    private TextView headingText;
    private ImageButton backButton;
    private MoviePost movieId;
    private ReviewAddedListner listner;
    private boolean isMovieReviewed = false;
    private MovieComment comment;

    /**
     * The system needs a no-arg constructor to recreate the fragment. On that path all fields stay
     * null, so onCreate closes the popup before its pages are shown.
     */
    public DialogFragmentWindow() {
    }

    @SuppressLint("ValidFragment")
    public DialogFragmentWindow(MoviePost movieIds, ReviewAddedListner listner, boolean isMovieReviewd, MovieComment comments) {

        movieId = movieIds;
        this.listner = listner;
        isMovieReviewed = isMovieReviewd;
        comment = comments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (movieId == null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applies the popup's animation style to the dialog window's enter and exit transitions.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Movie_Ratings_Window_Animation;
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDisplayMetrics().widthPixels;
        // The size is set in onResume, once the dialog window exists. The width is 80 px less than
        // the screen, so 1000 px on a 1080 px display, and the height is fixed by RP_popup_size.
        getDialog().getWindow().setLayout(width - 80, getResources().getDimensionPixelSize(R.dimen.RP_popup_size));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_review_popup_screen, container);
        // Neither the back key nor a touch outside closes the popup.
        this.setCancelable(false);
        viewPager = (NotAtAllSwipableViePager) view.findViewById(R.id.pager);
        viewPager.disableScroll(true);
        ReviewPopUpAdapter adapter = new ReviewPopUpAdapter(getChildFragmentManager(), this, viewPager, movieId, listner, isMovieReviewed, comment);
        viewPager.setAdapter(adapter);

        headingText = (TextView) view.findViewById(R.id.RP_rate_text);
        backButton = (ImageButton) view.findViewById(R.id.RP_back_btn);
        backButton.setOnClickListener(this);
        // Hidden at first because the pager opens on page 0.
        backButton.setVisibility(View.INVISIBLE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only page 1 shows the back button; pages 0 and 2 hide it, and other positions
                // leave the heading unchanged.
                if (position == 0) {
                    headingText.setText(getActivity().getResources().getString(R.string.rate_movie_label));
                    backButton.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    headingText.setText(getActivity().getResources().getString(R.string.write_reviews_label));
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    headingText.setText(getContext().getString(R.string.share_review_heading));
                    backButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The title is removed here, before DialogFragment puts the returned view into the
        // dialog's window, because features must be requested before content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.RP_back_btn) {
            // Always goes to page 0 with a smooth scroll, since the button is visible only on page
            // 1.
            viewPager.setCurrentItem(0, true);
        }
    }
}
