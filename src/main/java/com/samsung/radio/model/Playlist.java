/*
 * Holds one playlist's metadata plus two track lists, playlistTracks and tracks, and moves it
 * between JSON, a Station and Android parcels. fromJson fills the id, title, dates, order, type
 * and totalCount, and builds PlaylistTrack entries from the trackInfo array. writeToParcel and the
 * Parcel constructor carry every field in one fixed order. The create factory and fromStation are
 * the other ways an instance is made; create refuses a null id.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

public class Playlist implements Parcelable {
    protected static final String CLASS_NAME = Playlist.class.getSimpleName();

    protected String playlistId = null;
    protected String playlistTitle;
    protected int order;
    protected ArrayList<PlaylistTrack> playlistTracks = new ArrayList<PlaylistTrack>();
    /**
     * itemCount, totalCount and type start at -1, which means the value was never set; the
     * four-argument constructor sets totalCount to 0 instead.
     */
    private int itemCount = -1;
    private int totalCount = -1;
    private String coverArtUrl = null;
    private String description = null;
    private String creatorName = null;
    private String imageUrl = null;
    private int type = -1;
    private String registDate = null;
    private String updateDate = null;
    private ArrayList<Track> tracks = new ArrayList<Track>();
    private int displayOrder = 0;

    public Playlist() {
    }

    public Playlist(String playlistId) {
        this.playlistId = playlistId;
    }

    public Playlist(String playlistId, String playlistTitle, int order, int type) {
        this.playlistId = playlistId;
        this.playlistTitle = playlistTitle;
        this.order = order;
        this.type = type;
        this.totalCount = 0;
        this.displayOrder = 0;
    }

    private Playlist(String playlistId, String playlistTitle, int order, int totalCount, int itemCount,
            String coverArtUrl, String description, String creatorName, String imageUrl,
            int type, String registDate, String updateDate) {
        this.playlistId = playlistId;
        this.playlistTitle = playlistTitle;
        this.order = order;
        this.totalCount = totalCount;
        this.itemCount = itemCount;
        this.coverArtUrl = coverArtUrl;
        this.description = description;
        this.creatorName = creatorName;
        this.imageUrl = imageUrl;
        this.type = type;
        this.registDate = registDate;
        this.updateDate = updateDate;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on only one side shifts every later read.
     */
    protected Playlist(Parcel in) {
        playlistId = in.readString();
        playlistTitle = in.readString();
        order = in.readInt();
        itemCount = in.readInt();
        totalCount = in.readInt();
        coverArtUrl = in.readString();
        description = in.readString();
        creatorName = in.readString();
        imageUrl = in.readString();
        type = in.readInt();
        registDate = in.readString();
        updateDate = in.readString();
        // readTypedList fills the lists already created by the field initializers, so those
        // initializers must stay.
        in.readTypedList(playlistTracks, PlaylistTrack.CREATOR);
        in.readTypedList(tracks, Track.CREATOR);
        displayOrder = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(playlistId);
        dest.writeString(playlistTitle);
        dest.writeInt(order);
        dest.writeInt(itemCount);
        dest.writeInt(totalCount);
        dest.writeString(coverArtUrl);
        dest.writeString(description);
        dest.writeString(creatorName);
        dest.writeString(imageUrl);
        dest.writeInt(type);
        dest.writeString(registDate);
        dest.writeString(updateDate);
        // Each element is written through its own writeToParcel, so the element classes must keep
        // their parcel formats matched with their CREATORs.
        dest.writeTypedList(playlistTracks);
        dest.writeTypedList(tracks);
        dest.writeInt(displayOrder);
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistTitle() {
        return playlistTitle;
    }

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<PlaylistTrack> getPlaylistTracks() {
        return playlistTracks;
    }

    public void setPlaylistTracks(ArrayList<PlaylistTrack> playlistTracks) {
        this.playlistTracks = playlistTracks;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getCoverArtUrl() {
        return this.coverArtUrl;
    }

    public void setCoverArtUrl(String coverArtUrl) {
        this.coverArtUrl = coverArtUrl;
    }

    public String getDescription() {
        return this.description;
    }

    public String getCreatorName() {
        return this.creatorName;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRegistDate() {
        return registDate;
    }

    public void setRegistDate(String registDate) {
        this.registDate = registDate;
    }

    public String getUpdateDate() {
        return this.updateDate;
    }

    public ArrayList<Track> getTracks() {
        return this.tracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Returns null rather than a playlist when playlistId is null; every other argument may be
     * null.
     */
    public static Playlist create(String playlistId, String playlistTitle, int order, int totalCount, int itemCount,
            String coverArtUrl, String description, String creatorName, String imageUrl,
            int type, String registDate, String updateDate) {

        if (playlistId == null) {
            return null;
        }
        return new Playlist(playlistId, playlistTitle, order, totalCount, itemCount, coverArtUrl,
                description, creatorName, imageUrl,type, registDate, updateDate);
    }

    /**
     * Returns null if reading throws IOException, dropping anything parsed so far. A key whose
     * value is JSON null is skipped, so that field keeps its default, for example -1 for
     * totalCount.
     */
    public static Playlist fromJson(JsonReader reader) {
        Playlist playlist = new Playlist();
        try {
            reader.beginObject();

            while (reader.hasNext())  {
                String name = reader.nextName();
                if(reader.peek().equals(JsonToken.NULL)) {
                    reader.skipValue();
                    continue;
                }
                if(name.equals("playlistId")) {
                    playlist.playlistId = reader.nextString();
                    
                } else if(name.equals("playlistTitle")) {
                    playlist.playlistTitle = reader.nextString();
                    
                } else if(name.equals("registDate")) {
                    playlist.registDate = reader.nextString();
                    
                } else if(name.equals("updateDate")) {
                    playlist.updateDate = reader.nextString();
                    
                } else if(name.equals("order")) {
                    playlist.order = reader.nextInt();
                    
                } else if(name.equals("type")) {
                    playlist.type = reader.nextInt();
                    
                } else if(name.equals("trackInfo")) {
                    reader.beginArray();
                    while(reader.hasNext()) {
                        playlist.playlistTracks.add(PlaylistTrack.fromJson(reader, playlist.playlistId));
                    }
                    reader.endArray();

                } else if(name.equals("totalCount")) {
                    playlist.totalCount = reader.nextInt();

                } else if(name.equals("songYn")) {
                    reader.skipValue();
                    
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            playlist = null;
        }
        
        return playlist;
    }

    /**
     * Writes only the id and title; a null value is written as JSON null by JsonWriter.
     */
    public void writeJson(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("playlistId").value(this.playlistId);
        jsonWriter.name("playlistTitle").value(this.playlistTitle);
        jsonWriter.endObject();
    }

    /**
     * Maps a station's id, title and number onto the playlist id, title and order. A null subtype
     * leaves type at -1. A numeric subtype such as "3" becomes type 3, while a non-numeric one
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static Playlist fromStation(Station station) {
        Playlist playlist = new Playlist();
        playlist.playlistId = station.stationId;
        playlist.playlistTitle = station.stationTitle;
        playlist.order = station.stationNumber;
        String subType = station.getSubType();
        if(subType != null) {
            playlist.type = Integer.parseInt(subType);
        }
        return playlist;
    }

}
