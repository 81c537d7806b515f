/*
 * Holds one timed lyric line, a start time in milliseconds and its text, and lets it pass between
 * Android components as a Parcelable.
 */
package com.samsung.radio.synclyric;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncLyricInfo implements Parcelable {
    private static final String TAG = SyncLyricInfo.class.getSimpleName();
    /**
     * Time of lyric, that is millisecond format.
     */
    private long timeMillis;

    /**
     * The synchronization lyric
     */
    private String text;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The time is written as a boxed Long through writeValue, then the text; the Parcel
        // constructor reads them back in this same order, so the two must change together.
        dest.writeValue(this.timeMillis);
        dest.writeString(this.text);
    }

    /**
     * Leaves the time at 0 and the text null.
     */
    public SyncLyricInfo() {
    }

    public SyncLyricInfo(long timeMillis, String text) {
        this.timeMillis = timeMillis;
        this.text = text;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public String getText() {
        return text;
    }

    protected SyncLyricInfo(Parcel in) {
        // The cast relies on writeToParcel having stored a Long with writeValue.
        this.timeMillis = (Long) in.readValue(Long.class.getClassLoader());
        this.text = in.readString();
    }

    public static final Parcelable.Creator<SyncLyricInfo> CREATOR = new Parcelable.Creator<SyncLyricInfo>() {
        @Override
        public SyncLyricInfo createFromParcel(Parcel source) {
            return new SyncLyricInfo(source);
        }

        @Override
        public SyncLyricInfo[] newArray(int size) {
            return new SyncLyricInfo[size];
        }
    };
}
