// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException:
// Google Play services AARs are not served by Maven Central.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
