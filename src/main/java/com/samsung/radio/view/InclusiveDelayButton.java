/*
 * A Button that ignores clicks for 500 ms after one goes through, with the block shared by every
 * instance.
 */
package com.samsung.radio.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * UI Button Control with handler
 * InclusiveDelayButton handles everyone's click event to this button
 */
public class InclusiveDelayButton extends Button {
    /**
     * Static, so a click on any of these buttons blocks all of them until the delayed message
     * clears the flag.
     */
    private static boolean clickBlocked = false;

    public InclusiveDelayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        boolean pc = false;
        if (clickBlocked != true) {
            clickBlocked = true;

            // The Handler binds to the calling thread's looper, normally the UI thread; while the
            // flag is set, performClick returns false and no click listener runs.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    clickBlocked = false;
                }
            }.sendMessageDelayed(Message.obtain(), 500);

            pc = super.performClick();
        }
        return pc;
    }
}
