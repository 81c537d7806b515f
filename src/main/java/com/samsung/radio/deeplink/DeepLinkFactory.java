/*
 * Picks a deep-link handler class for a URI by its host, and checks whether a handler, an action
 * and a URI together form a radio-scheme view request. createDeepLink returns null for a null URI
 * or context, a null fragment manager or an unrecognised host. isDeepLink needs a non-null
 * handler, ACTION_VIEW and the scheme "radio".
 */
package com.samsung.radio.deeplink;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.radio.deeplink2.ActionDeepLinkHandler;
import com.samsung.radio.deeplink2.DeepLinkHandler;
import com.samsung.radio.deeplink2.DirectDeepLinkHandler;
import com.samsung.radio.deeplink2.LaunchDeepLinkHandler;
import com.samsung.radio.deeplink2.StationDeepLinkHandler;
import com.samsung.radio.deeplink2.UpdateDeepLinkHandler;
import com.samsung.radio.util.Logger;

public class DeepLinkFactory {

    /**
     * @return null :  can't create deep-link command
     */
    public static DeepLinkHandler createDeepLink(Context context, FragmentManager fragmentManager, Uri uri) {
        DeepLinkHandler deepLinkHandler = null;

        if (uri == null || context == null) {
            return null;
        }
        String host = uri.getHost();
        // Without a fragment manager no handler is built, whatever the host.
        if (fragmentManager != null) {
            if (TextUtils.equals("main", host)) {
                deepLinkHandler = new ActionDeepLinkHandler(context, fragmentManager, uri);
            } else if (TextUtils.equals("menu", host)) {
                deepLinkHandler = new DirectDeepLinkHandler(context, fragmentManager, uri);
            } else if (TextUtils.equals("notice", host)) {
                deepLinkHandler = new LaunchDeepLinkHandler(context, fragmentManager, uri);
            } else if (TextUtils.equals("app", host)) {
                deepLinkHandler = new UpdateDeepLinkHandler(context, fragmentManager, uri);
            } else if (TextUtils.equals("announcement", host)) {
                deepLinkHandler = new StationDeepLinkHandler(context, fragmentManager, uri);
            }
        }

        return deepLinkHandler;
    }

    public static boolean isDeepLink(DeepLinkHandler deepLink, String action, Uri uri) {
        boolean isDeepLink = false;

        if (TextUtils.equals(action, Intent.ACTION_VIEW) == true && deepLink != null) {
            if (uri != null) {
                String scheme = uri.getScheme();
                // A URI without a scheme has a null getScheme() and is not a deep link.
                if (scheme != null && TextUtils.equals(scheme.trim(), "radio")) {
                    isDeepLink = true;
                }
            }
        }

        // Logs the inputs only for a rejected call that still had a handler, a non-empty action
        // and a URI, so calls missing one of these leave no log.
        if (isDeepLink == false && deepLink != null && TextUtils.isEmpty(action) == false && uri != null) {
            Logger.debug("DeepLinkFactory", "isDeepLink", "DeepLink(" + deepLink.toString() + ") action(" + action + ") URI(" + uri
                    + ") scheme(" + (uri.getScheme() == null ? null : uri.getScheme().trim()) + ")");
        }

        return isDeepLink;
    }

}
