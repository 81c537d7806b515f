/*
 * Defines the operations every Appboy handler offers: setup and teardown, activity lifecycle
 * callbacks, back-press handling, user switching, event logging, intent handling, data refresh and
 * the API key. AppboyManager selects one implementation per country and calls initialize on it
 * before returning it.
 */
package com.samsung.radio.appboy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface AppboyHandler {

    public void initialize();

    public void shutdown();

    public void onActivityCreated(Activity activity);

    public void onActivityStarted(Activity activity);

    public void onActivityStopped(Activity activity);

    public void onActivityResumed(Activity activity);

    public void onActivityPaused(Activity activity);

    public boolean handleBackPressed(Activity activity);

    public void changeUser(Context ctx, String uid);

    public void logEvent(Context ctx, int eventId, Object... extra);

    public void logCustomEvent(Context ctx, String eventName);

    public void handleIntent(Context ctx, Intent intent);

    /**
     * Asks for fresh in-app message data, as after the radio service connected.
     */
    public void refreshData(Activity activity);

    public String getApiKey();

}
