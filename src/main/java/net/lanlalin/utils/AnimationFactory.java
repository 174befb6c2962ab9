package net.lanlalin.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Turns a ViewAnimator over to its other face like a card: the shown child rotates edge-on
 * around the vertical axis, then the next child rotates in from the other edge.
 */
public class AnimationFactory {

    public enum FlipDirection { LEFT_RIGHT, RIGHT_LEFT }

    private static final long HALF_FLIP_DURATION = 250;

    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir) {
        View current = viewAnimator.getCurrentView();
        float centerX = current == null ? 0 : current.getWidth() / 2f;
        float centerY = current == null ? 0 : current.getHeight() / 2f;
        float sign = dir == FlipDirection.LEFT_RIGHT ? 1 : -1;

        Animation out = new FlipAnimation(0, 90 * sign, centerX, centerY);
        out.setDuration(HALF_FLIP_DURATION);
        out.setInterpolator(new AccelerateInterpolator());
        // The incoming face waits edge-on until the outgoing one has turned away.
        Animation in = new FlipAnimation(-90 * sign, 0, centerX, centerY);
        in.setStartOffset(HALF_FLIP_DURATION);
        in.setDuration(HALF_FLIP_DURATION);
        in.setInterpolator(new DecelerateInterpolator());

        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
        if (dir == FlipDirection.LEFT_RIGHT) {
            viewAnimator.showNext();
        } else {
            viewAnimator.showPrevious();
        }
    }

    private static class FlipAnimation extends Animation {
        private final float fromDegrees, toDegrees, centerX, centerY;
        private final Camera camera = new Camera();

        FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.centerX = centerX;
            this.centerY = centerY;
            setFillAfter(false);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
