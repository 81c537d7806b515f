/*
 * Turns an HTTP response into calls on a ResponseListener. handleHttpResponse first checks the
 * status through isSuccessStatus, which itself reports any status other than 200 or 201 to the
 * listener. On success the body stream is drained into memory, decoded as UTF-8 and handed to
 * setToken. A read error goes to onException, and a RuntimeException thrown by setToken goes to
 * onRuntimeException. Errors raised before any response arrives come in through
 * handleHttpResponseException and are routed by type, and with a null listener every outcome is
 * only logged.
 */
package com.samsung.radio.net.http;

import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.platform.net.HttpResponseCallback;
import com.samsung.radio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class HttpJsonResponseCallback implements HttpResponseCallback {

	private ResponseListener callback = null;
	
	public HttpJsonResponseCallback(ResponseListener callback) {
		this.callback = callback;
	}
	
	@Override
	public void handleHttpResponse(InputStream inStream, int statusCode, Map<String, List<String>> headers,
			HttpRequest request) {
		if (isSuccessStatus(statusCode)) {
			
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			int readBytes = 0;
			try {
				Logger.debug("HttpJsonResponseCb", "handleHttpResponse", "start read.");
				// read returns -1 at end of stream, which ends the loop; each pass copies only the
				// readBytes actually filled, because a short read leaves bytes from the previous
				// pass in the rest of buffer.
				while ((readBytes = inStream.read(buffer)) >= 0) {
					output.write(buffer, 0, readBytes);
					Logger.debug("HttpJsonResponseCb", "handleHttpResponse", "readBytes = " + readBytes);
				}
			} catch (IOException e) {
				Logger.warn("HttpJsonResponseCb", "handleHttpResponse", new StringBuilder(
						"Response bad read").append(e).toString());
				// A read failure is reported to the listener as an I/O error.
				if (callback != null) {
					callback.onException(e);
				}
				return;
			}

			byte[] bodyBytes = output.toByteArray();
			String charset = "UTF-8";
			String body;
			try {
				body = new String(bodyBytes, charset);
				Logger.verbose("HttpJsonResponseCb", "handleHttpResponse", "onMessage(String) " + body);
				if (callback != null) {
					try {
						callback.setToken(body);
					}
					catch (RuntimeException e) {
						callback.onRuntimeException(e);
					}
				}
			} catch (UnsupportedEncodingException e) {
				Logger.warn("HttpJsonResponseCb", "handleHttpResponse", new StringBuilder(
						"Cannot convert response body bytes to Charset ").append(charset)
						.append(e).toString());
			}
			
		}
		
	}

	/**
	 * Besides answering, this reports the failure: a status such as 204 or 404 is sent to
	 * onFailure as an IOException carrying the code, so handleHttpResponse does nothing further
	 * for it.
	 */
	public boolean isSuccessStatus(int statusCode) {
		if (statusCode == HttpURLConnection.HTTP_OK
				|| statusCode == HttpURLConnection.HTTP_CREATED) {
			return true;
		} else {
			Exception ex = new IOException("Response status NOT OK: " + statusCode);
			Logger.warn("HttpJsonResponseCb", "handleHttpResponse", ex.getMessage());

			if (callback != null) {
				callback.onFailure(ex);
			}
		}
		return false;
	}

	@Override
	public void handleHttpResponseException(Exception exception, HttpRequest request) {
		Logger.warn("HttpJsonResponseCb", "handleHttpResponseException", new StringBuilder(
						"onError").append(exception).toString());
		if (callback != null) {
			// IOException and its subclasses go to onException; every other exception, including a
			// null one, goes to onFailure.
			if (exception != null && (exception instanceof IOException)) {
				callback.onException(exception);
			} else {
				callback.onFailure(exception);
			}
		}
	}
}
