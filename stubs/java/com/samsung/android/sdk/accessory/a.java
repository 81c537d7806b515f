// Stand-in for the accessory SDK's (obfuscated) accessory property reader used by SAPeerAccessory:
// b vendor id, c id, d product id, e name, f transport type, g address, k accessory id.
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAccessory;

/**
 * Each accessor reads one property straight from the given SAAccessory, through one shared
 * instance.
 */
final class a {

    private static final a INSTANCE = new a();

    static a a() {
        return INSTANCE;
    }

    String b(SAAccessory accessory) {
        return accessory.getVendorId();
    }

    long c(SAAccessory accessory) {
        return accessory.getId();
    }

    String d(SAAccessory accessory) {
        return accessory.getProductId();
    }

    String e(SAAccessory accessory) {
        return accessory.getName();
    }

    int f(SAAccessory accessory) {
        return accessory.getTransportType();
    }

    String g(SAAccessory accessory) {
        return accessory.getAddress();
    }

    String k(SAAccessory accessory) {
        return accessory.getAccessoryId();
    }
}
