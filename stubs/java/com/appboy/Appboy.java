/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Appboy {
    private static Appboy instance;
    private static String apiKey;
    private static IAppboyNotificationFactory notificationFactory;

    private String userId;
    private int openSessions;
    private final List<String> events = new ArrayList<String>();
    private final List<String> openedCampaigns = new ArrayList<String>();
    private int refreshRequests;

    /** Sets the API key the SDK works with; null turns it off. */
    public static synchronized void configure(Context context, String key) {
        apiKey = key;
    }

    public static synchronized String getConfiguredApiKey() {
        return apiKey;
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public static synchronized void setCustomAppboyNotificationFactory(IAppboyNotificationFactory factory) {
        notificationFactory = factory;
    }

    public static synchronized IAppboyNotificationFactory getCustomAppboyNotificationFactory() {
        return notificationFactory;
    }

    public synchronized boolean openSession(Activity activity) {
        openSessions++;
        return openSessions == 1;
    }

    public synchronized boolean closeSession(Activity activity) {
        if (openSessions > 0) {
            openSessions--;
        }
        return openSessions == 0;
    }

    public synchronized void changeUser(String uid) {
        userId = uid;
    }

    public synchronized String getCurrentUserId() {
        return userId;
    }

    /**
     * Events are only kept in a local list that getLoggedEvents reads back; the real SDK sends
     * logged events to its server.
     */
    public synchronized boolean logCustomEvent(String eventName) {
        if (apiKey == null || eventName == null) {
            return false;
        }
        events.add(eventName);
        return true;
    }

    public synchronized boolean logPushNotificationOpened(String campaignId) {
        if (campaignId == null) {
            return false;
        }
        openedCampaigns.add(campaignId);
        return true;
    }

    public synchronized void requestInAppMessageRefresh() {
        // This stub only counts the call; the real SDK asks its server for new in-app messages.
        refreshRequests++;
    }

    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(events);
    }
}
