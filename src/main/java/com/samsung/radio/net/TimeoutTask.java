/*
 * Runs once a request's response deadline passes and reports that request's ID to the request
 * manager. The delay is read from app properties when the task is built, and it can be overridden
 * before scheduling. It is measured in milliseconds, as TIMEOUT_UNIT says.
 */
package com.samsung.radio.net;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.net.request2.RequestManager;

import java.util.concurrent.TimeUnit;

class TimeoutTask implements Runnable {
    protected static final String TAG = TimeoutTask.class.getSimpleName();

    public static final TimeUnit TIMEOUT_UNIT = TimeUnit.MILLISECONDS;

    /**
     * The constructor replaces this initial value in both of its branches.
     */
    private long timeoutMs = 400000;

    private final Integer requestId;


    public TimeoutTask(Integer requestId) {
        this.requestId = requestId;

        MusicRadioProperties props = MusicRadioProperties
                .getInstance(MusicRadioApp.getAppContext().getApplicationContext()
                        .getResources());
        if (props != null) {
            timeoutMs = props.getLong("networkTransportResponseTimeoutMs", 40000);
        } else {
            timeoutMs = (long) 40000;
        }
    }


    public long getTimeoutMs() {
        return timeoutMs;
    }


    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }


    /**
     * Assumes the API client singleton is a RequestManager; otherwise the cast throws.
     */
    @Override
    public void run() {
        ((RequestManager) RadioApiClient.getInstance()).onResponseTimeout(requestId);
    }
}
