/*
 * Carries a payment type, allowed payment methods and subscription terms through a Parcel, with
 * the methods array preceded by its own count. writeToParcel and readFromParcel, which CREATOR
 * calls, share one positional order. The count lets the reader tell whether any array data
 * follows.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentInfo implements Parcelable {
    public String paymentType;
    public String[] paymentMethods;
    public String offerType;
    public String freeTrialPeriod;
    public String subscriptionStartDate;
    public String exceptionPaymentMethods;
    public String confirmPasswordYN;
    public String subscriptionPeriod;
    public String subscriptionPeriodType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentType);
        // A null array is written as just a 0 count with no array data. Otherwise the count comes
        // before writeStringArray's own data.
        if (paymentMethods == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(paymentMethods.length);
            dest.writeStringArray(paymentMethods);
        }
        dest.writeString(offerType);
        dest.writeString(freeTrialPeriod);
        dest.writeString(subscriptionStartDate);
        dest.writeString(exceptionPaymentMethods);
        dest.writeString(confirmPasswordYN);
        dest.writeString(subscriptionPeriod);
        dest.writeString(subscriptionPeriodType);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public PaymentInfo createFromParcel(Parcel source) {
            return PaymentInfo.readFromParcel(source);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }

    };

    public static PaymentInfo readFromParcel(Parcel source) {
        PaymentInfo info = new PaymentInfo();
        info.paymentType = source.readString();
        int size = source.readInt();
        // A count of 0 means no array was written, so paymentMethods stays null. An empty array
        // also goes out as 0, so it comes back null rather than empty. For a count of 2, a
        // String[2] is allocated and filled by readStringArray, which requires the written length
        // to match.
        if (size != 0) {
            info.paymentMethods = new String[size];
            source.readStringArray(info.paymentMethods);
        }
        info.offerType = source.readString();
        info.freeTrialPeriod = source.readString();
        info.subscriptionStartDate = source.readString();
        info.exceptionPaymentMethods = source.readString();
        info.confirmPasswordYN = source.readString();
        info.subscriptionPeriod = source.readString();
        info.subscriptionPeriodType = source.readString();

        return info;
    }
}
