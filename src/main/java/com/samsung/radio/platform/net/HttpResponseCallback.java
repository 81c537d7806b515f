package com.samsung.radio.platform.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Callback interface implemented by clients to receive HTTP responses from {@link HttpManager}. 
 */
public interface HttpResponseCallback {
	
	/**
	 * Called when an HTTP response could be retrieved by {@link HttpManager}. 
	 * @param responseStream InputStream containing the response body
	 * @param responseCode HTTP response code
	 * @param headerFields headers
	 * @param originalHttpRequest request this response belongs to
	 * @throws IOException some error reading input from responseStream.
	 */
	public void handleHttpResponse(InputStream responseStream, int responseCode, Map<String, List<String>> headerFields, HttpRequest originalHttpRequest) throws IOException;

	/**
	 * Called if an error occurs that does not produce an HTTP response code.
	 * @param throwable cause for the failure
	 * @param originalHttpRequest request that caused the exception
	 */
	public void handleHttpResponseException(Exception throwable, HttpRequest originalHttpRequest);
	
}
