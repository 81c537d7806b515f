/*
 * Draws an image that can be panned through a caller-supplied translate matrix and scaled about
 * the canvas centre. Callers hand in the matrix with setImageTranslateMatrix, queue a pan with
 * setPanOffset and set or animate the scale, and these setters request a redraw. The next draw
 * clamps the queued offset, folds it into that same matrix, clears it and pushes the matrix back
 * as the image matrix. Panning runs only after setPanningEnabled(true) and while a matrix is set;
 * the scale applies on every draw.
 */
package com.samsung.radio.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.samsung.radio.cn.R;
import com.samsung.radio.service.util.AlbumArt;
import com.samsung.radio.util.Logger;

public class PanImageView extends RadioImageView {

    // Members
    private float[] matrixValues = new float[9];
    /**
     * Uniform canvas scale applied about the centre in draw; 1 draws at natural size.
     */
    private float scaleFactor = 1.f;
    /**
     * Held by reference, not copied; draw folds each pan into it, so its translation is the
     * running pan position.
     */
    private Matrix imageTranslateMatrix;
    /**
     * Pending pan in pixels, applied on the next panning draw and then reset to 0; a second
     * setPanOffset before that draw replaces it rather than adding to it.
     */
    private float panOffsetX;
    private float panOffsetY;
    private boolean panningEnabled = false;
    /**
     * Only stored and returned here; nothing in this class reads it while drawing.
     */
    private boolean currentBlur = false;

    // Constructors
    public PanImageView(Context context) {
        super(context);
    }

    public PanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        if (panningEnabled && imageTranslateMatrix != null) {
            // Get view size.
            final float viewWidth = getWidth();
            final float viewHeight = getHeight();

            // The clamp treats the image as spanning the view's longest side on both axes, so the
            // allowed translation on an axis is [viewSide - longestSide, 0].
            final float viewLongestSide = Math.max(viewWidth, viewHeight);

            // Get current image offset.
            imageTranslateMatrix.getValues(matrixValues);
            final float matrixX = matrixValues[Matrix.MTRANS_X];
            final float matrixY = matrixValues[Matrix.MTRANS_Y];

            // Calculate offset.
            float offsetX = clampOffset(matrixX, panOffsetX, viewWidth, viewLongestSide);
            float offsetY = clampOffset(matrixY, panOffsetY, viewHeight, viewLongestSide);

            // If the view dimension already covers the longest side,
            // do not apply translation in that direction
            offsetX = zeroIfFits(offsetX, viewWidth, viewLongestSide);
            offsetY = zeroIfFits(offsetY, viewHeight, viewLongestSide);

            // postTranslate mutates the shared matrix, so the pending offset is consumed once it
            // has been applied.
            imageTranslateMatrix.postTranslate(offsetX, offsetY);
            panOffsetX = 0.0f;
            panOffsetY = 0.0f;

            // Done before super.draw so this frame already shows the new translation.
            setImageMatrix(imageTranslateMatrix);
        }

        // Apply the scale
        final float centerX = canvas.getWidth() / 2.0f;
        final float centerY = canvas.getHeight() / 2.0f;
        canvas.scale(scaleFactor, scaleFactor, centerX, centerY);
        // If super.draw throws, the canvas is pointed at a display-sized decode of a fallback
        // drawable and drawn once more; a failure there is only printed, so exceptions from
        // super.draw do not leave this method.
        try {
            super.draw(canvas);
        } catch (Exception e) {
            Logger.error("PanImageView", "draw", "Draw Error Change Default Image");
            e.printStackTrace();
            try {
                Context context = getContext();
                if (context != null) {
                    int width = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                    int height = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
                    canvas.setBitmap(AlbumArt.decodeSampledBitmapFromResource(
                        context.getApplicationContext().getResources(),
                        R.drawable.spl_bg, width, height));
                    super.draw(canvas);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Calculate the pan offset from the given image matrix, offset value and
     * view dimension value.
     *
     * @param matrixValue
     *            the image matrix value (X or Y)
     * @param inputPanOffset
     *            the pan offset value to evaluate (X or Y)
     * @param viewDimensionValue
     *            the view dimension (width or height)
     * @param viewMaxSize
     *            the longest side of the view
     * @return the pan offset value
     */
    private float clampOffset(final float matrixValue, final float inputPanOffset,
            final float viewDimensionValue, final float viewMaxSize) {
        // Only one bound moves: when the view side equals the longest side both stay 0, otherwise
        // min drops to viewSide - longestSide.
        float minPanOffset = 0;
        float maxPanOffset = 0;
        float returnablePanOffset = inputPanOffset;
        final float currentPanOffset = matrixValue + returnablePanOffset;

        if (viewMaxSize <= viewDimensionValue) {
            maxPanOffset = viewDimensionValue - viewMaxSize;
        } else {
            minPanOffset = viewDimensionValue - viewMaxSize;
        }

        // Calculate offset.
        if (currentPanOffset < minPanOffset) {
            returnablePanOffset = minPanOffset - matrixValue;
        } else if (currentPanOffset > maxPanOffset) {
            returnablePanOffset = maxPanOffset - matrixValue;
        }
        return returnablePanOffset;
    }

    private float zeroIfFits(float offset, float viewDimension, float longerSide) {
        return (longerSide <= viewDimension) ? 0 : offset;
    }

    /**
     * Enable Panning mode
     */
    public void setPanningEnabled(final boolean enablePanning) {
        // Clearing the pending offsets discards a pan queued before the toggle; no redraw is
        // requested here.
        panningEnabled = enablePanning;
        panOffsetX = 0.0f;
        panOffsetY = 0.0f;
    }

    public void setCurrentBlur(final boolean isBlur) {
        currentBlur = isBlur;
    }

    /**
     * get Current is blur
     *
     * @return currentBlur
     */
    public boolean getCurrentBlur() {
        return currentBlur;
    }

    /**
     * Set ImageTranslateMatrix.
     */
    public void setImageTranslateMatrix(Matrix transMatrix) {
        // Passing null turns panning off in draw regardless of panningEnabled.
        imageTranslateMatrix = transMatrix;
        invalidate();
    }

    /**
     * Set PanOffset.
     */
    public void setPanOffset(final float panOffsetX, final float panOffsetY) {
        // Only the case where all four values are 0 skips the update, so repeated zero pans do not
        // trigger redraws.
        if (this.panOffsetX != 0 || panOffsetX != 0 || !(this.panOffsetY == 0 & panOffsetY == 0)) {
            this.panOffsetX = panOffsetX;
            this.panOffsetY = panOffsetY;
            invalidate();
        }
    }

    /**
     * Set Scale Factor.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        invalidate();
    }

    /**
     * Returns the target scale when an animation was started, or null when the current scale
     * already reaches the fit scale.
     */
    public Float animateToFitScale() {
        Float returnValue = null;
        int width = getWidth() -getPaddingLeft() - getPaddingRight();

        int height = getHeight() - getPaddingTop() - getPaddingBottom();


        // For a 1000x500 content area the fit scale is min(1000/1000, 500/1000) = 0.5. Before
        // layout both sizes are 0, 0f/0f is NaN, the comparison below is false and null is
        // returned.
        float biggest = Math.max(width, height);
        float defaultScale = Math.min((float) width / biggest, (float) height
                / biggest);

        if (scaleFactor < defaultScale) {
            returnValue = defaultScale;
            // Each frame goes through setScaleFactor, which invalidates the view, easing from the
            // current scale to the fit scale over the platform medium animation time.
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(scaleFactor, defaultScale);
            scaleAnimator.setInterpolator(new DecelerateInterpolator());
            scaleAnimator.setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Float newValue = (Float) animator.getAnimatedValue();
                    setScaleFactor(newValue);
                }
            });
            scaleAnimator.start();
        }

        return returnValue;
    }

}
