/*
 * Routes the framework's service-connection indication broadcast to the app service registered for
 * the provider key carried in the intent. The key is looked up in the AccessoryPreferences store;
 * when a class name is stored, the same intent is started against that class. When it is missing,
 * every class reported by ServiceClassLocator is started with the intent's action changed to a
 * data-restore request.
 */
package com.samsung.android.sdk.accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.accessory.api.SdkConfig;

public final class ServiceConnectionIndicationBroadcastReceiver extends BroadcastReceiver {
	private String tag = "ServiceConnectionIndicationBroadcastReceiver";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ((intent != null) && (intent.getAction() != null)) {
			Log.d(tag, "onReceive");
			Log.i(tag, "Intent action is " + intent.getAction());

			if (intent.getAction().equalsIgnoreCase("android.accessory.service.action.ACCESSORY_SERVICE_CONNECTION_IND")) {
				String peerKey;
				String implClassName;

				try {
					// A config failure is only logged; routing continues.
					new SdkConfig(context);
				} catch (SdkConfigException e) {
					Log.e(tag, "SDK config initialization failed." + e.getMessage());
				}

				peerKey = intent.getStringExtra("android.accessory.device.extra.ServiceProviderKey");

				SharedPreferences preferences = context.getSharedPreferences("AccessoryPreferences", 0);

				Log.d(tag, "registered key to be checked in the preferences is " + peerKey);

				implClassName = preferences.getString(peerKey, null);

				if (implClassName == null) {
					Log.e(tag, "ImplClassName is NULL in preferences, Restoring it from the framework");

					Log.v(tag, "Registered key is " + peerKey);
					Log.v(tag, "Peer key is " + intent.getStringExtra("android.accessory.device.extra.ServiceConsumerKey"));

					try {
						ServiceClassLocator locator = ServiceClassLocator.getInstance(context);

						for (String packageName : locator.getServiceClassNames()) {
							// setAction changes and returns the received intent itself, so each
							// start reuses one object with only its target class changed.
							Intent service = intent.setAction("com.samsung.accessory.action.DATA_RESTORE");

							service.setClassName(context, packageName);

							context.getApplicationContext().startService(service);
						}

						return;
					} catch (Exception ignored) {
					}
				} else {
					intent.setClassName(context, implClassName);
					context.startService(intent);
				}
			}
		}
	}
}
