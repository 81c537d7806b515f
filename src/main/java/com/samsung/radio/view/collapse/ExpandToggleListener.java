package com.samsung.radio.view.collapse;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.samsung.radio.cn.R;

/**
 * Controls an animation with expand/collapse functionality
 * This listener can be used for clicking events to expand/collapse a view
 */
public class ExpandToggleListener implements View.OnClickListener, Animation.AnimationListener
{

    /**
     * View to expand/collapse
     */
    private View view;
    /**
     * Image that displays Up/Down arrow
     */
    private ImageView imageView;
    /**
     * Context used to read resources
     */
    private Context context;
    /**
     * Whether we are animating
     */
    private boolean animating = false;
    /**
     * Reference to the resource related to animation time
     */
    private int duration = android.R.integer.config_shortAnimTime;
    /**
     * State listener that should be notified
     */
    private ListStateListener listener = null;

    /**
     * Sets the listener
     * @param listener List state listener
     */
    public void setListener(ListStateListener listener)
    {
        this.listener = listener;
    }

    /**
     * List state change callback
     */
    public interface ListStateListener
    {
        /**
         * Notification for list state change
         * @param expanded Flag which indicates that list has been expanded ( true ) or collapsed ( false )
         */
        void onListStateChanged(boolean expanded);
    }


    /**
     * Constructor
     * @param context Context used to read resources
     * @param view View to expand/collapse
     * @param imageView Image that will display an indicator, whether view is expanded or collapsed
     */
    public ExpandToggleListener(final Context context, final View view, final ImageView imageView)
    {
        this.context = context;
        this.view = view;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v)
    {
        // A view that is GONE expands on click; one that is VISIBLE or INVISIBLE collapses.
        setExpanded(view.getVisibility() == View.GONE);
    }

    /**
     * Expands or collapses the view
     * @param expanded Flag whether the view should be expanded ( true ) or collapsed ( false )
     */
    public void setExpanded(final boolean expanded)
    {
        // Clicks that arrive during a running animation are ignored. The flag is set only in
        // onAnimationStart, so a second call before the animation actually starts is not blocked.
        if (!animating)
        {
            int imageResId;
            int expandCollapse;
            if (expanded)
            {
                imageResId = R.drawable.mr_tips_help_arrow_up;
                // 0 selects expanding in HeightAnimation, and any other value selects collapsing.
                expandCollapse = 0;
            }
            else
            {
                imageResId = R.drawable.mr_tips_help_arrow_down;
                expandCollapse = 1;
            }

            imageView.setImageResource(imageResId);

            // The String constructor takes the heights from measurement, not from a passed value.
            HeightAnimation animation = new HeightAnimation(view,
                    context.getResources().getInteger(duration), expandCollapse,
                    "NotUsed");
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(this);
            view.startAnimation(animation);
            if (listener != null) {
                // The listener is told at the start of the animation, not when it ends.
                listener.onListStateChanged(expandCollapse == 0);
            }
        }
    }

    /**
     * Duration of the expand/collapse animation.
     * @return Duration in milliseconds
     */
    public int getDuration()
    {
        // duration holds a resource id, not milliseconds; the actual value is read from resources
        // on each call.
        return context.getResources().getInteger(duration);
    }


    @Override
    public void onAnimationStart(Animation animation)
    {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

}
