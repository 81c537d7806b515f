/*
 * Linear layout that fills itself with the rainbow progress layout resource when constructed.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.radio.cn.R;

public class RainbowProgressBar extends LinearLayout {

	public RainbowProgressBar(Context context, AttributeSet attr) {
		this(context, attr, -1);
	}

	public RainbowProgressBar(Context context, AttributeSet attr, int defaultStyle) {
		super(context, attr, defaultStyle);

		inflateLayout(context, attr, defaultStyle);

	}

	private final void inflateLayout(Context context, AttributeSet attr, int defaultStyle) {
		// Inflated without a parent, so the resource's root layout parameters are ignored and
		// addView applies this layout's defaults.
		View v = inflate(context, R.layout.mr_progress_rainbow, null);
		addView(v);
	}
}
