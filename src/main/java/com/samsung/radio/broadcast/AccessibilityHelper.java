/*
 * Two thin wrappers: one sets a background on a view, the other sets a content description on one
 * view of a RemoteViews.
 */
package com.samsung.radio.broadcast;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

/**
 * View helpers for backgrounds and content descriptions.
 */
public class AccessibilityHelper {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void setContentDescription(RemoteViews views, int viewId, CharSequence text) {
        views.setContentDescription(viewId, text);
    }
}
