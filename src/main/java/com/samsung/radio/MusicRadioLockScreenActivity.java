/*
 * Shows a radio player view over the keyguard, with the keyguard dismissed. The activity closes on
 * a fast swipe of more than 200 px, when the user leaves it, or on the player exit broadcast; the
 * back key is ignored. A preference flag records whether it is shown: true in onCreate and false
 * in onDestroy. onTouch tracks velocity between ACTION_DOWN and ACTION_UP and finishes on the up
 * event once a qualifying swipe is seen.
 */
package com.samsung.radio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.widget.LockScreenRadioPlayerView;

public class MusicRadioLockScreenActivity extends Activity implements View.OnTouchListener {

    private VelocityTracker velocityTracker;

    private final static String TAG = MusicRadioLockScreenActivity.class.getSimpleName();

    private View mainLayout;

    private LockScreenRadioPlayerView playerView;

    /**
     * Combined with FLAG_SHOW_WHEN_LOCKED in setWindowFlags.
     */
    private final int wakeFlags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    private boolean exitRequested = false;

    private int touchDownX;
    private int touchDownY;
    private int maxFlingVelocity = -1;
    /**
     * FLAG_TRANSLUCENT_STATUS exists only from KitKat, hence the version check in onCreate.
     */
    private int secureFlags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and orientation are set before super.onCreate. Phones are locked to
        // portrait; devices with the tablet feature are not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(secureFlags);
        }

        if (!MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mr_custom_lockscreen_layout);
        // A failure to set the flags is only logged, and the activity continues.
        try {
            setWindowFlags(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mainLayout = this.findViewById(R.id.widget_main_layout);
        mainLayout.setOnTouchListener(this);

        playerView = (LockScreenRadioPlayerView)this.findViewById(R.id.widget_player_view);

        PreferencesHelper.putBoolean2("com.samsung.radio.lockscreen.is_shown", true);

        // finish activity if received exit broadcast
        registerReceiver(exitReceiver, new IntentFilter("com.samsung.radio.service.player.exit"));
    }

    /**
     * Set window flags
     *
     * @param add true if adding
     */
    public void setWindowFlags(boolean add) {
        if (add) {
            this.getWindow().addFlags(wakeFlags
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            this.getWindow().clearFlags(wakeFlags
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app, for example by pressing Home, closes the lock screen.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshed on each focus change and passed as the cap to computeCurrentVelocity; until
        // the first call the value is -1.
        maxFlingVelocity = ViewConfiguration.get(this)
                .getScaledMaximumFlingVelocity();
    }

    @Override
    public void onBackPressed() {
        // Back key is ignored
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(exitReceiver);

        PreferencesHelper.putBoolean2("com.samsung.radio.lockscreen.is_shown", false);

        Logger.debug(TAG, "LockScreenCheck onDestroy()", "onDestroy called");
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        try {
            // Obtained lazily on the first event, then recycled and cleared on ACTION_UP or on any
            // exception.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }

            velocityTracker.addMovement(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mainLayout.requestFocus();

                touchDownX = (int)event.getX();
                touchDownY = (int)event.getY();

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                // Units of 600 give velocity in pixels per 600 ms, which is the scale of the
                // thresholds in isFastFling.
                velocityTracker.computeCurrentVelocity(600, maxFlingVelocity);
                int speedX = (int)velocityTracker.getXVelocity();
                int speedY = (int)velocityTracker.getYVelocity();

                boolean result = isFastFling(speedX, speedY);

                if (result) {
                    Logger.debug(TAG, "onTouch()", "lockScreen! true case getX :" + event.getX()
                            + " getY :" + event.getY());

                    // It returns true when x and y are changed approximately 200 pixels or +,
                    // and then it is considered as user intention.
                    if (((touchDownX - (int)event.getX()) < -200)
                            || ((touchDownX - (int)event.getX()) > 200)
                            || ((touchDownY - (int)event.getY()) < -200)
                            || ((touchDownY - (int)event.getY()) > 200)) {
                        // Once set, this stays true; the activity finishes at ACTION_UP. For
                        // example, down at (100, 500) and a move to (100, 250) at speedY -900
                        // gives dy 250 > 200, so the exit is requested.
                        exitRequested = true;
                    }
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                velocityTracker.recycle();
                velocityTracker = null;

                if (exitRequested) {
                    this.finish();
                    System.gc();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        } catch (Exception exception) {
            // Any exception while tracking recycles the tracker and closes the screen.
            exception.printStackTrace();

            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }

            this.finish();
            System.gc();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // Always true, so the layout consumes every touch event.
        return true;
    }

    private boolean isFastFling(int speedX, int speedY) {

        Logger.debug(TAG, "isVelocitySpeedChecker()", "lockScreen! X :" + speedX + " Y :" + speedY);

        // True when either component exceeds 700 in magnitude, except at exactly ±1100, which the
        // strict comparisons leave out. For example, speedX 800 gives true, while speedX 1100 with
        // speedY 0 gives false.
        return (speedX > 1100) || (speedX > 700 && speedX < 1100) ||
                (speedX < -700 && speedX > -1100) || (speedX < -1100) || (speedY > 1100) ||
                (speedY > 700 && speedY < 1100) || (speedY < -700 && speedY > -1100)
                || (speedY < -1100);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.samsung.radio.service.player.exit".equals(intent.getAction())) {
                Logger.info(TAG, "onReceive", "got exit");
                finish();
            }
        }
    };
}
