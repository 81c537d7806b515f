/*
 * Attaches long-click pending intents to a view in RemoteViews by calling
 * setOnLongClickPendingIntent through ReflectionHelper. Any exception that reaches this method is
 * printed and not rethrown.
 */
package com.samsung.radio.broadcast;

import android.app.PendingIntent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.samsung.radio.util.ReflectionHelper;

public class RemoteViewsCompat {
    public static void setLongClickIntents(RemoteViews views,IBinder sourceBounds, int viewId, PendingIntent pendingIntentLongClickPad, PendingIntent fillIntent)
    {
        // The Object array must match the Class array in order. viewId is boxed to Integer here,
        // but the method is looked up with int.class.
        try{
            // Only some devices' RemoteViews have setOnLongClickPendingIntent.
            ReflectionHelper.invokeMethod(views, RemoteViews.class, "setOnLongClickPendingIntent",
                    new Class<?>[] { IBinder.class, int.class, PendingIntent.class, PendingIntent.class },
                    new Object[] { sourceBounds, viewId, pendingIntentLongClickPad, fillIntent });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
