/*
 * Represents an artist as an id and name pair and converts lists of them to and from JSON arrays
 * and Parcels. toJson goes through writeList, which calls writeToJson on each element; fromJson
 * goes through readList, which calls readArtist for each array element. zipArtists instead builds
 * a list from two parallel comma-separated strings. All JSON uses the keys artistId and
 * artistName.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Artist - Unit
 * It has artist name and id
 */
public class Artist implements Parcelable {
    protected static final String TAG = Artist.class.getSimpleName();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artistId);
        dest.writeString(artistName);
    }

    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator() {
        public Artist createFromParcel(Parcel in) {
            return readFromParcel(in);
        }
        public Artist[] newArray(int size) {
            return createArray(size);
        }
        public Artist readFromParcel(Parcel in) {
            return new Artist(in);
        }
        public Artist[] createArray(int size) {
            return new Artist[size];
        }
    };

    public String artistId;
    public String artistName;

    public Artist(String id, String name) {
        artistId = id;
        artistName = name;
    }

    public Artist() {

    }

    protected Artist(Parcel in) {
        // Java evaluates arguments left to right, so the first string read becomes the id and the
        // second the name, matching the order writeToParcel writes them.
        this(in.readString(), in.readString());
    }

    /**
     * Convert to Json String from artist array
     * @param artists : Artist list
     * @return : Artist Json String
     */
    public static String toJson(ArrayList<Artist> artists) {
        // Stays null when writing fails; otherwise it becomes the whole array text, for example
        // [{"artistId":"7","artistName":"A"}].
        String json = null;
        Writer stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);

        try {
            writeList(jsonWriter, artists);
            json = stringWriter.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Each close is attempted in its own try, so a failure closing the JsonWriter still
            // lets the StringWriter be closed.
            try {
                jsonWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                stringWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static void writeList(JsonWriter writer, ArrayList<Artist> artists)
            throws IOException {

        writer.beginArray();
        for (Artist artist : artists) {
            artist.writeToJson(writer);
        }
        writer.endArray();
    }

    /**
     * Convert to artist list from Json String
     * @param json : Artist Json String
     * @return : Artist list
     */
    public static ArrayList<Artist> fromJson(String json) {
        ArrayList<Artist> artists = null;
        // A null input returns null, the same result as a parse failure, so callers cannot tell
        // the two apart.
        if(json == null) {
            Logger.error(TAG, "createArtists", "json is null");
            return artists;
        }

        JsonReader reader = new JsonReader(new StringReader(json));
        try {
            artists = readList(new ArrayList<Artist>(), reader);
        } catch (IOException e) {
            e.printStackTrace();
            artists = null;
        }
        finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return artists;
    }

    /**
     * Convert to Artist list for artistIds and artists
     * @param artistIds artist id list
     * @param artistNames artist name list
     * @return Artist list
     */
    public static ArrayList<Artist> zipArtists(String artistIds, String artistNames) {
        // Pairs ids and names by position and stops at the shorter list: "1,2,3" with "A,B" gives
        // two artists, (1,A) and (2,B). StringTokenizer skips empty tokens, so an empty entry such
        // as "1,,2" shifts every later pairing. Returns null if either string is null.
        ArrayList<Artist> artists = new ArrayList<Artist>();
        if(artistIds == null || artistNames == null) {
            return null;
        }

        StringTokenizer idTokens = new StringTokenizer(artistIds, ",");
        StringTokenizer nameTokens = new StringTokenizer(artistNames, ",");

        while(idTokens.hasMoreTokens() && nameTokens.hasMoreTokens()) {
            String artistId = idTokens.nextToken();
            String artistName = nameTokens.nextToken();
            artists.add(new Artist(artistId, artistName));
        }

        return artists;
    }

    /**
     * Clears and refills the given list, or a new one when null is passed, and returns it; any
     * prior contents are lost. Because readArtist returns null on an IOException, a null element
     * can be added for that entry.
     */
    public static ArrayList<Artist> readList(ArrayList<Artist> artists, JsonReader reader)
            throws IOException {
        if(artists == null) {
            artists = new ArrayList<Artist>();
        }
        artists.clear();

        reader.beginArray();
        while (reader.hasNext()) {
            artists.add(Artist.readArtist(reader));
        }
        reader.endArray();

        return artists;
    }

    /**
     * Unknown keys are skipped, and a missing key leaves that field null. Returns null if reading
     * the object fails.
     */
    public static Artist readArtist(JsonReader reader) {
        Artist artist = new Artist();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if(name.equals("artistId"))
                    artist.artistId = reader.nextString();
                else if(name.equals("artistName"))
                    artist.artistName = reader.nextString();
                else reader.skipValue();
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            artist = null;
        }

        return artist;
    }

    public void writeToJson(JsonWriter writer) throws IOException{
        writer.beginObject();
        writer.name("artistId").value(artistId);
        writer.name("artistName").value(artistName);
        writer.endObject();
    }

    public String getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    @Override
    public String toString() {
        return artistName;
    }
}
