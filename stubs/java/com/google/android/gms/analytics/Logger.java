// Stand-in for Google Play services analytics' log level holder (com.google.android.gms.analytics.Logger):
// its AAR (play-services-analytics-impl) is not served by Maven Central.
package com.google.android.gms.analytics;

/**
 * Keeps the level only; logs nothing.
 */
public class Logger {

    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
