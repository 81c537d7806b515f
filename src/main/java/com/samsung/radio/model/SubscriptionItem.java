/*
 * Parcelable record of one subscription order, built three ways: from a database row through the
 * Cursor constructor, from one JSON object through parse, or from a Parcel. Every field but
 * pricingTypeCode is a string, and each path fills the same eleven fields, with the Parcel paths
 * fixing their order. Callers pick the active order by comparing getStatus with "02".
 */
package com.samsung.radio.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * One purchased subscription (an order) from the settings reply's subscriptionList or the
 * subscription table. Status "02" marks the active one.
 */
public class SubscriptionItem implements Parcelable {
    private String orderId;
    private String productId;
    private String productTitle;
    private String productDesc;
    /**
     * The only int field; the three paths read it with getInt, nextInt and readInt.
     */
    private int pricingTypeCode;
    private String orderType;
    private String purchasedPrice;
    private String startDate;
    private String dueDate;
    private String orderStatus;
    private String paymentMethodCode;

    public SubscriptionItem() {
    }

    /**
     * Reads a row of the subscription table.
     */
    public SubscriptionItem(Cursor cursor) {
        // Column names must match the table exactly, because getColumnIndex returns -1 for an
        // unknown name.
        orderId = cursor.getString(cursor.getColumnIndex("orderId"));
        productId = cursor.getString(cursor.getColumnIndex("productId"));
        productTitle = cursor.getString(cursor.getColumnIndex("productTitle"));
        productDesc = cursor.getString(cursor.getColumnIndex("productDesc"));
        // A NULL in this column reads as 0 from an SQLite cursor.
        pricingTypeCode = cursor.getInt(cursor.getColumnIndex("pricingTypeCode"));
        orderType = cursor.getString(cursor.getColumnIndex("orderType"));
        purchasedPrice = cursor.getString(cursor.getColumnIndex("purchasedPrice"));
        startDate = cursor.getString(cursor.getColumnIndex("startDate"));
        dueDate = cursor.getString(cursor.getColumnIndex("dueDate"));
        orderStatus = cursor.getString(cursor.getColumnIndex("orderStatus"));
        paymentMethodCode = cursor.getString(cursor.getColumnIndex("paymentMethodCode"));
    }

    /**
     * The field order must match writeToParcel exactly.
     */
    private SubscriptionItem(Parcel in) {
        orderId = in.readString();
        productId = in.readString();
        productTitle = in.readString();
        productDesc = in.readString();
        // Read as an int in fifth position, matching writeInt in writeToParcel; a mismatch shifts
        // every later field.
        pricingTypeCode = in.readInt();
        orderType = in.readString();
        purchasedPrice = in.readString();
        startDate = in.readString();
        dueDate = in.readString();
        orderStatus = in.readString();
        paymentMethodCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(productId);
        dest.writeString(productTitle);
        dest.writeString(productDesc);
        // Written as an int here, so adding or moving a field needs the same change in the Parcel
        // constructor.
        dest.writeInt(pricingTypeCode);
        dest.writeString(orderType);
        dest.writeString(purchasedPrice);
        dest.writeString(startDate);
        dest.writeString(dueDate);
        dest.writeString(orderStatus);
        dest.writeString(paymentMethodCode);
    }

    /**
     * Used by Android to rebuild items, and arrays of them, from a Parcel.
     */
    public static final Creator<SubscriptionItem> CREATOR = new Creator<SubscriptionItem>() {
        @Override
        public SubscriptionItem createFromParcel(Parcel in) {
            return new SubscriptionItem(in);
        }

        @Override
        public SubscriptionItem[] newArray(int size) {
            return new SubscriptionItem[size];
        }
    };

    /**
     * Parses one entry of subscriptionList; JSON nulls and unknown keys are skipped.
     */
    public static SubscriptionItem parse(JsonReader reader) throws IOException {
        // Unlike the other model parsers, an IOException goes to the caller instead of becoming
        // null, so one bad entry ends the caller's loop unless the caller catches it.
        SubscriptionItem item = new SubscriptionItem();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null leaves the field at its default: null for strings, 0 for
            // pricingTypeCode.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("orderId")) {
                item.orderId = reader.nextString();
            } else if (name.equals("productId")) {
                item.productId = reader.nextString();
            } else if (name.equals("productTitle")) {
                item.productTitle = reader.nextString();
            } else if (name.equals("productDesc")) {
                item.productDesc = reader.nextString();
            } else if (name.equals("pricingTypeCode")) {
                // nextInt also accepts a quoted number such as "2", but throws
                // NumberFormatException for text like "2.5" or "A".
                item.pricingTypeCode = reader.nextInt();
            } else if (name.equals("orderType")) {
                item.orderType = reader.nextString();
            } else if (name.equals("purchasedPrice")) {
                item.purchasedPrice = reader.nextString();
            } else if (name.equals("startDate")) {
                item.startDate = reader.nextString();
            } else if (name.equals("dueDate")) {
                item.dueDate = reader.nextString();
            } else if (name.equals("orderStatus")) {
                item.orderStatus = reader.nextString();
            } else if (name.equals("paymentMethodCode")) {
                item.paymentMethodCode = reader.nextString();
            } else {
                // Unknown keys are skipped with their whole value.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, so the reader sits on the next array element.
        reader.endObject();
        return item;
    }

    public String getOrderId() { return orderId; }
    public String getProductId() { return productId; }
    public String getProductTitle() { return productTitle; }
    public String getProductDesc() { return productDesc; }
    public int getPricingTypeCode() { return pricingTypeCode; }
    public String getOrderType() { return orderType; }
    public String getPurchasedPrice() { return purchasedPrice; }
    public String getStartDate() { return startDate; }
    public String getDueDate() { return dueDate; }
    public String getOrderStatus() { return orderStatus; }
    public String getPaymentMethodCode() { return paymentMethodCode; }

    /**
     * The order status: "02" is an active subscription.
     */
    public String getStatus() { return orderStatus; }
}
