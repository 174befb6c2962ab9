package net.lanlalin;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import net.lanlalin.db.DBStore;
import net.lanlalin.fragment.MoviePhotoFragment;
import net.lanlalin.model.MoviePhoto;

/**
 * Swipeable, zoomable photos of a movie, opened on the tile tapped in the detail screen. The
 * extras are "movie_id", "movie_name" and the one-based tile number "index".
 */
public class MoviePhotoGalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_photo_gallery);
        ((TextView) findViewById(R.id.header_text)).setText(Html.fromHtml(String.valueOf(getIntent().getStringExtra("movie_name"))));
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        final ArrayList<MoviePhoto> photos = DBStore.getInstance(this).getMoviePhotoFromDB(getIntent().getLongExtra("movie_id", 0), this);
        ViewPager pager = (ViewPager) findViewById(R.id.MPG_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new MoviePhotoFragment(photos.get(position));
            }

            @Override
            public int getCount() {
                return photos.size();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("index", 1) - 1);
    }
}
