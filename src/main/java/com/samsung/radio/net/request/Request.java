/*
 * Contract each request type here meets through its bases: it identifies itself by a request code,
 * yields its payload through getResult, and accepts cancel and timeout callbacks.
 */
package com.samsung.radio.net.request;

import com.samsung.radio.net.request2.ApiListener;

public interface Request {
    int getRequestCode();

    Object getResult();

    void onCancel();

    void onResponseTimeout();

    long getTimeoutMillis(); // until handler wait

    int getCallerId();

    int getCallerType();

    ApiListener getTarget();

    void setToken(String token);
}
