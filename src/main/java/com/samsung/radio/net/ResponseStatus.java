/*
 * Holds a response's numeric status code and message, both fixed by the constructor and exposed
 * only through getters.
 */
package com.samsung.radio.net;

public class ResponseStatus {

    private int code = -1;

    private String message = null;


    public ResponseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }


    public int getCode() {
        return code;
    }


    public String getMessage() {
        return message;
    }
}
