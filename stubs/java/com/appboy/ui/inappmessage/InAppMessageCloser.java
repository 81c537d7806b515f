/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy.ui.inappmessage;

public class InAppMessageCloser {
    private final AppboyInAppMessageManager manager;

    public InAppMessageCloser(AppboyInAppMessageManager manager) {
        this.manager = manager;
    }

    public void close(boolean animate) {
        manager.hideCurrentlyDisplayingInAppMessage(animate);
    }
}
