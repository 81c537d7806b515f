package com.samsung.radio.view.collapse;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that will ease between different view heights on a view's height property
 */
public class HeightAnimation extends Animation
{
    /**
     * View whose height is changed
     */
    private View view;

    /**
     * Start height of view in pixels
     */
    private int startHeight = 0;
    /**
     * Target height of view in pixels
     */
    private int targetHeight = 0;

    /**
     * The direction of the animation: 0 expands, any other value collapses
     */
    private int mode;

    /**
     * Constructor
     * @param view The view whose height will be animated
     * @param duration The duration of the animation
     * @param mode 0 to expand the view, any other value to collapse it
     */
    public HeightAnimation(final View view, final int duration, final int mode)
    {
        // The measured height serves as the target when expanding and the start when collapsing,
        // so the view should have been measured before this call; an unmeasured view gives 0.
        this(view, duration, mode, view.getMeasuredHeight());
    }

    /**
     * Constructor that takes the heights from the view's measurement
     * @param view The view whose height will be animated
     * @param duration The duration of the animation
     * @param mode 0 to expand the view, any other value to collapse it
     * @param dummy Not used
     */
    public HeightAnimation(final View view, final int duration, final int mode, final String dummy)
    {
        setDuration(duration);
        this.view = view;
        this.mode = mode;
        
        // Expanding measures the view first, then shrinks its layout height to 0 and makes it
        // visible, so the first frame starts from nothing.
        if (mode == 0)
        {
            //Based on whether the view has been measured, construct/reuse an appropriate width measure spec
            int widthMeasureSpec = (view.getMeasuredWidth() == 0)? 
                View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getMeasuredWidth(), View.MeasureSpec.EXACTLY):
                View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            //Use the height specified in the layout params
            int heightMeasureSpec = view.getLayoutParams().height;
            //Make a measure pass to compute the final height
            view.measure(widthMeasureSpec, heightMeasureSpec);
            //If the height of the view is defined as MATCH_PARENT or WRAP_CONTENT, that value is the target
            if(heightMeasureSpec == ViewGroup.LayoutParams.MATCH_PARENT || heightMeasureSpec == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                // MATCH_PARENT and WRAP_CONTENT are negative constants, so the target is a
                // layout-param flag rather than a pixel size; the interpolated frames then compute
                // negative heights until the final frame restores the flag.
                targetHeight = heightMeasureSpec;
            }
            else
            {
                //If the height of the view is defined to a value, the measured height is the target
                targetHeight = view.getMeasuredHeight();
            }
            //Make initial height 0
            view.getLayoutParams().height = 0;
            //Make the view visible
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            //No measurement issue as we expect the view to collapse to height = 0
            //Start with the current height that is determined automatically
            startHeight = view.getMeasuredHeight();
        }
    }

    /**
     * Constructor
     * @param view The view whose height will be animated
     * @param duration The duration of the animation
     * @param mode 0 to expand the view, any other value to collapse it
     * @param height Target height when expanding, start height when collapsing
     */
    public HeightAnimation(final View view, final int duration, final int mode, final int height)
    {
        setDuration(duration);
        this.view = view;
        this.mode = mode;
        
        // Same steps as the measuring constructor, but a fixed layout height is replaced by the
        // given height instead of the measured one.
        if (mode == 0)
        {
            //Based on whether the view has been measured, construct/reuse an appropriate width measure spec
            int widthMeasureSpec = (view.getMeasuredWidth() == 0)? 
                View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getMeasuredWidth(), View.MeasureSpec.EXACTLY):
                View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            //Use the height specified in the layout params
            int heightMeasureSpec = view.getLayoutParams().height;
            //Make a measure pass
            view.measure(widthMeasureSpec, heightMeasureSpec);
            //If the height of the view is defined as MATCH_PARENT or WRAP_CONTENT, that value is the target
            if(heightMeasureSpec == ViewGroup.LayoutParams.MATCH_PARENT || heightMeasureSpec == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                targetHeight = heightMeasureSpec;
            }
            else
            {
                //If the height of the view is defined to a value, the given height is the target
                targetHeight = height;
            }
            //Make initial height 0
            view.getLayoutParams().height = 0;
            //Make the view visible
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            //No measurement issue as we expect the view to collapse to height = 0
            //Start with the given height
            startHeight = height;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        super.applyTransformation(interpolatedTime, t);
        if (mode == 0)
        {
            // The last frame writes the exact target because the int cast below truncates; with a
            // target of 200 and a time of 0.999, the cast gives 199.
            if (interpolatedTime == 1)
            {
                //Set the final target height
                view.getLayoutParams().height = targetHeight;
            }
            else
            {
                // Linear in the interpolated time: a target of 300 at 0.5 gives a height of 150.
                view.getLayoutParams().height = (int) (targetHeight*interpolatedTime);
            }
            // Changing the layout params alone does not resize the view; a new layout pass has to
            // be requested on every frame.
            view.requestLayout();
        }
        else
        {
            //Collapse
            if (interpolatedTime == 1)
            {
                //Make the view invisible as it is completely collapsed
                view.setVisibility(View.GONE);
                //Restore the original height that is saved during constructor call
                view.getLayoutParams().height = startHeight;
            }
            else
            {
                // At 0.25 with a start of 400 the height is 400 - 100 = 300.
                view.getLayoutParams().height = startHeight - (int) (startHeight*interpolatedTime);
                view.requestLayout();
            }
        }
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
