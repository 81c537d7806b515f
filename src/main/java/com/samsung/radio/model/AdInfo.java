/*
 * Holds the three URLs of one ad, built either from a JSON object by parse or from a Parcel
 * through CREATOR, and written back with writeToParcel. Callers check isValid before use, since
 * parse accepts objects with missing keys and leaves those fields null.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import com.samsung.radio.util.Logger;

import java.io.IOException;

/**
 * ad data
 * 
 */
public class AdInfo implements Parcelable {
    private static final String TAG = AdInfo.class.getSimpleName();

    private String bgImgUrl;
    private String webLinkUrl;
    private String impsUrl;

    public AdInfo() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them (background image, web link,
     * impression URL); changing one order without the other shifts every value into the wrong
     * field.
     */
    protected AdInfo(Parcel in) {
        bgImgUrl = in.readString();
        webLinkUrl = in.readString();
        impsUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bgImgUrl);
        dest.writeString(webLinkUrl);
        dest.writeString(impsUrl);
    }

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public String getWebLinkUrl() {
        return webLinkUrl;
    }

    public String getImpsUrl() {
        return impsUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true only when all three URLs are non-null and non-empty; otherwise it logs the
     * values and returns false, so an object from parse with, say, no impsUrl key is rejected
     * here.
     */
    public boolean isValid() {
        if(TextUtils.isEmpty(bgImgUrl) || TextUtils.isEmpty(webLinkUrl) || TextUtils.isEmpty(impsUrl)
           ) {
            Logger.error(TAG, "validAdInfo", "This adInfo is invalid item");
            Logger.debug(TAG,"validAdInfo","adInfo : "+bgImgUrl+" , " + webLinkUrl  + " , " + impsUrl);
            return false;
        }
        return true;
    }

    public static final Parcelable.Creator<AdInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public AdInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return createArray(size);
        }

        public AdInfo readFromParcel(Parcel in) {
            return new AdInfo(in);
        }
        public AdInfo[] createArray(int size) {
            return new AdInfo[size];
        }
    };

    /**
     * Reads one JSON object, copying the three known string keys and skipping any other key;
     * missing keys stay null. On an IOException it returns null rather than a partly filled
     * object.
     */
    public static AdInfo parse(JsonReader jsonReader) {
        AdInfo adInfo = new AdInfo();

        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if("bgImgUrl".equals(name)) {
                    adInfo.bgImgUrl = jsonReader.nextString();
                } else if("webLinkUrl".equals(name)) {
                    adInfo.webLinkUrl = jsonReader.nextString();
                } else if("impsUrl".equals(name)) {
                    adInfo.impsUrl = jsonReader.nextString();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            adInfo = null;
        }

        return adInfo;
    }

}
