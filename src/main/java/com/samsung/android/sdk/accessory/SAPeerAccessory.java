/*
 * Wraps an SAAccessory handle and exposes its attributes through public getters, each of which
 * passes the wrapped handle to the shared instance returned by a.a() and returns that call's
 * result unchanged; the TRANSPORT_ constants are distinct powers of two, 1 through 16.
 */
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAccessory;

public class SAPeerAccessory
{
    /**
     * Set only by the package-private constructor and never reassigned, so every getter queries
     * the same accessory.
     */
    private SAAccessory accessory;
    public static final int TRANSPORT_BLE = 4;
    public static final int TRANSPORT_BT = 2;
    public static final int TRANSPORT_MOBILE = 16;
    public static final int TRANSPORT_USB = 8;
    public static final int TRANSPORT_WIFI = 1;

    SAPeerAccessory(SAAccessory saaccessory)
    {
        accessory = saaccessory;
    }

    /**
     * Lets code in this package reach the raw wrapped handle.
     */
    final SAAccessory a()
    {
        return accessory;
    }

    public String getAccessoryId()
    {
        return com.samsung.android.sdk.accessory.a.a().k(accessory);
    }

    public String getAddress()
    {
        return com.samsung.android.sdk.accessory.a.a().g(accessory);
    }

    public long getId()
    {
        return com.samsung.android.sdk.accessory.a.a().c(accessory);
    }

    public String getName()
    {
        return com.samsung.android.sdk.accessory.a.a().e(accessory);
    }

    public String getProductId()
    {
        return com.samsung.android.sdk.accessory.a.a().d(accessory);
    }

    public int getTransportType()
    {
        return com.samsung.android.sdk.accessory.a.a().f(accessory);
    }

    public String getVendorId()
    {
        return com.samsung.android.sdk.accessory.a.a().b(accessory);
    }
}
