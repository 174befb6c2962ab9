package net.lanlalin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.lanlalin.adapter.MovieDetailListAdapter;
import net.lanlalin.adapter.MovieTheaterListAdapterRec;
import net.lanlalin.db.DBStore;
import net.lanlalin.fragment.DialogFragmentWindow;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.SurveyResponse;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.model.VideoTrailers;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.DateChangeListner;
import net.lanlalin.utils.DateViewHelper;
import net.lanlalin.utils.DownloadInitListener;
import net.lanlalin.utils.LanguageDownloadHelper;
import net.lanlalin.utils.ReviewAddedListner;
import net.lanlalin.utils.ShowSelectedListener;
import net.lanlalin.utils.TrailerClickedListener;
import net.lanlalin.utils.Utility;

/**
 * A movie's details (synopsis, cast, trailers, photos) and, on the second tab, its theaters and
 * show times for the picked date, from which a show is chosen or the movie pre-booked. Started by
 * CustomPagerAdapter with the movie id under "lanlaLin:movie_detail_data_key".
 */
public class MovieDetailActivity extends AppCompatActivity implements TrailerClickedListener, ShowSelectedListener, DownloadInitListener, DateChangeListner, CustomUtilDialogListener, View.OnClickListener, ReviewAddedListner {

    private MoviePost moviePost;
    private MovieTheaterListAdapterRec theaterAdapter;
    private DateViewHelper dateViewHelper;
    private View detailList, showsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        moviePost = DBStore.getInstance(this).getMovie(getIntent().getLongExtra("lanlaLin:movie_detail_data_key", 0));
        if (moviePost == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_movie_detail);
        ((TextView) findViewById(R.id.SU_AB_sign_up_text)).setText(Html.fromHtml(moviePost.getTitle()));
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.location_btn).setVisibility(View.GONE);
        findViewById(R.id.MD_details_tab).setOnClickListener(this);
        findViewById(R.id.MD_shows_tab).setOnClickListener(this);
        findViewById(R.id.MD_rate_tab).setOnClickListener(this);
        detailList = findViewById(R.id.MD_detail_list);
        ((ListView) detailList).setAdapter(new MovieDetailListAdapter(this, moviePost, this));
        showsView = findViewById(R.id.MD_shows_layout);
        dateViewHelper = new DateViewHelper(this);
        dateViewHelper.init(this);
        theaterAdapter = new MovieTheaterListAdapterRec(this, this, dateViewHelper);
        ((ListView) findViewById(R.id.MD_theater_list)).setAdapter(theaterAdapter);
        refreshTheaters();
    }

    private void refreshTheaters() {
        ArrayList<TheaterPost> theaters = DBStore.getInstance(this).getTheaterForMovies(moviePost.getId(), this,
                dateViewHelper.getDateIndex(), dateViewHelper.getCurrentDateRequiredforDB(), null);
        theaterAdapter.updateContent(moviePost, Utility.getBestLocation(this), theaters, (TextView) findViewById(R.id.HS_no_show_text), false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_btn) {
            onBackPressed();
        } else if (view.getId() == R.id.MD_rate_tab) {
            // Rate, review and share; a movie the user rated before opens with that comment.
            DBStore db = DBStore.getInstance(this);
            new DialogFragmentWindow(moviePost, this, db.isMovieReviewed(moviePost.getId()), db.getMovieComment(moviePost.getId(), db.getUserLogInDetail().getEmail())).show(getSupportFragmentManager(), "rate");
        } else {
            boolean shows = view.getId() == R.id.MD_shows_tab;
            showsView.setVisibility(shows ? View.VISIBLE : View.GONE);
            detailList.setVisibility(shows ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void trailerClicked(VideoTrailers trailer) {
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.putExtra("trailer_url", trailer.getTrailer());
        intent.putExtra("trailer_image_url", trailer.getThumbnail());
        intent.putExtra("trailer", trailer.getTrailer_id());
        intent.putExtra("movie_id", moviePost.getId());
        intent.putExtra("duration", trailer.getDuration());
        intent.putExtra("tag_url", trailer.getTag_url());
        startActivity(intent);
    }

    @Override
    public void showSelected(long showTime, long theaterId) {
        Location location = Utility.getBestLocation(this);
        ArrayList<TheaterPost> theaters = DBStore.getInstance(this).getTheater(theaterId, moviePost.getId());
        if (location == null) {
            Utility.alertDialog(getString(R.string.unknown_location_heading), getString(R.string.unknown_location_message), this, this);
        } else if (theaters != null && theaters.size() > 0) {
            new LanguageDownloadHelper(this, moviePost, this, showTime, theaters.get(0), location.getLatitude(), location.getLongitude()).setAdapter();
        }
    }

    @Override
    public void movieBooked(long movieId) {
        refreshTheaters();
    }

    /** A download goes on in the progress screen and then the home screen; a pre-book stays here. */
    @Override
    public void downloadInit(MoviePost post, boolean isPreBook) {
        if (isPreBook) {
            refreshTheaters();
        } else {
            startActivity(new Intent(this, HomeAdVideoActivity.class).putExtra("movie_id", post.getId()));
            finish();
        }
    }

    @Override
    public void downloadCancelled() {
    }

    @Override
    public void surveyDownloaded(SurveyResponse surveyResponse) {
    }

    @Override
    public void dateChange() {
        refreshTheaters();
    }

    @Override
    public void sameDateClicked() {
    }

    @Override
    public void onPositiveClick(int id, String tag) {
        Utility.dismissCommonUtilDialog(this);
    }

    @Override
    public void onNegativeClick(int id) {
        Utility.dismissCommonUtilDialog(this);
    }

    @Override
    public void isReviewAdded(boolean isAdded) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
