/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.samsung.auth;

/**
 * Thrown by the native licence library ({@link Locale}) when a request cannot be served.
 */
public class LocaleFontException extends RuntimeException {

    public LocaleFontException(String message) {
        super(message);
    }
}
