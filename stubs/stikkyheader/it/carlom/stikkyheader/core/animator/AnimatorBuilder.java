// Stand-in for it.carlom.stikkyheader.core.animator.AnimatorBuilder: scales and moves views of the header by the collapse ratio.
package it.carlom.stikkyheader.core.animator;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AnimatorBuilder {
    private final List<View> scaled = new ArrayList<>();
    private final List<Rect> scaleTo = new ArrayList<>();
    private final List<View> moved = new ArrayList<>();
    private final List<Point> moveTo = new ArrayList<>();
    private final List<Point> moveFrom = new ArrayList<>();

    public static AnimatorBuilder create() {
        return new AnimatorBuilder();
    }

    /** At full collapse the view is scaled to the size of the rect. */
    public AnimatorBuilder applyScale(View view, Rect finalRect) {
        scaled.add(view);
        scaleTo.add(finalRect);
        return this;
    }

    /** The view keeps its place on screen while the header slides, and at full collapse its top left corner is at the point. */
    public AnimatorBuilder applyTranslation(View view, Point finalPoint) {
        moved.add(view);
        moveTo.add(finalPoint);
        moveFrom.add(null);
        return this;
    }

    void animate(float ratio, float headerTranslationY) {
        for (int i = 0; i < scaled.size(); i++) {
            View v = scaled.get(i);
            if (v.getWidth() == 0 || v.getHeight() == 0) continue;
            v.setPivotX(0);
            v.setPivotY(0);
            v.setScaleX(1 + (scaleTo.get(i).width() / (float) v.getWidth() - 1) * ratio);
            v.setScaleY(1 + (scaleTo.get(i).height() / (float) v.getHeight() - 1) * ratio);
        }
        for (int i = 0; i < moved.size(); i++) {
            View v = moved.get(i);
            if (moveFrom.get(i) == null) {
                moveFrom.set(i, new Point(v.getLeft(), v.getTop()));
            }
            Point from = moveFrom.get(i), to = moveTo.get(i);
            v.setTranslationX((to.x - from.x) * ratio);
            v.setTranslationY((to.y - from.y) * ratio - headerTranslationY);
        }
    }
}
