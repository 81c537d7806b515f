package com.samsung.radio.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

/**
 * Arc View that renders text across a bounds and an arc.
 *
 */
public class ArcTextOverlayImageView extends ImageView {


    private static final String logTag = ArcTextOverlayImageView.class.getSimpleName();

    private float viewWidth;

    private float viewHeight;

    private float textBoundsWidth;

    private float textBoundsHeight;

    private CharSequence arcText;

    protected Paint textPaint = null;

    private int arcTextColor = Color.WHITE;

    private float arcTextSize;

    private int arcTextWidth;

    protected Path textPath = null;

    private float textTopPadding;

    private float textOffset = 0f;

    protected float textY = 0;

    protected boolean isCircle = false;

    private boolean isTextConvex = true;

    /**
     * @param context
     * @param attrs
     */
    public ArcTextOverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * @param context
     */
    public ArcTextOverlayImageView(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ArcTextOverlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Instructs view to render top text if false render bottom text
     *
     * @param isTextConvex
     */
    public void setIsTextConvex(boolean isTextConvex) {
        this.isTextConvex = isTextConvex;
    }

    /**
     * Set the view dimensions
     *
     * @param width
     * @param height
     */
    public void setViewSize(float width, float height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Set the width of the text bounds
     *
     * @param textBoundsWidth
     */
    public void setTextBoundsWidth(float textBoundsWidth) {
        this.textBoundsWidth = textBoundsWidth;
    }

    /**
     * @param textBoundsHeight
     */
    public void setTextBoundsHeight(float textBoundsHeight) {
        this.textBoundsHeight = textBoundsHeight;
    }

    /**
     * Set the arc text color
     *
     * @param arcTextColor color value
     */
    public void setArcTextColor(int arcTextColor) {
        this.arcTextColor = arcTextColor;
    }

    /**
     * Set the arc text
     *
     * @param arcText non null cs
     */
    public void setArcText(CharSequence arcText) {
        this.arcText = arcText;
    }

    /**
     * Set the text size
     *
     * @param arcTextSize non zero size to use
     */
    public void setArcTextSize(float arcTextSize) {
        this.arcTextSize = arcTextSize;
    }

    /**
     * Set the text top padding; text will start this distance from the top/bottom of the bounds
     *
     * @param arcTextSize
     */
    public void setTextTopPadding(float arcTextSize) {
        // Logs the view size before the padding is applied, since layoutText later mutates these
        // fields.
        Logger.warn(logTag, "setTextTopPadding", "mViewWidth: " + viewWidth + ", mViewHeight: "
                + viewHeight + ", padding: " + arcTextSize);
        this.textTopPadding = arcTextSize;
    }

    /**
     * Sets software rendering below SDK 16 and lays the text out again.
     */
    public void finishSetup() {
        // On SDK below 16 the view falls back to software rendering before the text path is laid
        // out again.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        }
        updateLayout();
    }

    public void setTextOffset(float offset_y) {
        this.textOffset = offset_y;
    }

    public int getArcTextWidth() {
        return arcTextWidth;
    }

    /**
     * Call after mutating state. Note: not same as invalidate
     */
    public void updateLayout() {
        // Layout must run first so the paint and path exist before the next draw.
        layoutText();
        invalidate();
        requestLayout();
    }

    /**
     * Layout the paint and path
     */
    private void layoutText() {
        if (isInEditMode()) {
            return;
        }

        // These fields are reduced in place, so every layoutText call shrinks them again; set the
        // sizes and bounds again before each updateLayout.
        viewWidth -= textTopPadding;
        viewHeight -= textTopPadding;

        textBoundsWidth -= textTopPadding;
        textBoundsHeight -= textTopPadding;

        // Combines view padding with the text padding; half of it is applied on each side of the
        // arc box.
        int verticalOffset = getPaddingBottom() + getPaddingTop() + (int) textTopPadding;
        float halfVerticalOffset = verticalOffset / 2f;

        viewWidth += (getPaddingLeft() + getPaddingRight());
        viewHeight += (verticalOffset);

        // When the text box is wider than the view it is centred by shifting left, e.g. bounds
        // 300, view 200, half offset 10 gives xLeft = -(150 - 100 - 10) = -40.
        float bottomPoint = -(textBoundsWidth / 2 - viewWidth / 2 - halfVerticalOffset);
        float bottomCircle = (viewWidth - textBoundsWidth)/2 + halfVerticalOffset;
        
        // The two formulas differ only in sign arrangement and both centre the box horizontally
        // plus the half offset.
        float xLeft = textBoundsWidth > viewWidth ? bottomPoint : bottomCircle;
        float yTop = 0 ;
        float yBottom = viewHeight;

        // Convex text hangs below the top padding; concave text is anchored from the bottom so the
        // box extends above the view.
        if (isTextConvex) {
            yTop += halfVerticalOffset;
        } else {
            yTop = -(textBoundsHeight - viewHeight) - halfVerticalOffset;
        }

        if (isTextConvex) {
            yBottom = halfVerticalOffset + textBoundsHeight;
        } else {
            yBottom -= halfVerticalOffset;
        }

        RectF bounds = new RectF(xLeft, yTop, xLeft + textBoundsWidth, yBottom);

        // ensureText must run before measuring, since arcText may still be null.
        ensureText();
        initPaint();
        buildPath(bounds);

        Rect textBounds = new Rect();
        textPaint.getTextBounds(arcText.toString(), 0, arcText.length(), textBounds);
        arcTextWidth = textBounds.width();
        // The baseline offset is the caller's value only; unlike ArcTextView no centring is
        // computed.
        textY = textOffset;
    }

    /**
     * Make sure we always draw something to the screen
     */
    private void ensureText() {
        if (arcText == null) {
            arcText = "";
        }
    }

    /**
     * Construct our paint object for rendering
     */
    protected void initPaint() {
        // A new paint each layout picks up the latest colour, size and typeface.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(arcTextColor);
        textPaint.setTextSize(arcTextSize);
        textPaint.setFakeBoldText(false);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(ToastHelper.getLatoTypeface());
    }

    /**
     * Build the path the text renders on
     */
    private void buildPath(RectF bounds) {
        textPath = new Path();

        if (isCircle) {
            textPath.addOval(bounds, Path.Direction.CCW);
        } else {
            // Starts at 135 degrees and sweeps 270 clockwise for convex, or starts at 225 degrees and
            // sweeps 270 counterclockwise for concave, leaving a 90 degree gap around the bottom or top.
            textPath.addArc(bounds, isTextConvex ? 135 : 225, isTextConvex ? 270 : -270);
        }
    }

    /**
     * Renders text on a circular path, instead of arcular path.
     */
    public void setCircle() {
        // Takes effect only on the next updateLayout, when the path is rebuilt as a full oval.
        isCircle = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Requires updateLayout to have run first; textPath and textPaint are null until then.
        canvas.drawTextOnPath(arcText.toString(), textPath, 0, textY, textPaint);
    }

}
