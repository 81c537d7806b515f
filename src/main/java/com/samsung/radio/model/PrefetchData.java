/*
 * Parses a prefetch description from JSON into a segment URL, an update date, a genre type code
 * and a list of stations. fromJson sets the segment URL through setSegmentUrl, which
 * percent-encodes only the last path segment of the URL.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PrefetchData implements Parcelable {
    private static final String CLASS_NAME = PrefetchData.class.getSimpleName();

    public String segmentUrl;
    public String fileUpdatedDate;
    public ArrayList<Station> stations = new ArrayList<Station>();
    public String genreTypeCode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Unlike the other parsers here, an IOException does not turn the result into null: the partly
     * filled object is still returned. Keys whose value is JSON null are skipped.
     */
    public static PrefetchData fromJson(JsonReader jsonReader) {
        PrefetchData tagData = new PrefetchData();
        try {
            jsonReader.beginObject();

            while (jsonReader.hasNext())  {
                String name = jsonReader.nextName();

                if(jsonReader.peek().equals(JsonToken.NULL)) {
                    jsonReader.skipValue();
                    continue;
                }

                if(name.equals("segmentUrl"))  {
                    tagData.setSegmentUrl(jsonReader.nextString());

                } else if (name.equals("fileUpdatedDate")) {
                    tagData.fileUpdatedDate = jsonReader.nextString();

                } else if(name.equals("genreTypeCode")) {
                    tagData.genreTypeCode = jsonReader.nextString();

                } else if(name.equals("stationList")) {
                    jsonReader.beginArray();
                    while(jsonReader.hasNext()) {
                        tagData.stations.add(Station.fromJson(jsonReader));
                    }
                    jsonReader.endArray();

                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tagData;
    }

    /**
     * A null url is logged and ignored, so any earlier segmentUrl stays.
     */
    public void setSegmentUrl(String url) {
        if(url == null) {
            Logger.error(CLASS_NAME, "setSegmentUrl", "url null");
            return;
        }

        // The raw url is stored first, so it stays if encoding throws, and a url with no "/" is
        // kept unchanged.
        segmentUrl = url;

        if(!url.contains("/")) {
            return;
        }

        // 마지막 '/' 뒤의 파일 이름만 URL 인코딩한다.
        String urlPreFix = url.substring(0, url.lastIndexOf("/") + 1);
        // Only the last path segment is encoded, so "/" separators survive. Example: ".../a b.ts"
        // becomes ".../a%20b.ts", and existing "%" escapes are kept as they are.
        String urlPostFix = url.substring(url.lastIndexOf("/") + 1 , url.length());
        try {

            // URLEncoder writes a space as "+", so "+" becomes "%20", and a literal "+" in the
            // name was already encoded as "%2B". Encoding turns "%" into "%25", which is turned
            // back. Example: "a%20b.ts" encodes to "a%2520b.ts" and returns to "a%20b.ts".
            String encodedFileName = URLEncoder.encode(urlPostFix, "UTF-8").replace("+", "%20").replace("%25", "%");
            segmentUrl = urlPreFix  + encodedFileName;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
