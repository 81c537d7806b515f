/*
 * Feeds broadcasts into DormancyManager: screen on and off are only logged, while a reset action
 * restarts the countdown unless it is paused.
 */
package com.samsung.radio.dormancy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.radio.util.Logger;

public class DormancyTimerReceiver extends BroadcastReceiver {

    private static final String TAG = DormancyTimerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        // Stays -1 when the intent has no extras, which restart reads as the default timeout;
        // extras without the key give getInt's default of 0, a countdown that expires at once.
        int millis = -1;
        if (extras != null) {
            millis = extras.getInt(DormancyManager.EXTRA_KEY);
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Logger.debug(TAG, "onReceive", "Screen has been turned OFF");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Logger.debug(TAG, "onReceive", "Screen has been turned ON");
        } else if (intent.getAction().equals(DormancyManager.ACTION_RESET)) {
            if (!DormancyManager.isPaused()) {
                Logger.debug(TAG, "onReceive", "Timer reset has been called from the receiver");
                DormancyManager.restartWithTimeout(millis);
            }
        }
    }
}
