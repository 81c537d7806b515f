package com.samsung.radio.fragment.playlist;

import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Host of the playlist list, which supplies the fragment manager used for the row dialogs.
 */
public interface IPlaylist extends IPlaylistBase{

    /**
     * Method called by the PlaylistAdapter to display the dialog
     */
    public FragmentManager getPlaylistFragmentManager();

    /**
     * Dismiss the global menu
     */
    public void onDismissGlobalMenu();

    /**
     * Triggers playlist detail to be displayed
     * @param playlistDetail - the mPlaylistData bundle, which requires PLAYLIST_ID_KEY, PLAYLIST_TITLE_KEY,
     * and PLAYLIST_TYPE_KEY entries to be set.
     */
    public void showPlaylistDetail(Bundle playlistDetail);
}
