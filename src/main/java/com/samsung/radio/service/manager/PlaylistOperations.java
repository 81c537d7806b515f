/*
 * Declares playlist management for a manager that is also a PlaybackSource. Seven methods take an
 * rspCode first and return an int: creating playlists, updating or removing playlists, and adding,
 * updating or removing their songs, including the oldest one; isLastSongInPlaylist is a plain
 * query, and syncPlaylist and setCallback complete the contract.
 */
package com.samsung.radio.service.manager;

import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.playback.PlaybackSource;

import java.util.ArrayList;

public interface PlaylistOperations extends PlaybackSource {

    public int updatePlaylists(int rspCode, int updateType, ArrayList<Playlist> list);
    public int removeOldestPlaylistSong(int rspCode, String playlistId);
    public boolean isLastSongInPlaylist(String playlistId, String songSeqId);
    public int addTracksToPlaylist(int rspCode, String playlistId, ArrayList<Track> list);
    public int removePlaylists(int rspCode, ArrayList<String> playlistIds);
    public int updatePlaylistSongs(int rspCode, int updateType, ArrayList<PlaylistTrack> list);
    public int removePlaylistSongs(int rspCode, String playlistId, ArrayList<String> songIds);
    public int createPlaylist(int rspCode, String playlistTitle);
    public void setCallback(RadioBaseService.ServiceCallback callback);
    /**
     * Starts a sync of the playlists with the server on its own thread.
     */
    public void syncPlaylist();
}
