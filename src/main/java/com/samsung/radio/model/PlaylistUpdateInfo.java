/*
 * Bundles an integer type with a list of playlists and a list of playlist tracks, so they can be
 * passed together as one Parcelable. Both lists are written as typed lists and read back through
 * the Playlist and PlaylistTrack creators.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlaylistUpdateInfo implements Parcelable {
    protected static final String CLASS_NAME = PlaylistUpdateInfo.class.getSimpleName();

    private int type = 0;
    private ArrayList<Playlist> playlists = null;
    private ArrayList<PlaylistTrack> playlistTracks = null;

    public PlaylistUpdateInfo(int type, ArrayList<Playlist> playlists,
            ArrayList<PlaylistTrack> playlistTracks) {
        this.type = type;
        this.playlists = playlists;
        this.playlistTracks = playlistTracks;
    }

    protected PlaylistUpdateInfo(Parcel in) {
        type = in.readInt();
        // New lists are created before reading, so an instance rebuilt from a parcel always holds
        // non-null lists. The lists are read in the same order writeToParcel writes them.
        playlists = new ArrayList<Playlist>();
        in.readTypedList(playlists, Playlist.CREATOR);
        playlistTracks = new ArrayList<PlaylistTrack>();
        in.readTypedList(playlistTracks, PlaylistTrack.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeTypedList(playlists);
        dest.writeTypedList(playlistTracks);
    }

    public static final Creator<PlaylistUpdateInfo> CREATOR = new Creator<PlaylistUpdateInfo>() {
        @Override
        public PlaylistUpdateInfo createFromParcel(Parcel in) {
            return new PlaylistUpdateInfo(in);
        }

        @Override
        public PlaylistUpdateInfo[] newArray(int size) {
            return new PlaylistUpdateInfo[size];
        }
    };

    public int getType() {
        return type;
    }

    public ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    public ArrayList<PlaylistTrack> getPlaylistTracks() {
        return playlistTracks;
    }
}
