/*
 * Contract for a numbered connection that sends byte payloads by id, either plainly or securely,
 * and can be closed.
 */
package com.samsung.radio.saproviders;

import java.io.IOException;

public interface ConnectionChannel {
	public void send(int id, byte[] data) throws IOException;
	public void secureSend(int id, byte[] data) throws IOException;
	public void setConnectionId(int id);
	public int getConnectionId();
	public void close();
}
