/*
 * Holds one Google Analytics tracker per provider, created on the first getTracker call with the
 * tracking ID from app resources. It also builds the parameter names "&cdN" and "&cmN" for custom
 * dimensions and metrics.
 */
package com.samsung.radio.submitlog.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.samsung.radio.cn.R;
import com.samsung.radio.util.Logger;

public class TrackerProvider {
    
    private static final String TAG = TrackerProvider.class.getSimpleName();

    private Tracker tracker = null;

    /**
     * Configures a new tracker: the tracking ID comes from the ga_trackingId string resource, the
     * session timeout is 300 seconds, and exception reporting and automatic activity tracking are
     * on.
     */
    private synchronized void createTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.getLogger().setLogLevel(0);
        String trackingID = context.getResources().getString(R.string.ga_trackingId);
        Logger.debug(TAG, "makeTracker", "trackingID: " + trackingID);
        tracker = analytics.newTracker(trackingID);

        tracker.setSessionTimeout(300);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
    }

    /**
     * The first call creates the tracker from the given context; later calls return the same
     * tracker whatever context is passed.
     */
    public Tracker getTracker(Context context) {
        if (tracker == null) {
            createTracker(context);
        }
        return tracker;
    }
    
    public String getCustomDimension(int i) {
        return buildParam("&cd", i);
    }
    
    public String getCustomMetric(int i) {
        return buildParam("&cm", i);
    }
    
    /**
     * Joins the prefix and the index, for example ("&cd", 8) gives "&cd8"; an index below 1 is
     * logged as an error and gives an empty string.
     */
    private String buildParam(String base, int index) {
        String res = "";
        if (index < 1) {
            Logger.error(TAG, "getParam", "index out of range for " + base + " (" + index + ")");
        } else {
            res = base + index;
        }
        return res;
    }
}
