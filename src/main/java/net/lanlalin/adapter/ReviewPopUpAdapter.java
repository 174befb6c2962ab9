/*
 * Supplies the three pages of a review dialog: rating at position 0, written review at 1, sharing
 * at 2. Each page is built by getItem from the same dialog, pager, movie and review state given to
 * the constructor, and FragmentStatePagerAdapter saves and destroys pages as they leave the
 * screen, so getItem may run again for a position.
 */
package net.lanlalin.adapter;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.lanlalin.fragment.RatePopUpFragment;
import net.lanlalin.fragment.ReviewPopUpFragment;
import net.lanlalin.fragment.ShareFragment;
import net.lanlalin.model.MovieComment;
import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.ReviewAddedListner;

public class ReviewPopUpAdapter extends FragmentStatePagerAdapter {

	private ViewPager pager;
	private DialogFragment dialog;
	/**
	 * The whole MoviePost is kept: the rating and review pages receive only its id, while the
	 * share page receives the post itself.
	 */
	private MoviePost movieId;
    private ReviewAddedListner listner;
	private boolean isMovieReviewed = false;
	private MovieComment comment;
	
	public ReviewPopUpAdapter(FragmentManager fm,  DialogFragment dial, ViewPager viewPager, MoviePost id , ReviewAddedListner listner , boolean isMovieReviewed , MovieComment comment) {
		super(fm);
		dialog = dial;
		pager = viewPager;
		movieId = id;
        this.listner = listner;
		this.isMovieReviewed = isMovieReviewed;
		this.comment = comment;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new RatePopUpFragment(movieId.getId(), dialog, pager , isMovieReviewed , comment);
		case 1:
			return new ReviewPopUpFragment(dialog, movieId.getId() , listner , isMovieReviewed , comment  , pager);
		case 2:
			return new ShareFragment(movieId, dialog);
		}
		// Fallback for positions outside 0 to 2; because getCount returns 3, the pager asks only
		// for those three.
		return new RatePopUpFragment(movieId.getId(), dialog , pager , isMovieReviewed , comment );
	}

	@Override
	public int getCount() {
		return 3;
	}
}
