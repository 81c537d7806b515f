/*
 * Static logging front end over android.util.Log: each message goes out under one fixed tag,
 * prefixed with the caller's tag and method, only when the shared level allows it. It also keeps
 * start times for named profiling spans, paired by startProfiling and endProfiling, and forwards
 * exceptions to AnalyticsLogger.
 */
package com.samsung.radio.util;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.radio.submitlog.AnalyticsLogger;

public class Logger {
    private static boolean profiling = false;

    private static boolean enabled = true;

    /**
     * Higher means more verbose: 0 error, 1 warn, 2 info, 3 debug, 4 verbose, 5 trace; the default
     * 2 passes info, warn and error.
     */
    private static int level = 2;

    public static int getLevel() {
        return level;
    }

    /**
     * Also drops any open profiling spans, so an endProfiling for a span started before the change
     * logs nothing.
     */
    public static void setLevel(int newLevel) {
        Logger.level = newLevel;
        profileStarts.clear();
        Log.i("MusicRadio", "setLogLevel : level - " + level);
    }

    public static void verbose(String tag, String methodName, String message) {
        if (isLoggable(4)) {
            Log.v("MusicRadio", "[" + tag + "] " + methodName + " >> " + message);
        }
    }

    public static void debug(String tag, String methodName, String message) {
        if (isLoggable(3)) {
            Log.d("MusicRadio", "[" + tag + "] " + methodName + " >> " + message);
        }
    }

    public static void info(String tag, String methodName, String message) {
        if (isLoggable(2)) {
            Log.i("MusicRadio", "[" + tag + "] " + methodName + " >> " + message);
        }
    }

    public static void warn(String tag, String methodName, String message) {
        if (isLoggable(1)) {
            Log.w("MusicRadio", "[" + tag + "] " + methodName + " >> " + message);
        }
    }

    public static void error(String tag, String methodName, String message) {
        if (isLoggable(0)) {
            Log.e("MusicRadio", "[" + tag + "] " + methodName + " >> " + message);
        }
    }

    public static void logException(String tag, String methodName, String message, Throwable t) {
        if (isLoggable(0)) {
            Log.e("MusicRadio", "[" + tag + "] " + methodName + " >> " + message, t);
        }

        // The analytics call sits outside the level check, so the exception is forwarded even when
        // error output is off.
        AnalyticsLogger.logException("MusicRadio", "[" + tag + "] " + methodName + " >> " + message, t);
    }

    public static void trace(String tag, String methodName, String message) {
        if (isLoggable(5)) {
            Log.v("MusicRadio", "[" + tag + "] " + methodName + " >> " + message);
        }
    }

    private static final String PROFILING_TAG = "Performance";

    /**
     * Start times keyed by the tag's hashCode, so two tags with equal hashes share one slot and a
     * second start overwrites the first.
     */
    private static final SparseArray<Long> profileStarts = new SparseArray<Long>();

    public static void clearProfiling() {
        if (profiling) {
            Log.v(PROFILING_TAG, "clear performance tag");
            profileStarts.clear();
        }
    }

    /**
     * Records only while profiling is true, using elapsedRealtime so wall-clock changes do not
     * skew the span.
     */
    public static void startProfiling(String tag) {
        if (profiling) {
            long startTime = SystemClock.elapsedRealtime();
            Log.v(PROFILING_TAG, "[" + tag + "] profiling start. time - " + startTime);

            profileStarts.put(tag.hashCode(), startTime);
        }
    }

    /**
     * Logs the elapsed ms and removes the entry, so a second end for the same tag logs nothing.
     */
    public static void endProfiling(String tag, String message) {
        if (profiling && tag != null) {
            Long startTime = profileStarts.get(tag.hashCode());
            if (startTime != null) {
                long endTime = SystemClock.elapsedRealtime();
                Log.v(PROFILING_TAG, "[" + tag + "] profiling end. time - " + endTime
                        + ". it takes " + (endTime - startTime) + " ms. " + message);
                profileStarts.remove(tag.hashCode());
            }
        }
    }

    /**
     * Returns true if messages of the given level are written; lower values are more severe.
     */
    public static boolean isLoggable(int level) {
        return Logger.level >= level;
    }
}
