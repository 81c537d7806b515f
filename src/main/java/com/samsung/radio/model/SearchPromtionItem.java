/*
 * Parcelable record of one create-station promotion, built from one JSON object by parse or
 * rebuilt from a Parcel. The parser maps wire keys onto shorter field names and logs failures with
 * the name of the API being read.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import com.samsung.radio.util.Logger;

import java.io.IOException;

/**
 * One promotion of the create-station screen: type "01" is offered as a hint in the search box,
 * type "02" is shown in the list. An empty url means the station is played.
 */
public class SearchPromtionItem implements Parcelable {
    private static final String TAG = SearchPromtionItem.class.getSimpleName();

    private String type;
    private String title;
    private String name;
    private String tag;
    private String url;
    private String stationId;

    public SearchPromtionItem() {
    }

    /**
     * The order must match writeToParcel: type, title, name, tag, url, stationId.
     */
    private SearchPromtionItem(Parcel in) {
        type = in.readString();
        title = in.readString();
        name = in.readString();
        tag = in.readString();
        url = in.readString();
        stationId = in.readString();
    }

    /**
     * No file descriptors are written, so no special contents flag is set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(tag);
        dest.writeString(url);
        dest.writeString(stationId);
    }

    /**
     * Lets Android rebuild items, and arrays of them, from a Parcel.
     */
    public static final Creator<SearchPromtionItem> CREATOR = new Creator<SearchPromtionItem>() {
        @Override
        public SearchPromtionItem createFromParcel(Parcel in) {
            return new SearchPromtionItem(in);
        }

        @Override
        public SearchPromtionItem[] newArray(int size) {
            return new SearchPromtionItem[size];
        }
    };

    /**
     * Parses one entry of stationList; returns null when the entry can't be read.
     */
    public static SearchPromtionItem parse(JsonReader reader, String apiName) {
        SearchPromtionItem item = new SearchPromtionItem();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // JSON nulls are skipped before matching, so their fields stay null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if ("promotionType".equals(key)) {
                    item.type = reader.nextString();
                } else if ("title".equals(key)) {
                    item.title = reader.nextString();
                } else if ("stationName".equals(key)) {
                    // Wire keys differ from the field names: promotionType fills type, stationName
                    // fills name and linkUrl fills url.
                    item.name = reader.nextString();
                } else if ("tag".equals(key)) {
                    item.tag = reader.nextString();
                } else if ("linkUrl".equals(key)) {
                    item.url = reader.nextString();
                } else if ("stationId".equals(key)) {
                    item.stationId = reader.nextString();
                } else {
                    // Unknown keys are skipped with their whole value, so extra fields from the
                    // server do not break parsing.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // apiName only labels the log line: it is written, then " : ", then the exception
            // message.
            Logger.error(TAG, "parse", apiName + " : " + e.getMessage());
            // Returns null instead of a half-filled item; the reader stays where the error
            // happened.
            item = null;
        }
        return item;
    }

    public String getType() { return type; }
    public String getTitle() { return title; }
    public String getName() { return name; }
    public String getTag() { return tag; }
    public String getUrl() { return url; }
    public String getStationId() { return stationId; }
}
