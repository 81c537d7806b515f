/*
 * Receives the outcome of an HTTP exchange: the decoded response body through setToken, or one of
 * three kinds of error.
 */
package com.samsung.radio.net.http;

public interface ResponseListener {
	public void onException(Exception exception);

	public void onRuntimeException(RuntimeException exception);

	public void setToken(String token);

	public void onFailure(Exception exception);
}
