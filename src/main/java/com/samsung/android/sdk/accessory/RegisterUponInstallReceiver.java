/*
 * Handles a broadcast whose action is android.accessory.device.action.REGISTER_AFTER_INSTALL by
 * starting, with that same intent, a service for each class name in the list obtained through
 * d.a(context); a null intent, a missing action or any other action is ignored.
 */
package com.samsung.android.sdk.accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class RegisterUponInstallReceiver extends BroadcastReceiver {
    private static String logTag;

    static
    {
        logTag = "RegisterUponInstallReceiver";
    }

    public RegisterUponInstallReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent != null && intent.getAction() != null && intent.getAction().equals("android.accessory.device.action.REGISTER_AFTER_INSTALL"))
        {
            Log.i(logTag, "ACTION_REGISTER_UPON_INSTALL ");
            // Forward the intent to every registered IntentService class
            List list = d.a(context).a();
            Iterator iterator = list.iterator();
            while(iterator.hasNext()) 
            {
                String s = (String)iterator.next();
                Log.v(logTag, (new StringBuilder("IntentService class: ")).append(s).toString());
                // The one intent object is retargeted on each pass, so each startService call
                // carries the class name set just before it; an empty list starts nothing.
                intent.setClassName(context, s);
                context.startService(intent);
            }
        } else
        {
            return;
        }
    }
}
