/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy.push;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.XmlAppConfigurationProvider;

/** Builds a plain notification from the push title ("t") and text ("a"). */
public class AppboyNotificationFactory implements IAppboyNotificationFactory {
    private static final AppboyNotificationFactory instance = new AppboyNotificationFactory();

    public static AppboyNotificationFactory getInstance() {
        return instance;
    }

    @Override
    public Notification createNotification(XmlAppConfigurationProvider configurationProvider, Context context,
            Bundle notificationExtras, Bundle appboyExtras) {
        if (notificationExtras == null) {
            return null;
        }
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat);
        builder.setContentTitle(notificationExtras.getString("t"));
        builder.setContentText(notificationExtras.getString("a"));
        builder.setAutoCancel(true);
        return builder.build();
    }
}
