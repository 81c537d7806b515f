/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy.models;

import java.util.Map;

public interface IInAppMessage {
    Map<String, String> getExtras();

    void setAnimateOut(boolean animateOut);
}
