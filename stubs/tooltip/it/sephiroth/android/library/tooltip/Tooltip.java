// Stand-in for it.sephiroth.android.library.tooltip.Tooltip (1.3.x API): shows a text bubble by an anchor view.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public interface TooltipView {
        boolean isShown();

        void show();

        void hide();
    }

    public static class Builder {
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        CharSequence text;

        /** The caller keeps its tooltips by id itself. */
        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new Layer(context, builder);
    }

    /** A layer over the anchor's window holding the bubble; a touch anywhere closes it and goes on to the views below. */
    private static class Layer extends FrameLayout implements TooltipView {
        private final Builder b;
        private final TextView bubble;

        Layer(Context context, Builder builder) {
            super(context);
            b = builder;
            float dp = context.getResources().getDisplayMetrics().density;
            bubble = new TextView(context);
            bubble.setText(b.text);
            bubble.setTextColor(Color.WHITE);
            bubble.setPadding((int) (12 * dp), (int) (8 * dp), (int) (12 * dp), (int) (8 * dp));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xEE333333);
            bg.setCornerRadius(6 * dp);
            bubble.setBackground(bg);
            addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) hide();
            return false;
        }

        @Override
        public void show() {
            if (getParent() == null && b.anchor != null) {
                ((ViewGroup) b.anchor.getRootView()).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int[] a = new int[2], me = new int[2];
            b.anchor.getLocationInWindow(a);
            getLocationInWindow(me);
            int ax = a[0] - me[0], ay = a[1] - me[1], aw = b.anchor.getWidth(), ah = b.anchor.getHeight();
            int w = bubble.getMeasuredWidth(), h = bubble.getMeasuredHeight();
            int x = ax + (aw - w) / 2, y = ay + (ah - h) / 2;
            switch (b.gravity) {
                case TOP: y = ay - h; break;
                case BOTTOM: y = ay + ah; break;
                case LEFT: x = ax - w; break;
                case RIGHT: x = ax + aw; break;
                default: break;
            }
            x = Math.max(0, Math.min(x, getWidth() - w));
            bubble.layout(x, y, x + w, y + h);
        }

        @Override
        public void hide() {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        }
    }
}
