package net.lanlalin.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Poster pager whose pages are narrower than the pager, so several show at once. smoothScrollTo
 * glides a given page to the middle of the pager when paging alone leaves it off centre.
 */
public class VelocityViewPager extends ViewPager {

    private static final long SNAP_DURATION = 200;

    public VelocityViewPager(Context context) {
        super(context);
    }

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void smoothScrollTo(View page) {
        int target = page.getLeft() - (getWidth() - page.getWidth()) / 2;
        ObjectAnimator.ofInt(this, "scrollX", getScrollX(), target).setDuration(SNAP_DURATION).start();
    }
}
