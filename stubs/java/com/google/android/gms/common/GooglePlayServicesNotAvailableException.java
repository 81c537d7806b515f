// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException:
// Google Play services AARs are not served by Maven Central.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available (" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
