/*
 * Darkens two opposite edges of the view with gradients that fade from a translucent colour to
 * fully transparent toward the middle, leaving a clear gap around a centred image. In portrait the
 * bands sit at the top and bottom, in landscape at the left and right. onMeasure recomputes the
 * band length and both shaders from the measured size, and onDraw fills the two bands.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.radio.cn.R;

public class GradientFilterView extends View {
    /**
     * Chooses vertical or horizontal bands. onConfigurationChanged keeps it current, but the
     * shaders change only on the next measure pass.
     */
    private boolean isPortrait;
    private int viewWidth;
    private int viewHeight;

    private int gradientLength;

    private int[] gradientColors;
    private float[] gradientPositions;

    private Paint topPaint;
    private Paint bottomPaint;

    private int imageInterval;
    private int imageDiameter;

    /**
     * Initializing GradientFilterView
     * @param context Application context
     */
    public GradientFilterView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Initializing GradientFilterView
     * @param context Application context
     * @param attrs AttributeSet
     */
    public GradientFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Initializing GradientFilterView
     * @param context Application context
     * @param attrs AttributeSet
     * @param defStyle default style
     */
    public GradientFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        gradientColors = new int[2];
        gradientColors[0] = getResources().getColor(R.color.mr_translucent_40_opercity);
        // The second colour stop is fully transparent, so each band fades out toward the centre.
        gradientColors[1] = 0x00000000;
        gradientPositions = new float[2];
        gradientPositions[0] = 0;
        gradientPositions[1] = 1;

        imageDiameter = (int) getResources().getDimension(R.dimen.mr_floating_banner_detail_image_diameter);
        imageInterval = (int) getResources().getDimension(R.dimen.mr_floating_banner_detail_image_interval);

        topPaint = new Paint();
        topPaint.setAntiAlias(true);
        bottomPaint = new Paint();
        bottomPaint.setAntiAlias(true);
    }

    /* (non-Javadoc)
     * @see android.view.View#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateGradients(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Update Linear Gradient view shader depends on orientation.
     * @param widthMeasureSpec width measure
     * @param heightMeasureSpec height measure
     */
    private void updateGradients(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the measure specs rather than from the resolved measured size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        imageInterval = (int) getResources().getDimension(R.dimen.mr_floating_banner_detail_image_interval);
        if (isPortrait) {
            // Each band runs from its edge to imageInterval short of the image; for a height of
            // 1000, a diameter of 300 and an interval of 20, the length is 500 - 150 - 20 = 330.
            gradientLength = (viewHeight / 2) - (imageDiameter / 2) - imageInterval;
            topPaint.setShader(new LinearGradient(0, 0, 0, gradientLength, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
            // The bottom gradient starts at the far edge and runs inward, mirroring the top one,
            // so both bands are darkest at the view's edges.
            bottomPaint.setShader(new LinearGradient(0, viewHeight, 0, viewHeight - gradientLength, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
        } else {
            gradientLength = (viewWidth / 2) - (imageDiameter / 2) - imageInterval;
            topPaint.setShader(new LinearGradient(0, 0, gradientLength, 0, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
            bottomPaint.setShader(new LinearGradient(viewWidth, 0, viewWidth - gradientLength, 0, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isPortrait) {
            // The rectangles match the gradient spans, so each band ends exactly where its
            // gradient reaches transparent.
            canvas.drawRect(0, 0, viewWidth, gradientLength, topPaint);
            canvas.drawRect(0, viewHeight - gradientLength, viewWidth, viewHeight, bottomPaint);
        } else {
            canvas.drawRect(0, 0, gradientLength, viewHeight, topPaint);
            canvas.drawRect(viewWidth - gradientLength, 0, viewWidth, viewHeight, bottomPaint);
        }
    }
}
