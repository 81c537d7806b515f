/*
 * Fills a RelativeLayout with two full-width gradient images: a top one sized to 42% of the screen
 * height and a bottom one matching the parent. setupViews builds and adds them from the
 * constructor, and updateTopImageHeight resizes the top one against the current display metrics.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.radio.cn.R;

/**
 * Custom relative layout that draws a gradient background view
 *
 *
 */
public class BackgroundGradientLayout extends RelativeLayout {

    private ImageView topImage;

    private ImageView bottomImage;

    /**
     * Kept so updateTopImageHeight can read display metrics after construction.
     */
    private Context context;


    public BackgroundGradientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {
        this.context = context;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // E.g. a 2000-pixel-tall screen gives an 840-pixel top gradient; the cast truncates
        // fractions.
        float gradientHeight = 0.42f * displayMetrics.heightPixels;
        // Insert the background views
        LayoutParams trackParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) gradientHeight);

        topImage = new ImageView(context);
        topImage.setLayoutParams(trackParams);
        topImage.setBackground(context.getResources()
                .getDrawable(R.drawable.gradient_top));

        bottomImage = new ImageView(context);
        bottomImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        bottomImage.setBackground(context.getResources().getDrawable(
                R.drawable.gradient_bottom));


        // The bottom image is added later, so it draws over the top image.
        addView(topImage);
        addView(bottomImage);
    }


    public void updateTopImageHeight() {
        if (topImage != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float gradientHeight = 0.42f * displayMetrics.heightPixels;

            // Recomputed from the current screen height; a fresh LayoutParams replaces the old
            // one.
            ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) gradientHeight);
            topImage.setLayoutParams(params);
        }
    }
}
