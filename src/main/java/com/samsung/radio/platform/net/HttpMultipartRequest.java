/*
 * Adds a file path to an HttpRequest: the URL goes to the base class, and the path is kept
 * unchanged for getFilePath.
 */
package com.samsung.radio.platform.net;

import java.net.URL;

/**
 * An HTTP POST request that uploads one file as multipart form data (see WorkRunnable).
 */
public class HttpMultipartRequest extends HttpRequest {

    private String mFilePath = null;

    public HttpMultipartRequest(URL url, String filePath) {
        super(url);
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
