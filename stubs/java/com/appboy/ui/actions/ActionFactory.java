/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ActionFactory {
    /** An action opening the URI with ACTION_VIEW; null for an empty or scheme-less URI. */
    public static IAction createUriAction(Context context, String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        final Uri uri = Uri.parse(url.trim());
        if (uri.getScheme() == null) {
            return null;
        }
        return new IAction() {
            @Override
            public void execute(Context context) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public String toString() {
                return "UriAction{" + uri + "}";
            }
        };
    }
}
