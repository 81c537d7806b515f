/*
 * Extends the support DrawerLayout in three ways. Exceptions thrown by its touch handling and
 * scroll computation are printed and swallowed, and the touch override then returns false, so the
 * event is not consumed. Drawers whose gravity is exactly END are measured a second time from the
 * parent's specs and their own margins. Restoring saved state pops the hosting Activity's whole
 * fragment back stack and closes the start drawer.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.radio.util.Logger;

public class RadioDrawerLayout extends DrawerLayout {

    public RadioDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg) {
        boolean returnVal = false;
        try {
            returnVal = super.onTouchEvent(arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Re-measure the drawers on the end side
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Only an exact Gravity.END match is re-measured; LEFT, RIGHT and combined gravity
            // values fall through. With an exact 1080px width spec, a MATCH_PARENT drawer with
            // 16px side margins gets an exact 1048px width from getChildMeasureSpec.
            if (lp.gravity == Gravity.END) {
                final int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin
                    + lp.rightMargin, lp.width);
                final int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin
                    + lp.bottomMargin, lp.height);
                child.measure(drawerWidthSpec, drawerHeightSpec);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Logger.error(RadioDrawerLayout.class.getSimpleName(), "onRestoreInstanceState",
            "onRestoreInstanceState");
        super.onRestoreInstanceState(state);

        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            FragmentManager fm = activity.getFragmentManager();
            // popBackStackImmediate pops one entry synchronously per call, so the count drops on
            // each pass and the loop ends with an empty stack.
            while (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
                Logger.debug(RadioDrawerLayout.class.getSimpleName(), "onRestoreInstanceState",
                    "onRestoreInstanceState BackStackEntryCount: " + fm.getBackStackEntryCount());
            }
        }
        // Runs even when the context is not an Activity, so the start drawer is closed after every
        // restore.
        closeDrawer(Gravity.START);
    };

    @Override
    public void computeScroll() {
        try {
            super.computeScroll();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("RadioDrawerLayout", "computeScroll", "DrawerLayout computeScroll");
        }
    };

}
