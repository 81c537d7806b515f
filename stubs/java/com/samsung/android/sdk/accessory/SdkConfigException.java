// Stand-in for the accessory SDK's configuration error
// (com.samsung.android.sdk.accessory.SdkConfigException).
package com.samsung.android.sdk.accessory;

/**
 * Carries only a message.
 */
public class SdkConfigException extends Exception {

    public SdkConfigException(String message) {
        super(message);
    }
}
