package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.platform.net.HttpGetRequest;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.platform.net.HttpResponseCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * The abstract class of api requests using http protocol
 */
public abstract class HttpApiRequest<SuccessResult> implements HttpResponseCallback {

    protected final int apiType;
    protected final int targetId;
    protected final ApiListener callback;
    protected SuccessResult result;
    /**
     * Remains -1 until a subclass parser assigns it from the response.
     */
    protected int resultCode = -1;

    /**
     * Constructor
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param callback callback to be called
     */
    public HttpApiRequest(int apiType, int targetId, ApiListener callback) {
        // The caller type is kept as apiType and passed back on callbacks; getApiType supplies
        // this request's own type.
        this.apiType = apiType;
        this.targetId = targetId;
        this.callback = callback;
    }

    protected abstract int getApiType();

    protected abstract String getRequestName();

    protected abstract String getBaseUrl();

    protected abstract String getQuery();

    protected abstract String getBody();

    protected abstract void parseResponse(JsonReader reader) throws IOException;

    public abstract HttpResponseCallback getResponseCallback();

    protected abstract void onMessage(String message);

    /**
     * Create an http request with specified response callback
     *
     * @return http request to handle
     */
    public HttpRequest createRequest() {
        HttpRequest request = null;

        try {
            // The query is appended directly to the base URL, so getQuery must start with its
            // separator. An invalid URL gives null here, and URI.create throws rather than
            // returning null on bad syntax.
            URL url = URI.create(getBaseUrl().toString() + getQuery()).toURL();
            // A GET is always built; getBody is not attached here.
            request = new HttpGetRequest(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Get the body of request in utf-8
     *
     * @return body in bytes
     */
    protected byte[] getBodyBytes() {
        byte[] result = null;

        try {
            // A null body yields null rather than an empty array.
            if (getBody() != null) {
                result = getBody().getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Notify to the callback that this request is going to be sent.
     */
    public void notifyApiCalled() {
        // Throws if callback is null; there is no null check here, unlike the other callbacks.
        callback.onApiCalled(apiType, targetId, getApiType());
    }
}
