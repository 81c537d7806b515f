/*
 * Shared Appboy behaviour for all countries, driven by activity lifecycle calls. A session is
 * opened in onActivityStarted and closed in onActivityStopped. The in-app message manager is
 * registered on resume and unregistered on pause, so each pair must be called in step for the same
 * activity. Subclasses pick their key through getAppboyKey, typically by checking getEnvironment.
 */
package com.samsung.radio.appboy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.appboy.Appboy;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.util.Logger;

/**
 * Base of the per-country Appboy handlers: sessions, in-app messages, user and events through the
 * Appboy SDK; a country supplies its keys.
 */
public abstract class AppboyController implements AppboyHandler {

    private static final String TAG = AppboyController.class.getSimpleName();

    /**
     * The Appboy key of the country for the current environment.
     */
    protected abstract String getAppboyKey();

    /**
     * "prod" for release builds, "test" for debuggable ones.
     */
    protected String getEnvironment() {
        ApplicationInfo info = MusicRadioApp.getAppContext().getApplicationInfo();
        // Any debuggable build is treated as test, whatever its variant.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "test" : "prod";
    }

    @Override
    public void initialize() {
        // The key comes from the subclass, so the country is fixed when initialize runs.
        Appboy.configure(MusicRadioApp.getAppContext(), getAppboyKey());
    }

    @Override
    public void shutdown() {
        Appboy.configure(MusicRadioApp.getAppContext(), null);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Appboy.getInstance(activity).openSession(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Appboy.getInstance(activity).closeSession(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppboyInAppMessageManager.getInstance().registerInAppMessageManager(activity);
        // Each resume installs a new listener bound to the resumed activity, replacing the
        // previous one.
        AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(
                new InAppMessageListener(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(activity);
    }

    @Override
    public boolean handleBackPressed(Activity activity) {
        // Never consumes the back press, so the activity handles it as usual.
        return false;
    }

    @Override
    public void changeUser(Context ctx, String uid) {
        Appboy.getInstance(ctx).changeUser(uid);
    }

    @Override
    public void logEvent(Context ctx, int eventId, Object... extra) {
        // Logs the numeric id as the event name, so eventId 12 becomes event "12"; the extra
        // values are not sent.
        Appboy.getInstance(ctx).logCustomEvent(String.valueOf(eventId));
    }

    @Override
    public void logCustomEvent(Context ctx, String eventName) {
        Appboy.getInstance(ctx).logCustomEvent(eventName);
    }

    /**
     * An intent opened from an Appboy push carries its campaign in the "cid" extra; it is logged as
     * opened.
     */
    @Override
    public void handleIntent(Context ctx, Intent intent) {
        // A null intent, or one without a "cid" extra, is ignored.
        if (intent != null && intent.getStringExtra("cid") != null) {
            Logger.debug(TAG, "handleIntent", "push opened " + intent.getStringExtra("cid"));
            Appboy.getInstance(ctx).logPushNotificationOpened(intent.getStringExtra("cid"));
        }
    }

    @Override
    public void refreshData(Activity activity) {
        Appboy.getInstance(activity).requestInAppMessageRefresh();
    }
}
