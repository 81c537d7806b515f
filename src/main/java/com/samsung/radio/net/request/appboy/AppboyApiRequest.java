/*
 * Base for Appboy API calls that post to the Appboy REST host and parse a JSON-object reply. The
 * request serves as its own response callback. onMessage opens the top-level object, lets the
 * subclass's parseResponse fill result and resultCode, and then makes a single report to the
 * ApiListener. It sends code 5 with the exception on a parse or close error, 0 with the result
 * when resultCode is 0, and otherwise 1 with the result and resultCode.
 */
package com.samsung.radio.net.request.appboy;

import android.util.JsonReader;

import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.platform.net.HttpResponseCallback;
import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.io.StringReader;

public abstract class AppboyApiRequest<SuccessResult> extends AppboyBaseRequest {
    public AppboyApiRequest(int apiType, int targetId, ApiListener callback) {
        super(apiType, targetId, callback);
    }

    @Override
    protected String getBaseUrl() {
        return "https://api.appboy.com/";
    }

    @Override
    public HttpResponseCallback getResponseCallback() {
        return this;
    }

    @Override
    public void onMessage(String msg) {
        Exception exception = null;

        JsonReader reader = new JsonReader(new StringReader(msg));
        Logger.debug(getRequestName(), "onMessage", msg);

		try {
			reader.beginObject();
			parseResponse(reader);
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
			exception = e;
		} catch (RuntimeException e) {
			e.printStackTrace();
			exception = e;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
				// a failure while closing replaces a parse failure
				exception = e;
			} finally {
				// The report sits in a nested finally so the listener hears about the outcome even
				// when parsing or closing throws.
				if (callback != null) {
					if (exception != null) {
						callback.onApiHandled(apiType, targetId, getApiType(),
								5, null, exception);
					} else if (resultCode == 0) {
						callback.onApiHandled(apiType, targetId, getApiType(),
								0, result, null);
					} else {
						callback.onApiHandled(apiType, targetId, getApiType(),
								1, result, resultCode);
					}
				} else {
					Logger.debug(getRequestName(), "onMessage", "mCallback is null!!");
				}
			}
		}
	}
}
