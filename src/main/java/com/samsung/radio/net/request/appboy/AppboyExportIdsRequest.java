/*
 * Queries the Appboy user export endpoint about the signed-in user and extracts one field from the
 * reply. getBody writes a JSON object that names the app group using AppboyManager's API key and
 * holds a one-element external_ids array with the logged-in user's id. parseResponse walks the
 * reply's top-level members. From each entry of users it keeps the push_subscribe string, so with
 * several users the last one wins, and a message of "success" sets resultCode to 0. The kept
 * string becomes result.
 */
package com.samsung.radio.net.request.appboy;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.io.StringWriter;

public class AppboyExportIdsRequest extends AppboyApiRequest<String> {
	private static final String TAG = AppboyExportIdsRequest.class.getSimpleName();

	/**
	 * Returned by getApiType, and so passed to the ApiListener as the kind of request being
	 * reported.
	 */
	private int requestCode = 1001;

	public AppboyExportIdsRequest(int apiType, int targetId, ApiListener callback) {
		super(apiType, targetId, callback);
	}

	@Override
	public int getApiType() {
		return requestCode;
	}

	@Override
	public String getQuery() {
		return "users/export/ids";
	}

	@Override
	public String getBody() {
		String result = null;
		StringWriter sw = new StringWriter();
		JsonWriter writer = new JsonWriter(sw);
		
		// The body has the shape {"app_group_id": key, "external_ids": [userId]}.
		try {
			writer.beginObject();
			writer.name("app_group_id").value(AppboyManager.getHandler().getApiKey());
			writer.name("external_ids");
			writer.beginArray();
			writer.value(SamsungLogin.getInstance().getUserInfo().getUserId());
			writer.endArray();
			writer.endObject();
		} catch (IOException e) {
			// A write error is only printed; whatever was written up to that point is still
			// returned as the body.
			e.printStackTrace();
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Logger.debug(TAG, "getPostBody", sw.toString());
		result = sw.toString();
		return result;
	}

	@Override
	protected void parseResponse(JsonReader reader) throws IOException {
		String userId = null;
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("users")) {
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginObject();
					while (reader.hasNext()) {
						String key = reader.nextName();
						if (key.equals("push_subscribe")) {
							userId = reader.nextString();
						} else if (key.equals("email_subscribe")) {
							reader.nextString();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				}
				reader.endArray();
			} else if (name.equals("message")) {
				String msg = reader.nextString();
				// Any other message leaves resultCode as it was.
				if (msg.equals("success")) {
					resultCode = 0;
				}
			} else {
				reader.skipValue();
			}
		}
		// Stays null when no user entry carries push_subscribe or users is absent.
		result = userId;
	}
	@Override
	public String getRequestName() {
		return TAG;
	}
}
