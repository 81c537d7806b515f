/*
 * Turns drags and flings along one axis into an integer scroll offset and reports it to an
 * IntValueListener. While the finger moves it reports the live offset without storing it. On
 * release it commits the drag distance and snaps to an item boundary with a decelerating
 * ValueAnimator whose frames update scrollOffset and notify the listener, unless the RegionTest
 * treats the gesture as inside its region. setRollingItemHeight and setTouchListener must be
 * called before a release is handled, because itemHeight is a divisor and touchListener is
 * dereferenced.
 */
package com.samsung.radio.view.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class RollingScrollView extends FrameLayout {
    private ValueAnimator animator;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    /**
     * Committed scroll position; it changes only on release, on animation frames and in
     * resetScroll.
     */
    private int scrollOffset;
    private int velocity;
    private int targetOffset;
    private int targetIndex;
    /**
     * Whole cells added for a fast fling, negative for a positive velocity.
     */
    private int extraSteps;
    private int itemHeight;
    /**
     * Offset at which the first item sits centred; snapping measures cell indices from this
     * origin.
     */
    private int initialScrollPosition;
    private boolean portrait;
    private VelocityTracker velocityTracker;
    private IntValueListener scrollListener;
    private RegionTest touchListener;

    public RollingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        velocityTracker = VelocityTracker.obtain();
    }

    public RollingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        velocityTracker = VelocityTracker.obtain();
    }

    public RollingScrollView(Context context) {
        super(context);
        velocityTracker = VelocityTracker.obtain();
    }

    public void setRollingItemHeight(int height) {
        itemHeight = height;
    }

    public void setInitialScrollPosition(int offset) {
        initialScrollPosition = offset;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The orientation chooses which axis and which velocity component drive scrolling.
        portrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        portrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        velocityTracker.recycle();
    }

    public void setScrollListener(IntValueListener listener) {
        scrollListener = listener;
    }

    public void setTouchListener(RegionTest listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int x = (int)event.getX();
        int y = (int)event.getY();

        // A new touch cancels any running snap. Because each animation frame has already written
        // scrollOffset, the finger continues from where the animation stopped.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            lastX = x;
            lastY = y;
            velocityTracker.clear();
            if(animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        // Every event, including the down, is fed to the tracker, which was cleared on the down,
        // so the velocity covers only this gesture.
        velocityTracker.addMovement(event);

        if(event.getAction() == MotionEvent.ACTION_UP) {
            // When the RegionTest accepts the down and up points, the drag distance is not added
            // to scrollOffset and no snap runs.
            if (touchListener.isInside(downX, downY, x, y)) {
                return result;
            }
            else {
                if(portrait) {
                    // Moving the finger up or left increases the offset; for example, a drag from
                    // y=400 to y=300 adds 100.
                    scrollOffset += downY - y;
                }
                else {
                    scrollOffset += downX - x;
                }

                requestDisallowInterceptTouchEvent(false);
                // A unit of 1000 gives velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                if(portrait) {
                    velocity = (int) velocityTracker.getYVelocity();
                }
                else {
                    velocity = (int) velocityTracker.getXVelocity();
                }

                // Integer division truncates toward zero, and a positive distance is then bumped
                // by one. With itemHeight 120, initialScrollPosition -190 and scrollOffset 60, the
                // distance is 250, which gives 2 and then 3.
                targetIndex = (scrollOffset - initialScrollPosition) / itemHeight;
                if(scrollOffset - initialScrollPosition > 0) {
                    targetIndex++;
                }

                // A negative velocity (finger moving up or left) snaps one cell beyond
                // targetIndex, and any other velocity snaps one cell before it. In the example,
                // -500 px/s gives (1+3)*120 = 480, and adding the origin gives 290.
                if(velocity < 0) {
                    targetOffset = (1 + targetIndex) * itemHeight;
                }
                else {
                    targetOffset = (-1 + targetIndex) * itemHeight;
                }

                targetOffset = targetOffset + initialScrollPosition;

                // Flings faster than 9000 px/s skip extra cells in the fling's direction. A
                // velocity of -13000 gives 1 + 3 = 4 cells, so the snap goes to 290 + 480 = 770.
                if(Math.abs(velocity) > 9000) {
                    extraSteps = 1 + Math.abs(velocity) / 4000;
                    if(velocity > 0) {
                        extraSteps *= -1;
                    }

                    animateTo(targetOffset + extraSteps * itemHeight);
                    result = false;
                }
                else {
                    animateTo(targetOffset);
                    result = false;
                }
            }
        }

        // Live preview: the listener sees the committed offset plus the current drag, while
        // scrollOffset itself stays unchanged until release.
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if(portrait) {
                notifyScroll(scrollOffset + (downY - y));
                // Once a single event moves more than 5px, ancestors are asked not to intercept,
                // so an enclosing scroller does not take over the drag; release restores
                // interception.
                if(Math.abs(lastY - y) > 5) {
                    requestDisallowInterceptTouchEvent(true);
                }
            }
            else {
                notifyScroll(scrollOffset + (downX - x));
                if(Math.abs(lastX - x) > 5) {
                    requestDisallowInterceptTouchEvent(true);
                }
            }
        }

        lastX = x;
        lastY = y;

        return result;
    }

    private void animateTo(int position) {
        // Allows 200 ms per cell travelled, with at least 300 ms. Travelling 480px at 120px per
        // cell takes 800 ms, while 60px computes to 100 and is raised to 300.
        int duration = Math.abs(position - scrollOffset) * 200 / itemHeight;
        duration = Math.max(duration, 300);
        animator = ValueAnimator.ofInt(scrollOffset, position);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a normal end clears the reference; after a cancel, the touch-down code has
                // already set it to null.
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newPos = (Integer)animation.getAnimatedValue();
                // Each frame commits the animated value, so scrollOffset always matches what the
                // listener last saw during a snap.
                scrollOffset = newPos;
                notifyScroll(newPos);
            }
        });
        animator.start();
    }

    public void notifyScroll(int offset) {
        if(scrollListener != null) {
            scrollListener.onValue(offset);
        }
    }

    /**
     * Moves straight back to the origin and tells the listener, without animating.
     */
    public void resetScroll() {
        scrollOffset = initialScrollPosition;
        notifyScroll(initialScrollPosition);
    }
}
