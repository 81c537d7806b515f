/*
 * Contract for a sender that is started first, reports a numeric type, and sends objects by
 * request type.
 */
package com.samsung.radio.net.http;

public interface RequestSender {
	public boolean start();

	public int getType();

	public boolean send(Object obj, int requestType);
}
