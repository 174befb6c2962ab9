/*
 * Shows a ten-point rating row inside a host dialog's pager and posts the chosen score as a
 * review. Tapping one of ten images highlights it, shows the number in a label and saves it as a
 * string in shared preferences under "lanlalin@dialog_current_selected_rating". The Next click
 * reads that saved score back and builds a comment with the logged-in user's email. It then runs a
 * background request. On success the rating is recorded locally, an event is logged and the pager
 * turns to page 1; a session error sends the user to log in again, and other failures show an
 * alert whose callbacks this fragment receives.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedHashMap;

import net.lanlalin.LoginActivity;
import net.lanlalin.R;
import net.lanlalin.VLoginActivity;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MovieComment;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.ReviewResponse;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.ErrorHandler;
import net.lanlalin.utils.TELogsUpdateEngine;
import net.lanlalin.utils.Utility;

/**
 * Acts as the click listener for all twelve views in the layout and as the listener for the alert
 * dialogs shown on failure.
 */
public class RatePopUpFragment extends Fragment implements View.OnClickListener, CustomUtilDialogListener {

    private TextView rateLabel, rateText;
    private ImageView firstRatingImage, secondRatingImage, thirdRatingImage, forthRatingImage, fifthRatingImage, sixthRatingImage, seventhRatingImage, eighthRatingImage, ninethRatingImage, tenthRatingImage;
    /**
     * Read only when isMovieReviewed is true; its rating string is parsed to preselect an image.
     */
    private MovieComment userPrevComment;
    /**
     * Identifies the movie in the request, in the local rated-movie record, in the movie lookup
     * for the log event and in that event's "movie_id" field.
     */
    private long movieId;
    /**
     * Dismissed by "No thanks" and before switching to login on a session error; this fragment
     * never shows it.
     */
    private DialogFragment dialog;
    /**
     * Turned to page 1 once the review is accepted.
     */
    private ViewPager pager;
    /**
     * Passed to the request. It decides whether a success adds the movie to the local rated list
     * and whether a previous rating is preselected.
     */
    private boolean isMovieReviewed = false;
    /**
     * Null whenever no progress dialog is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Built by the Next click and then read on the worker thread and again in onPostExecute.
     */
    private MovieComment comment;

    /**
     * The framework recreates fragments through this public no-argument constructor. In that case
     * movieId stays 0, isMovieReviewed stays false, and dialog, pager and userPrevComment stay
     * null.
     */
    public RatePopUpFragment() {
    }

    /**
     * The state is taken straight from the caller instead of a Bundle; the annotation only
     * silences the lint check for non-default fragment constructors.
     */
    @SuppressLint("ValidFragment")
    public RatePopUpFragment(long movieId, DialogFragment dialog, ViewPager pager, boolean isMovieReviewed, MovieComment userPrevComment) {
        this.movieId = movieId;
        this.dialog = dialog;
        this.pager = pager;
        this.isMovieReviewed = isMovieReviewed;
        this.userPrevComment = userPrevComment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.rate_layout, container, false);
        firstRatingImage = (ImageView) viewGroup.findViewById(R.id.MR_first_rating_img_btn);
        firstRatingImage.setOnClickListener(this);
        secondRatingImage = (ImageView) viewGroup.findViewById(R.id.MR_second_rating_img_btn);
        secondRatingImage.setOnClickListener(this);
        thirdRatingImage = (ImageView) viewGroup.findViewById(R.id.MR_third_rating_img_btn);
        thirdRatingImage.setOnClickListener(this);
        forthRatingImage = (ImageView) viewGroup.findViewById(R.id.MR_forth_rating_img_btn);
        forthRatingImage.setOnClickListener(this);
        fifthRatingImage = (ImageView) viewGroup.findViewById(R.id.MR_fifth_rating_img_btn);
        fifthRatingImage.setOnClickListener(this);
        sixthRatingImage = (ImageView) viewGroup.findViewById(R.id.MR_sixth_rating_img_btn);
        sixthRatingImage.setOnClickListener(this);
        seventhRatingImage = (ImageView) viewGroup.findViewById(R.id.MR_seventh_rating_img_btn);
        seventhRatingImage.setOnClickListener(this);
        eighthRatingImage = (ImageView) viewGroup.findViewById(R.id.MR_eighth_rating_img_btn);
        eighthRatingImage.setOnClickListener(this);
        ninethRatingImage = (ImageView) viewGroup.findViewById(R.id.MR_nineth_rating_img_btn);
        ninethRatingImage.setOnClickListener(this);
        tenthRatingImage = (ImageView) viewGroup.findViewById(R.id.MR_tenth_rating_img_btn);
        tenthRatingImage.setOnClickListener(this);
        // The font is loaded from assets on each view creation and applied to both the label and
        // the score text.
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        rateLabel = (TextView) viewGroup.findViewById(R.id.MR_rating_label);
        rateLabel.setTypeface(regular);
        rateText = (TextView) viewGroup.findViewById(R.id.MR_rating_text);
        rateText.setTypeface(regular);
        // Resets the stored score to "5" on each view creation. If the user taps no image, Next
        // sends 5 even though no image shows as selected and the score text is not set.
        Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "5");
        Button noThanks = (Button) viewGroup.findViewById(R.id.MR_no_thanks);
        noThanks.setOnClickListener(this);
        Button next = (Button) viewGroup.findViewById(R.id.MR_next);
        next.setOnClickListener(this);
        // Runs after the default above, so a previous rating overrides 5. For example, a stored
        // rating "7" selects the seventh image and saves "7". A non-numeric rating makes parseInt
        // throw NumberFormatException; a number outside 1 to 10 matches no case and leaves
        // everything as it was.
        if (isMovieReviewed && userPrevComment != null) setRatingImage(Integer.parseInt(userPrevComment.getRating()));
        return viewGroup;
    }

    /**
     * Creates a fresh dialog on each call and overwrites the reference. Because it cannot be
     * cancelled, it stays up until dismissProgress runs.
     */
    private void intializeAndShowProgress(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The null check and the reset make repeat calls, or calls made before any show, do nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The ten image ids map in order to scores 1 through 10; the two buttons either close the
        // dialog or submit.
        switch (v.getId()) {
            case R.id.MR_first_rating_img_btn:
                setRatingImage(1);
                break;
            case R.id.MR_second_rating_img_btn:
                setRatingImage(2);
                break;
            case R.id.MR_third_rating_img_btn:
                setRatingImage(3);
                break;
            case R.id.MR_forth_rating_img_btn:
                setRatingImage(4);
                break;
            case R.id.MR_fifth_rating_img_btn:
                setRatingImage(5);
                break;
            case R.id.MR_sixth_rating_img_btn:
                setRatingImage(6);
                break;
            case R.id.MR_seventh_rating_img_btn:
                setRatingImage(7);
                break;
            case R.id.MR_eighth_rating_img_btn:
                setRatingImage(8);
                break;
            case R.id.MR_nineth_rating_img_btn:
                setRatingImage(9);
                break;
            case R.id.MR_tenth_rating_img_btn:
                setRatingImage(10);
                break;
            // Closes the host dialog without sending anything.
            case R.id.MR_no_thanks:
                dialog.dismiss();
                break;
            case R.id.MR_next:
                // The saved score comes from shared preferences, not from the on-screen text. The
                // user's email fills both the name and the email fields, and the content stays
                // empty so only a rating is sent.
                LoginDetail detail = DBStore.getInstance(getActivity()).getUserLogInDetail();
                comment = new MovieComment();
                comment.setContent("");
                comment.setRating(Utility.getStringValueFromSharedPrefernce(getActivity(), "lanlalin@dialog_current_selected_rating"));
                // The review date is today's date, formatted by Utility.getReviewDate from the
                // current time in milliseconds.
                comment.setDate(Utility.getReviewDate(System.currentTimeMillis()));
                comment.setName(detail.getEmail());
                comment.setEmail(detail.getEmail());
                // A new task is created on each click, because an AsyncTask instance can be
                // executed only once.
                new RequestAddReview().execute();
                break;
        }
    }

    /**
     * For n from 1 to 10, sets the label to n, saves n as a string, gives the nth image the
     * selected drawable and resets every other image to its own numbered drawable. Because each
     * case resets all nine others, a previous highlight is always cleared. For example, 3 marks
     * the third image, and the first, second and fourth show img_rating_01, img_rating_02 and
     * img_rating_04. Any other value matches no case and changes nothing.
     */
    private void setRatingImage(int imageNumber) {
        switch (imageNumber) {
            case 1:
                rateText.setText("1");
                Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "1");
                firstRatingImage.setImageResource(R.drawable.img_rating_selected);
                secondRatingImage.setImageResource(R.drawable.img_rating_02);
                thirdRatingImage.setImageResource(R.drawable.img_rating_03);
                forthRatingImage.setImageResource(R.drawable.img_rating_04);
                fifthRatingImage.setImageResource(R.drawable.img_rating_05);
                sixthRatingImage.setImageResource(R.drawable.img_rating_06);
                seventhRatingImage.setImageResource(R.drawable.img_rating_07);
                eighthRatingImage.setImageResource(R.drawable.img_rating_08);
                ninethRatingImage.setImageResource(R.drawable.img_rating_09);
                tenthRatingImage.setImageResource(R.drawable.img_rating_10);
                break;
            case 2:
                rateText.setText("2");
                Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "2");
                secondRatingImage.setImageResource(R.drawable.img_rating_selected);
                firstRatingImage.setImageResource(R.drawable.img_rating_01);
                thirdRatingImage.setImageResource(R.drawable.img_rating_03);
                forthRatingImage.setImageResource(R.drawable.img_rating_04);
                fifthRatingImage.setImageResource(R.drawable.img_rating_05);
                sixthRatingImage.setImageResource(R.drawable.img_rating_06);
                seventhRatingImage.setImageResource(R.drawable.img_rating_07);
                eighthRatingImage.setImageResource(R.drawable.img_rating_08);
                ninethRatingImage.setImageResource(R.drawable.img_rating_09);
                tenthRatingImage.setImageResource(R.drawable.img_rating_10);
                break;
            case 3:
                rateText.setText("3");
                Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "3");
                thirdRatingImage.setImageResource(R.drawable.img_rating_selected);
                firstRatingImage.setImageResource(R.drawable.img_rating_01);
                secondRatingImage.setImageResource(R.drawable.img_rating_02);
                forthRatingImage.setImageResource(R.drawable.img_rating_04);
                fifthRatingImage.setImageResource(R.drawable.img_rating_05);
                sixthRatingImage.setImageResource(R.drawable.img_rating_06);
                seventhRatingImage.setImageResource(R.drawable.img_rating_07);
                eighthRatingImage.setImageResource(R.drawable.img_rating_08);
                ninethRatingImage.setImageResource(R.drawable.img_rating_09);
                tenthRatingImage.setImageResource(R.drawable.img_rating_10);
                break;
            case 4:
                rateText.setText("4");
                Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "4");
                forthRatingImage.setImageResource(R.drawable.img_rating_selected);
                firstRatingImage.setImageResource(R.drawable.img_rating_01);
                secondRatingImage.setImageResource(R.drawable.img_rating_02);
                thirdRatingImage.setImageResource(R.drawable.img_rating_03);
                fifthRatingImage.setImageResource(R.drawable.img_rating_05);
                sixthRatingImage.setImageResource(R.drawable.img_rating_06);
                seventhRatingImage.setImageResource(R.drawable.img_rating_07);
                eighthRatingImage.setImageResource(R.drawable.img_rating_08);
                ninethRatingImage.setImageResource(R.drawable.img_rating_09);
                tenthRatingImage.setImageResource(R.drawable.img_rating_10);
                break;
            case 5:
                rateText.setText("5");
                Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "5");
                fifthRatingImage.setImageResource(R.drawable.img_rating_selected);
                firstRatingImage.setImageResource(R.drawable.img_rating_01);
                secondRatingImage.setImageResource(R.drawable.img_rating_02);
                thirdRatingImage.setImageResource(R.drawable.img_rating_03);
                forthRatingImage.setImageResource(R.drawable.img_rating_04);
                sixthRatingImage.setImageResource(R.drawable.img_rating_06);
                seventhRatingImage.setImageResource(R.drawable.img_rating_07);
                eighthRatingImage.setImageResource(R.drawable.img_rating_08);
                ninethRatingImage.setImageResource(R.drawable.img_rating_09);
                tenthRatingImage.setImageResource(R.drawable.img_rating_10);
                break;
            case 6:
                rateText.setText("6");
                Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "6");
                sixthRatingImage.setImageResource(R.drawable.img_rating_selected);
                firstRatingImage.setImageResource(R.drawable.img_rating_01);
                secondRatingImage.setImageResource(R.drawable.img_rating_02);
                thirdRatingImage.setImageResource(R.drawable.img_rating_03);
                forthRatingImage.setImageResource(R.drawable.img_rating_04);
                fifthRatingImage.setImageResource(R.drawable.img_rating_05);
                seventhRatingImage.setImageResource(R.drawable.img_rating_07);
                eighthRatingImage.setImageResource(R.drawable.img_rating_08);
                ninethRatingImage.setImageResource(R.drawable.img_rating_09);
                tenthRatingImage.setImageResource(R.drawable.img_rating_10);
                break;
            case 7:
                rateText.setText("7");
                Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "7");
                seventhRatingImage.setImageResource(R.drawable.img_rating_selected);
                firstRatingImage.setImageResource(R.drawable.img_rating_01);
                secondRatingImage.setImageResource(R.drawable.img_rating_02);
                thirdRatingImage.setImageResource(R.drawable.img_rating_03);
                forthRatingImage.setImageResource(R.drawable.img_rating_04);
                fifthRatingImage.setImageResource(R.drawable.img_rating_05);
                sixthRatingImage.setImageResource(R.drawable.img_rating_06);
                eighthRatingImage.setImageResource(R.drawable.img_rating_08);
                ninethRatingImage.setImageResource(R.drawable.img_rating_09);
                tenthRatingImage.setImageResource(R.drawable.img_rating_10);
                break;
            case 8:
                rateText.setText("8");
                Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "8");
                eighthRatingImage.setImageResource(R.drawable.img_rating_selected);
                firstRatingImage.setImageResource(R.drawable.img_rating_01);
                secondRatingImage.setImageResource(R.drawable.img_rating_02);
                thirdRatingImage.setImageResource(R.drawable.img_rating_03);
                forthRatingImage.setImageResource(R.drawable.img_rating_04);
                fifthRatingImage.setImageResource(R.drawable.img_rating_05);
                sixthRatingImage.setImageResource(R.drawable.img_rating_06);
                seventhRatingImage.setImageResource(R.drawable.img_rating_07);
                ninethRatingImage.setImageResource(R.drawable.img_rating_09);
                tenthRatingImage.setImageResource(R.drawable.img_rating_10);
                break;
            case 9:
                rateText.setText("9");
                Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "9");
                ninethRatingImage.setImageResource(R.drawable.img_rating_selected);
                firstRatingImage.setImageResource(R.drawable.img_rating_01);
                secondRatingImage.setImageResource(R.drawable.img_rating_02);
                thirdRatingImage.setImageResource(R.drawable.img_rating_03);
                forthRatingImage.setImageResource(R.drawable.img_rating_04);
                fifthRatingImage.setImageResource(R.drawable.img_rating_05);
                sixthRatingImage.setImageResource(R.drawable.img_rating_06);
                seventhRatingImage.setImageResource(R.drawable.img_rating_07);
                eighthRatingImage.setImageResource(R.drawable.img_rating_08);
                tenthRatingImage.setImageResource(R.drawable.img_rating_10);
                break;
            // The top score: the tenth image is selected and the other nine revert. Its stored
            // string is "10", two characters unlike the rest.
            case 10:
                rateText.setText("10");
                Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlalin@dialog_current_selected_rating", "10");
                tenthRatingImage.setImageResource(R.drawable.img_rating_selected);
                firstRatingImage.setImageResource(R.drawable.img_rating_01);
                secondRatingImage.setImageResource(R.drawable.img_rating_02);
                thirdRatingImage.setImageResource(R.drawable.img_rating_03);
                forthRatingImage.setImageResource(R.drawable.img_rating_04);
                fifthRatingImage.setImageResource(R.drawable.img_rating_05);
                sixthRatingImage.setImageResource(R.drawable.img_rating_06);
                seventhRatingImage.setImageResource(R.drawable.img_rating_07);
                eighthRatingImage.setImageResource(R.drawable.img_rating_08);
                ninethRatingImage.setImageResource(R.drawable.img_rating_09);
                break;
        }
    }

    /**
     * Only request code 9000 is acted on; it closes the shared utility dialog, and other codes are
     * ignored.
     */
    @Override
    public void onPositiveClick(int requestCode, String requiredData) {
        switch (requestCode) {
            case 9000:
                Utility.dismissCommonUtilDialog(getActivity());
                break;
        }
    }

    /**
     * Negative clicks need no action here.
     */
    @Override
    public void onNegativeClick(int requestCode) {

    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread between them.
     */
    private class RequestAddReview extends AsyncTask<Void, Void, ReviewResponse> {

        @Override
        protected void onPreExecute() {
            // The blocking progress dialog appears before the network call starts.
            intializeAndShowProgress(getResources().getString(R.string.adding_review_message));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ReviewResponse result) {
            // Dismissed first so that every outcome below starts with the progress dialog gone.
            dismissProgress();
            // Putting the literal first means a null status never throws here. A null status fails
            // both checks and falls through to the generic failure alert at the end.
            if ("ok".equalsIgnoreCase(result.getStatus())) {
                // Only a first-time rating is added locally; re-rating leaves the stored record as
                // it is.
                if (!isMovieReviewed) DBStore.getInstance(getActivity()).addRatedMovieInDB(movieId);
                MoviePost post = DBStore.getInstance(getActivity()).getMovie(movieId);
                // The insertion order is rating, movie_id, movie_name. "NA" replaces the rating if
                // no comment was built and the title if the movie is not in the local database.
                LinkedHashMap input = new LinkedHashMap<>();
                input.put("rating", comment != null ? comment.getRating() : "NA");
                input.put("movie_id", "" + movieId);
                input.put("movie_name", post != null ? post.getTitle() : "NA");
                // Reports the rating under category "mov" and action "rated_movie", stamped with
                // the current time.
                TELogsUpdateEngine.getInstance(getActivity()).sendWatchmanLogsToServer("mov", "rated_movie", System.currentTimeMillis(), input);
                // Moves on to the review page (1) with no scroll animation; the review page then
                // goes on to sharing.
                pager.setCurrentItem(1, false);
            } else if ("error".equalsIgnoreCase(result.getStatus())) {
                // These codes mean the session is no longer valid, so the user has to log in again
                if (result.getCode() == 498 ||
                        result.getCode() == 499 ||
                        result.getCode() == 495) {
                    // The host dialog is closed before the app leaves for the login screen.
                    dialog.dismiss();
                    Intent intent = null;
                    // Devices on API 23 (Marshmallow) or later get VLoginActivity; older ones get
                    // LoginActivity.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        intent = new Intent(getActivity(), VLoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    }
                    // Clears the saved password by writing null under its key, so the next login
                    // starts without it.
                    Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlaLin:password_key", null);
                    startActivity(intent);
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity, so Back cannot return to the rating screen.
                    getActivity().finishAffinity();
                } else {
                    // Any other error code is turned into a message by ErrorHandler in the "rate"
                    // context. This fragment receives the alert's button callbacks.
                    Utility.alertDialog(getResources().getString(R.string.review_addition_fail_heading), ErrorHandler.getErrorMessage(result.getCode(), "rate", getActivity()), getActivity(), RatePopUpFragment.this);
                }
            } else {
                // Any status other than "ok" or "error", including null, gets the generic failure
                // heading and message.
                Utility.alertDialog(getResources().getString(R.string.review_addition_fail_heading), getResources().getString(R.string.review_addition_fail_message), getActivity(), RatePopUpFragment.this);
            }
            // Called after the handling above; it takes no part in the outcome.
            super.onPostExecute(result);
        }

        @Override
        protected ReviewResponse doInBackground(Void... params) {
            // Sends the comment built on the Next click together with movieId and isMovieReviewed.
            // The response returned here is passed to onPostExecute on the main thread.
            return RequestProcessor.getInstance().addRateAndReview(getActivity(), movieId, comment, isMovieReviewed);
        }
    }
}
