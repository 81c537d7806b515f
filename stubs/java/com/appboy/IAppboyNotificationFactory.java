/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.configuration.XmlAppConfigurationProvider;

public interface IAppboyNotificationFactory {
    Notification createNotification(XmlAppConfigurationProvider configurationProvider, Context context,
            Bundle notificationExtras, Bundle appboyExtras);
}
