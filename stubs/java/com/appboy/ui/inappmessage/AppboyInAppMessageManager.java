/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy.ui.inappmessage;

import android.app.Activity;

import com.appboy.models.IInAppMessage;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

/** Holds the activity in-app messages show in, the listener, and the message on screen. */
public class AppboyInAppMessageManager {
    private static final AppboyInAppMessageManager instance = new AppboyInAppMessageManager();

    private Activity activity;
    private IInAppMessageManagerListener listener;
    private IInAppMessage displayed;

    public static AppboyInAppMessageManager getInstance() {
        return instance;
    }

    public synchronized void registerInAppMessageManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void unregisterInAppMessageManager(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public synchronized void setCustomInAppMessageManagerListener(IInAppMessageManagerListener listener) {
        this.listener = listener;
    }

    /** Hands a received message to the listener and shows it when the listener says so. */
    public synchronized boolean addInAppMessage(IInAppMessage message) {
        if (listener != null && listener.onInAppMessageReceived(message)) {
            return false;
        }
        if (activity != null && (listener == null
                || listener.beforeInAppMessageDisplayed(message) == InAppMessageOperation.DISPLAY_NOW)) {
            // The message is only recorded as displayed and no view is added; the real manager
            // shows the message's view over the registered activity.
            displayed = message;
            return true;
        }
        return false;
    }

    /**
     * The animate flag is ignored here, whereas the real manager can animate the message out.
     */
    public synchronized void hideCurrentlyDisplayingInAppMessage(boolean animate) {
        if (displayed != null) {
            IInAppMessage message = displayed;
            displayed = null;
            if (listener != null) {
                listener.onInAppMessageDismissed(message);
            }
        }
    }
}
