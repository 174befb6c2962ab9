/*
 * Shows MoviePost items as pages of a VelocityViewPager, each page 29% of the pager width so
 * several posters are visible at once. The constructor pads the list with one blank post in front
 * and two behind, so the page centred on screen is the one right after the pager's current item.
 * Each page loads its poster with Glide, shows a play button when DBStore reports the movie
 * downloaded, and picks a coloured ribbon from pre-booking, sync and release state. Tapping the
 * centred page opens MovieDetailActivity and tapping another page scrolls toward it; the centred
 * page's play button can trigger a battery warning through DownloadUpdateHelper.
 */
package net.lanlalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import net.lanlalin.MovieDetailActivity;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.AutServ;
import net.lanlalin.utils.DownloadUpdateHelper;
import net.lanlalin.utils.MusicService;
import net.lanlalin.utils.Utility;
import net.lanlalin.utils.VelocityViewPager;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private DisplayImageOptions options;
    private ArrayList<MoviePost> posts;
    private VelocityViewPager moviePager;
    private Activity activity;
    private DownloadUpdateHelper updateHelper;
    /**
     * These public fields are reassigned in each instantiateItem call, so they point at the views
     * of the page created last, which is not necessarily the centred page.
     */
    public RelativeLayout downloadedLayout;
    public RelativeLayout progressLayout;
    public ProgressBar progress;

    public CustomPagerAdapter(Activity context, ArrayList<MoviePost> moviePosts,
                              DisplayImageOptions option, VelocityViewPager moviesPager,
                              DownloadUpdateHelper dwnldUpdateHelper) {
        mContext = context;
        activity = context;
        posts = moviePosts;
        // padding entries so the real items can be centred in the pager
        MoviePost post = new MoviePost();
        // The caller's list itself is changed, and one MoviePost object fills all three padding
        // slots: 5 posts become 8, with real items at positions 1 to 5.
        posts.add(0, post);
        posts.add(post);
        posts.add(post);
        options = option;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        moviePager = moviesPager;
        updateHelper = dwnldUpdateHelper;

    }

    @Override
    public float getPageWidth(int position) {
        // At 0.29 of the width per page, three full pages and part of a fourth fit on screen.
        return 0.29f;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.update_movie_list,
                container, false);

        final MoviePost post = posts.get(position);

        final ImageView imageView = (ImageView) itemView
                .findViewById(R.id.ML_image_view);
        final ImageView bestseller = (ImageView)itemView.findViewById(R.id.ribbon_image);
        bestseller.setVisibility(View.INVISIBLE);
        // A post without a full-size thumbnail gets a transparent, INVISIBLE page, which still
        // takes its slot in the pager so the centring stays correct.
        if (post.getThumbnail_images() != null && post.getThumbnail_images().getFull() != null) {
            Glide.with(mContext)
                    .load(post.getThumbnail_images().getFull().getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_movies_default)
                    .into(imageView);
        }else{
            imageView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            itemView.setVisibility(View.INVISIBLE);
        }
        // The page position is kept in the tag so the click handler can compare it with the
        // pager's current item.
        imageView.setTag(position);

        final ImageView playButton = (ImageView) itemView.findViewById(R.id.HS_cur_play__btn);

        if (DBStore.getInstance(activity).isMovieDownloaded(post.getId())) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }

        // Pre-book posts get a green ribbon when booked in the database or in Utility's record,
        // orange otherwise; other posts get red when synced, blue when new, and otherwise keep the
        // INVISIBLE state set above. Any exception while checking hides the ribbon.
        try {
            if (post != null && post.getCustom_fields() != null) {
                if (post.getCustom_fields().isPre_book()) {
                    if (DBStore.getInstance(mContext).isMoviePreBooked(post.getId())
                            || Utility.isMoviePreBooked(mContext, post.getId())) {
                        bestseller.setVisibility(View.VISIBLE);
                        bestseller.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ribbon_green));

                    } else {

                        bestseller.setVisibility(View.VISIBLE);
                        bestseller.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ribbon_orange));
                    }
                } else {
                    if (Utility.isMovieSycned(mContext, post.getId())) {
                        bestseller.setVisibility(View.VISIBLE);
                        bestseller.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ribbon_red));
                    } else if (Utility.isMovieNew(mContext, post.getCustom_fields().getRelease_date())) {
                        bestseller.setVisibility(View.VISIBLE);
                        bestseller.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ribbon_blue));
                    }
                }
            }
        } catch (Exception e) {
            bestseller.setVisibility(View.GONE);
        }

        playButton.setTag(position);

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag holds this page's position; it equals current item plus one only when
                // this page is centred.
                int index = (Integer) view.findViewById(R.id.HS_cur_play__btn)
                        .getTag();
                if (moviePager != null) {
                    if (index == moviePager.getCurrentItem() + 1) {
                        // The warning path runs only when no music is playing and AutServ is not
                        // already running.
                        if ((MusicService.mediaPlayer == null)
                                || (!MusicService.isPlaying())) {
                            if (!Utility.isMyServiceRunning(activity,
                                    AutServ.class)) {
                                updateHelper.checkBatteryAndShowWarning();
                            }
                        }
                    }
                }
            }
        });
        progressLayout = (RelativeLayout) itemView
                .findViewById(R.id.ML_progress_view);
        progress = (ProgressBar) itemView.findViewById(R.id.ML_progress_bar);

        downloadedLayout = (RelativeLayout) itemView
                .findViewById(R.id.ML_downloaded_view);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // position is captured when the page is created, so it stays valid only while the
                // list keeps its order.
                MoviePost singleMovie = posts.get(position);
                int index = (Integer) view.findViewById(R.id.ML_image_view)
                        .getTag();
                if (moviePager != null) {
                    // the centred page is the one after the current item
                    if (index == moviePager.getCurrentItem() + 1) {
                        Intent intent = new Intent(mContext,
                                MovieDetailActivity.class);
                        intent.putExtra("lanlaLin:movie_detail_data_key",
                                singleMovie.getId());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(
                                R.anim.right_slide_in, R.anim.left_slide_out);
                    } else if (index > moviePager.getCurrentItem() + 1) {
                        // Pages to the right advance one step per tap: with current item 4, page 5
                        // is centred, and tapping page 7 moves to item 5, which centres page 6.
                        moviePager.setCurrentItem(
                                moviePager.getCurrentItem() + 1, true);
                    } else if (index < moviePager.getCurrentItem() + 1) {
                        // Pages to the left jump directly: tapping page 3 sets item 2, which
                        // centres page 3.
                        moviePager.setCurrentItem(
                                index - 1, true);
                    }
                }
            }
        });

        downloadedLayout.setVisibility(View.GONE);

        // The page view is tagged with the movie id, so it can be found again by id.
        itemView.setTag(post.getId());

        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged,
        // which refreshes play buttons and ribbons.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added; the object passed in is that same view.
        container.removeView((View) object);
    }

}
