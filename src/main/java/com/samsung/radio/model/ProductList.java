/*
 * Holds one product's title, id, label, description and pricing-type list, filled either from a
 * JSON object by parse or from a Parcel written by writeToParcel. parse walks the object's keys
 * and maps productId, productTitle and productDesc to the string fields through nextStringOrNull.
 * For pricingTypeList it builds a new list, handing each array element to PricingType.fromJson.
 * The Parcel constructor must read the five values in exactly the order writeToParcel writes them,
 * because a Parcel carries no field names.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class ProductList implements Parcelable {

    private String title;

    private String productId;

    @SuppressWarnings("unused")
    private String label;

    private String description;

    /**
     * Starts as an empty list, so readTypedList in the Parcel constructor has a list to fill;
     * parse replaces it outright with the list it builds.
     */
    private ArrayList<PricingType> pricingTypes = new ArrayList<PricingType>();

    public ProductList() {
    }

    ProductList(Parcel in) {
        this.title = in.readString();
        this.productId = in.readString();
        this.label = in.readString();
        this.description = in.readString();
        // readTypedList appends into the list made by the field initializer, creating each element
        // with PricingType.CREATOR.
        in.readTypedList(this.pricingTypes, PricingType.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(productId);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeTypedList(pricingTypes);
    }

    public static final Parcelable.Creator<ProductList> CREATOR = new Parcelable.Creator<ProductList>() {
        public ProductList createFromParcel(Parcel in) {
            return new ProductList(in);
        }

        public ProductList[] newArray(int size) {
            return new ProductList[size];
        }
    };

    /**
     * Get product title
     * 
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get product id
     * 
     * @return product id
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Get product pricing type list
     * 
     * @return pricing type list
     */
    public ArrayList<PricingType> getPricingTypes() {
        return pricingTypes;
    }

    /**
     * Get product description
     * 
     * @return description
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Lets a JSON null stand in for any string field: the null token is consumed and Java null is
     * returned, whereas nextString on a null token throws.
     */
    private static String nextStringOrNull(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextString();
    }

    public static ProductList parse(JsonReader reader) {
        ProductList item = new ProductList();
        try {
            reader.beginObject();
            while(reader.hasNext()) {
                String name = reader.nextName();
                if("productId".equals(name)) {
                    item.productId = nextStringOrNull(reader);
                } else if("productTitle".equals(name)) {
                    item.title = nextStringOrNull(reader);
                } else if("productDesc".equals(name)) {
                    item.description = nextStringOrNull(reader);
                } else if ("pricingTypeList".equals(name)) {
                    ArrayList<PricingType> pricingTypes = new ArrayList<>();
                    reader.beginArray();
                    while(reader.hasNext()) {
                        pricingTypes.add(PricingType.fromJson(reader));    
                    }
                    reader.endArray();
                    item.pricingTypes = pricingTypes;
                } else {
                    // Any other key, label included, is skipped with skipValue, so label stays
                    // null on parsed objects and only a Parcel can carry one.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the partly filled object is dropped and the caller gets null, so
            // results of parse need a null check.
            item = null;
        }
        return item;
    }
}
