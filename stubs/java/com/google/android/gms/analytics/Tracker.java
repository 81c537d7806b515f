// Stand-in for Google Play services analytics' Tracker (com.google.android.gms.analytics.Tracker): its AAR
// (play-services-analytics-impl) is not served by Maven Central. Each sent hit is merged with the tracker's own fields
// (tracking id, screen name, values set) and kept in order; getSentHits() returns them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    private long sessionTimeout;

    private boolean exceptionReporting;

    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Only stored in this stub; the library installs an uncaught-exception handler that reports
     * crashes.
     */
    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public synchronized void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        // Hits stay in this list; the library's tracker dispatches them to Google Analytics
        // instead.
        sentHits.add(hit);
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(sentHits);
    }
}
