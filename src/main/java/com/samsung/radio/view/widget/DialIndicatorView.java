/*
 * Draws a selection marker as a short arc over a ring image, in one of two modes chosen by
 * touchPointAngle. With no touch angle (NaN), onDraw places a 1.5-degree arc at the centre of the
 * selected subitem of the selected main segment, using the arrays given to setSegments, plus a
 * fading glow when the indicator is not idle. With a touch angle in radians it draws the arc at
 * that angle with a wider glow. startAnimation moves the touch arc onto the selected subitem,
 * shrinks the glow, then clears the touch angle so drawing falls back to the first mode at the
 * same spot. setSegments must run after measurement, since it builds the paint and arc bounds from
 * the size and indicatorLength at that moment.
 */
package com.samsung.radio.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.samsung.radio.graphics.drawables.RainbowRingDrawable;

import java.util.List;

/**
 * ImageView with an arc drawn on its edge, meant to denote a selected item
 * within the dial
 * When the segments are set, a new Paint is created with very specific
 * characteristics, along with an Rectangle bounding box
 * Options: 
 * - setMainSelected: sets which main item is to be highlighted (segment on the circle)
 * - setSubSelected: sets which subitem of the selected main item is to be highlighted
 * Whenever new parameters are set, the view should be provided with an invalidate event
 */
public class DialIndicatorView extends ImageView
{
    /**
     * Stroke width of the arc in pixels, which is also its radial length; it is read only when
     * setSegments builds the paint and bounds.
     */
    private float indicatorLength = 30f;

    private Paint arcPaint = null;
    private RectF arcBounds = null;

    /**
     * Index into the segment arrays after skipped indices are stepped over by setMainSelected; -1
     * means nothing is selected and no arc is drawn.
     */
    private int mainSelected = -1;
    /**
     * Subitem within the selected main segment; -1 draws no arc in idle mode.
     */
    private int subSelected = -1;

    private int viewWidth;
    private int viewHeight;

    /**
     * Start angle and angular width in degrees of each main segment, passed to drawArc; index i
     * matches segments.get(i), the number of subitems in that segment.
     */
    private float[] segmentStarts;
    private float[] segmentWidths;
    private List<Integer> segments;
    private int[] skippedIndices;

    /**
     * Held in radians; onDraw converts it to degrees before drawing.
     */
    private float touchPointAngle = Float.NaN; // by default don't draw the touch indicator

    private AnimatorSet animatorSet;

    /**
     * Half-widths in degrees of the glow in touch mode and in idle mode; the glow animation
     * shrinks one of them toward 1 and its end listener restores 28 and 12.
     */
    private int touchGlowSweep = 28;
    private int idleGlowSweep = 12;

    /**
     * When true, the idle-mode glow is skipped and only the subitem arc is drawn.
     */
    private boolean indicatorIdle = true;


    /**
     * Create new view with specified {@link android.content.Context},
     * attributes and styles
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public DialIndicatorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Create new view with specified {@link android.content.Context} and attributes
     * 
     * @param context
     * @param attrs
     */
    public DialIndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Create new view with context
     * 
     * @param context
     */
    public DialIndicatorView(Context context)
    {
        super(context);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    public void setIndicatorLength(float length)
    {
        this.indicatorLength = length;
    }


    /**
     * Only the sweep of the mode currently drawn changes, so the animation shrinks whichever glow
     * is on screen.
     */
    private void setGlowHalfSweepAngle(int sweep)
    {
        if (!Float.isNaN(touchPointAngle)) {
            touchGlowSweep = sweep;
        } else {
            idleGlowSweep = sweep;
        }
        invalidate();
    }


    public void setSegments(List<Integer> segments, float[] segmentStarts,
            float[] segmentWidths, int... skippedIndices)
    {
        int subitemCounts = segments.size();
        int startCounts = segmentStarts.length;
        int widthCounts = segmentWidths.length;
        // possible out of bounds / index errors
        if (subitemCounts != startCounts || subitemCounts != widthCounts
                || startCounts != widthCounts) {
            // Example: three subitem counts with two start angles throws here, before any field is
            // assigned, so the previous segments stay in use.
            throw new IllegalArgumentException(
                    "segment list and array arguments must have the same number of elements!");
        }

        this.segments = segments;
        this.segmentStarts = segmentStarts;
        this.segmentWidths = segmentWidths;
        // With no skipped indices the varargs array is empty, so the loop in setMainSelected does
        // nothing.
        this.skippedIndices = skippedIndices;
        
        // The paint and bounds are rebuilt only here, so changes to indicatorLength, padding or
        // size take effect on the next call.
        initDrawingObjects();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Kept for createArcBounds, which uses whatever size was last measured when setSegments
        // ran; before the first measure both are zero.
        this.viewWidth = this.getMeasuredWidth();
        this.viewHeight = this.getMeasuredHeight();
    }


    private void initDrawingObjects()
    {
        // In the layout editor nothing is created; onDraw returns early there, so the null paint
        // is never used.
        if (!isInEditMode()) {
            createArcPaint();
            createArcBounds();
        }
    }


    private void createArcPaint()
    {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(indicatorLength);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
    }


    private void createArcBounds()
    {
        // The bounds shrink by half the stroke width on every side, so the stroke's outer edge
        // sits on the padded area. With indicatorLength 30 and padding 10, top is 10 + 15 = 25.
        // The first two values are stored in RectF left and top in that order.
        float top = getPaddingLeft() + indicatorLength / 2f;
        float left = getPaddingTop() + indicatorLength / 2f;
        float right = viewWidth - getPaddingRight() - indicatorLength / 2f;
        float bottom = viewHeight - getPaddingBottom() - indicatorLength / 2f;
        arcBounds = new RectF(top, left, right, bottom);
    }


    public void setMainSelected(int index)
    {
        // Converts a position among visible items to an index into the segment arrays by stepping
        // past each skipped index at or below it. With skipped indices {1, 3}, index 2 becomes 3
        // after the first and 4 after the second; index 0 stays 0. No redraw is requested here.
        this.mainSelected = index;
        if (skippedIndices != null) {
            for (int skippedIndex : skippedIndices) {
                if (this.mainSelected >= skippedIndex) {
                    this.mainSelected++;
                }
            }
        }
    }


    public void setSubSelected(int index, boolean updateUI)
    {
        this.subSelected = index;
        // updateUI false marks the indicator idle so no glow is drawn; the redraw is skipped while
        // a touch angle is shown because touch mode does not read subSelected.
        indicatorIdle = !updateUI;
        if (Float.isNaN(touchPointAngle)) {
            invalidate();
        }
    }


    public void setTouchPointAngle(float touchPointAngle)
    {
        // Expects radians. Any non-NaN value switches onDraw into touch mode and turns the glow
        // on.
        this.touchPointAngle = touchPointAngle;
        indicatorIdle = false;
        invalidate();
    }


    public void startAnimation()
    {
        // Ends or cancels any previous set; ending runs its end listener, which resets the sweeps
        // and clears the touch angle.
        cancelAnimation();
        animatorSet = new AnimatorSet();

        AnimatorSet.Builder builder = null;

        // The move animation is added only in touch mode with a valid main index and a selected
        // subitem; otherwise only the glow shrink runs.
        if (!Float.isNaN(touchPointAngle) && mainSelected > -1
                && mainSelected < segmentStarts.length) {
            float mainStart = segmentStarts[mainSelected];
            int subitemCount = segments.get(mainSelected);
            if (subSelected != -1) {
                // first animate dial rotation

                // calculate the indicator angle for the given subitem
                float mainWidth = segmentWidths[mainSelected];
                float width = mainWidth / subitemCount;
                // Same value onDraw uses as startAngle in idle mode, so clearing the touch angle
                // at the end leaves the arc where it stopped. Example: start 0, width 60 and 3
                // subitems with subitem 1 gives 0 + 20 + 10 - 0.75 = 29.25 degrees.
                float indicatorAngle = mainStart + subSelected * width + width / 2f
                        - 0.75f;
                // Converted to radians to match touchPointAngle, which onDraw turns back into
                // degrees.
                float newTouchPointAngle = (float) Math.toRadians(indicatorAngle);

                ValueAnimator animator1 = ValueAnimator.ofFloat(touchPointAngle, newTouchPointAngle);
                animator1.setInterpolator(new AccelerateInterpolator());
                animator1.setDuration(getResources().getInteger(
                        android.R.integer.config_shortAnimTime));
                animator1.setStartDelay(150);
                animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        Float angle = (Float) animation.getAnimatedValue();
                        // Each frame stores the angle and requests a redraw through
                        // setTouchPointAngle.
                        setTouchPointAngle(angle);
                    }
                });

                builder = animatorSet.play(animator1);
            }
        }

        // Starts from the default half-sweep of the current mode, 12 idle or 28 touch, and shrinks
        // it to 1 degree.
        ValueAnimator animator2 = ValueAnimator.ofInt(Float.isNaN(touchPointAngle) ? 12
                : 28, 1);
        animator2.setInterpolator(new DecelerateInterpolator());
        animator2.setDuration(200);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer halfAngle = (Integer) animation.getAnimatedValue();
                setGlowHalfSweepAngle(halfAngle);
            }
        });
        // The glow shrink follows the rotation; without a rotation it waits 400 ms instead.
        if (builder != null) {
            builder.before(animator2);
        } else {
            animator2.setStartDelay(400);
            animatorSet.play(animator2);
        }

        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Runs on end and on cancel: restores the default sweeps and returns to idle mode.
                // indicatorIdle is set after setTouchPointAngle because that call sets it false.
                animatorSet = null;
                touchGlowSweep = 28;
                idleGlowSweep = 12;
                setTouchPointAngle(Float.NaN);
                indicatorIdle = true;
            }
        });

        animatorSet.start();
    }


    public void cancelAnimation()
    {
        if (animatorSet != null) {
            if (animatorSet.isRunning()) {
                // end() jumps to the final values and fires the end listener; a set that is not
                // running is cancelled instead.
                animatorSet.end();
            } else {
                animatorSet.cancel();
            }
            animatorSet = null;
        }
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isInEditMode()) {
            // don't do anything fancy during design time
            return;
        }

        // Idle mode needs setSegments to have run; touch mode instead needs the paint and a
        // RainbowRingDrawable image.
        if (Float.isNaN(touchPointAngle) && segments != null) {
            if (mainSelected > -1 && mainSelected < segmentStarts.length) {
                float mainStart = segmentStarts[mainSelected];
                int subitemCount = segments.get(mainSelected);

                // is a subitem selected? yes, draw the sub indicator
                if (subSelected != -1) {
                    // calculate the page sweep
                    float mainWidth = this.segmentWidths[mainSelected];
                    float width = mainWidth / subitemCount;
                    float indicatorAngle = mainStart + subSelected * width + width / 2f;
                    float startAngle = indicatorAngle - 0.75f;

                    // The ring drawable gives the arc the ring's colour at that angle; any other
                    // image gets the arc in the paint's current colour and no glow.
                    if (this.getDrawable() instanceof RainbowRingDrawable) {
                        RainbowRingDrawable rainbows = (RainbowRingDrawable) this.getDrawable();

                        // the indicator
                        arcPaint.setColor(rainbows.colorAt(indicatorAngle));
                        canvas.drawArc(arcBounds, startAngle, 1.5f, false, arcPaint);

                        // the glow
                        if (!indicatorIdle) {
                            float indicatorCenter = indicatorAngle - 0.5f;
                            // Glow: overlapping 1-degree arcs every 0.5 degrees across twice the
                            // half-sweep, with alpha falling linearly from 75 at the centre to 0
                            // at the edges. With idleGlowSweep 12 that is 48 arcs, and an arc 6
                            // degrees off centre gets alpha 37.
                            float indicatorStart = indicatorCenter - idleGlowSweep;
                            float indicatorEnd = indicatorCenter + idleGlowSweep;
                            float step = 0.5f;
                            float alphaRange = 75;
                            float alphaStep = -alphaRange / idleGlowSweep;
                            for (float angle = indicatorStart; angle < indicatorEnd; angle += step) {
                                int color = rainbows.colorAt(angle);
                                arcPaint.setColor(color);
                                int alpha = (int) (alphaStep
                                        * Math.abs(angle - indicatorCenter) + alphaRange);
                                // Set after setColor, which replaces the alpha with the colour's
                                // own.
                                arcPaint.setAlpha(alpha);
                                canvas.drawArc(arcBounds, angle, 1f, false, arcPaint);
                            }
                        }
                    } else {
                        canvas.drawArc(arcBounds, startAngle, 1.5f, false, arcPaint);
                    }
                }
            }
        } else if (!Float.isNaN(touchPointAngle) && arcPaint != null
                && this.getDrawable() instanceof RainbowRingDrawable) {
            // if touch point indicated by the touch point angle
            RainbowRingDrawable rainbows = (RainbowRingDrawable) this.getDrawable();

            // Touch mode starts the arc at the angle itself rather than centring it there.
            float angle = (float) Math.toDegrees(touchPointAngle);
            float indicatorPosition = angle;

            // the indicator
            arcPaint.setColor(rainbows.colorAt(indicatorPosition));
            canvas.drawArc(arcBounds, indicatorPosition, 1.5f, false, arcPaint);

            // the glow
            float startAngle = angle - touchGlowSweep;
            float endAngle = angle + touchGlowSweep;
            float step = 0.5f;
            float alphaRange = 100;
            float alphaStep = -alphaRange / touchGlowSweep;
            for (float indicatorAngle = startAngle; indicatorAngle < endAngle; indicatorAngle += step) {
                int indicatorColor = rainbows.colorAt(indicatorAngle);
                arcPaint.setColor(indicatorColor);
                int alpha = (int) (alphaStep
                        * Math.abs(indicatorAngle - indicatorPosition) + alphaRange);
                arcPaint.setAlpha(alpha);
                canvas.drawArc(arcBounds, indicatorAngle, 1f, false, arcPaint);
            }
        }
    }
}
