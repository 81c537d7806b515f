/*
 * Turns the stock SeekBar vertical by swapping width and height during measuring and size changes,
 * and by rotating the canvas before drawing. Touch handling is done here instead of in the base
 * class: a move maps the touch's y position to progress, with the top as maximum. Events go to a
 * listener held in this class rather than the one SeekBar keeps. refreshSize reapplies the swapped
 * size, and onTouchEvent does the same after each progress change.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    /**
     * setOnSeekBarChangeListener stores the listener here without passing it to super, so only
     * onTouchEvent notifies it.
     */
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshSize() {
        this.onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Super sees the swapped dimensions, so it lays out the track along the view's height.
        super.onSizeChanged(height, width, oldHeight, oldWidth);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back: if super measures 300 by
        // 40, this reports 40 by 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.changeListener = onSeekBarChangeListener;
    }

    public OnSeekBarChangeListener getOnSeekbarChangeListener() {
        return changeListener;
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees turns the horizontal drawing upward, and translating by -height
        // brings it back into view, so progress grows from bottom to top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing and fires no callbacks.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Example: max 100, height 400, y 100 gives 100 - 25 = 75; a y outside the view
                // gives values past the range, which setProgress clamps to 0..max.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Same as refreshSize: reapplies the swapped size after the progress change.
                this.onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (changeListener != null) {
                    // fromUser is always true because only touch moves reach this call.
                    changeListener.onProgressChanged(this, getProgress(), true);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Every event is consumed while enabled, including cancel, so the view keeps getting the
        // rest of the gesture.
        return true;
    }
}
