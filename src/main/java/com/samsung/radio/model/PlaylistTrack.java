/*
 * Extends Track with the playlist it belongs to, its position in that playlist, a registration
 * date, a purchasable value and a playable flag. Instances come from a database cursor through
 * create, from the JSON trackInfo array, from an existing Track, or from just three ids. The
 * parcel format writes the Track part first and then this class's fields. Identity is Track
 * equality tightened by requiring the same non-null songSeqId, and hashCode folds the same
 * songSeqId in.
 */
package com.samsung.radio.model;

import android.database.Cursor;
import android.os.Parcel;
import android.util.JsonReader;
import android.util.JsonToken;

import com.samsung.radio.util.Logger;

import java.io.IOException;

public class PlaylistTrack extends Track {
    private static final String CLASS_NAME = PlaylistTrack.class.getSimpleName();

    protected String playlistId = null;
    protected int ordinal;
    protected String registDate = null;
    /**
     * The purchasable value is kept here rather than in Track, because setPurchasable below stores
     * it in this field.
     */
    protected String purchasable2 = null;
    protected boolean playable;

    protected PlaylistTrack() {}

    protected PlaylistTrack(Track track) {
        super(track);
    }

    /**
     * super(in) must run first so the base fields are read before this class's fields. The fields
     * after it are read in the same order writeToParcel writes them.
     */
    protected PlaylistTrack(Parcel in) {
        super(in);
        playlistId = in.readString();
        registDate = in.readString();
        ordinal = in.readInt();
        // The flag travels as an int, 1 for true; any other value reads back as false.
        playable = in.readInt()==1;
    }

    public static final Creator<PlaylistTrack> CREATOR = new Creator<PlaylistTrack>() {
        @Override
        public PlaylistTrack createFromParcel(Parcel in) {
            return new PlaylistTrack(in);
        }

        @Override
        public PlaylistTrack[] newArray(int size) {
            return new PlaylistTrack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(playlistId);
        dest.writeString(registDate);
        dest.writeInt(ordinal);
        dest.writeInt(playable?1:0);
    }

    /**
     * Returns null and logs an error unless both playlistId and trackId are non-null. isPlayable
     * is true only when the value is exactly 1, so 2 gives false.
     */
    public static PlaylistTrack create(String playlistId, String trackId, int ordinal,
            long bitrate, String codec, String isSkippable, long length,
            String streamUrl, String streamExpiredTime,
            String songSeqId, String isPurchasable2, String seedUsable,
            String settlePrice, String lyricsUrl, String cpEventId, String registDate,
            String artistName, String artistId, String trackTitle, String coverArtUrl,
            String artists, int isExplicity, int isPlayable) {


        if (playlistId != null && trackId != null) {
            Logger.debug(CLASS_NAME, "createPlaylistTrackObject", String.valueOf(isPurchasable2));
            return new PlaylistTrack(playlistId, trackId, ordinal,
                    bitrate, codec, isSkippable, length, streamUrl, streamExpiredTime,
                    songSeqId, isPurchasable2, seedUsable, settlePrice, lyricsUrl, cpEventId, registDate,
                    artistName, artistId, trackTitle, coverArtUrl, artists, isExplicity, isPlayable==1);
        } else {
            Logger.error(CLASS_NAME, "createPlaylistTrackObject", "playlist id or track id is null");
            return null;
        }
    }

    /**
     * songSeqId, purchasable, cover art and artists are applied through setters after the Track
     * constructor. The artists JSON text is stored as-is and also parsed into Artist objects, so
     * both forms describe the same list.
     */
    public PlaylistTrack(String playlistId, String trackId, int ordinal,
            long bitrate, String codec, String isSkippable, long length,
            String streamUrl, String streamExpiredTime,
            String songSeqId, String isPurchasable2, String seedUsable,
            String settlePrice, String lyricsUrl, String cpEventId, String registDate,
            String artistName, String artistId, String trackTitle, String coverArtUrl,
            String artists, int isExplicity, boolean isPlayable) {


        super(trackId, playlistId, null, 0, streamUrl, streamExpiredTime, 0, length, bitrate, codec, trackTitle,
                artistName, null, null, isSkippable, null, isExplicity, null, artistId, false, seedUsable, lyricsUrl);

        Logger.debug(CLASS_NAME, "PlaylistTrack", String.valueOf(isPurchasable2));
        this.registDate = registDate;
        this.playlistId = playlistId;
        this.ordinal = ordinal;
        this.playable = isPlayable;
        // songSeqId is stored through setSongSeqId, and equals and hashCode compare that
        // value.
        this.setPurchasable(isPurchasable2);
        this.setSongSeqId(songSeqId);
        this.setAlbumArtUrl(coverArtUrl);
        this.setArtistsText(artists);

        this.setArtists(Artist.fromJson(artists));
    }

    public String getPlaylistId() {
        return playlistId;
    }

    /**
     * Sets playlistId and copies it into the station id.
     */
    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
        // playlist id를 stationId로도 설정한다.
        this.setStationId(playlistId);
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getRegistDate() {
        return registDate;
    }

    @Override
    public void setPurchasable(String isPurchasable) {
        Logger.debug(CLASS_NAME, "setIsPurchasable", String.valueOf(isPurchasable));
        this.purchasable2 = isPurchasable;
    }

    public String getPurchasable2() {
        return purchasable2;
    }

    public void setRegistDate(String registDate) {
        this.registDate = registDate;
    }

    @Override
    public boolean isPlayable() {
        return playable;
    }

    @Override
    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    /**
     * Assigns playlistId straight to the field, so unlike setPlaylistId it does not copy the id
     * into the station id. Returns null if reading throws IOException. Keys with a JSON null
     * value, the explicit flag and unknown keys are skipped.
     */
    public static PlaylistTrack fromJson(JsonReader reader, String playlistId) {
        PlaylistTrack playlistTrack = new PlaylistTrack();
        playlistTrack.playlistId = playlistId;

        try {
            reader.beginObject();
            while(reader.hasNext()) {
                String name = reader.nextName();
                if(reader.peek().equals(JsonToken.NULL)) {
                    reader.skipValue();
                    continue;
                }
                if( name.equals("trackId")) {
                    playlistTrack.trackId = reader.nextString();

                } else if(name.equals("trackTitle")) {
                    playlistTrack.trackTitle = reader.nextString();

                } else if(name.equals("explicit")) {
                    reader.skipValue();

                } else if(name.equals("order")) {
                    playlistTrack.ordinal = reader.nextInt();

                } else if(name.equals("registDate")) {
                    playlistTrack.registDate = reader.nextString();

                } else if(name.equals("artistList")) {
                    // Artist.readList is given the track's current artist list. The list is then
                    // serialized back to JSON text, so the text form matches the parsed list.
                    playlistTrack.setArtists(Artist.readList(playlistTrack.getArtists(), reader));
                    playlistTrack.setArtistsText(Artist.toJson(playlistTrack.getArtists()));

                } else if(name.equals("songSeqId")) {
                    playlistTrack.setSongSeqId(reader.nextString());

                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            Logger.info(CLASS_NAME, "parseTrackInfoJson", "artistName : " + playlistTrack.getReadableArtists());
        } catch (IOException e) {
            e.printStackTrace();
            playlistTrack = null;
        }
        return playlistTrack;
    }

    // 최소한의 정보를 가지고 PlaylistTrack instance를 생성
    public static PlaylistTrack createMinimal(String playlistId, String trackId, String songSeqId) {
        PlaylistTrack track = new PlaylistTrack();
        track.setPlaylistId(playlistId);
        track.setTrackId(trackId);
        track.setSongSeqId(songSeqId);
        return track;
    }

    public static PlaylistTrack fromTrack(Track track, String playlistId) {
        // Copies the Track through the copy constructor, then setPlaylistId also sets the station
        // id. Ordinal, registration date and playable keep their defaults, for example 0 and
        // false.
        PlaylistTrack playlistTrack = new PlaylistTrack(track);
        playlistTrack.setPlaylistId(playlistId);
        return playlistTrack;
    }

    public static PlaylistTrack fromCursor(Cursor cursor) {
        // Delegates to create, so a row whose playlist or track id is NULL yields null. Bitrate
        // and length are read with getInt and widened to long.
        return create(cursor.getString(cursor.getColumnIndex("playlisttrack_playlist_id")),
                cursor.getString(cursor.getColumnIndex("playlisttrack_track_id")),
                cursor.getInt(cursor.getColumnIndex("playlisttrack_ordinal")),
                cursor.getInt(cursor.getColumnIndex("playlisttrack_bitrate")),
                cursor.getString(cursor.getColumnIndex("playlisttrack_codec")),
                cursor.getString(cursor.getColumnIndex("playlisttrack_is_skippable")),
                cursor.getInt(cursor.getColumnIndex("playlisttrack_length")),
                cursor.getString(cursor.getColumnIndex("playlisttrack_url")),
                cursor.getString(cursor.getColumnIndex("playlisttrack_expired_time")),
                cursor.getString(cursor.getColumnIndex("playlisttrack_song_seq_id")), // songSeqId
                cursor.getString(cursor.getColumnIndex("playlisttrack_is_purchasable")),
                cursor.getString(cursor.getColumnIndex("track_seed_usable")),
                cursor.getString(cursor.getColumnIndex("playlisttrack_settle_ext")),
                cursor.getString(cursor.getColumnIndex("playlisttrack_lyrics_url")), // lyricsUrl
                cursor.getString(cursor.getColumnIndex("playlisttrack_cpevent_id")),
                cursor.getString(cursor.getColumnIndex("playlisttrack_regist_date")),
                cursor.getString(cursor.getColumnIndex("track_artist_name")),
                cursor.getString(cursor.getColumnIndex("track_artist_id")),
                cursor.getString(cursor.getColumnIndex("track_track_title")),
                cursor.getString(cursor.getColumnIndex("track_coverart_url")), // coverArtUrl
                cursor.getString(cursor.getColumnIndex("track_artists")), // artists
                cursor.getInt(cursor.getColumnIndex("track_is_explicit")), // explicity
                cursor.getInt(cursor.getColumnIndex("playlisttrack_is_playable"))); // isPlayable
    }

    /**
     * Equal only if the base Track is equal and both share a non-null songSeqId; two
     * nulls are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);
        // obj only has to be a Track, so a plain Track with the same base fields and songSeqId
        // also passes. If super.equals is false, the result is false without comparing songSeqId.
        if (result && obj instanceof Track) {
            Track track = (Track) obj;
            String trackSongSeqId = track.getSongSeqId();
            if (trackSongSeqId != null && trackSongSeqId.equals(this.getSongSeqId())) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Two equal tracks share a non-null songSeqId, so their hashes match. Example: a base hash
        // of 7 and songSeqId hash h give 31 * 7 + h = 217 + h. A null songSeqId adds 0.
        result = prime * result + (getSongSeqId() == null ? 0 : getSongSeqId().hashCode());
        return result;
    }

}
