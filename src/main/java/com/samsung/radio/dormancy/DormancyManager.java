/*
 * Runs one inactivity countdown that, when it lapses, tells the playback service the dormancy
 * period expired and broadcasts a UI request to show a dormancy dialog. The static manager methods
 * are the entry points: register installs a receiver for screen and reset broadcasts and starts or
 * resumes the countdown, pause and unregister halt it, and the reset and restart methods
 * reschedule it. All scheduling goes through one shared DormancyTimer, which drives a
 * java.util.Timer and an ExpiryTask and records start and pause times in the manager's static
 * fields so a paused countdown can resume with the time it had left. register must run before
 * expiry, since the expiry notice uses the context it stores.
 */
package com.samsung.radio.dormancy;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class DormancyManager {

    public static String TAG = DormancyManager.class.getSimpleName();

    /**
     * Non-null only between a first register and the next unregister; register uses it to tell a
     * first call from a later one.
     */
    private static DormancyTimerReceiver receiver = null;
    /**
     * Refreshed from DormancyTimer.getInstance() before use in every method, so it always holds
     * the one singleton.
     */
    private static DormancyTimer timer = null;

    /**
     * Set true when a countdown lapses and back to false whenever a new countdown is scheduled.
     */
    public static boolean expired = false;

    /**
     * Custom action added to the receiver's filter together with the screen on and off actions.
     */
    public static String ACTION_RESET = "com.samsung.radio.DormancyTimerReset";
    public static String ACTION_EXPIRED = "com.samsung.radio.DormancyTimerExpired";
    public static String EXTRA_KEY = "DormancyTimerExtras";

    /**
     * Lengths in milliseconds, for example 14400000 / 3600000 = 4 hours.
     */
    public static int DURATION_4_HOURS = 14400000;
    public static int DURATION_3_HOURS = 10800000;
    public static int DURATION_2_HOURS = 7200000;
    public static int DURATION_90_MIN = 5400000;
    public static int DURATION_1_HOUR = 3600000;
    public static int DURATION_55_MIN = 3300000;
    public static int DURATION_30_MIN = 1800000;
    public static int DURATION_5_MIN = 300000;
    public static int DURATION_1_MIN = 60000;
    public static int DURATION_30_SEC = 30000;
    public static int DURATION_15_SEC = 15000;
    public static int DURATION_5_SEC = 5000;

    /**
     * Default countdown length, used whenever a timer is started or restarted with -1.
     */
    private static int timeout = DURATION_4_HOURS;

    /**
     * Shared with DormancyTimer: set by its pause, cleared when register or resumeOrStart resumes.
     */
    private static boolean paused = false;
    /**
     * Wall-clock millis when the running countdown was scheduled; 0 means none is running or the
     * last one expired, which makes resume do nothing.
     */
    private static long startTime = 0;
    private static long pauseTime = 0;

    private static Context appContext = null;

    /**
     * The first call registers the receiver with a permission that broadcasters must hold, then
     * starts or resumes the countdown; later calls only resume a paused countdown.
     */
    public static void register(Context context) {
        DormancyManager.appContext = context;
        timer = DormancyTimer.getInstance();

        if (receiver == null) {
            Logger.debug(TAG, "", "Registering Receiver");
            receiver = new DormancyTimerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(ACTION_RESET);
            context.registerReceiver(receiver, intentFilter, "com.samsung.radio.service.permission.BIND_RADIOSERVICE", null);
            timer.resumeOrStart();
        } else if (paused){
            paused = false;
            timer.resume();
        }

    }

    /**
     * Cancels the countdown and drops the timer so the next register starts fresh; the receiver
     * reference is cleared so a second call does not unregister it twice.
     */
    public static void unregister(Context context) {

        Logger.debug(TAG, "", "Unregistering Receiver");
        timer = DormancyTimer.getInstance();
        timer.stop();

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Cancels the scheduled task and marks the countdown paused; resume rebuilds the remaining
     * time from the start and pause times.
     */
    public static void pause(Context context) {
        timer = DormancyTimer.getInstance();
        timer.pause();
    }

    /**
     * Changes only the stored default; a running countdown keeps its length until restarted.
     */
    public static synchronized void setTimeout(int newTimeout) {
        timeout = newTimeout;
    }

    public static synchronized int getTimeout() {
        return timeout;
    }

    public static synchronized void setStartTime(long newStartTime) {
        startTime = newStartTime;
    }

    public static synchronized long getStartTime() {
        return startTime;
    }

    /**
     * Stores the new default, then restarts with -1, which restart maps to that default.
     */
    public static void resetWithTimeout(int newTimeout) {
        DormancyManager.setTimeout(newTimeout);
        timer = DormancyTimer.getInstance();
        timer.restart(-1);
    }

    /**
     * Sets the length for this countdown only; the stored default stays, so a later -1 restart
     * goes back to it.
     */
    public static void restartWithTimeout(int newTimeout) {
        timer = DormancyTimer.getInstance();
        timer.restart(newTimeout);
    }

    /**
     * Clears the expired flag and starts again; start keeps the last length used, so this repeats
     * that length rather than the default.
     */
    public static void resetAll() {
        Logger.debug(TAG, "", "Reset all timers");
        timer = DormancyTimer.getInstance();
        timer.reset();
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Singleton around the java.util.Timer; its own expired flag, unlike the manager's, blocks all
     * scheduling until reset or stop clears it.
     */
    private static class DormancyTimer {

        public static String TAG = "DormancyTimer";

        private Timer timer;
        private ExpiryTask task;
        /**
         * -1 means not set yet; start and restart replace it with the manager's default.
         */
        private int timeoutMs = -1;
        private boolean expired = false;

        private static DormancyTimer INSTANCE = new DormancyTimer();

        public static DormancyTimer getInstance() {
            return INSTANCE;
        }

        /**
         * Starts when no timer exists and nothing is paused, resumes when paused, and does nothing
         * when a timer exists and is not paused.
         */
        public synchronized void resumeOrStart() {
            if (timer == null && !paused) {
                start();
            } else if (paused) {
                paused = false;
                resume();
            }
        }

        public synchronized void start() {
            clearStartTime();
            // Keeps a length already set: after restart(60000), a later start runs 60000 ms again.
            timeoutMs = timeoutMs == -1 ? getTimeout() : timeoutMs;
            scheduleTimer();
        }

        public synchronized void restart(int newTimeout) {
            clearStartTime();
            timeoutMs = newTimeout;
            timeoutMs = timeoutMs == -1 ? getTimeout() : timeoutMs;
            scheduleTimer();
        }

        public void reset() {
            this.expired = false;
            cancelTimer();
            this.start();
        }

        public synchronized void stop() {
            Logger.debug(TAG, "stopTimer", "Stopping all dormancy timers.");
            this.cancelTimer();
            clearStartTime();
            timer = null;
            task = null;
            this.expired = false;
        }

        public synchronized void pause() {
            paused = true;
            this.cancelTimer();
            // Recorded so resume can work out how much of the countdown had run.
            pauseTime = System.currentTimeMillis();
            Logger.debug(TAG, "pauseTimers", "Pausing all dormancy timers at " + pauseTime);
        }

        public synchronized void resume() {
            // Nothing to resume: never scheduled, stopped, or already expired.
            if (getStartTime() == 0) {
                return;
            }

            long elapsedTime;
            long remainingTime;

            // For a 3600000 ms countdown started at 1000000 and paused at 1600000, elapsed is
            // 600000 and 3000000 ms remain; startTime is not moved on resume.
            elapsedTime = pauseTime - getStartTime();
            remainingTime = timeoutMs - elapsedTime;
            timer = new Timer();
            task = new ExpiryTask();

            try {
                timer.schedule(task, remainingTime);
                Logger.debug(TAG, "unpauseTimer", "Resuming Dormancy Timer.  Time remaining: "
                        + (remainingTime / 1000) + " seconds");
            } catch (IllegalArgumentException e) {
                Logger.logException(TAG,
                        "unpauseTimer",
                        "Illegal parameter detected while unpausing Dormancy Timer.  "
                                + "Restarting Dormancy timer to " + getTimeout()
                                + " " + e.getMessage(), e);
                // A negative remaining time makes schedule throw, so a full countdown is scheduled
                // instead.
                scheduleTimer();
            }
        }

        /**
         * Runs on the Timer's thread; a lapse while paused is ignored, and the expired flag is
         * flipped so only a change to true clears the start time and sends the notice.
         */
        public void onExpired() {
            if (!paused) {
                this.expired = !this.expired;
                if (this.expired) {
                    setStartTime(0);
                    notifyExpired();
                }
            }
        }

        private void notifyExpired() {

            DormancyManager.expired = true;

            // Starts the playback service with the expiry action, then broadcasts a UI-update
            // intent whose URI asks the main page to show the dormancy dialog.
            Intent intent = new Intent(appContext, PlaybackService.class);
            intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NOTIFY_DORMANCY_EXPIRED");
            appContext.startService(intent);

            Intent dialogboxIntent = new Intent();
            dialogboxIntent.setAction(Intent.ACTION_ATTACH_DATA);
            dialogboxIntent.addCategory("com.samsung.radio.category.UI_UPDATE");
            dialogboxIntent.setData(Uri.parse("radio://com.samsung.radio.main-page/dormancy-dialog-uri/show-dormancy-dialog"));
            MusicRadioApp.getAppContext().sendBroadcast(dialogboxIntent);
        }

        private synchronized void scheduleTimer() {
            Logger.debug(TAG, "initDormancyTimer", "is called ");

            // After expiry nothing is scheduled until reset or stop clears the flag.
            if (!this.expired) {
                Logger.debug(TAG, "initDormancyTimer", "Reset Dormancy timer for2: " + this.timeoutMs);
                setStartTime(System.currentTimeMillis());
                // A cancelled Timer can't take new tasks, so the old one is cancelled and a new
                // Timer and task are made each time.
                cancelTimer();
                DormancyManager.expired = false;

                timer = new Timer();
                task = new ExpiryTask();
                try {
                    timer.schedule(task, timeoutMs);
                } catch (IllegalArgumentException e) {
                    Logger.logException(TAG,
                            "initDormancyTimer",
                            "Illegal parameter detected while initing Dormancy Timer.  "
                                    + "Restarting Dormancy timer to " + getTimeout()
                                    + " " + e.getMessage(), e);
                    // Retries once with the default; if the default also fails, this check stops
                    // the recursion and no countdown is scheduled.
                    if (timeoutMs != getTimeout()) {
                        timeoutMs = getTimeout();
                        scheduleTimer();
                    }
                }
            }
        }

        /**
         * Purge drops cancelled tasks from the queue; the field stays set, so resumeOrStart does
         * not see null after a pause.
         */
        private synchronized void cancelTimer() {

            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }

        private void clearStartTime() {
            setStartTime(0);
        }

        /**
         * Each scheduled run calls back into the enclosing timer's onExpired.
         */
        class ExpiryTask extends TimerTask {
            @Override
            public void run() {
                onExpired();
            }
        }
    }

}
