// Stand-in for it.carlom.stikkyheader.core.StikkyHeaderBuilder: the header over a ListView slides up with the list
// until only its minimum height shows.
package it.carlom.stikkyheader.core;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;
import it.carlom.stikkyheader.core.animator.ScrollListner;

public class StikkyHeaderBuilder {
    private final ListView list;
    private View header;
    private int minHeight;
    private ScrollListner listener;
    private HeaderStikkyAnimator animator;
    private float lastRatio = -1;

    private StikkyHeaderBuilder(ListView list) {
        this.list = list;
    }

    public static StikkyHeaderBuilder stickTo(ListView list) {
        return new StikkyHeaderBuilder(list);
    }

    public StikkyHeaderBuilder setHeader(View header) {
        this.header = header;
        return this;
    }

    public StikkyHeaderBuilder minHeightHeader(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    public StikkyHeaderBuilder setListner(ScrollListner listener) {
        this.listener = listener;
        return this;
    }

    public StikkyHeaderBuilder animator(HeaderStikkyAnimator animator) {
        this.animator = animator;
        return this;
    }

    /** Puts an empty list header as tall as the header, so the list starts below it, and follows the scroll. */
    public void build() {
        final View placeholder = new View(list.getContext());
        // At least 1 px: ListView drops a 0 px first row from view and would start at row 1.
        placeholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.max(1, header.getHeight())));
        list.addHeaderView(placeholder, null, false);
        header.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                int h = Math.max(1, b - t);
                if (placeholder.getLayoutParams().height != h) {
                    placeholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
                }
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                int range = Math.max(0, header.getHeight() - minHeight);
                int scrolled = first == 0 && view.getChildCount() > 0 ? -view.getChildAt(0).getTop() : range;
                int translation = -Math.min(scrolled, range);
                header.setTranslationY(translation);
                float ratio = range > 0 ? -translation / (float) range : 0;
                if (animator != null) {
                    animator.onScroll(ratio, translation);
                }
                if (listener != null) {
                    listener.value(translation);
                    if (ratio != lastRatio && ratio == 1) listener.minimumHeightReached();
                    if (ratio != lastRatio && ratio == 0) listener.maxHeightReached();
                }
                lastRatio = ratio;
            }
        });
    }
}
