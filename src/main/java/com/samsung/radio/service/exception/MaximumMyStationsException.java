/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.samsung.radio.service.exception;

/**
 * Thrown when My Stations reaches its maximum before a whole list of stations could be added.
 */
public class MaximumMyStationsException extends Exception {

    public MaximumMyStationsException(String message) {
        super(message);
    }
}
