/*
 * Builds platform HTTP requests from a base URI plus caller-supplied strings and dispatches them
 * asynchronously through HttpManager, with responses going to an HttpJsonResponseCallback that
 * wraps the listener. start must be called before send, because it creates that response handler;
 * reset clears it, so a send before start or after reset passes a null handler. send chooses the
 * request kind by requestType: 1 is POST, 2 is GET and 3 is multipart. Encoding and URL errors are
 * reported to the listener as failures and stop the send, while a missing connection is reported
 * as an exception.
 */
package com.samsung.radio.net.http;

import com.samsung.radio.platform.net.HttpGetRequest;
import com.samsung.radio.platform.net.HttpManager;
import com.samsung.radio.platform.net.HttpMultipartRequest;
import com.samsung.radio.platform.net.HttpPostRequest;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URI;

public class HttpRequestSender implements RequestSender {
	protected static final String TAG = HttpRequestSender.class.getSimpleName();

	protected final URI baseUri;

	protected ResponseListener callback = null;
	private HttpJsonResponseCallback responseHandler = null;


	public HttpRequestSender(URI baseUri, ResponseListener callback) {
		this.baseUri = baseUri;
		this.callback = callback;
	}
	
	@Override
	public boolean start() {
		reset();
		responseHandler = new HttpJsonResponseCallback(callback);
		return true;
	}

	public boolean reset() {
		responseHandler = null;
		return true;
	}
	
	@Override
	public int getType() {
		return 1;
	}

	@Override
	public boolean send(Object obj, int requestType) {
		HttpRequest request = null;
		
		boolean result = true;

		try {
			String data = "";
			// An unknown requestType leaves request null, which is still handed to HttpManager
			// below.
			switch (requestType) {
			case 1:
				String path = "";
				// POST accepts either a bare body string, posted to baseUri itself, or a {path,
				// body} pair such as {"users/track", "{}"}, posted to baseUri + "users/track"; any
				// other object posts an empty body.
				if (obj instanceof String) {
					data = (String) obj;
				} else if (obj instanceof String[]) {
					path = ((String[]) obj)[0];
					data = ((String[]) obj)[1];
				} else {
					data = "";
				}
				byte[] bytes = data.getBytes("UTF-8");
				// The URL is plain string concatenation, so the separator between baseUri and path
				// must already be present in one of them.
				request = new HttpPostRequest(URI.create(baseUri.toString()
						+ path).toURL(), bytes);
				break;

			case 2:
				// For GET the object is the path and query appended to baseUri; a non-String
				// object here throws a ClassCastException, which is not caught.
				data = (String) obj;
				request = new HttpGetRequest(URI.create(baseUri.toString()
						+ data).toURL());
				break;

			case 3:
				// Multipart takes a {path, data} pair: element 0 is appended to the URL and
				// element 1 is the payload.
				data = ((String[]) obj)[1];
				request = new HttpMultipartRequest(URI.create(baseUri.toString()
						+ ((String[]) obj)[0]).toURL(), data);
				break;
			}
		} catch (UnsupportedEncodingException e) {
			Logger.warn(TAG, "send", new StringBuilder("Charset not supported: ").append("UTF-8")
					.append(e).toString());
			result = false;
			if (callback != null) {
				callback.onFailure(e);
			}
			return result;
		} catch (MalformedURLException e) {
			Logger.error(TAG , "send", new StringBuilder("Bad URL parsed").append(e).toString());
			result = false;
			if (callback != null) {
				callback.onFailure(e);
			}
			return result;
		} catch (NullPointerException e) {
			Logger.info(TAG, "send", new StringBuilder("Null data").append(e)
					.toString());
			// missing data is still handed on, as a null request
			request = null;
		}
		try {
			// A true result means the request was handed off, not that it succeeded; only a
			// ConnectException from dispatch turns it false.
			HttpManager.accessDataAsync(request, responseHandler, requestType);
		} catch (ConnectException e) {
			Logger.warn(TAG, "send", "No data connection" + e);
			result = false;
			if (callback != null) {
				callback.onException(e);
			}
		}
		return result;
	}
}
