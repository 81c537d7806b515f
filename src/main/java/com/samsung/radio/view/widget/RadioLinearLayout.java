/*
 * Linear layout that drops any click arriving one second or less after the last accepted one,
 * timed with the monotonic elapsedRealtime clock so wall-clock changes have no effect.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RadioLinearLayout extends LinearLayout {

    //Member.
    private long lastClickTime = 0;

    public RadioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RadioLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {

        long currentClickTime = SystemClock.elapsedRealtime();

        boolean returnVal = false;

        // Only accepted clicks move lastClickTime: clicks at 5000, 5800 and 6001 ms are accepted,
        // dropped (800 ms) and accepted (1001 ms); dropped clicks return false.
        if(currentClickTime - lastClickTime  > 1000){
            lastClickTime= currentClickTime;
            returnVal = super.performClick();
        }

        return returnVal;

    };


}
