/*
 * Pairs a bitrate, stored as a decimal string, with a display label. Instances are built by of or
 * from a Parcel, whose read order matches writeToParcel.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 오디오 품질 정보
 */
public class AudioQuality implements Parcelable {

    /** 비트레이트 */
    private String bitrate;
    /** 비트레이트 설명 */
    private String label;

    /**
     * constructor
     */
    AudioQuality() {

    }

    /**
     * constructor
     */
    AudioQuality(Parcel in) {
        bitrate = in.readString();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bitrate);
        dest.writeString(label);
    }

    public String getBitrate() {
        return bitrate;
    }

    /**
     * Parses bitrate and divides by 1000 when the quotient is positive: "128000" gives 128, while
     * "320" gives 0 after division and so is returned unchanged as 320. A null or non-numeric
     * bitrate throws NumberFormatException.
     */
    public int getBitrateKbps() {
        int bit =  Integer.parseInt(bitrate);
        return bit/1000 > 0 ? bit/1000 : bit;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Stores the int as its decimal string so that getBitrateKbps can parse it back.
     */
    public static AudioQuality of(int bit, String label) {
        AudioQuality quality = new AudioQuality();
        quality.bitrate = String.valueOf(bit);
        quality.label = label;
        return quality;
    }

    /**
     * {@link Creator}.
     */
    public static final Parcelable.Creator<AudioQuality> CREATOR = new Parcelable.Creator() {
        @Override
        public AudioQuality createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public AudioQuality[] newArray(int size) {
            return createArray(size);
        }

        public AudioQuality readFromParcel(Parcel in) {
            return new AudioQuality(in);
        }
        public AudioQuality[] createArray(int size) {
            return new AudioQuality[size];
        }
    };

}
