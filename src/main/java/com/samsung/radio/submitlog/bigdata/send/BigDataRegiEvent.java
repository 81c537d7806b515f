/*
 * Maps integer result codes to three named outcomes with a linear search over the constants,
 * falling back to FAILED.
 */
package com.samsung.radio.submitlog.bigdata.send;

/**
 * Result codes of the push service's register and deregister broadcasts, as logged by
 * BigDataLogBroadcastReceiver.
 */
public enum BigDataRegiEvent {
    ALREADY_REGISTERED(100), SUCCESS(200), FAILED(-1);

    private final int code;

    BigDataRegiEvent(int code) {
        this.code = code;
    }

    /** Any code other than 100 and 200 is a failure. */
    public static BigDataRegiEvent fromInt(int code) {
        // FAILED's own code, -1, also matches inside the loop, which gives the same result as the
        // fallback.
        for (BigDataRegiEvent event : values()) {
            if (event.code == code) {
                return event;
            }
        }
        return FAILED;
    }
}
