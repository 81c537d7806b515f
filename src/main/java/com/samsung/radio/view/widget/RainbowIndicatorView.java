/*
 * Image view that draws a short arc over its drawable as an indicator at a chosen angle. Measuring
 * sets the arc's stroke width from the view width and a ring-width dimension, then builds the
 * paint and the arc bounds. onDraw colours the wedge by sampling the drawable at the wedge's
 * middle angle when that drawable is a RainbowRingDrawable.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.samsung.radio.cn.R;
import com.samsung.radio.graphics.drawables.RainbowRingDrawable;

public class RainbowIndicatorView extends ImageView {

	// layout size
	private int width, height;

	// indicator length
	private float indicatorLength = 30;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float indicatorAngle = 0f;

	private RectF arcBounds = null;

	public RainbowIndicatorView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public RainbowIndicatorView(Context context, AttributeSet attr, int defaultStyle) {
		super(context, attr, defaultStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		width = getMeasuredWidth();
		height = getMeasuredHeight();

		// ring width
		Resources res = getResources();
		int ringWidth = res.getDimensionPixelSize(R.dimen.mr_rainbow_ring_width);

		// Integer division: width 301 and ring width 40 give 130, not 130.5.
		indicatorLength = (width - ringWidth) / 2;

		setupDrawing();
	}

	public void setIndicatorLength(float length) {
		indicatorLength = length;

		refresh();
	}

	/**
	 * Only stores the angle; it shows at the next draw, for example after refresh.
	 */
	public void setIndicatorAngle(float angle) {
		indicatorAngle = angle;
	}

	public void refresh() {
		setupDrawing();

		invalidate();
		requestLayout();
	}
	
	/**
	 * set paint and arc bounds
	 */
	private void setupDrawing() {
		// get drawing objects
		if (!isInEditMode()) {
			initPaint();
			updateArcBounds();
		}
	}

	/**
	 * initialize paint
	 */
	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(indicatorLength);
		paint.setStrokeCap(Paint.Cap.BUTT);
	}

	private void updateArcBounds() {
		// set indicator bounds
		float left = getPaddingLeft() + indicatorLength / 2;
		float top = getPaddingTop() + indicatorLength / 2;
		float right = (width - getPaddingRight()) - indicatorLength / 2;
		float bottom = (height - getPaddingBottom()) - indicatorLength / 2;

		arcBounds = new RectF(left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// skipped in the layout editor
		if (!isInEditMode()) {
			float startAngle = indicatorAngle;
			// The indicator is a 1.5° wedge. Its colour is sampled at its middle angle, in degrees
			// as the drawable takes it.
			float sweepAngle = 1.5f;
			float color_angle = indicatorAngle + sweepAngle / 2f;

			Drawable rainbow = getDrawable();

			if (rainbow instanceof RainbowRingDrawable) {
				int color = ((RainbowRingDrawable) rainbow).colorAt(color_angle);
				paint.setColor(color);
			}

			// Without a RainbowRingDrawable the arc keeps the paint's last colour, white after
			// initPaint.
			canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
		}
	}
}
