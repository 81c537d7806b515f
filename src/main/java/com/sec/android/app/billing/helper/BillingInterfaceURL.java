/*
 * Carries six URL strings through an Android Parcel. writeToParcel writes them in a fixed order,
 * and CREATOR delegates to readFromParcel, which reads them back in that same order into a new
 * instance. Parcel strings are matched only by position, so adding or reordering a field means
 * changing both methods together.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class BillingInterfaceURL implements Parcelable {
    public String getGiftCardnCouponURL;
    public String addGiftCardnCouponURL;
    public String requestOrderURL;
    public String notiPaymentResultURL;
    public String paramURL;
    public String getTaxInfoURL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getGiftCardnCouponURL);
        dest.writeString(addGiftCardnCouponURL);
        dest.writeString(requestOrderURL);
        dest.writeString(notiPaymentResultURL);
        dest.writeString(paramURL);
        dest.writeString(getTaxInfoURL);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BillingInterfaceURL createFromParcel(Parcel source) {
            return BillingInterfaceURL.readFromParcel(source);
        }

        @Override
        public BillingInterfaceURL[] newArray(int size) {
            return new BillingInterfaceURL[size];
        }

    };

    /**
     * Builds a new instance on each call. A field that was null when written reads back as null,
     * because Parcel's writeString and readString carry nulls.
     */
    public static BillingInterfaceURL readFromParcel(Parcel source) {
        BillingInterfaceURL info = new BillingInterfaceURL();
        info.getGiftCardnCouponURL = source.readString();
        info.addGiftCardnCouponURL = source.readString();
        info.requestOrderURL = source.readString();
        info.notiPaymentResultURL = source.readString();
        info.paramURL = source.readString();
        info.getTaxInfoURL = source.readString();
        return info;
    }
}
