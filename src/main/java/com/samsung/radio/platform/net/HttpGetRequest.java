package com.samsung.radio.platform.net;

import java.net.URL;
import java.util.Map;

/**
 * Encapsulates an HTTP get request. This should be used as input for the
 * HttpManager class to begin the read request.
 */
public class HttpGetRequest extends HttpRequest {

    private static final String TAG = HttpGetRequest.class.getSimpleName();

    /**
     * Creates an HTTP get request.
     */
    public HttpGetRequest() {
    }

    /**
     * Creates an HTTP get request.
     *
     * @param url
     *            the request destination
     */
    public HttpGetRequest(URL url) {

        // The request's URL and headers are stored by the HttpRequest superclass.
        super(url);
    }

    /**
     * Creates an HTTP get request.
     *
     * @param url
     *            the request destination
     * @param headers
     *            the HTTP request headers
     */
    public HttpGetRequest(URL url, Map<String, String> headers) {

        super(url, headers);
    }

}
