/*
 * Holds one notice with an id, title, body, optional image, type and timestamp. Instances come
 * from the two factory methods, from parse reading a JSON object, or from a Parcel through
 * CREATOR, and every field except the timestamp is also set by parse through the setters. The
 * parcel constructor reads fields in the same order writeToParcel writes them: the five strings,
 * then the timestamp as a long.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * notice data
 *
 */
public class Notice implements Parcelable {

    private String noticeId;
    private String noticeTitle;
    private String noticeBody;
    private String noticeImage;
    private String noticeType;
    private long timestamp;

    /**
     * Passes null as the image, so the result differs from createWithImage only in that field.
     */
    public static Notice createWithoutImage(String noticeId, String noticeTitle, String noticeBody, String noticeType, long timestamp) {
        return new Notice(noticeId, noticeTitle, noticeBody, null, noticeType, timestamp);
    }

    public static Notice createWithImage(String noticeId, String noticeTitle, String noticeBody,
            String noticeImage, String noticeType, long timestamp) {
        return new Notice(noticeId, noticeTitle, noticeBody, noticeImage, noticeType, timestamp);
    }

    public Notice() {

    }

    /**
     * Private, so outside code goes through the two factory methods; note that the parameter order
     * puts noticeImage before noticeType.
     */
    private Notice(String noticeId, String noticeTitle, String noticeBody, String noticeImage,
                   String noticeType, long timestamp) {

        this.noticeId = noticeId;
        this.noticeTitle = noticeTitle;
        this.noticeBody = noticeBody;
        this.noticeType = noticeType;
        this.noticeImage = noticeImage;
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noticeId);
        dest.writeString(noticeTitle);
        dest.writeString(noticeBody);
        dest.writeString(noticeImage);
        dest.writeString(noticeType);
        dest.writeLong(timestamp);
    }

    /**
     * Reads id, title, body, image, type and timestamp; this order must track writeToParcel
     * exactly, or values land in the wrong fields.
     */
    protected Notice(Parcel in) {
        noticeId = in.readString();
        noticeTitle = in.readString();
        noticeBody = in.readString();
        noticeImage = in.readString();
        noticeType = in.readString();
        timestamp = in.readLong();
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeBody() {
        return noticeBody;
    }

    public void setNoticeBody(String noticeBody) {
        this.noticeBody = noticeBody;
    }

    public String getNoticeImage() {
        return noticeImage;
    }

    public void setNoticeImage(String noticeImage) {
        this.noticeImage = noticeImage;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    /**
     * {@link Creator}.
     */
    public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator() {
        @Override
        public Notice createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Notice[] newArray(int size) {
            return createArray(size);
        }
        public Notice readFromParcel(Parcel in) {
            return new Notice(in);
        }
        public Notice[] createArray(int size) {
            return new Notice[size];
        }
    };

    /**
     * Reads one JSON object and fills the five string fields through their setters; unknown keys
     * are skipped. No key sets timestamp, so a parsed notice has timestamp 0 unless setTimestamp
     * is called later. On an IOException the object filled so far is returned, never null.
     */
    public static Notice parse(JsonReader reader) {
        Notice notice = new Notice();
        try {
	        reader.beginObject();
	        while (reader.hasNext()) {
	            String name = reader.nextName();
	            // A JSON null value is skipped before the key is checked, because nextString on a
	            // null token throws IllegalStateException; for example, {"noticeImage":null}
	            // leaves noticeImage null.
	            if(reader.peek().equals(JsonToken.NULL)){
	                reader.skipValue();
	            } else {
	                if(name.equals("noticeId"))
	                    notice.setNoticeId(reader.nextString());
	                else if(name.equals("noticeTitle"))
	                    notice.setNoticeTitle(reader.nextString());
	                else if(name.equals("noticeBody"))
	                    notice.setNoticeBody(reader.nextString());
	                else if(name.equals("noticeImage"))
	                    notice.setNoticeImage(reader.nextString());
	                else if(name.equals("noticeType"))
	                    notice.setNoticeType(reader.nextString());
	                else
	                    reader.skipValue();
	            }
	        }
	        reader.endObject();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        return notice;
    }

    /**
     * get notice time stamp
     * @return time stamp
     */
    public long getTimestamp() {
        // Returns 0 for objects built by parse or by the no-arg constructor.
        return timestamp;
    }

    /**
     * set notice time stamp
     * @param timestamp time stamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
