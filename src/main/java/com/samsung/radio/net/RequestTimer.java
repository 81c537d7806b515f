package com.samsung.radio.net;

import com.samsung.radio.net.request.Request;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Network request timer.
 * 
 */
public class RequestTimer {
    /**
     * Holds one request's timeout, from scheduling until cancel or reset.
     */
    protected static final String TAG = RequestTimer.class.getSimpleName();

    public Integer requestId = null;

    public Integer requestType = null;

    public Request request = null;

    private ScheduledThreadPoolExecutor executor = null;

    public TimeoutTask timeoutTask = null;

    public ScheduledFuture<?> future = null;

    /**
     * Negative means use the TimeoutTask default; zero or more overrides it.
     */
    public long customTimeoutMs = -1;


    public RequestTimer(int requestId, int requestType, Request request) {
        this.requestId = requestId;
        this.requestType = requestType;
        this.request = request;
    }


    public RequestTimer(Integer requestId, Integer requestType, Request request) {
        this.requestId = requestId;
        this.requestType = requestType;
        this.request = request;
    }


    /**
     * Reset the params
     */
    public void reset() {
        // Cancels before clearing fields, because cancel needs timeoutTask, which is nulled
        // afterwards.
        cancel();
        requestId = null;
        requestType = null;
        request = null;
        timeoutTask = null;
    }


    /**
     * Starts timer.
     * 
     * @param currentExecutor
     *            executor to run timer on.
     * @return true if the timer was scheduled
     */
    public boolean schedule(ScheduledThreadPoolExecutor currentExecutor) {
        boolean result = false;

        // Kept so cancel can remove the task from this same executor.
        executor = currentExecutor;

        if (executor != null) {
            // A new task per schedule reads the current requestId, so the timer must be given an
            // id first.
            timeoutTask = new TimeoutTask(requestId);
            if (customTimeoutMs >= 0) {
                timeoutTask.setTimeoutMs(customTimeoutMs);
            }

            future = executor.schedule(timeoutTask, timeoutTask.getTimeoutMs(),
                    TimeoutTask.TIMEOUT_UNIT);
            result = true;
        }

        return result;
    }


    /**
     * Cancel the timer.
     * 
     * @return true if the task was removed from the queue or cancelled
     */
    public boolean cancel() {
        boolean result = false;

        // Does nothing unless schedule ran with a non-null executor; future stays set after
        // cancel.
        if (executor != null && timeoutTask != null && future != null) {
            // the future is only cancelled when the task was no longer queued
            if (executor.remove(timeoutTask) || future.cancel(false)) {
                result = true;
            }
            // Drops cancelled tasks from the queue so they stop holding it.
            executor.purge();

            // Clearing these makes a second cancel a no-op that returns false.
            timeoutTask = null;
            executor = null;
        }

        return result;
    }


    @Override
    public String toString() {
        return "id - " + requestId + ", reqType - " + requestType;
    }
}
