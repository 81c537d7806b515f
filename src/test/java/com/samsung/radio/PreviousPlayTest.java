/*
 * Checks that a subscriber can go back to the previous song and that a station change and return
 * keeps that song. The server user is marked subscribed before the app starts, a station is
 * started, and one song is skipped. After more than six seconds of the next song, the previous
 * button must bring back the skipped one. stationAndBack, also used by PlayerControlsTest, sends
 * the fast-forward and rewind media keys as broadcasts, hands the resulting service commands to
 * the playback service through ServiceHost, and checks the station after each key.
 */
package com.samsung.radio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.playback.MediaButtonReceiver;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Player controls for a subscriber (a class of its own: the sign-in stays with the process): previous play is theirs, so the
 * player's previous button goes back to the song played before, which the server sends ahead of the current one.
 */
public class PreviousPlayTest extends AppTestBase {
    @Test
    public void subscriberGoesBackToTheSongBefore() {
        // Songs last 600 000 ms, ten minutes, so the next song is still playing when its position
        // passes six seconds.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Set before startToMain so it holds for everything the app asks of the server.
        HostApp.server.user("").subscribed = true;
        ActivityController<MusicRadioMainActivity> main = startToMain();
        View root = main.get().getWindow().getDecorView();
        closeTutorial();
        PlayTest.signIn(app);
        PlaybackClient player = PlaybackClient.getInstance(app);
        find(root, R.id.mr_play_pause_button_container).get(0).performClick();
        assertTrue("a station plays", waitFor(() -> player.isPlaying() && player.getCurrentTrack3() != null, 20000));
        // The skipped song's id is what previous must return to.
        String before = PlayerControlsTest.skip(root, player);
        // previous within a song's first 5 s starts it again: some seconds into the next song, it goes back
        assertTrue("the next song plays on", ServiceHost.waitWithClock(() -> player.getCurrentPosition() > 6000, 20000));
        View previous = find(root, R.id.mr_prev_button_container).get(0);
        // The button must be both visible and enabled before the tap.
        assertTrue("previous is offered", waitFor(() -> previous.isShown() && previous.isEnabled(), 10000));
        tap(previous);
        assertTrue("the song before plays again", waitFor(() -> player.getCurrentTrack3() != null
                && before.equals(player.getCurrentTrack3().getTrackId()) && player.isPlaying(), 10000));
        Track t = player.getCurrentTrack3();
        assertTrue("the labels show it", waitFor(() -> t.getTrackTitle().equals(PlayTest.label(root, R.id.mr_song_label)), 5000));

        // the headset's next-station key, then back: the station goes on with that song, whose audio is all here
        stationAndBack(app, player, t);
        assertTrue("its song again", before.equals(player.getCurrentTrack3().getTrackId()));
        // Waits the full 5 s for a change and asserts that none came, so the restored song keeps
        // playing rather than moving on.
        assertFalse("its song goes on", waitFor(() -> !before.equals(player.getCurrentTrack3().getTrackId()), 5000));
    }

    /** The headset's next-station key, then the one back: the next station plays, then the song's station again. */
    static void stationAndBack(Application app, PlaybackClient player, Track t) {
        // Fetched once, before the keys, so both command batches go to the same service instance.
        PlaybackService playback = ServiceHost.playback(app);
        // Fast forward comes first, then rewind; each is sent as a down event and then an up
        // event.
        for (int key : new int[] {KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND}) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // The intent names the receiver component directly, so it is delivered there
                // without a matching filter.
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonReceiver.class))
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
            }
            // The receiver's startService requests are only recorded, so they are handed to the
            // service here before the player is checked.
            ServiceHost.deliverPlaybackCommands(app, playback);
            // After fast forward the station must differ from t's, and after rewind it must equal
            // it; comparing with back expresses both in one condition.
            boolean back = key == KeyEvent.KEYCODE_MEDIA_REWIND;
            assertTrue(back ? "back on the station" : "the next station", waitFor(() -> player.isPlaying() && player.getCurrentTrack3() != null
                    && t.getStationId().equals(player.getCurrentTrack3().getStationId()) == back, 10000));
        }
    }
}
