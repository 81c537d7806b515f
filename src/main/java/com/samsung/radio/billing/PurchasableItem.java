/*
 * Parcelable base for purchasable products. It writes its four string fields in a fixed order and
 * reads any parceled item back as a SubscribeItem.
 */
package com.samsung.radio.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product the user can buy: its label, product and subscription ids and purchasing type.
 * Subclasses (SubscribeItem) add their own fields after these in the parcel.
 */
public abstract class PurchasableItem implements Parcelable {
    public String label;
    public String productId;
    public String subscriptionId;
    public String purchasingType;

    /** SubscribeItem is the one kind of item that crosses the service's AIDL. */
    public static final Parcelable.Creator<PurchasableItem> CREATOR = new Parcelable.Creator<PurchasableItem>() {
        @Override
        public PurchasableItem createFromParcel(Parcel in) {
            // Reading through this creator always produces a SubscribeItem, whichever subclass
            // wrote the parcel.
            return SubscribeItem.CREATOR.createFromParcel(in);
        }

        @Override
        public PurchasableItem[] newArray(int size) {
            return new PurchasableItem[size];
        }
    };

    protected PurchasableItem() {
    }

    /**
     * Reads in the same order writeToParcel writes; subclass constructors must read their own
     * fields after calling this.
     */
    protected PurchasableItem(Parcel in) {
        this.label = in.readString();
        this.productId = in.readString();
        this.subscriptionId = in.readString();
        this.purchasingType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses must call this first and then append their own fields, matching the read
        // order.
        dest.writeString(this.label);
        dest.writeString(this.productId);
        dest.writeString(this.subscriptionId);
        dest.writeString(this.purchasingType);
    }
}
