// Stand-in for the device maker's edge-screen SDK entry class com.samsung.android.sdk.look.Slook
// (not served by any registry). It answers for the features the stand-in edge-panel host in
// this folder provides: the cocktail panel.
package com.samsung.android.sdk.look;

/**
 * Reports only COCKTAIL_PANEL as enabled.
 */
public class Slook {
    public static final int COCKTAIL_PANEL = 7;

    public boolean isFeatureEnabled(int type) {
        return type == COCKTAIL_PANEL;
    }
}
