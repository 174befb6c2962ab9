package net.lanlalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar for a value from -1000 to 1000, drawn with its zero in the middle and a thumb at
 * the value. The change listener hears every new value; the update listener hears the ones made
 * by incrementSeek, decrementSeek and setValue.
 */
public class CustomSeekBar extends View {

    public interface OnSeekBarValueUpdateListener {
        void onOnSeekBarValueChangeUpdate(CustomSeekBar seekBar, double value);
    }

    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(CustomSeekBar seekBar, double value);
    }

    private static final double MIN_VALUE = -1000;
    private static final double MAX_VALUE = 1000;
    private static final double STEP = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double value = 0;
    private OnSeekBarValueUpdateListener updateListener;
    private OnSeekBarChangeListener changeListener;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(2 * density);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setStrokeWidth(4 * density);
    }

    public void setOnSeekBarUpdateListener(OnSeekBarValueUpdateListener listener) {
        updateListener = listener;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        changeListener = listener;
    }

    public void setNormalizedValue(double normalized) {
        changeValue(Math.round(MIN_VALUE + (MAX_VALUE - MIN_VALUE) * normalized));
    }

    public void incrementSeek() {
        setValue((int) (value + STEP));
    }

    public void decrementSeek() {
        setValue((int) (value - STEP));
    }

    public void setValue(int newValue) {
        changeValue(newValue);
        if (updateListener != null) {
            updateListener.onOnSeekBarValueChangeUpdate(this, value);
        }
    }

    private void changeValue(double newValue) {
        value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, newValue));
        invalidate();
        if (changeListener != null) {
            changeListener.onOnSeekBarValueChange(this, value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = valuePaint.getStrokeWidth() * 2;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float centerY = getHeight() / 2f;
        float middle = (left + right) / 2;
        float thumb = left + (float) ((value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE)) * (right - left);
        canvas.drawLine(left, centerY, right, centerY, trackPaint);
        canvas.drawLine(middle, centerY, thumb, centerY, valuePaint);
        canvas.drawCircle(thumb, centerY, radius, valuePaint);
    }
}
