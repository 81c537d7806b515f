/*
 * Holds one pricing option, with a code, an order type, a period type and value, and three price
 * strings, read from a JSON object. It can be passed in a parcel, where writeToParcel and the
 * private Parcel constructor carry the seven fields in one fixed order.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;

public class PricingType implements Parcelable {
    private int pricingTypeCode;
    private String orderType;
    private String periodType;
    private int periodValue;
    private String sellingPrice;
    private String discountPrice;
    private String paymentPrice;

    public PricingType() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: code, order type, period type, period
     * value, then the selling, discount and payment prices. A mismatch shifts every later value.
     */
    private PricingType(Parcel in) {
        pricingTypeCode = in.readInt();
        orderType = in.readString();
        periodType = in.readString();
        periodValue = in.readInt();
        sellingPrice = in.readString();
        discountPrice = in.readString();
        paymentPrice = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pricingTypeCode);
        dest.writeString(orderType);
        dest.writeString(periodType);
        dest.writeInt(periodValue);
        dest.writeString(sellingPrice);
        dest.writeString(discountPrice);
        dest.writeString(paymentPrice);
    }

    public static final Creator<PricingType> CREATOR = new Creator<PricingType>() {
        @Override
        public PricingType createFromParcel(Parcel in) {
            return new PricingType(in);
        }

        @Override
        public PricingType[] newArray(int size) {
            return new PricingType[size];
        }
    };

    /**
     * Returns null if reading throws IOException. Unrecognized keys are skipped. Fields whose key
     * is absent keep their defaults, which are 0 for the ints and null for the strings.
     */
    public static PricingType fromJson(JsonReader jsonReader) {
        PricingType pricingType = new PricingType();
        try {
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if("pricingTypeCode".equals(name)) {
                    pricingType.pricingTypeCode = jsonReader.nextInt();
                } else if("orderType".equals(name)) {
                    pricingType.orderType = jsonReader.nextString();
                } else if("periodType".equals(name)) {
                    pricingType.periodType = jsonReader.nextString();
                } else if("periodValue".equals(name)) {
                    pricingType.periodValue = jsonReader.nextInt();
                } else if("sellingPrice".equals(name)) {
                    // Prices are kept as the strings given, not parsed as numbers, so any
                    // formatting in the JSON is kept.
                    pricingType.sellingPrice = jsonReader.nextString();
                } else if("discountPrice".equals(name)) {
                    pricingType.discountPrice = jsonReader.nextString();
                } else if("paymentPrice".equals(name)) {
                    pricingType.paymentPrice = jsonReader.nextString();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            pricingType = null;
        }
        return pricingType;
    }

    public String getSellingPrice() {
        return sellingPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getPaymentPrice() {
        return paymentPrice;
    }

    public int getPricingTypeCode() {
        return pricingTypeCode;
    }

    public String getOrderType() {
        return orderType;
    }


}
