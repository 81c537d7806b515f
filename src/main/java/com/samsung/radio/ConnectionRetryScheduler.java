/*
 * Delays what follows an error and runs it on the main thread. scheduleRetry posts one task that
 * may broadcast the network-setting action to this app, to restart the connection, and may
 * broadcast the error report carrying the error number. The class is a process-wide singleton
 * holding the application context. Posted tasks are never cancelled, so each call leads to its own
 * retry and report.
 */
package com.samsung.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.util.Logger;

/**
 * Schedules what follows a start-up or connection error (callers also name it ErrorReporter and
 * RadioErrorNotifier): after the delay the connection to the radio server is tried again, and the
 * user is told of the error through the UI's error report broadcast.
 */
public class ConnectionRetryScheduler {
    private static final String TAG = ConnectionRetryScheduler.class.getSimpleName();

    private static ConnectionRetryScheduler instance;

    private final Context context;

    /**
     * Bound to the main looper, so the posted work runs on the main thread whichever thread calls
     * scheduleRetry.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConnectionRetryScheduler(Context context) {
        // The application context is kept so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized ConnectionRetryScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionRetryScheduler(context);
        }
        return instance;
    }

    /**
     * @param errorNo error number, for example 10002 for a failed start-up
     * @param retry   try the connection again after the delay
     * @param notify  report the error to the UI after the delay
     * @param delayMs delay in milliseconds, 0 for at once
     */
    public void scheduleRetry(final int errorNo, final boolean retry, final boolean notify, long delayMs) {
        Logger.info(TAG, "scheduleRetry", "error " + errorNo + " retry " + retry + " notify " + notify
                + " delay " + delayMs);
        // With retry and notify both false, the task still runs but does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (retry) {
                    // The service restarts its API client on this setting change.
                    Intent retryIntent = new Intent("com.samsung.radio.service.action.MOBILE_NETWORK_SETTING_CHANGED");
                    // Limiting the intent to this package keeps the retry trigger from reaching
                    // other apps.
                    retryIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(retryIntent);
                }
                if (notify) {
                    Intent errorIntent = new Intent("com.samsung.radio.service.error_report");
                    errorIntent.putExtra("com.samsung.radio.service.errorNo", errorNo);
                    BroadcastHelper.sendWithFlags(context, errorIntent);
                }
            }
        }, delayMs);
    }
}
