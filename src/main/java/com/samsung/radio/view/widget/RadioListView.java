/*
 * Keeps one timestamp per list, read from the monotonic elapsedRealtime clock, so the throttle
 * covers every item of that list but not other lists.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/*
 * ListView that ignores item clicks within 500 ms of the previous one.
 */
public class RadioListView extends ListView {

    //Members
    private long lastItemClickTime = 0;

    public RadioListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioListView(Context context) {
        super(context);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean returnVal = false;
        long currentClickTime = SystemClock.elapsedRealtime();
        // A click exactly 500 ms later is still dropped. Dropped clicks return false and do not
        // move the timestamp, so rapid taps cannot extend the window.
        if (currentClickTime - lastItemClickTime > 500) {
            lastItemClickTime = currentClickTime;
            returnVal = super.performItemClick(view, position, id);
        }

        return returnVal;
    };
}
