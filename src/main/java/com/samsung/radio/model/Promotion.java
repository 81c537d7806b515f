/*
 * Holds a promotion's title, link URL and icon URL, filled from a JSON object by parse and passed
 * between components as a Parcelable. parse skips any key whose value is JSON null, leaving that
 * field null, and also skips unknown keys. writeToParcel writes title then linkUrl, and CREATOR
 * reads them back through the setters in that same order.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class Promotion implements Parcelable {

    private String title;

    /**
     * link url
     */
    private String linkUrl;

    private String iconUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(linkUrl);
    }

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            Promotion promotion = new Promotion();
            promotion.setTitle(in.readString());
            promotion.setLinkUrl(in.readString());
            return promotion;
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public static Promotion parse(JsonReader reader) {
        Promotion promotion = new Promotion();
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                // A null value is skipped before the name is looked at, because nextString would
                // throw on a null token; the field keeps its default of null.
                if (reader.peek().equals(JsonToken.NULL)) {
                    reader.skipValue();
                    continue;
                }

                if (name.equals("title")) {
                    promotion.setTitle(reader.nextString());
                } else if (name.equals("linkUrl")) {
                    promotion.setLinkUrl(reader.nextString());
                } else if (name.equals("iconUrl")) {
                    promotion.setIconUrl(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        } catch (IOException e) {
            // Unlike ProductList.parse, an IOException here is only logged and the partly filled
            // promotion is still returned, with unread fields left null.
            e.printStackTrace();
        }
        return promotion;
    }

}
