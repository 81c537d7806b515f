/*
 * Tells Bluetooth listeners about the current track by sending two play-state broadcasts through
 * the stored context. onMetadataChanged turns the playlist name, artist and title into non-null
 * strings. It compares them with the values cached from the last broadcast and calls
 * notifyBluetooth only when one of them differs. The other observer callbacks do nothing.
 */
package com.samsung.radio.service.playback.remote.control;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.samsung.radio.service.playback.PlaybackStub;
import com.samsung.radio.util.Logger;

public class BluetoothNotifier  implements RemoteControlObserver {

    /** Log section tag */
    private static final String TAG = BluetoothNotifier.class.getSimpleName();

    /**
     * Used only to send the broadcasts.
     */
    private Context context;

    /** last item to notify bluetooth change */
    private String lastAlbum;
    private String lastArtist;
    private String lastTrack;

    /**
     * Constructor
     */
    public BluetoothNotifier(Context context) {
        // Starting at null rather than "" means the first valid track always counts as a change,
        // because "".equals(null) is false.
        lastAlbum = null;
        lastArtist = null;
        lastTrack = null;

        this.context = context;
    }

    @Override
    public void release() {}

    @Override
    public void
            onMetadataChanged(final PlaybackStub service,
                    final TrackInfo trackInfo, boolean changed) {
        // Tracks without an ID or extra are only logged and leave the cache as it is, so the next
        // valid track is compared with the last valid one.
        if (trackInfo != null && trackInfo.getTrackId() != null
                && trackInfo.getExtra() != null) {
            // prepare for notify change.
            String album =
                    (trackInfo.getPlaylistName() != null) ? trackInfo.getPlaylistName() : "";
            // The playlist name fills the album slot. A null field becomes "" so equals() below
            // needs no null check.
            String artist =
                    (trackInfo.getArtistName() != null) ? trackInfo.getArtistName() : "";
            String track =
                    (trackInfo.getTitle() != null) ? trackInfo.getTitle() : "";
            // notify Bluetooth
            if (!album.equals(lastAlbum)
                    || !artist.equals(lastArtist)
                    || !track.equals(lastTrack)) {
                // The cache must be written before notifyBluetooth, which reads these fields and
                // not trackInfo. Example: a new track ID with the same playlist, artist and title
                // is skipped, while a changed title alone sends both broadcasts.
                lastAlbum = album;
                lastArtist = artist;
                lastTrack = track;
                notifyBluetooth(trackInfo);
            } else {
                Logger.info(TAG, "onMetadataChanged", "skip meta change.");
            }
        } else {
            Logger.error(TAG, "onMetadataChanged", "some meta is null");
        }
    }

    /**
     * Sends a play state broadcast with empty values first, then one with the
     * last album, artist and track.
     *
     * @param trackInfo
     */
    private void
            notifyBluetooth(final TrackInfo trackInfo) {
        Logger.info(TAG, "bluetoothNotifyChange", "is called");
        // 1. clear data with a blank broadcast first.
        Intent intent = new Intent("com.android.music.playstatechanged");
        intent.putExtra("id", "");
        intent.putExtra("playing", false);
        intent.putExtra("position", "");
        intent.putExtra("mediaCount", "");
        intent.putExtra("playerState", "");
        intent.putExtra("album", "");
        intent.putExtra("track", "");
        intent.putExtra("listpos", 1);
        intent.putExtra("artist", "");
        intent.putExtra("trackLength", "");
        context.sendBroadcast(intent);
        // 2. send the meta data.
        Intent metaIntent = new Intent("com.android.music.playstatechanged");
        // Apart from album, track and artist, every extra in this second broadcast is a fixed
        // constant and never taken from the track.
        metaIntent.putExtra("id", 0x15L);
        metaIntent.putExtra("playing", true);
        metaIntent.putExtra("position", -1L);
        metaIntent.putExtra("mediaCount", 1);
        metaIntent.putExtra("playerState", 4);
        metaIntent.putExtra("album", lastAlbum);
        metaIntent.putExtra("track", lastTrack);
        metaIntent.putExtra("listpos", 1);
        metaIntent.putExtra("artist", lastArtist);
        metaIntent.putExtra("trackLength", 60000);
        context.sendBroadcast(metaIntent);
    }

    @Override
    public boolean hasPhoneDeviceUI() {
        return false;
    }

    @Override
    public
            void onNetworkStateChanged(NetworkInfo networkInfo,
                    NetworkInfo.State state) {

    }

    @Override
    public void
            onCoverArtChanged(PlaybackStub service, TrackInfo playbackContext) {

    }


}
