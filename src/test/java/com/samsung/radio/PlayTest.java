package com.samsung.radio;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 2-3: the dial plays its station through the playback buffers into the player, which shows it; pause/resume. */
public class PlayTest extends AppTestBase {
    @Before
    public void mediaInfo() {
        // the host's media player: any data source is a 10 s clip that prepares at once
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void dialPlaysItsStationWhenThePlayerIsPressed() {
        ActivityController<MusicRadioMainActivity> main = startToMain();
        View root = main.get().getWindow().getDecorView();
        // a new user (not signed in yet: radio/song waits for the sign-in) hears the dial's first station from the
        // segment that the cold-start prefetch fetched
        PlaybackClient player = PlaybackClient.getInstance(app);
        assertTrue("the dial's station is loaded", waitFor(() -> "Pop Hits".equals(player.getStationName()), 20000));
        // the user presses play in the player view (the dial loads its station paused)
        find(root, com.samsung.radio.cn.R.id.mr_play_pause_button_container).get(0).performClick();
        assertTrue("the dial's station plays", waitFor(() -> player.isPlaying() && "Pop Hits".equals(player.getStationName()), 20000));
        assertTrue("its audio came from the server's segment", log("GET segment/G01.zip"));
        assertTrue("the player shows the track", hasText(root, "Skyline"));

        // job 3: the same button pauses and resumes
        View button = find(root, com.samsung.radio.cn.R.id.mr_play_pause_button_container).get(0);
        button.performClick();
        assertTrue("paused", waitFor(() -> !player.isPlaying(), 20000));
        button.performClick();
        assertTrue("resumed", waitFor(player::isPlaying, 20000));
    }

    private static boolean log(String prefix) {
        synchronized (HostApp.server) {
            return HostApp.server.log.stream().anyMatch(s -> s.startsWith(prefix));
        }
    }
}
