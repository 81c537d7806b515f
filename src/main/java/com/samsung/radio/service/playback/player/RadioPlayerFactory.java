package com.samsung.radio.service.playback.player;

import android.content.Context;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.service.playback.buffer.stream.StreamBuffer;
import com.samsung.radio.service.playback.chunk.ChunkReader;
import com.samsung.radio.util.Logger;

/**
 * Creates radio players
 */
public class RadioPlayerFactory {
    private static final String tag = RadioPlayerFactory.class.getSimpleName();

    /**
     * OPEN_CORE_PLAYER has no branch of its own and goes through the default case.
     */
    public enum RadioPlayerType {
        ANDROID_MEDIA_PLAYER, OPEN_CORE_PLAYER
    }

    /**
     * Instantiate an IRadioPlayer
     * 
     * @param application - The Application context
     * @param type - the kind of player to create
     * @param manager - The chunk reader
     * @param streamBuffer - the StreamBuffer
     * @param listener - the player listener
     * @return the created player
     */
    public static IRadioPlayer createRadioPlayer(Context application, RadioPlayerType type,
            ChunkReader manager, StreamBuffer streamBuffer, PlayerListener listener) {

        IRadioPlayer radioPlayer = null;
        // A null type throws NullPointerException at the switch.
        switch (type) {
            case ANDROID_MEDIA_PLAYER:

                // Only the media player type on a device where isGoogleDevice() is true gets the
                // padding variant; every other case gets a plain RadioPlayer.
                if (MusicRadioApp.isGoogleDevice()) {
                    Logger.debug(tag, "createRadioPlayer", "SamsungRadioPlayer is created");
                    radioPlayer = new SamsungRadioPlayer(application, listener, manager,
                            streamBuffer);
                } else {
                    Logger.debug(tag, "createRadioPlayer", "RadioPlayer is created");
                    radioPlayer = new RadioPlayer(application, listener, manager, streamBuffer);
                }
                break;
            default:
                radioPlayer = new RadioPlayer(application, listener, manager, streamBuffer);
                break;
        }
        return radioPlayer;
    }
}
