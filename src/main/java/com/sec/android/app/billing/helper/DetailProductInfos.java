/*
 * Describes one product line as fifteen Parcel values: fourteen strings and a nested
 * ThumbnailImageURL. Amounts, tax and yes/no flags are all kept as text. writeToParcel and
 * readFromParcel, which CREATOR calls, work by position, so the thumbnail must stay between
 * taxFreeYN and validityPeriod in both. ProductInfo carries an array of these objects.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailProductInfos implements Parcelable {
    public String parentProductID;
    public String productID;
    public String productName;
    public String optional1;
    public String optional2;
    /**
     * Kept as text and copied through the parcel unchanged; nothing here parses or rounds it.
     */
    public String amount;
    public String tax;
    public String pricingTypeCode;
    public String subscriptionDate;
    public String promotionYN;
    public String promotionID;
    public String reRentalYN;
    public String taxFreeYN;
    public ThumbnailImageURL thumbnailImageURL;
    public String validityPeriod;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parentProductID);
        dest.writeString(productID);
        dest.writeString(productName);
        dest.writeString(optional1);
        dest.writeString(optional2);
        dest.writeString(amount);
        dest.writeString(tax);
        dest.writeString(pricingTypeCode);
        dest.writeString(subscriptionDate);
        dest.writeString(promotionYN);
        dest.writeString(promotionID);
        dest.writeString(reRentalYN);
        dest.writeString(taxFreeYN);
        // Written with flag 0 as a nested Parcelable; a null thumbnail is written and read back as
        // null.
        dest.writeParcelable(thumbnailImageURL, 0);
        dest.writeString(validityPeriod);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public DetailProductInfos createFromParcel(Parcel source) {
            return DetailProductInfos.readFromParcel(source);
        }

        @Override
        public DetailProductInfos[] newArray(int size) {
            return new DetailProductInfos[size];
        }

    };

    public static DetailProductInfos readFromParcel(Parcel source) {
        DetailProductInfos info = new DetailProductInfos();
        info.parentProductID = source.readString();
        info.productID = source.readString();
        info.productName = source.readString();
        info.optional1 = source.readString();
        info.optional2 = source.readString();
        info.amount = source.readString();
        info.tax = source.readString();
        info.pricingTypeCode = source.readString();
        info.subscriptionDate = source.readString();
        info.promotionYN = source.readString();
        info.promotionID = source.readString();
        info.reRentalYN = source.readString();
        info.taxFreeYN = source.readString();
        // ThumbnailImageURL's class loader lets readParcelable locate that type's CREATOR.
        info.thumbnailImageURL = source.readParcelable(ThumbnailImageURL.class.getClassLoader());
        info.validityPeriod = source.readString();
        return info;
    }
}
