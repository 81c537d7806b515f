/*
 * Packs app, locale, server, user and device details into one Parcelable. writeToParcel writes
 * thirteen values by position, nesting UserInfo and DeviceInfo through writeParcelable, and
 * readFromParcel, called by CREATOR, restores them in the same order. A change to the order in one
 * method must be mirrored in the other, or every later field is read from the wrong slot.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCardData implements Parcelable {
    public String appServiceID;
    public String country;
    public String language;
    public String upServerURL;
    public UserInfo userInfo;
    /**
     * Private, with "A" as the default for instances built in code. It is still written and read
     * like the other fields, so a parceled copy keeps whatever value was sent.
     */
    private String platformCode = "A";
    public DeviceInfo deviceInfo;
    public String timeOffset;
    public String storeRequestID;
    public String isOnlyRegister;
    public String uxVersion;
    public String libraryVersion;
    public String isFullScreen;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appServiceID);
        dest.writeString(country);
        dest.writeString(language);
        dest.writeString(upServerURL);
        // Nested objects are written with flag 0. A null userInfo or deviceInfo is written as null
        // and reads back as null.
        dest.writeParcelable(userInfo, 0);
        dest.writeString(platformCode);
        dest.writeParcelable(deviceInfo, 0);
        dest.writeString(timeOffset);
        dest.writeString(storeRequestID);
        dest.writeString(isOnlyRegister);
        dest.writeString(uxVersion);
        dest.writeString(libraryVersion);
        dest.writeString(isFullScreen);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public CreditCardData createFromParcel(Parcel source) {
            return CreditCardData.readFromParcel(source);
        }

        @Override
        public CreditCardData[] newArray(int size) {
            return new CreditCardData[size];
        }

    };

    public static CreditCardData readFromParcel(Parcel source) {
        CreditCardData info = new CreditCardData();
        info.appServiceID = source.readString();
        info.country = source.readString();
        info.language = source.readString();
        info.upServerURL = source.readString();
        // Each nested read passes the expected type's class loader, so the parcel can recreate
        // UserInfo and DeviceInfo.
        info.userInfo = source.readParcelable(UserInfo.class.getClassLoader());
        info.platformCode = source.readString();
        info.deviceInfo = source.readParcelable(DeviceInfo.class.getClassLoader());
        info.timeOffset = source.readString();
        info.storeRequestID = source.readString();
        info.isOnlyRegister = source.readString();
        info.uxVersion = source.readString();
        info.libraryVersion = source.readString();
        info.isFullScreen = source.readString();
        return info;
    }
}
