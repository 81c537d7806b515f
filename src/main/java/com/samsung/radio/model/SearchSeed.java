/*
 * Represents one search result that can serve as a radio seed, an artist, a track or a station,
 * and answers the SearchResult interface for it. parseSeed fills the artist and track fields from
 * a JSON object, and parseStationSeed fills the station fields and forces seedType "03". The Track
 * and Artist constructors build seeds locally with types "02" and "01". getType and toString both
 * branch on seedType, so it decides which fields are meaningful. Parceling writes every field in a
 * fixed order that the private Parcel constructor reads back, with the tags preceded by a count.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

public class SearchSeed implements Parcelable, SearchResult {

    /**
     * station ID
     */
    private String stationId;

    /**
     * station name
     */
    private String stationName;

    /**
     * image url
     */
    private String imageUrl;

    /**
     * hidden station
     */
    private boolean hiddenYn = false;

    /**
     * tag list of station
     */
    private ArrayList<String> tags = new ArrayList<String>();

    /**
     * seed info.
     */
    private String seedType;
    private String artistId;
    private String artistName;
    private String trackId;
    private String trackTitle;
    private int trackCount;
    private String providerType;
    /**
     * Boxed, so it stays null unless parseSeed reads a score key.
     */
    private Double score;
    private String seedUsable;
    private String seedId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(seedType);
        out.writeString(artistId);
        out.writeString(artistName);
        out.writeString(trackId);
        out.writeString(trackTitle);
        out.writeInt(trackCount);
        out.writeString(providerType);
        // score is a boxed Double; station seeds and seeds built from a track or artist have none
        // and are parceled with 0.
        out.writeDouble(score != null ? score : 0);
        out.writeString(seedUsable);
        out.writeString(this.imageUrl);
        out.writeString(stationId);
        out.writeString(stationName);
        out.writeString(seedId);
        // seed station related
        writeTags(out);
        // The flag goes last as "y" or "n", and the Parcel constructor compares against "y", so
        // any other string reads back as false.
        out.writeString(hiddenYn ? "y" : "n");

    }

    private void writeTags(Parcel out) {
        // The count is always written, 0 for an empty or null list, so the reader knows whether
        // tags follow.
        if (this.tags != null && this.tags.size() > 0) {
            // writeStringArray stores its own length as well, so the count appears twice: once
            // from writeInt for the reader's check and once inside the array data.
            String[] tagArray = new String[this.tags.size()];
            int idx = 0;
            for (String tag : this.tags) {
                tagArray[idx++] = tag;
            }

            out.writeInt(this.tags.size());
            out.writeStringArray(tagArray);
        } else {
            out.writeInt(0);
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private SearchSeed(Parcel in) {
        seedType = in.readString();
        artistId = in.readString();
        artistName = in.readString();
        trackId = in.readString();
        trackTitle = in.readString();
        trackCount = in.readInt();
        providerType = in.readString();
        // readDouble unboxes into score, so a seed whose score was null comes back with 0.0, not
        // null.
        score = in.readDouble();
        seedUsable = in.readString();
        imageUrl = in.readString();
        stationId = in.readString();
        stationName = in.readString();
        seedId = in.readString();
        // The count only decides whether createStringArray is called; the array length comes from
        // the array data itself, and the tags are appended to the list made by the field
        // initializer.
        if (in.readInt() > 0) {
            for (String tag : in.createStringArray()) {
                tags.add(tag);
            }
        }
        hiddenYn = "y".equals(in.readString());
    }

    public static final Parcelable.Creator<SearchSeed> CREATOR = new Parcelable.Creator<SearchSeed>() {
        @Override
        public SearchSeed createFromParcel(Parcel in) {
            return new SearchSeed(in);
        }

        @Override
        public SearchSeed[] newArray(int size) {
            return new SearchSeed[size];
        }
    };

    public SearchSeed() {}

    /**
     * Only the id is set; both parse methods start from this, so fields absent from the JSON stay
     * null, 0 or false.
     */
    public SearchSeed(String seedId) {
        this.seedId = seedId;
    }

    /**
     * Copies the track's id and title and its first artist; a null track throws
     * NullPointerException on the first getter call.
     */
    public SearchSeed(Track track) {
        this.seedType = "02";
        this.trackId = track.getTrackId();
        this.trackTitle = track.getTrackTitle();
        this.artistId = track.getFirstArtistId();
        this.artistName = track.getFirstArtistName();
    }

    public SearchSeed(Artist artist) {
        this.seedType = "01";
        this.artistId = artist.getArtistId();
        this.artistName = artist.getArtistName();
    }

    /**
     * Does not set seedType itself, so without a seedType key getType returns NONE; an IOException
     * is only logged and the partly filled item is still returned.
     */
    public static SearchSeed parseSeed(JsonReader reader, String seedId) {
        SearchSeed item = new SearchSeed(seedId);

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("seedType")) {
                    item.seedType = reader.nextString();
                } else if (name.equals("artistId")) {
                    item.artistId = reader.nextString();
                } else if (name.equals("artistName")) {
                    item.artistName = reader.nextString();
                } else if (name.equals("trackId")) {
                    item.trackId = reader.nextString();
                } else if (name.equals("trackTitle")) {
                    item.trackTitle = reader.nextString();
                } else if (name.equals("trackCount")) {
                    item.trackCount = reader.nextInt();
                } else if (name.equals("providerType")) {
                    item.providerType = reader.nextString();
                } else if (name.equals("score")) {
                    item.score = reader.nextDouble();
                } else if (name.equals("seedUsable")) {
                    item.seedUsable = reader.nextString();
                } else if (name.equals("imageUrl")) {
                    item.imageUrl = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Clears the seed's own tag list and refills it in place from a JSON string array; an
     * exception inside the array is logged and keeps the tags read so far.
     */
    private static void readTags(JsonReader in, SearchSeed item) {
        ArrayList<String> tagList = item.getTags();

        if (tagList != null) {
            tagList.clear();
            try {
                in.beginArray();
                while (in.hasNext()) {
                    tagList.add(in.nextString());
                }
                in.endArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static SearchSeed parseStationSeed(JsonReader reader, String seedId) {
        SearchSeed item = new SearchSeed(seedId);
        // Set before parsing, so getType reports STATION even when the JSON carries no type
        // information.
        item.seedType = "03";

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("stationId")) {
                    item.stationId = reader.nextString();
                } else if (name.equals("stationName")) {
                    item.stationName = reader.nextString();
                } else if (name.equals("tagList")) {
                    readTags(reader, item);
                } else if (name.equals("hiddenYn")) {
                    // Only the string "1" marks the station hidden; any other value gives false.
                    item.hiddenYn = TextUtils.equals("1", reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();        
        } catch (IOException e) {
            e.printStackTrace();
        }

        return item;
    }

    @Override
    public Type getType() {
        // A null or empty type gives NONE, and any code other than "01" or "02", not only "03",
        // falls through to STATION.
        if( this.seedType == null || this.seedType.isEmpty() ) {
            return Type.NONE;
        }
        if( "01".equals( this.seedType )) {
            return Type.ARTIST;
        }
        //  01:ARTIST, 02:TRACK, 03:STATION
        if( "02".equals( this.seedType )) {
            return Type.TRACK;
        }
        return Type.STATION;
    }

    @Override
    public String getArtistId() {
        return this.artistId;
    }

    @Override
    public String getTrackTitle() {
        // Null titles and names come back as "", while the id getters return null unchanged.
        return this.trackTitle == null ? "" : this.trackTitle;
    }

    @Override
    public String getArtistName() {
        return this.artistName == null ? "" : this.artistName;
    }

    @Override
    public String getTrackId() {
        return this.trackId;
    }

    @Override
    public String getSecondaryText() {
        return "";
    }

    @Override
    public String getProviderType() {
        return this.providerType;
    }

    @Override
    public String getSeedId() {
        return this.seedId;
    }

    @Override
    public String getStationId() {
        return this.stationId;
    }

    @Override
    public String getStationName() {
        return this.stationName;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public String getSeedUsable() {
        return this.seedUsable;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    @Override
    public boolean isHidden() {
        return this.hiddenYn;
    }

    @Override
    public String toString() {
        // A seed with any other type, station or none, shows stationName, which may be null.
        return  "01".equals( this.seedType ) ? this.artistName :
                "02".equals( this.seedType ) ? this.trackTitle :
                this.stationName;
    }

}
