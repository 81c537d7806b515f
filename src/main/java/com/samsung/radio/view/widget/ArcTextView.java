package com.samsung.radio.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.ToastHelper;

/**
 * Arc TextView Component
 *
 */
public class ArcTextView extends TextView {

    /**
     * Static, so the most recently created instance's density sets the threshold for all
     * instances.
     */
    private static int moveThreshold = -1;

    private static int clickTimeoutMs = 200;

    private static int arcRadiusDp = 20;

    private float textBoundsWidth;

    private float textBoundsHeight;

    private int cachedWidth;

    private int cachedHeight;

    private Paint textPaint = null;

    private int arcTextColor = Color.WHITE;

    private int arcTextWidth;

    private Path textPath = null;

    private float textTopPadding = 0;

    private float textY = 0;

    private boolean isTextConvex = true;

    private float downX;

    private float downY;

    private long downTime;

    private boolean isDragging;

    private View dialTouchHandler;

    /**
     * Constructor for Layout
     *
     * @param context
     * @param attrs
     */
    public ArcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Constructor for Java
     *
     * @param context
     */
    public ArcTextView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Constructor for Java
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ArcTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        // Converts the 20dp radius to pixels, e.g. 20 * 2.0 density = 40px.
        moveThreshold = (int) (arcRadiusDp * context.getResources().getDisplayMetrics().density);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(TextView.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(TextView.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Configure whether the arc is convex or concave relative to the top of the screen
     *
     * @param isTextConvex true for convex
     */
    public void setIsTextConvex(boolean isTextConvex) {
        this.isTextConvex = isTextConvex;
        updateLayout();
    }

    /**
     * Set the width of the text bounds
     *
     * @param textBoundsWidth dimension x
     */
    public void setTextBoundsWidth(float textBoundsWidth) {
        this.textBoundsWidth = textBoundsWidth;
        updateLayout();
    }

    /**
     * @param textBoundsHeight dimension y
     */
    public void setTextBoundsHeight(float textBoundsHeight) {
        this.textBoundsHeight = textBoundsHeight;
        updateLayout();
    }

    /**
     * Measures the dimensions
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once measured, the first size is reused and the layout inputs no longer change; this
        // keeps the arc bounds stable against text changes.
        if (cachedWidth > 0 && cachedHeight > 0) {
            super.setMeasuredDimension(getMeasuredWidthAndState(), getMeasuredHeightAndState());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            this.cachedWidth = getMeasuredWidth();
            this.cachedHeight = getMeasuredHeight();
            layoutText();
        }
    }

    /**
     * Set the arc text color
     *
     * @param arcTextColor color value
     */
    public void setArcTextColor(int arcTextColor) {
        this.arcTextColor = arcTextColor;
        updateLayout();
    }

    /**
     * Set text to display on arc
     */
    public void setArcText(CharSequence text) {
        super.setText(text);
        updateLayout();
    }

    /**
     * Get the arc text width
     *
     * @return 0 if not yet laid out
     */
    public int getArcTextWidth() {
        return arcTextWidth;
    }

    /**
     * Updates the layout paths and forces will draw the view again
     */
    public void updateLayout() {
        layoutText();
        invalidate();
        requestLayout();
    }

    /**
     * Calculate the path for the text and the paddings
     */
    private void layoutText() {
        if (isInEditMode()) {
            return;
        }

        int paddingV = getPaddingBottom() + getPaddingTop();
        float textHalfTopPadding = paddingV / 2f;

        // Precalc the bounds
        float xLeft = -(textBoundsWidth / 2 - cachedWidth / 2f);
        float yTop = 0;
        float yBottom = cachedHeight;

        if (isTextConvex) {
            yTop += textHalfTopPadding;
        } else {
            // Only compute y top, perspective is from bottom up
            yTop = -(textBoundsHeight - cachedHeight) - textHalfTopPadding;
        }

        if (isTextConvex) {
            yBottom = textHalfTopPadding + textBoundsHeight;
        } else {
            yBottom -= textHalfTopPadding;
        }

        // The arc area for alignment
        RectF bounds = new RectF(xLeft, yTop, xLeft + textBoundsWidth, yBottom);

        ensureText();
        initPaint();
        buildPath(bounds);

        // Measure the text
        Rect textBounds = new Rect();
        // Text width is measured with the same paint used for drawing, so getArcTextWidth matches
        // what is rendered.
        textPaint.getTextBounds(getText().toString(), 0, getText().length(), textBounds);
        arcTextWidth = textBounds.width();

        // Work out baseline
        float vOffsetForPadding = (cachedHeight - paddingV - textBounds.height()) / 2f;

        if (isTextConvex) {
            // Places the baseline so the glyph bounds sit centred in the padded area;
            // textTopPadding shifts it further.
            textY = vOffsetForPadding + textBounds.height() - textBounds.bottom + textTopPadding;
        } else {
            // For a concave arc the offset is negated because drawTextOnPath measures it against
            // the reversed path direction.
            textY = -vOffsetForPadding - textBounds.bottom + textTopPadding;
        }
    }

    /**
     * Make sure we always draw something to the screen
     */
    private void ensureText() {
        if (getText() == null) {
            setText("");
        }
    }

    /**
     * Configure the text's font & antialiasing paint
     */
    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(arcTextColor);
        textPaint.setTextSize(getTextSize());
        textPaint.setFakeBoldText(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(ToastHelper.getLatoTypeface());
    }

    /**
     * Build the path the text renders on
     */
    private void buildPath(RectF bounds) {
        textPath = new Path();
        // A half ellipse from the left point: clockwise over the top when convex, counterclockwise
        // under the bottom otherwise.
        textPath.addArc(bounds, 180, isTextConvex ? 180 : -180);

    }

    /**
     * Entry point for view drawing
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // In the layout editor layoutText is skipped, so the path and paint are null; fall back to
        // plain TextView drawing.
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawTextOnPath(getText().toString(), textPath, 0, textY, textPaint);
    }


    /**
     * Sets the view that receives touch events for the special cursor indices
     * @param dialTouchHandler
     */
    public void setDialTouchHandler(View dialTouchHandler) {
        this.dialTouchHandler = dialTouchHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the two lowest integer tags route touches to the dial handler; every other view
        // keeps normal TextView touch handling.
        Integer tag = (Integer)getTag(R.id.mr_station_cursor_index);

        // Touches on the special cursor indices are forwarded to the dial
        if (tag == null || (tag != Integer.MIN_VALUE && tag != Integer.MIN_VALUE + 1)) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();

        if (action == MotionEvent.ACTION_MOVE) {

            // The handler must be set before such touches arrive, or this throws.
            dialTouchHandler.dispatchTouchEvent(event);

            // A move beyond the threshold along either axis counts as a drag.
            boolean isMoveBeyondThreshold = Math.abs(event.getRawX() - downX) > moveThreshold
                    || Math.abs(event.getRawY() - downY) > moveThreshold;
            boolean isDownMoveTimedOut = System.currentTimeMillis() - downTime > clickTimeoutMs;

            // Once dragging starts it stays set until the up event.
            if (!isDragging && (isMoveBeyondThreshold || isDownMoveTimedOut)) {
                isDragging = true;
            }

        } else if (action == MotionEvent.ACTION_DOWN) {

            downX = event.getRawX();
            downY = event.getRawY();
            downTime = System.currentTimeMillis();
            dialTouchHandler.dispatchTouchEvent(event);

        } else if (action == MotionEvent.ACTION_UP) {

            // A short tap without a drag is treated as a click on this view, and the up event is
            // not forwarded.
            if (!isDragging) {
                performClick();
            } else {
                dialTouchHandler.dispatchTouchEvent(event);
            }

            isDragging = false;
        }

        // Consumes every event for these tags so the sequence keeps coming to this view.
        return true;
    }
}
