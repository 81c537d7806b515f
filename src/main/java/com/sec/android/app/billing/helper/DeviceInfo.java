/*
 * Describes the device and network as fifteen strings moved through a Parcel: identifiers, carrier
 * codes, phone number, OS and app versions, and user agent. writeToParcel and readFromParcel,
 * reached from CREATOR, walk the fields in identical order from shopID to carrierYN, because
 * Parcel strings carry no names. CreditCardData and GiftCardData nest this object.
 * JSONUtil.makeJsonDataToPrint removes the msisdn, deviceUID, mnc and mcc keys from JSON text
 * before printing.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {
    public String shopID;
    public String channelID;
    public String deviceID;
    public String deviceUID;
    public String displayType;
    public String language;
    public String mnc;
    public String mcc;
    public String csc;
    public String usimType;
    public String msisdn;
    public String osVersion;
    public String appVersion;
    public String userAgent;
    public String carrierYN;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shopID);
        dest.writeString(channelID);
        dest.writeString(deviceID);
        dest.writeString(deviceUID);
        dest.writeString(displayType);
        dest.writeString(language);
        // mnc is written before mcc and the reader follows that order. Swapping one pair of lines
        // without the other silently exchanges the two codes.
        dest.writeString(mnc);
        dest.writeString(mcc);
        dest.writeString(csc);
        dest.writeString(usimType);
        dest.writeString(msisdn);
        dest.writeString(osVersion);
        dest.writeString(appVersion);
        dest.writeString(userAgent);
        dest.writeString(carrierYN);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return DeviceInfo.readFromParcel(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }

    };

    /**
     * Any field that was null at write time is null after reading.
     */
    public static DeviceInfo readFromParcel(Parcel source) {
        DeviceInfo info = new DeviceInfo();
        info.shopID = source.readString();
        info.channelID = source.readString();
        info.deviceID = source.readString();
        info.deviceUID = source.readString();
        info.displayType = source.readString();
        info.language = source.readString();
        info.mnc = source.readString();
        info.mcc = source.readString();
        info.csc = source.readString();
        info.usimType = source.readString();
        info.msisdn = source.readString();
        info.osVersion = source.readString();
        info.appVersion = source.readString();
        info.userAgent = source.readString();
        info.carrierYN = source.readString();
        return info;
    }
}
