/*
 * Service task that calls exportAppboyIds for its app id and then reports the outcome for result
 * number 1001. On success it stores the notifications setting from the returned string and
 * notifies observers of the settings URI; whatever the error number, it sends an Intent carrying
 * the response type and result code back through sendResult.
 */
package com.samsung.radio.service.tasks.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.task.ServiceTask;
import com.samsung.radio.util.Logger;

public class AppboyUserDataTask extends ServiceTask<Void> implements MusicRadioConstants, ApiListener {
	private static final String TAG = AppboyUserDataTask.class.getSimpleName();
	public AppboyUserDataTask(Context context, int rspCode, int appId, RadioBaseService.ServiceCallback callback) {
		super(context, rspCode, appId, callback);
	}

	public void sendRequest(Void... vals) {
		RadioApiClient.getInstance().exportAppboyIds(appId, this);
	}

	@Override
	public void onApiCalled(int id, int rspCode, int resultNo) {
		Logger.debug(TAG, "onApiCalled", "requestId : "+rspCode+" requestType : " + resultNo);
	}

	@Override
	public void onApiHandled(int id, int rspCode, int resultNo, int errorNo, Object reslt, Object extra) {
		// Replies with any other result number are ignored, and no result is sent.
		switch (resultNo) {
		case 1001:
			Context context = null;
			Intent intent = new Intent();
			intent.putExtra("responseType", errorNo);
			// extra is the result code on a server error, null on success and the exception on a
			// failed read (errorNo 5), which gets -1.
			intent.putExtra("result_code", extra instanceof Integer ? (Integer)extra : -1);

			if (errorNo == 0) {
				context = MusicRadioApp.getAppContext();

				String subscribed = null;
				if (reslt instanceof String) {
					subscribed = (String)reslt;
				}

				// A reply of exactly "subscribed" stores SETTING_NOTIFICATIONS_OFF; any other
				// string, or a non-String or null result, stores SETTING_NOTIFICATIONS_ON.
				if ("subscribed".equals(subscribed)) {
					PreferencesHelper.putInt("com.samsung.radio.settings.notifications", SettingsFragment.SETTING_NOTIFICATIONS_OFF);
				} else {
					PreferencesHelper.putInt("com.samsung.radio.settings.notifications", SettingsFragment.SETTING_NOTIFICATIONS_ON);
				}
				Logger.debug(TAG, "onApiHandled", "GET_APPBOY_USER_DATA push subscribe : " + subscribed);
				// Notifying the settings URI after the write lets observers of that URI re-read
				// the new value.
				context.getContentResolver().notifyChange(Uri.parse("content://com.samsung.radio.settings/"), null);

			} else if (errorNo == 3) {

				// A timeout only logs; it falls through to sendResult like every other error
				// number.
				Logger.debug(TAG, "onApiHandled", "time out request type - " + errorNo);
			}
			sendResult(1001, intent);
			break;
		}
	}

}
