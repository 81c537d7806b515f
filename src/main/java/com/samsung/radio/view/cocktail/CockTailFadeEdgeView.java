/*
 * Fills the whole view with a linear gradient in one RGB colour, from fully transparent to fully
 * opaque, over mFadeLength pixels. The gradient runs downward in portrait and rightward otherwise,
 * and CLAMP keeps the opaque colour past that length.
 */
package com.samsung.radio.view.cocktail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

public class CockTailFadeEdgeView extends View {
	private Paint paint = new Paint();
	private int mOrientation;
	private int mRed;
	private int mGreen;
	private int mBlue;
	private int mFadeLength;

	public CockTailFadeEdgeView(Context context, int fadeLength, int orientation) {
		super(context);
		mFadeLength = fadeLength;
		mOrientation = orientation;
	}

	/**
	 * Channels are expected in the 0 to 255 range of Color.argb; nothing is redrawn here, so a new
	 * colour shows at the next onDraw.
	 */
	public void setColor(int red, int green, int blue) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int startColor = Color.argb(0, mRed, mGreen, mBlue);
		int endColor = Color.argb(255, mRed, mGreen, mBlue);
		// Any orientation other than portrait, including an undefined value, gets the horizontal
		// gradient.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			paint.setShader(new LinearGradient(0, 0, 0, mFadeLength, startColor, endColor,
					Shader.TileMode.CLAMP));
		} else {
			paint.setShader(new LinearGradient(0, 0, mFadeLength, 0, startColor, endColor,
					Shader.TileMode.CLAMP));
		}
		canvas.drawPaint(paint);
	}
}
