/*
 * Decides touch handling from the bounds of one view, found by id anywhere in the root view and
 * converted into this layout's coordinates. Measuring or laying out marks those bounds stale, and
 * the next touch recomputes them by summing left and top offsets up the parent chain. Touch events
 * are never passed on to child views; the return value alone reports whether an event was taken.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.util.Logger;

/**
 * RelativeLayout that consumes touch events outside the touchable view's bounds
 * and declines those inside them.
 */
public class RestrictTouchableRelativeLayout extends RelativeLayout {
    private static final String LOG_TAG = RestrictTouchableRelativeLayout.class.getSimpleName();

    /**
     * -1 means unset; with no id set the rect stays null and every touch is consumed.
     */
    private int touchableViewId = -1;
    private Rect touchableRect = null;
    private boolean touchableRectStale = false;

    public RestrictTouchableRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.debug(LOG_TAG, "onLayout", "");
        invalidateTouchableRect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.debug(LOG_TAG, "onMeasure", "");
        invalidateTouchableRect();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumed by default, which also covers the left drawer being open, no rect existing yet,
        // and the touchable view not being found.
        boolean dispatch = true;

        if (!calculateTouchableRect()) {
            if (touchableRect != null && touchableRect.contains((int) ev.getX(), (int) ev.getY())) {
                Logger.debug(LOG_TAG, "dispatchTouchEvent", "event is in touchable rect");
                dispatch = false;
            }
        }

        return dispatch;
    }

    public void invalidateTouchableRect() {
        touchableRectStale = true;

        Logger.info(LOG_TAG, "initTouchableRect", "touchable rect will be calculate again.");
    }

    /**
     * Does not mark the rect stale. A new id takes effect only when the rect is next computed: on
     * a touch while no rect exists, or after a measure or layout.
     */
    public void setTouchableViewId(int res) {
        touchableViewId = res;
        Logger.info(LOG_TAG, "setTouchableViewId", new StringBuilder().append(
                new StringBuilder().append("res - ").append(res).toString()).toString());
    }

    private boolean calculateTouchableRect() {
        boolean isNotReady = false;

        // while the global menu is open the touchable rect is not used
        if (((MusicRadioMainActivity) getContext()).isLeftDrawerOpen()) {
            isNotReady = true;
            Logger.error(LOG_TAG, "calculateTouchableRect",
                    "mr_radio_player_view is not available. global menu is opened");
        } else if (touchableRect == null || touchableRectStale) {
            if (touchableViewId > -1) {
                // Cleared before the lookup, so a missing view is not searched for again until the
                // next measure or layout, unless no rect exists yet.
                touchableRectStale = false;
                View root = getRootView();

                if (root != null) {
                    View touchableView = root.findViewById(touchableViewId);
                    if (touchableView == null) {
                        Logger.error(LOG_TAG, "calculateTouchableRect", "touchableView is null");
                        return true;
                    }
                    // Example: a touchable view 40 from the root's left, with this layout at 10,
                    // gives x 30, and width 100 makes the rect span 30 to 130. When this layout is
                    // the root, its own offset is taken as 0.
                    int x = getLeftInRoot(touchableView) - (this == root ? 0 : getLeftInRoot(this));
                    int y = getTopInRoot(touchableView) - (this == root ? 0 : getTopInRoot(this));
                    int width = touchableView.getWidth();
                    int height = touchableView.getHeight();
                    // In this layout's coordinates, matching the local event coordinates used for
                    // the touch test.
                    touchableRect = new Rect(x, y, x + width, y + height);
                    Logger.info(LOG_TAG, "calculateTouchableRect", new StringBuilder().append(
                            new StringBuilder().append("x - ").append(x).append(", y - ")
                                    .append(y).append(", width - ").append(width)
                                    .append(", height - ").append(height).append(", view - ")
                                    .append(touchableView).toString()).toString());
                }
            }
        }

        return isNotReady;
    }

    /**
     * get view's left position in rootview
     */
    private int getLeftInRoot(View view) {
        // Adds each view's left offset to its parent's until reaching a view whose parent is the
        // root; a view at 5 inside a parent at 20 gives 25. A null view counts as 0.
        int left = 0;

        if (view == null) {
            return left;
        } else {
            if (view.getParent() == view.getRootView()) {
                left = view.getLeft();
            } else {
                left = view.getLeft() + getLeftInRoot((View) view.getParent());
            }

            return left;
        }
    }

    /**
     * get view's top position in rootview
     */
    private int getTopInRoot(View view) {
        // Same walk as getLeftInRoot, summing top offsets instead.
        int top = 0;

        if (view == null) {
            return top;
        } else {
            if (view.getParent() == view.getRootView()) {
                top = view.getTop();
            } else {
                top = view.getTop() + getTopInRoot((View) view.getParent());
            }

            return top;
        }
    }
}
