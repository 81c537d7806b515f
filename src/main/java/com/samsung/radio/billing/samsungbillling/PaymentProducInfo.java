/*
 * Describes one purchasable product, built either by parse from a JSON object or from a Parcel.
 * parse fills the five string fields and collects each pricingTypeInfo value into the pricing
 * list. writeToParcel and the Parcel constructor carry the same five strings and that list in the
 * same order, and getFirstPricingType hands out the first list entry.
 */
package com.samsung.radio.billing.samsungbillling;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import com.samsung.radio.model.PricingType;

import java.io.IOException;
import java.util.ArrayList;

public class PaymentProducInfo implements Parcelable {

    // -------------------------------- VARIABLES ------------------------------------------------
    public static final Creator<PaymentProducInfo> CREATOR = new Creator<PaymentProducInfo>() {
        // The creator's interface methods, newArray and createFromParcel, only delegate to these
        // two helpers.
        public PaymentProducInfo createProductInfo(Parcel source) {
            return new PaymentProducInfo(source);
        }

        public PaymentProducInfo[] createProductInfoArray(int size) {
            return new PaymentProducInfo[size];
        }

        @Override
        public PaymentProducInfo[] newArray(int size) {
            return createProductInfoArray(size);
        }

        @Override
        public PaymentProducInfo createFromParcel(Parcel parcel) {
            return createProductInfo(parcel);
        }
    };
    public String productId;
    public String productTitle;
    public String productDesc;
    public String tax;
    public String taxAdded;
    private ArrayList<PricingType> pricingTypes = new ArrayList<PricingType>();

    
    // -------------------------------- METHODS --------------------------------------------------
    /**
     * Constructor
     */
    private PaymentProducInfo() {
    }

    /**
     * Constructor that make the product info object from parcel
     * 
     * @param in
     */
    private PaymentProducInfo(Parcel in) {
        // The field order must match writeToParcel; any shift makes every later readString, and
        // the typed list, read the wrong data.
        this.productId = in.readString();
        this.productTitle = in.readString();
        this.productDesc = in.readString();
        this.tax = in.readString();
        this.taxAdded = in.readString();
        in.readTypedList(pricingTypes, PricingType.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.productTitle);
        dest.writeString(this.productDesc);
        dest.writeString(this.tax);
        dest.writeString(this.taxAdded);
        dest.writeTypedList(pricingTypes);
    }

    /**
     * Throws IndexOutOfBoundsException when the JSON had no pricingTypeInfo key, since the list
     * starts empty and only parse or the parcel fill it.
     */
    public PricingType getFirstPricingType() {
        // TODO what if there is more than 1 pricingtype
        return pricingTypes.get(0);
    }

    
    /**
     * Convert products data from jsonReader.
     *
     * @param reader
     * @return the parsed product info, or null on a read error
     */
    public static PaymentProducInfo parse(JsonReader reader) {
        // The private constructor leaves all strings null, so keys absent from the JSON stay null
        // in the result.
        PaymentProducInfo result = new PaymentProducInfo();
        try {
            // The product's info is a JSON object.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("productId".equals(name)) {
                    result.productId = reader.nextString();
                } else if ("productTitle".equals(name)) {
                    result.productTitle = reader.nextString();
                } else if ("productDesc".equals(name)) {
                    result.productDesc = reader.nextString();
                } else if ("tax".equals(name)) {
                    result.tax = reader.nextString();
                } else if ("taxAdded".equals(name)) {
                    result.taxAdded = reader.nextString();
                } else if ("pricingTypeInfo".equals(name)) {

                    // Each pricingTypeInfo key appends one entry, so a repeated key yields several
                    // pricing types in JSON order; PricingType.fromJson is left to consume that
                    // value from the reader.
                    PricingType type = PricingType.fromJson(reader);

                    result.pricingTypes.add(type);
                    
                } else {
                    // Unknown keys are skipped along with their whole value, e.g.
                    // {"productId":"p1","extra":[1,2]} sets only productId and leaves the reader
                    // past the array.
                    reader.skipValue();
                }
            }

            reader.endObject();

        } catch (IOException e) {
            // An IOException at any point discards the partly filled object and returns null, so
            // callers must check the result before use.
            result = null;
            e.printStackTrace();
        }
        return result;
    }

}
