package com.samsung.radio.fragment.playlist;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Host of the playlist detail view. Its type and app id go into requests sent to the service.
 */
public interface IPlaylistDetail extends IPlaylistBase{

    public FragmentManager getPlaylistDetailFragmentManager();


    /**
     * Required for request to service
     * @return - the playlist type
     */
    public int getPlaylistType();

    /**
     * Used to set app id in request to service
     * @return - app id
     */
    public int getMusicServiceAppID();

    /**
     * Requests removal of a song from the playlist
     *
     * @param trackID - the track id
     * @param dnpSongList - string array of song ids
     */
    public void onRemoveSongFromPlaylistRequested(String trackID, String[] dnpSongList);

    /**
     * Lets adapters reach the hosting activity without holding a reference to it themselves.
     */
    public Activity getActivityFromFragment();


}
