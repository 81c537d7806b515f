// Stand-in for the device maker's framework class com.samsung.android.api.util.VibChecker
// (not served by any registry): tells whether the device's vibrator offers the maker's
// intensity API, by looking for it on android.os.Vibrator.
package com.samsung.android.api.util;

public class VibChecker {
    public static boolean isNewVibratorSupported() {
        try {
            android.os.Vibrator.class.getMethod("isEnableIntensity");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
