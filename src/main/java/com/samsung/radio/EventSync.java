/*
 * Debounces user input through a process-wide singleton that holds click-blocked and touch-blocked
 * flags. Each call raises a flag if it is clear and posts a Runnable that clears it after the
 * cool-down. The return value tells the caller whether the input arrived inside an earlier window.
 */
package com.samsung.radio;

import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.samsung.radio.util.Logger;

/**
 * Used to sync queued event handling
 *
 */
public class EventSync {
    /**
     * Singleton instance.
     */
    private static EventSync instance = null;
    /**
     * True if currently blocking click input.
     */
    private boolean clickBlocked = false;
    /**
     * True if currently blocking touch input.
     */
    private boolean touchBlocked = false;
    /**
     * The handler to call for action
     */
    private Handler handler = new Handler();


    /**
     * SKIP_BOTH_MODE also locks the drawer for the length of the cool-down.
     */
    public enum SkipMode {
        SKIP_CLICK_MODE,
        SKIP_TOUCH_MODE,
        SKIP_BOTH_MODE
    };

    /**
     * Default constructor.
     */
    private EventSync() {

    }

    /**
     * The Handler field is created with the instance and binds to the calling thread's Looper, so
     * the first call must come from a thread that has one, and the reset Runnables then run on
     * that thread.
     */
    public synchronized static EventSync getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new EventSync();
        return instance;
    }

    /**
     * This method will check if click events are not blocked. If so, then it will a block click events for the
     * duration requested.
     *
     * @param coolDownTime  The amount of time you want to block click events.
     *
     * @return True if click events were already blocked, false otherwise.
     */
    public boolean debounceClick(final int coolDownTime) {
        // Example: debounceClick(500) at t=0 returns false and blocks; at t=200 it returns true; a
        // call after 500 ms returns false again. Calls made during a block do not extend it.
        boolean ret = clickBlocked;
        if (!clickBlocked) {
            clickBlocked = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickBlocked = false;
                }
            }, coolDownTime);
        }

        return ret;
    }

    /**
     * This will handle queuing an event based on the mode specified.
     *
     * @param drawerLayout Drawer pointer, used to handle locking.
     * @param coolDownTime The cooldown time
     * @param mode Which inputs to block.
     */
    public boolean applySkipMode(final DrawerLayout drawerLayout, final int coolDownTime, SkipMode mode) {
        // Each mode returns the previous blocked state of the inputs it covers; drawerLayout is
        // only used in SKIP_BOTH_MODE, so it may be null for the other modes.
        boolean ret = false;
        switch(mode) {
        case SKIP_CLICK_MODE:
            ret = clickBlocked;
            if (!clickBlocked) {
                clickBlocked = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickBlocked = false;
                    }
                }, coolDownTime);
            }
            break;
        case SKIP_TOUCH_MODE:
            ret = touchBlocked;
            if (!touchBlocked) {
                touchBlocked = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchBlocked = false;
                    }
                }, coolDownTime);
            }
            break;
        case SKIP_BOTH_MODE:
            ret = clickBlocked || touchBlocked;
            // Starts only when both inputs are free; if either is already blocked it returns true
            // and leaves the other flag and the drawer as they are.
            if (!clickBlocked && !touchBlocked) {
                // The start drawer is held open for the window, and the Runnable unlocks it when
                // the window ends.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.START);
                clickBlocked = true;
                touchBlocked = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchBlocked = false;
                        clickBlocked = false;
                        Logger.debug("EventSync", "run", "drawerLayout.setDrawerLockMode()");
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                    }
                }, coolDownTime);
            }
            break;
        default:
            break;
        }

        return ret;
    }




}
