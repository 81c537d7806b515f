/*
 * Single-method callback that writes a POST body, may throw IOException and receives the request
 * the body belongs to.
 */
package com.samsung.radio.platform.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the body of a POST request to the connection's output stream when the request is sent.
 */
public interface HttpPostDataRequestCallback {
    void sendHttpPostData(OutputStream outputStream, HttpRequest request) throws IOException;
}
