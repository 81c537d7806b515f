// Stand-in for the accessory SDK configuration (com.samsung.accessory.api.SdkConfig): the version of
// the in-process framework (below 75: no transport prefix/suffix, fragment flag first in a packet).
package com.samsung.accessory.api;

import android.content.Context;

import com.samsung.android.sdk.accessory.SdkConfigException;

public class SdkConfig {

    private static final int FRAMEWORK_VERSION = 70;

    public SdkConfig(Context context) throws SdkConfigException {
        if (context == null) {
            throw new SdkConfigException("no context");
        }
    }

    /**
     * Always 70 here; the SDK reports the installed framework's version.
     */
    public static int getFrameworkVersion() {
        return FRAMEWORK_VERSION;
    }
}
