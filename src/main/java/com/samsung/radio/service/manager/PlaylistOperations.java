package com.samsung.radio.service.manager;

import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.playback.PlaybackSource;

import java.util.ArrayList;

/**
 * Playlist operations that also act as a playback source; the int-returning calls take an rspCode
 * for the callback.
 */
public interface PlaylistOperations extends PlaybackSource {

    public int fetchPlaylists(int rspCode, int flag, ArrayList<Playlist> list);
    public int loadPlaylist(int rspCode, String playlistId);
    public boolean isLastSongInPlaylist(String playlistId, String songSeqId);
    public int addTracksToPlaylist(int rspCode, String playlistId, ArrayList<Track> list);
    public int removeTracksFromPlaylist(int rspCode, ArrayList<String> list);
    public int removeTracks(int rspCode, int flag, ArrayList<PlaylistTrack> list);
    public int reorderPlaylistTracks(int rspCode, String playlistId, ArrayList<String> trackIds);
    public int createPlaylist(int rspCode, String playlistTitle);
    /**
     * Sets the callback that asynchronous results are delivered to.
     */
    public void setCallback(RadioBaseService.ServiceCallback callback);
    /**
     * Starts a sync of the playlists with the server on its own thread.
     */
    public void syncPlaylist();
}
