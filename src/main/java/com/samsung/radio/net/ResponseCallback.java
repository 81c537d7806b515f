/*
 * Receives a request's outcome: a success flag, four kinds of failure, and completion.
 */
package com.samsung.radio.net;

public interface ResponseCallback {

    void onResult(boolean success);


    void onFailure(Exception exception);


    void onRuntimeError(RuntimeException exception);


    void onError(Exception exception);


    void onException(Exception exception);


    void onComplete();
}
