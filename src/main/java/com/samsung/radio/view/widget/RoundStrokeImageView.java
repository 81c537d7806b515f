/*
 * Draws a thin translucent ring over an ImageView's content, centred in the view. It uses the same
 * diameter, stroke and colour resources as RollingBannerView. onMeasure stores the sizes that
 * onDraw uses to place the ring.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.samsung.radio.cn.R;

public class RoundStrokeImageView extends ImageView {

    private int viewWidth;
    private int viewHeight;
    private int diameter;
    private int strokeWidth;
    private Paint strokePaint;


    public RoundStrokeImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initPaint();

    }

    public RoundStrokeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundStrokeImageView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Resources are read once at construction, so later changes to the resources are not picked up
     * by an existing view.
     */
    private void initPaint() {
        diameter = (int) this.getResources().getDimension(
                R.dimen.mr_floating_banner_detail_image_diameter);
        strokeWidth = (int) this.getResources().getDimension(
                R.dimen.mr_floating_banner_stroke_thickness);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(getResources().getColor(R.color.mr_white_translucent_25_opercity));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        storeMeasuredSize(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Stores the sizes from the measure specs rather than getMeasuredWidth/Height; with an AT_MOST
     * spec these are the largest allowed sizes, not the final ones.
     */
    private void storeMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
        super.onDraw(canvas);
        // Subtracting half the stroke keeps the ring inside the diameter: a diameter of 60 with a
        // stroke of 2 draws radius 29, covering 28 to 30.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, diameter / 2 - strokeWidth / 2,
                this.strokePaint);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
