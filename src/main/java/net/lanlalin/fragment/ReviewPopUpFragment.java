/*
 * Collects a written review for a movie, submits it along with the rating held in shared
 * preferences, and reacts to the server's answer. onCreateView builds the text box and its
 * remaining-characters counter, and prefills both when the movie was reviewed before. Either
 * button builds a MovieComment in the comment field and starts RequestAddReview, which reads that
 * field on a worker thread. On an ok status the trimmed review text is saved under the key
 * ShareFragment reads, the pager moves on and the listener is told. Three error codes end the
 * session and open the login screen, and any other failure shows an alert.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Objects;

import net.lanlalin.LoginActivity;
import net.lanlalin.R;
import net.lanlalin.VLoginActivity;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MovieComment;
import net.lanlalin.model.ReviewResponse;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.ErrorHandler;
import net.lanlalin.utils.ReviewAddedListner;
import net.lanlalin.utils.Utility;

public class ReviewPopUpFragment extends Fragment implements View.OnClickListener, CustomUtilDialogListener
{
    /**
     * Shows 250 minus the current text length and is updated on every edit.
     */
    private TextView userReviewsTextCounter;
    private TextView writeReviewLabel;
    private EditText userReviewsEditText;
    private ProgressDialog progressDialog;
    private long movieId;
    /**
     * Host dialog, dismissed only when one of the session error codes comes back.
     */
    private DialogFragment dialog;
    /**
     * Chooses between an update and a first review: it is passed to the request, decides whether
     * the movie is added to the rated list, and turns on prefilling from userPrevComment.
     */
    private boolean isMovieReviewed=false;
    private MovieComment userPrevComment;
    /**
     * Built in onClick just before the request starts and read by doInBackground, so it must be
     * set before execute is called.
     */
    private MovieComment comment;
    private ReviewAddedListner listner;
    /**
     * Moved to page index 2 after a successful submit.
     */
    private ViewPager pager;
    public ReviewPopUpFragment(){
        super();
    }

    /**
     * Only this constructor fills the movie, dialog, pager, listener and previous comment; the
     * no-argument one leaves them at their defaults (zero, null, false).
     */
    @SuppressLint("ValidFragment")
    public ReviewPopUpFragment(DialogFragment dialog, long movieId, ReviewAddedListner listner, boolean isReviewed, MovieComment comment, ViewPager pager){
        super();
        this.movieId = movieId;
        this.dialog = dialog;
        this.pager  = pager;
        this.listner = listner;
        this.isMovieReviewed = isReviewed;
        this.userPrevComment = comment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        ViewGroup rootView=(ViewGroup) inflater.inflate(R.layout.review_layout, container,false);
        Typeface tf= Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");

        userReviewsTextCounter=(TextView) rootView.findViewById(R.id.MR_write_review_edit_text_counter);
        userReviewsTextCounter.setTypeface(tf);
        userReviewsEditText=(EditText) rootView.findViewById(R.id.MR_write_review_edit_text);
        userReviewsEditText.setTypeface(tf);

        userReviewsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // no implementation
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
            {
                // inverse text counter.
                userReviewsTextCounter.setText(""+ (250 - cs.length()));
            }

            @Override
            public void afterTextChanged(Editable arg0)
            {
                // no implementation

            }
        });

        Button mrNoButton=(Button) rootView.findViewById(R.id.MR_no);
        mrNoButton.setOnClickListener(this);
        Button mrDoneButton=(Button) rootView.findViewById(R.id.MR_done);
        mrDoneButton.setOnClickListener(this);

        if(isMovieReviewed) // show users previous review comment and rating.
        {
            if (userPrevComment!=null && userPrevComment.getContent() != null)
            {
                // Decodes twice, so a doubly escaped entity such as &amp;amp; ends up as a plain
                // ampersand in the box.
                userReviewsEditText.setText(Html.fromHtml(Html.fromHtml(userPrevComment.getContent()).toString()));
                // The count uses the length of the stored content as it is, before any decoding.
                userReviewsTextCounter.setText("" + (250 -  userPrevComment.getContent().length()));

            }
        }

        return rootView;
    }


    /**
     * Creates a new non-cancelable dialog on each call and replaces the reference, so the user
     * cannot back out while the request runs.
     */
    private void intializeAndShowProgress(String message)
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress()
    {
        // Nulls the reference after dismissing, so a second call does nothing.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * This function is used to hide keyboard from current dialog.
     */
    private void hideKeyboard(Context pContext)
    {
        InputMethodManager imm= (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userReviewsEditText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {

        // Login details are read before the switch, and both branches use the stored email as both
        // name and email.
        LoginDetail logInDetails = DBStore.getInstance(getActivity()).getUserLogInDetail();
        hideKeyboard(Objects.requireNonNull(getContext()));

        switch (view.getId())
        {
            case R.id.MR_done:
                // Done sends the trimmed text together with the rating stored under the
                // current-selected-rating key.
                comment = new MovieComment();
                comment.setContent(userReviewsEditText.getText().toString().trim());
                comment.setRating(Utility.getStringValueFromSharedPrefernce(getActivity(),
                            "lanlalin@dialog_current_selected_rating"));
                comment.setDate(Utility.getReviewDate(System.currentTimeMillis()));
                comment.setName(logInDetails.getEmail());
                comment.setEmail(logInDetails.getEmail());
                new RequestAddReview().execute();

            break;

            case R.id.MR_no:
                // No still submits the rating, with empty content, so a rating goes through even
                // without a written review.
                comment = new MovieComment();
                comment.setContent("");
                comment.setRating(Utility.getStringValueFromSharedPrefernce(Objects.requireNonNull(getActivity()),
                            "lanlalin@dialog_current_selected_rating"));
                comment.setDate(Utility.getReviewDate(System.currentTimeMillis()));
                comment.setName(logInDetails.getEmail());
                comment.setEmail(logInDetails.getEmail());
                new RequestAddReview().execute();

            break;
            default:

                break;
        }
    }

    @Override
    public void onPositiveClick(int task, String returnData) {
        // Only task id 9000 closes the shared utility dialog; any other id is ignored.
        if (task == 9000)
            Utility.dismissCommonUtilDialog(getActivity());
    }

    @Override
    public void onNegativeClick(int task) {

    }

    /**
     * This class is responsible to make an async operation to add review of a movie.
     */
    private class RequestAddReview extends AsyncTask<Void, Void, ReviewResponse> {
        @Override
        protected ReviewResponse doInBackground(Void... params) {
            return RequestProcessor.getInstance().addRateAndReview(getActivity(), movieId,
                    comment, isMovieReviewed);
        }

        @Override
        protected void onPreExecute() {
            // Hides the keyboard again and blocks input with the progress dialog before the
            // network call.
            hideKeyboard(getActivity());
            intializeAndShowProgress(getResources().getString(R.string.adding_review_message));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ReviewResponse reviewResponse) {
            // if response from server is successfully OK then update details in db.
            dismissProgress();
            // Status is compared ignoring case, so OK and ok both count as success.
            if ("ok".equalsIgnoreCase(reviewResponse.getStatus())) {
                // A first-time review also records the movie locally so it appears among rated
                // movies; an update skips this.
                if (!isMovieReviewed)
                    DBStore.getInstance(getActivity()).addRatedMovieInDB(movieId);// add movie in rated tab after rating and reviewing.
                // This is the key ShareFragment reads to put the review text into shared posts.
                Utility.saveStringValueInSharedPrefrence(getActivity(), "@lanlalin:is_user_review_submitted",
                        userReviewsEditText.getText().toString().trim()); // review submitted.
                pager.setCurrentItem(2, false);
                listner.isReviewAdded(true); // pass true

            } else if ("error".equalsIgnoreCase(reviewResponse.getStatus())) {
                // These three codes end the session: the host dialog closes, the saved password
                // entry is cleared and the login screen starts.
                if (reviewResponse.getCode() == 498 || reviewResponse.getCode() == 499 || reviewResponse.getCode() == 495) {
                    dialog.dismiss();
                    Intent intent;
                    // VLoginActivity is used from API level 23 (M) up, LoginActivity below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent = new Intent(getActivity(), VLoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    }
                    Utility.saveStringValueInSharedPrefrence(getActivity(), "lanlaLin:password_key", null);
                    startActivity(intent);
                    // Closes this activity and those below it in the task with the same affinity,
                    // so Back does not return to the old screens.
                    Objects.requireNonNull(getActivity()).finishAffinity();
                } else {
                    // Other error codes get a message from ErrorHandler for the rate context, and
                    // this fragment is passed as the listener for that dialog.
                    Utility.alertDialog(getResources().getString(R.string.review_addition_fail_heading),
                            ErrorHandler.getErrorMessage(reviewResponse.getCode(), "rate", getActivity()), getActivity(), ReviewPopUpFragment.this);
                }
            } else {
                // Any status other than ok or error, including a null status, gets the generic
                // failure message.
                Utility.alertDialog(getResources().getString(R.string.review_addition_fail_heading),
                        getResources().getString(R.string.review_addition_fail_message), getActivity(), ReviewPopUpFragment.this);
            }
            super.onPostExecute(reviewResponse);
        }
    }
}
