/*
 * Sets a RemoteControlClient's playback state across API levels. From API 18 the state goes with
 * position 0 and speed 1.0; below that, only the state is passed.
 */
package com.samsung.radio.broadcast;

import android.media.RemoteControlClient;
import android.os.Build;

public class RemoteControlCompat {
    public static void setPlaybackStateCompat(RemoteControlClient client, int playstate) {
        if (Build.VERSION.SDK_INT >= 18)
            client.setPlaybackState(playstate, 0, 1.0f);
        else
            client.setPlaybackState(playstate);
    }
}
