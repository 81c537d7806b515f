/*
 * Throttles clicks across every instance of this layout. An accepted click sets a static lock that
 * a Handler clears 3 seconds later. While the lock is set, performClick returns false and
 * touch-down events are consumed after the view is marked non-clickable, so a click on one
 * instance blocks all of them.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.samsung.radio.util.Logger;

public class ProductItemPricingLayout extends RelativeLayout {
    private static final String logTag = ProductItemPricingLayout.class.getSimpleName();
    private static boolean clickLocked = false;

    public ProductItemPricingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProductItemPricingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductItemPricingLayout(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        boolean returnVal = false;
        Logger.trace(logTag, "performClick", "is clicked. - " + clickLocked);

        if (clickLocked == false) {
            clickLocked = true;
            // The no-argument Handler binds to the calling thread's Looper, so performClick must
            // run on a thread that has one, normally the UI thread.
            new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    clickLocked = false;
                };
            }.sendMessageDelayed(Message.obtain(), 3000);

            returnVal = super.performClick();
        }

        return returnVal;

    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        Logger.trace(logTag, "onTouchEvent", "action - " + action);
        if (action == event.ACTION_DOWN) {
            Logger.trace(logTag, "onTouchEvent", "is clicked. - " + clickLocked);
            if (clickLocked) {
                // Returning true claims the gesture without click handling; setClickable(true) on
                // a later down, after the lock clears, restores normal clicks.
                setClickable(false);
                return true;
            }
            setClickable(true);

        }
        return super.onTouchEvent(event);

    }
}
