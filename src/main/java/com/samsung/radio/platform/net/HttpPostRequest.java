package com.samsung.radio.platform.net;

import java.net.URL;
import java.util.Map;

/**
 * Encapsulates an HTTP POST request. This should be used as input for the
 * HttpManager class to begin the write request.
 */
public class HttpPostRequest extends HttpRequest {

    private static final String TAG = HttpPostRequest.class.getSimpleName();

    /**
     * At most one of the data or the callback is set by a constructor; the setters can set both.
     */
    private byte[] mPostData = null;
    private HttpPostDataRequestCallback mPostDataCallback = null;

    /**
     * Creates an HTTP POST request.
     *
     * @param url
     *            - the request destination
     * @param postData
     *            - the data required for POST operation
     */
    public HttpPostRequest(URL url, byte[] postData) {

        super(url);

        mPostData = postData;
    }

    /**
     * Creates an HTTP POST request.
     *
     * @param url
     *            - the request destination
     * @param postDataCallback
     *            - a callback that provides the post data
     */
    public HttpPostRequest(URL url, HttpPostDataRequestCallback postDataCallback) {

        super(url);

        mPostDataCallback = postDataCallback;
    }

    /**
     * Creates an HTTP POST request.
     *
     * @param url
     *            - the request destination
     * @param headers
     *            - the HTTP request headers
     * @param postData
     *            - the data required for POST operation
     */
    public HttpPostRequest(URL url, Map<String, String> headers, byte[] postData) {

        super(url, headers);

        mPostData = postData;
    }

    /**
     * Creates an HTTP POST request.
     *
     * @param url
     *            - the request destination
     * @param headers
     *            - the HTTP request headers
     * @param postDataCallback
     *            - a callback that provides the post data
     */
    public HttpPostRequest(URL url, Map<String, String> headers, HttpPostDataRequestCallback postDataCallback) {

        super(url, headers);

        mPostDataCallback = postDataCallback;
    }

    /**
     * Sets the callback that provides the post data of this request.
     *
     * @param callback
     *            - a callback that provides the post data
     */
    public void setPostDataRequestCallback(HttpPostDataRequestCallback callback) {

        mPostDataCallback = callback;
    }

    /**
     * Gets the post data request callback
     *
     * @return optional callback to provide post data
     */
    public HttpPostDataRequestCallback getPostDataRequestCallback() {

        return mPostDataCallback;
    }

    /**
     * Sets post data (message body).
     *
     * @param data
     *            - data (message body) to post
     */
    public void setPostData(byte[] data) {

        mPostData = data;
    }

    /**
     * Provides access to the post data. Note, this may be null!
     *
     * @return An array of bytes containing the post data of this request.
     */
    public byte[] getPostData() {

        return mPostData;
    }
}
