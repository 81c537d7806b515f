/*
 * ScrollView whose scrolling can be switched off. When scrollEnabled is false, both the intercept
 * and touch handlers return false without calling the superclass, so the view neither takes
 * gestures from its children nor handles touches itself. downCatch is only stored and read back
 * through its accessors.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class StoppableScrollView extends ScrollView {

    /**
     * Starts enabled, so the view behaves as a plain ScrollView until setScrollEnabled(false) is
     * called.
     */
    private boolean scrollEnabled = true;
    private boolean downCatch = false;

    public StoppableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StoppableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoppableScrollView(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setDownCatch(boolean downCatch) {
        this.downCatch = downCatch;
    }

    public boolean isDownCatch() {
        return downCatch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled it never intercepts, so children receive every event unchanged.
        if(scrollEnabled) return super.onInterceptTouchEvent(ev);
        else return scrollEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled it reports touches as not handled, so they go back to the parent.
        if(scrollEnabled) return super.onTouchEvent(event);
        else return scrollEnabled;
    }
}
