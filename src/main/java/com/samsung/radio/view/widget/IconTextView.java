package com.samsung.radio.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 *
 * Custom TextView that has a icon
 *
 */
public class IconTextView extends TextView {

    /**
     * Initialize Widget
     * @param context Context
     */
    public IconTextView(Context context) {
        super(context);
    }

    /**
     * Initialize Widget
     * @param context Context
     * @param attributeSet AttributeSet
     */
    public IconTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Initialize Widget
     * @param context Context
     * @param attributeSet AttributeSet
     * @param defaultStyle default Style
     */
    public IconTextView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    /**
     * Sets the drawable to a square of the given dimension and puts it back as the only compound
     * drawable, on the left.
     */
    private void applyDrawableSize(int dimensionId, Drawable drawable) {
        int dimension = (int) getResources().getDimension(dimensionId);
        if (drawable != null) {
            drawable.setBounds(0, 0, dimension, dimension);
            setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Set the size of the icon
     * @param dimensionId resource id of the dimension. This dimension is used to set the drawable width and height.
     */
    public void setSize(int dimensionId) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the left drawable is resized; top, right and bottom are cleared.
        applyDrawableSize(dimensionId, drawables[0]);
    }
}
