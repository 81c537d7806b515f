/*
 * Image view that loads resource images through AlbumArt's sampled decoder at a target size taken
 * from its XML layout_width and layout_height. setImageResource therefore produces a bitmap sized
 * for the view rather than decoding the resource at full size. The size is read once at
 * construction; MATCH_PARENT, or a missing attribute, stands for the full display dimension.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.radio.service.util.AlbumArt;
import com.samsung.radio.util.Logger;

public class RadioImageView extends ImageView {

    //Members
    private Context context;
    private static final String logTag = RadioImageView.class.getSimpleName();
    /**
     * TypedArray indexes 0 and 1 follow this order.
     */
    int[] layoutAttrs = {
        android.R.attr.layout_width,
        android.R.attr.layout_height
    };
    private int layoutWidth;
    private int layoutHeight;

    // Constructors
    public RadioImageView(Context context) {
        // Not inflated from XML, so layoutWidth and layoutHeight stay 0, and those are the values
        // setImageResource passes to the decoder.
        super(context);
        this.context = context;
    }

    public RadioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readLayoutAttributes(context, attrs);
    }

    public RadioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readLayoutAttributes(context, attrs);
    }

    private void readLayoutAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray layoutAttributeArray = this.context.obtainStyledAttributes(attrs, layoutAttrs);
        // getLayoutDimension returns pixels for explicit sizes and the negative MATCH_PARENT or
        // WRAP_CONTENT constants otherwise. Only MATCH_PARENT is replaced here, for example by
        // 1080 on a 1080-wide display.
        layoutWidth = layoutAttributeArray.getLayoutDimension(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutHeight = layoutAttributeArray.getLayoutDimension(1, ViewGroup.LayoutParams.MATCH_PARENT);
        if (layoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        }
        if (layoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        }
        layoutAttributeArray.recycle();

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // context is set by every constructor.
        Logger.warn(logTag, "setImageResource", "resId: " + resId);
        // Decodes at the layout size read at construction, then shows the result through
        // setImageBitmap.
        Bitmap bitmap = AlbumArt.decodeSampledBitmapFromResource(context.getResources(), resId,
            layoutWidth, layoutHeight);
        this.setImageBitmap(bitmap);

    }

}
