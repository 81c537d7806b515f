/*
 * Draws a bitmap clipped to a rounded rectangle by filling the round rect with a paint whose
 * shader is the bitmap. The constructor scales the bitmap so its height equals twice the corner
 * radius. onBoundsChange sets the rectangle to the bounds size minus the inset on each side, and
 * draw fills that rectangle with the given corner radius. Alpha and color filter go straight to
 * the shared paint.
 */
package com.samsung.radio.graphics.drawables;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * This class is a drawable that renders a bitmap with rounded corners.
 */
public class RoundedBitmapDrawable extends Drawable
{
    private final Paint paint;
    private final RectF bounds = new RectF();

    private final float radius;
    private final int inset;
    
    private final BitmapShader shader;
    
    private final int intrinsicWidth, intrinsicHeight;

    public RoundedBitmapDrawable(Bitmap bitmap, int intrinsicWidth, int intrinsicHeight,
            float radiusPixels, int insetPixels)
    {
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;
        
        this.radius = radiusPixels;
        
        // CLAMP repeats the edge pixels wherever the rectangle extends beyond the scaled bitmap.
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        
        int bitmapHeight = bitmap.getHeight();
        Matrix m = new Matrix();
        // Scales the bitmap height to twice the radius: a radius of 20 on an 80 px tall bitmap
        // gives 0.5, so it is drawn 40 px tall.
        float scale = radius * 2 / bitmapHeight;
        m.postScale(scale, scale);
        shader.setLocalMatrix(m);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        
        this.inset = insetPixels;
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        // Uses only the width and height of the new bounds, so the rectangle starts at the inset
        // from the canvas origin: 100 by 100 with inset 4 gives 4,4 to 96,96.
        this.bounds.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
    }

    @Override
    public void draw(Canvas canvas)
    {
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    @Override
    public int getOpacity()
    {
        // Translucent because the rounded corners leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        paint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth()
    {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return intrinsicHeight;
    }

    @Override
    public int getMinimumWidth()
    {
        return intrinsicWidth;
    }

    @Override
    public int getMinimumHeight()
    {
        return intrinsicHeight;
    }
}
