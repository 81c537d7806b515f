/*
 * Draws an oval stroke ring whose color sweeps around the circle through red, yellow, green, cyan,
 * blue, magenta and back to red, rotated by an offset angle. The constructors resolve any
 * defaulted size, angle or thickness from resources and pass them to configure. configure sets up
 * the stroke paint, a SweepGradient centered on the given size and rotated by the offset, and an
 * oval shape inset by half the stroke. colorAt reproduces the gradient's color at a given angle by
 * interpolating the same color table, using the offset stored during configure.
 */
package com.samsung.radio.graphics.drawables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.samsung.radio.cn.R;

/**
 * A ring drawable that displays in seven vibrant colors around the circumference.
 */
public class RainbowRingDrawable extends ShapeDrawable
{
    /**
     * Red appears at both ends so the sweep has no seam where it wraps.
     */
    private static final int[] SWEEP_COLORS = new int[] {
        Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
    };
    
    private SweepGradient sweepGradient;
    
    /**
     * Stored by configure so colorAt measures angles from the same start as the rotated gradient.
     */
    private float offsetAngle;
    
    /**
     * Constructs an instance using the default configuration dimensions.
     * 
     * @param context the context which supplies the dimensions
     */
    public RainbowRingDrawable(Context context)
    {
        // -1 and NaN mark each value as unset, so the next constructor loads its default.
        this(context, -1, -1, Float.NaN, -1);
    }
    
    /**
     * Constructs an instance with the given configuration. Non-provided items will use the defaults.
     * 
     * @param context the context used to load dimensions
     * @param width the width in pixels
     * @param height the height in pixels
     * @param offsetAngle the angle to offset the sweep gradient
     * @param ringThickness the thickness in pixels
     */
    public RainbowRingDrawable(Context context, int width, int height, float offsetAngle, int ringThickness)
    {
        Resources res = context.getResources();
        
        // A ringThickness other than -1 is itself passed to getDimensionPixelSize, so it is looked
        // up as a dimension resource id rather than used as pixels.
        configure(res,
                (width == -1 ? res.getDimensionPixelSize(R.dimen.mr_rainbow_ring_width) : width),
                (height == -1 ? res.getDimensionPixelSize(R.dimen.mr_rainbow_ring_height) : height),
                (Float.isNaN(offsetAngle) ? res.getInteger(R.integer.mr_rainbow_ring_offset_angle) : offsetAngle),
                (ringThickness == -1 ? res.getDimensionPixelSize(R.dimen.mr_rainbow_ring_thickness)
                        : res.getDimensionPixelSize(ringThickness)));
    }
    
    private void configure(Resources res, int width, int height, float offsetAngle, final int ringThickness)
    {
        Paint p = getPaint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(ringThickness);
        
        sweepGradient = new SweepGradient(width/2f, height/2f, SWEEP_COLORS, null);
        
        Matrix m = new Matrix();
        m.postRotate(this.offsetAngle = offsetAngle, width/2f, height/2f);
        sweepGradient.setLocalMatrix(m);
        
        // The factory returns the one gradient built above for every resize, so the gradient stays
        // centered on the configured size even if the drawable's bounds change.
        setShaderFactory(new ShaderFactory() {
            @Override
            public Shader resize(int width, int height)
            {
                return sweepGradient;
            }
        });
        
        setBounds(0, 0, width, height);
        
        setIntrinsicWidth(width);
        setIntrinsicHeight(height);
        
        setShape(new OvalShape() {
            @Override
            protected void onResize(float width, float height)
            {
                // Insetting the oval by half the stroke keeps the whole stroke inside the bounds:
                // with a 10 px thickness on 100 by 100, the oval runs from 5 to 95.
                rect().set(ringThickness / 2f, ringThickness / 2f,
                        width - ringThickness / 2f,
                        height - ringThickness / 2f);
            }
        });
    }
    
    private int lerp(int start, int end, float progress)
    {
        // Rounds the interpolated step: lerp(255, 0, 0.5) is 255 + round(-127.5), which is 128.
        return start + Math.round((end - start) * progress);
    }
    
    public int colorAt(float theta)
    {
        // The angle is measured from the offset as a fraction of a turn, and a negative fraction
        // is shifted up by one turn: with offset 90, an angle of 0 gives -0.25 and then 0.75.
        float progress = (theta - offsetAngle) / 360f;
        
        if (progress < 0f) {
            progress += 1f;
        }
        
        // Fractions still out of range clamp to the table ends, which are both red.
        if (progress <= 0f) {
            return SWEEP_COLORS[0];
        } else if (progress >= 1f) {
            return SWEEP_COLORS[SWEEP_COLORS.length - 1];
        }
        
        // Spreads the fraction over the six segments between the seven colors: 0.25 gives 1.5, so
        // the color lies halfway between yellow and green and comes out as red 128, green 255,
        // blue 0.
        final float transformedProgress = progress * (SWEEP_COLORS.length-1);
        int startIndex = (int) transformedProgress;
        
        float cycleProgress = transformedProgress - startIndex;
        
        int startColor = SWEEP_COLORS[startIndex];
        int endColor = SWEEP_COLORS[startIndex + 1];
        
        return Color.argb(
                lerp(Color.alpha(startColor), Color.alpha(endColor), cycleProgress),
                lerp(Color.red(startColor), Color.red(endColor), cycleProgress),
                lerp(Color.green(startColor), Color.green(endColor), cycleProgress),
                lerp(Color.blue(startColor), Color.blue(endColor), cycleProgress));
    }
}
