/*
 * Holds order totals, tax, currency, a phone-bill amount and a list of DetailProductInfos, passed
 * through a Parcel in a fixed order with the product array in the middle. readFromParcel, called
 * by CREATOR, must mirror writeToParcel exactly.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductInfo implements Parcelable {
    public String totalAmount;
    public String tax;
    public String taxIncluded;
    public String currency;
    public DetailProductInfos[] detailProductInfos;
    public String phonebillAmount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(totalAmount);
        dest.writeString(tax);
        dest.writeString(taxIncluded);
        dest.writeString(currency);
        dest.writeParcelableArray(detailProductInfos, 0);
        dest.writeString(phonebillAmount);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public ProductInfo createFromParcel(Parcel source) {
            return ProductInfo.readFromParcel(source);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }

    };

    public static ProductInfo readFromParcel(Parcel source) {
        ProductInfo info = new ProductInfo();
        info.totalAmount = source.readString();
        info.tax = source.readString();
        info.taxIncluded = source.readString();
        info.currency = source.readString();
        // readParcelableArray returns a plain Parcelable[], which cannot be cast to
        // DetailProductInfos[] as a whole. Each element is therefore cast into a new typed array.
        // A null array leaves detailProductInfos null.
        Parcelable[] temp = source.readParcelableArray(DetailProductInfos.class.getClassLoader());
        if (temp != null) {
            info.detailProductInfos = new DetailProductInfos[temp.length];
            for (int i = 0; i < temp.length; i++) {
                info.detailProductInfos[i] = (DetailProductInfos) temp[i];
            }
        }
        info.phonebillAmount = source.readString();
        return info;
    }
}
