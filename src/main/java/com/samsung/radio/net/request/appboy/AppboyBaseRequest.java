/*
 * Builds a POST to the base URL plus the subclass's query path, carrying the subclass's body
 * bytes, and receives the raw reply. handleHttpResponse reads the whole stream into memory,
 * decodes it as UTF-8 and hands the text to onMessage, where subclasses parse it. statusCode is
 * not examined, so an error reply's body is parsed like any other. A read failure is reported to
 * the ApiListener with code 5.
 */
package com.samsung.radio.net.request.appboy;

import com.samsung.radio.net.request.HttpApiRequest;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.platform.net.HttpPostRequest;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.List;
import java.util.Map;

public abstract class AppboyBaseRequest extends HttpApiRequest {

    public AppboyBaseRequest(int apiType, int targetId, ApiListener callback) {
		super(apiType, targetId, callback);
	}

	@Override
	public HttpRequest createRequest() {
		HttpRequest request = null;
		try {
			StringBuffer bufferURI = new StringBuffer(getBaseUrl());
			bufferURI.append(getQuery());
			request = new HttpPostRequest(URI.create(bufferURI.toString()).toURL(),
					getBodyBytes());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Empty, so errors raised before a response arrives are not passed to the ApiListener.
	 */
	@Override
	public void handleHttpResponseException(Exception exception, HttpRequest request) {
	}

    @Override
    public void handleHttpResponse(InputStream inStream, int statusCode, Map<String, List<String>> headers,
			HttpRequest request) {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int readBytes = 0;
		try {
			Logger.debug(getRequestName(), "handleHttpResponse", "start read.");
			while ((readBytes = inStream.read(buffer)) >= 0) {
				output.write(buffer, 0, readBytes);
				Logger.debug(getRequestName(), "handleHttpResponse", "readBytes = " + readBytes);
			}
		} catch (IOException e) {
            Logger.warn(getRequestName(), "handleHttpResponse", new StringBuilder(
					"Response bad read").append(e).toString());
			// On a read failure nothing is parsed and the failure is reported with code 5.
			if (callback != null) {
				callback.onApiHandled(apiType, targetId, getApiType(), 5, null, e);
			}
			return;
		}

		byte[] bodyBytes = output.toByteArray();
		String charset = "UTF-8";
		String body;
		try {
			body = new String(bodyBytes, charset);
			onMessage(body);
		} catch (UnsupportedEncodingException e) {
            Logger.warn(getRequestName(), "handleHttpResponse", new StringBuilder(
					"Cannot convert response body bytes to Charset ").append(charset)
					.append(e).toString());
		}
	}

}
