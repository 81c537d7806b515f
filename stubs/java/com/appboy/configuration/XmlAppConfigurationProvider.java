/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy.configuration;

import android.content.Context;

public class XmlAppConfigurationProvider {
    private final Context context;

    public XmlAppConfigurationProvider(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
