/*
 * Shows movie thumbnails in a narrow-page carousel in which the page one place right of the
 * pager's current item counts as selected. The constructor pads the caller's list with placeholder
 * posts, and pages without a full thumbnail are hidden. Each page stores its position on its image
 * so a tap can tell whether to start the download check or to slide the carousel.
 */
package net.lanlalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanlalin.R;
import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.Utility;
import net.lanlalin.utils.VelocityViewPager;

public class TryTEPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<MoviePost> posts;
    private DisplayImageOptions options;
    private LayoutInflater mLayoutInflater;
    /**
     * These public fields are overwritten each time a page is built, so they point at the views of
     * the most recently created page and not the selected one.
     */
    public RelativeLayout progressLayout, downloadedLayout;
    public ProgressBar progress;
    private VelocityViewPager moviePager;
    private Activity activity;

    public TryTEPagerAdapter(Activity context, ArrayList<MoviePost> posts, DisplayImageOptions options, VelocityViewPager moviePager) {
        this.mContext = context;
        this.activity = context;
        this.posts = posts;
        // A single empty post is inserted once at the front and twice at the end, so the first and
        // last real posts can also reach the selected slot. The caller's list grows by three, and
        // passing the same list again pads it again.
        MoviePost post = new MoviePost();
        posts.add(0,post);
        posts.add(post);
        posts.add(post);
        this.options = options;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.moviePager = moviePager;
    }


    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 0.29 of the pager's width, so about three and a half pages are visible
        // at once.
        return (float) 0.29;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.update_movie_list, container, false);
        final MoviePost post = posts.get(position);
        ImageView imageView = itemView.findViewById(R.id.ML_image_view);
        if (post.getThumbnail_images() != null && post.getThumbnail_images().getFull() != null) {
            ImageLoader.getInstance().displayImage(post.getThumbnail_images().getFull().getUrl(), imageView, options);
        } else {
            imageView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            // Pages whose post has no full thumbnail, including the padding, stay in the layout as
            // invisible gaps.
            itemView.setVisibility(View.INVISIBLE);
        }
        imageView.setTag(position);
        progressLayout = itemView.findViewById(R.id.ML_progress_view);
        progress = itemView.findViewById(R.id.ML_progress_bar);
        downloadedLayout = itemView.findViewById(R.id.ML_downloaded_view);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int) v.findViewById(R.id.ML_image_view).getTag();
                if (moviePager != null) {
                    // The selected slot is one to the right of the current item; for example, with
                    // current item 3, tapping page 4 calls isMovieDownloading for its post,
                    // tapping 6 moves only one step to item 4, and tapping 2 sets item 1 so page 2
                    // becomes selected.
                    int seletedPage = moviePager.getCurrentItem() + 1;
                    if (pos == seletedPage) {
                        Utility.isMovieDownloading(mContext, post.getId());
                    } else {
                        if (pos > seletedPage) {
                            moviePager.setCurrentItem(seletedPage, true);
                        } else if (pos < seletedPage) {
                            moviePager.setCurrentItem(pos - 1, true);
                        }
                    }
                }
            }
        });

        downloadedLayout.setVisibility(View.GONE);
        // Tagging the view with the post id as a Long lets other code find this page by id.
        itemView.setTag(Long.valueOf(post.getId()));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of reusing existing
        // ones.
        return POSITION_NONE;
    }

}
