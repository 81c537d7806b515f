/*
 * Slides a view over its full travel distance at a constant speed and calls a listener once, near
 * the end, with the current offset. Duration and trigger point are computed in the constructor
 * from the travel length and a gap dimension. initialize applies them when the animation starts.
 * Cancelling clears the listener, which also ends what isRunning reports.
 */
package com.samsung.radio.view.cocktail;

import android.content.Context;
import android.graphics.Matrix;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.samsung.radio.cn.R;

public class CockTailMarquee extends TranslateAnimation {

    private OnCockTailMarquee mListener;
    private boolean mStart = false;
    /**
     * Milliseconds per pixel of travel.
     */
    private static int UNIT = 4;
    private float mRate;
    private int mDuration;
    private int mOrientation;

    public CockTailMarquee(Context context, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int orientation) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);

        mOrientation = orientation;

        int gap = context.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_marquee_gap);
        if (mOrientation == TranslateAnimation.RELATIVE_TO_SELF) {
            // Example: a travel of 200 px with a gap of 40 px gives a duration of 800 ms and a
            // rate of 0.8. The listener fires on the first frame past 80 %, when 40 px remain.
            int length = (int) Math.abs(fromYDelta - toYDelta);
            mDuration = length * UNIT;
            mRate = (float) (length - gap) / (float) length;

        } else {
            int length = (int) Math.abs(fromXDelta - toXDelta);
            mDuration = length * UNIT;
            mRate = (float) (length - gap) / (float) length;
        }
    }

    public void setListener(OnCockTailMarquee listener) {
        mListener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // The duration is set here rather than in the constructor, and fill-after keeps the view
        // at its end offset.
        setDuration(mDuration);
        setRepeatCount(0);
        setFillAfter(true);

        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // The translation is read from the matrix after super has applied the current progress.
        float[] values = new float[9];

        t.getMatrix().getValues(values);

        float y = values[Matrix.MTRANS_Y];
        float x = values[Matrix.MTRANS_X];

        if (mListener != null && mRate < interpolatedTime && !mStart) {
            // Never reset, so each instance calls the listener at most once.
            mStart = true;

            if (mOrientation == TranslateAnimation.RELATIVE_TO_SELF) {
                mListener.onMarquee((int) y);
            } else {
                mListener.onMarquee((int) x);
            }
        }
    }

    @Override
    public void cancel() {
        mListener = null;
        super.cancel();
    }

    /**
     * Reports whether a listener is set, not whether frames are still running; cancel makes it
     * false.
     */
    public boolean isRunning() {
        if (mListener == null) {
            return false;
        } else {
            return true;
        }
    }

    public interface OnCockTailMarquee {
        void onMarquee(int offset);
    }
}
