/*
 * Parcelable record of one information block, built from JSON by parse or rebuilt from a Parcel.
 * The two parcel methods write and read the four strings in the same order.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * One entry of the product display's informationList: a titled text block shown above the
 * products. Only entries with status "1" are shown.
 */
public class ProductInformation implements Parcelable {
    private String type;
    private String title;
    private String description;
    private String status;

    public ProductInformation() {
    }

    /**
     * Reads in the order writeToParcel writes; reordering either side would swap fields.
     */
    private ProductInformation(Parcel in) {
        type = in.readString();
        title = in.readString();
        description = in.readString();
        status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(status);
    }

    /**
     * The static CREATOR is how Android rebuilds instances from a Parcel, for example from an
     * Intent extra.
     */
    public static final Creator<ProductInformation> CREATOR = new Creator<ProductInformation>() {
        @Override
        public ProductInformation createFromParcel(Parcel in) {
            return new ProductInformation(in);
        }

        @Override
        public ProductInformation[] newArray(int size) {
            return new ProductInformation[size];
        }
    };

    /**
     * Returns null on an IOException; JSON nulls and unknown keys are skipped.
     */
    public static ProductInformation parse(JsonReader reader) {
        ProductInformation info = new ProductInformation();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A JSON null is skipped before the name is checked, so that field stays null
                // instead of failing in nextString.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if ("type".equals(name)) {
                    info.type = reader.nextString();
                } else if ("title".equals(name)) {
                    info.title = reader.nextString();
                } else if ("desc".equals(name)) {
                    info.description = reader.nextString();
                } else if ("status".equals(name)) {
                    info.status = reader.nextString();
                } else {
                    // Unknown keys are skipped whole, including nested objects or arrays.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    public String getType() { return type; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getStatus() { return status; }
}
