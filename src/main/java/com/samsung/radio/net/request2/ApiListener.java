package com.samsung.radio.net.request2;

/**
 * This interface defines a callback for the result of a HTTP request
 */
public interface ApiListener {
    /**
     * @param targetId
     *            the target of the request
     * @param requestId
     *            the id of the request
     * @param responseCode
     *            the response code
     */
    void onApiCalled(final int targetId, final int requestId, final int responseCode);

    /**
     * @param targetId
     *            the target of the request
     * @param requestId
     *            the id of the request
     * @param responseCode
     *            the response code
     * @param reason
     *            the reason code
     * @param result
     *            the result of the request
     * @param exception
     *            further data of the result
     */
    void onApiHandled(final int targetId,final int requestId, final int responseCode, final int reason, final Object result, final Object exception);
}
