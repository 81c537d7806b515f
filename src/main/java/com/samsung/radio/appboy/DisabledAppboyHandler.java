/*
 * Supplies an AppboyHandler that does nothing, for when the Appboy feature is unsupported or the
 * country has no handler of its own. Every lifecycle, logging, user and intent method is empty,
 * getApiKey returns null, and handleBackPressed reports the back press as not handled.
 */
package com.samsung.radio.appboy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * No-op handler used when Appboy is not available.
 */
public class DisabledAppboyHandler implements AppboyHandler {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps it to one instance
     * per process. AppboyManager re-selects a handler on each call while this type is cached.
     */
    private static DisabledAppboyHandler instance;

    private DisabledAppboyHandler() {

    }

    synchronized public static DisabledAppboyHandler getInstance() {
        if (instance == null) {
            instance = new DisabledAppboyHandler();
            return instance;
        }

        return instance;

    }

    @Override
    public void initialize() {
    }

    @Override
    public void shutdown() {

    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void changeUser(Context context, String uid) {

    }

    @Override
    public void logEvent(Context context, int id, Object... args) {

    }

    @Override
    public void logCustomEvent(Context context, String eventName) {

    }

    @Override
    public void handleIntent(Context context, Intent intent) {

    }

    @Override
    public void refreshData(Activity activity) {

    }

    @Override
    public String getApiKey() {
        // Callers must cope with a null key while this handler is active.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.samsung.radio.appboy.AppboyHandler#handleBackPressed(android.app.Activity)
     */
    @Override
    public boolean handleBackPressed(Activity activity) {
        return false;
    }

}
