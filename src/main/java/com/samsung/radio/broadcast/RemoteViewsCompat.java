package com.samsung.radio.broadcast;

import android.app.PendingIntent;
import android.os.IBinder;
import android.widget.RemoteViews;

public class RemoteViewsCompat {
    public static void setLongClickIntents(RemoteViews views,IBinder sourceBounds, int viewId, PendingIntent pendingIntentLongClickPad, PendingIntent fillIntent)
    {
        try{
            views.setOnLongClickPendingIntent(sourceBounds, viewId, pendingIntentLongClickPad,fillIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
