/*
 * Holds one notice-menu entry (id, title, date, URL), built from a JSON object by parse or carried
 * between components as a Parcel. The parcel constructor reads fields in the order writeToParcel
 * writes them, and parse fills the fields through the setters.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * 공지사항 model
 * 
 */
public class Announcements implements Parcelable {

    private String menuNoticeId;
    private String menuNoticeTitle;
    private String menuNoticeDate;
    private String url;

    public Announcements() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuNoticeId);
        dest.writeString(menuNoticeTitle);
        dest.writeString(menuNoticeDate);
        dest.writeString(url);
    }

    /**
     * Reads id, title, date and URL in the same order writeToParcel writes them; the two methods
     * must change together or values land in the wrong fields.
     */
    protected Announcements(Parcel in) {
        menuNoticeId = in.readString();
        menuNoticeTitle = in.readString();
        menuNoticeDate = in.readString();
        url = in.readString();
    }

    public void setMenuNoticeId(String menuNoticeId) {
        this.menuNoticeId = menuNoticeId;
    }

    public String getMenuNoticeTitle() {
        return menuNoticeTitle;
    }

    public void setMenuNoticeTitle(String menuNoticeTitle) {
        this.menuNoticeTitle = menuNoticeTitle;
    }

    public String getMenuNoticeDate() {
        return menuNoticeDate;
    }

    public void setMenuNoticeDate(String menuNoticeDate) {
        this.menuNoticeDate = menuNoticeDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static final Parcelable.Creator<Announcements> CREATOR = new Parcelable.Creator() {

        @Override
        public Announcements[] newArray(int size) {
            return createArray(size);
        }

        @Override
        public Announcements createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public Announcements readFromParcel(Parcel in) {
            return new Announcements(in);
        }

        public Announcements[] createArray(int size) {
            return new Announcements[size];
        }
    };

    /**
     * Reads one JSON object into a new instance. On an IOException the stack trace is printed and
     * the object filled so far is still returned, never null, so callers cannot tell a failed read
     * from an object with missing keys.
     */
    public static Announcements parse(JsonReader reader) {
        Announcements announcements = new Announcements();
        try {
	        reader.beginObject();
	        while (reader.hasNext()) {
	            String name = reader.nextName();
	            // A JSON null value is consumed before any key is checked, because nextString on a
	            // null token throws IllegalStateException; that field keeps its null.
	            if(reader.peek().equals(JsonToken.NULL)){
	                reader.skipValue();
	            } else {
	                if(name.equals("menuNoticeId"))
	                    announcements.setMenuNoticeId(reader.nextString());
	                else if(name.equals("menuNoticeTitle"))
	                	announcements.setMenuNoticeTitle(reader.nextString());
	                else if(name.equals("menuNoticeDate"))
	                	announcements.setMenuNoticeDate(reader.nextString());
	                else if(name.equals("url"))
	                	announcements.setUrl(reader.nextString());
	                else
	                    reader.skipValue();
	            }
	        }
	        reader.endObject();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        return announcements;
    }
}
