package com.samsung.radio.saproviders;

import android.util.Log;
import android.util.SparseArray;

public class Logger {
    private static boolean enabled = true;

    private static SparseArray<Long> lastLogTimes = new SparseArray<Long>();

    /**
     * A log is sent to the logcat when its weight (0 error, 1 warn, 2 info,
     * 3 debug) is not above this level.
     */
    private static int level = 6;

    /**
     * Log with {@link Log#DEBUG} level
     * 
     * @param tag
     * @param msg
     */
    static public void debug(String tag, String function, String msg) {
        if (isLoggable(3)) {
            // Every call writes under the one logcat tag "MusicRadio"; the caller's tag goes into
            // the message text.
            Log.d("MusicRadio", "[" + tag + "] " + function + " >> " + msg);
        }
    }

    /**
     * Log with {@link Log#INFO} level
     * 
     * @param tag
     * @param msg
     */
    static public void info(String tag, String function, String msg) {
        if (isLoggable(2)) {
        	Log.i("MusicRadio", "[" + tag + "] " + function + " >> " + msg);
        }
    }

    /**
     * Log with {@link Log#WARN} level
     * 
     * @param tag
     * @param msg
     */
    static public void warn(String tag, String function, String msg) {
        if (isLoggable(1)) {
            Log.w("MusicRadio", "[" + tag + "] " + function + " >> " + msg);
        }
    }

    /**
     * Log with {@link Log#ERROR} level
     * 
     * @param tag
     * @param msg
     */
    static public void error(String tag, String function, String msg) {
        if (isLoggable(0)) {
            Log.e("MusicRadio", "[" + tag + "] " + function + " >> " + msg);
        }
    }

    static public void errorWithThrowable(String tag, String function, String msg, Throwable exception) {
        if (isLoggable(0)) {
            Log.e("MusicRadio", "[" + tag + "] " + function + " >> " + msg, exception);
        }
    }

    static private boolean isLoggable(int logLevel) {
        // Lower weight means more severe, so a level of N keeps weights 0..N.
        return level >= logLevel;
    }

}
