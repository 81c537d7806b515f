/*
 * Adds a pricing code and a status to a purchasable item and carries them across a Parcel, the
 * form BillingActivity reads from its intent and passes to its dialogs. Instances come only from
 * create or from CREATOR, since both constructors are private.
 */
package com.samsung.radio.billing;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribeItem extends PurchasableItem {
    public String pricingCode;
    public String status;

    private SubscribeItem() {}

    /**
     * Sets the inherited label, ids and purchasing type directly, along with the two fields added
     * here.
     */
    public static SubscribeItem create(String label, String productId, String subscriptionId, String purchasingType, String pricingCode, String status) {
        SubscribeItem sub = new SubscribeItem();
        sub.label = label;
        sub.productId = productId;
        sub.subscriptionId = subscriptionId;
        sub.purchasingType = purchasingType;
        sub.pricingCode = pricingCode;
        sub.status = status;

        return sub;
    }

    /**
     * Returns an empty string for null; otherwise returns the label and pricing code as one string
     * for logging.
     */
    public static String describe(SubscribeItem subscribeItem) {
        if(subscribeItem == null) {
            return "";
        }else {
            StringBuilder sb = new StringBuilder();
            sb.append("title - ");
            sb.append(subscribeItem.label);
            sb.append("   pricinc code - ");
            sb.append(subscribeItem.pricingCode);

            return sb.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first, then pricingCode and status; the Parcel constructor
        // reads them in this same order, so a new field must be added at the same position in
        // both.
        super.writeToParcel(dest, flags);
        dest.writeString(this.pricingCode);
        dest.writeString(this.status);
    }

    public static final Parcelable.Creator<SubscribeItem> CREATOR = new Parcelable.Creator<SubscribeItem>() {

        @Override
        public SubscribeItem createFromParcel(Parcel in) {
            return new SubscribeItem(in);
        }

        @Override
        public SubscribeItem[] newArray(int size) {
            return new SubscribeItem[size];
        }
    };

    private SubscribeItem(Parcel in) {
        super(in);
        this.pricingCode = in.readString();
        this.status = in.readString();
    }
}
