/*
 * A ConnectException subclass that only carries a message, so handlers can catch this case by
 * type.
 */
package com.samsung.radio.net.exception;

import java.net.ConnectException;

public class MobileNetworkConnectException extends ConnectException {

    private static final long serialVersionUID = 1L;

    public MobileNetworkConnectException(String message) {
        super(message);
    }

}
