/*
 * Holds a service type and a server URL and moves them through a Parcel as two positional strings.
 * readFromParcel, reached through CREATOR, must read them in the order writeToParcel writes them,
 * service type first.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class BillingServerInfo implements Parcelable {
    public String serviceType;
    public String upServerURL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceType);
        dest.writeString(upServerURL);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BillingServerInfo createFromParcel(Parcel source) {
            return BillingServerInfo.readFromParcel(source);
        }

        @Override
        public BillingServerInfo[] newArray(int size) {
            return new BillingServerInfo[size];
        }

    };

    /**
     * Creates a fresh object each time; either field comes back null if it was written as null.
     */
    public static BillingServerInfo readFromParcel(Parcel source) {
        BillingServerInfo info = new BillingServerInfo();
        info.serviceType = source.readString();
        info.upServerURL = source.readString();
        return info;
    }

}
