/*
 * Carries the same app, locale, server, user and device values as CreditCardData, without the
 * store request, register-only and library-version fields, as ten positional Parcel values.
 * writeToParcel and readFromParcel (used by CREATOR) must keep one order. UserInfo and DeviceInfo
 * travel as nested Parcelables.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftCardData implements Parcelable {
    public String appServiceID;
    public String country;
    public String language;
    public String upServerURL;
    public UserInfo userInfo;
    /**
     * Defaults to "A" and cannot be set from outside, yet readFromParcel replaces it with the
     * parceled value.
     */
    private String platformCode = "A";
    public DeviceInfo deviceInfo;
    public String timeOffset;
    public String uxVersion;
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
        dest.writeParcelable(userInfo, 0);
        dest.writeString(platformCode);
        dest.writeParcelable(deviceInfo, 0);
        dest.writeString(timeOffset);
        dest.writeString(uxVersion);
        dest.writeString(isFullScreen);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public GiftCardData createFromParcel(Parcel source) {
            return GiftCardData.readFromParcel(source);
        }

        @Override
        public GiftCardData[] newArray(int size) {
            return new GiftCardData[size];
        }

    };

    public static GiftCardData readFromParcel(Parcel source) {
        GiftCardData info = new GiftCardData();
        info.appServiceID = source.readString();
        info.country = source.readString();
        info.language = source.readString();
        info.upServerURL = source.readString();
        // The nested type's class loader lets readParcelable find its CREATOR; null nested values
        // come back as null.
        info.userInfo = source.readParcelable(UserInfo.class.getClassLoader());
        info.platformCode = source.readString();
        info.deviceInfo = source.readParcelable(DeviceInfo.class.getClassLoader());
        info.timeOffset = source.readString();
        info.uxVersion = source.readString();
        info.isFullScreen = source.readString();
        return info;
    }
}
