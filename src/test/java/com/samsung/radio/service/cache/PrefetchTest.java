/*
 * Checks segment prefetching across a cold and a warm start. On the first launch, the test waits
 * for the prefetch request and the four genre zips to appear in the server's request log. It then
 * waits for cached audio of S0201 in the storage that PrefetchFactory returns. After sign-in, the
 * activity is left and launched again, and play is pressed. The test then checks the stream file
 * and the server's Range log: T002's request must begin past byte 0, no error report may be
 * posted, and after skipping to T003 no file and start offset may be requested twice.
 */
package com.samsung.radio.service.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.ServiceHost;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.cn.R;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PrefetchTest extends AppTestBase {
    /**
     * A cold start fetches the station lists and each genre's segment zip; their songs' first parts are cached. The
     * registered device leaves the app and launches it again in the same process (a warm start, where it signs in
     * again): the dial's station plays from the cache at once, streams the rest of the song from where the cache
     * ends, and next plays the song after it; no audio is asked for twice.
     */
    @Test
    public void coldStartCachesSegmentsForQuickPlay() {
        // Every data source reports a 10 000 ms duration and no preparation delay, so any file the
        // app hands the player can play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<MusicRadioMainActivity> main = startToMain();
        closeTutorial();
        assertTrue(ServiceHost.server().log.contains("GET radio/prefetch"));
        for (String genre : new String[]{"G01", "G02", "G03", "G04"}) {
            assertTrue("segment zip of " + genre + " fetched",
                    waitFor(() -> ServiceHost.server().log.contains("GET segment/" + genre + ".zip"), 10000));
        }
        PrefetchStorage cache = PrefetchFactory.createBuffer(app);
        assertTrue("a station's songs are cached from its genre's zip", waitFor(() -> {
            for (String track : new String[]{"T008", "T009"}) {
                // Either T008 or T009 is enough; an entry whose file is still empty counts as not
                // cached yet, so the wait goes on.
                CachedTrack t = cache.findCachedTrack("S0201", track, 64, false);
                if (t != null && new File(t.getFilePath()).length() > 0) return true;
            }
            return false;
        }, 10000));
        assertTrue(waitFor(() -> SamsungLogin.getInstance().hasValidUserInfo(), 20000));
        main.get().onBackPressed();
        // Only the activity is torn down; the test process keeps its static state, such as
        // PlaybackClient and the server log, which is what makes the next launch a warm start.
        main.pause().stop().destroy();
        View root = launchAgain().get().getWindow().getDecorView();

        // the user presses play: the dial's station ("Pop Hits", its song "Skyline" T002 in the Pop zip) plays from
        // the cache, and the rest of the song is asked for from where the cached part ends, never from its start
        PlaybackClient player = PlaybackClient.getInstance(app);
        assertTrue("the dial still shows the station it left", waitFor(() -> player.getCurrentTrack3() != null
                && "T002".equals(player.getCurrentTrack3().getTrackId()), 20000));
        find(root, R.id.mr_play_pause_button_container).get(0).performClick();
        assertTrue("it plays", waitFor(() -> player.isPlaying() && "T002".equals(player.getCurrentTrack3().getTrackId()), 20000));
        File streams = new File(app.getFilesDir(), "streams");
        // Only the station and track suffix is matched, whatever prefix the stream file's name
        // carries.
        File[] files = streams.listFiles((dir, name) -> name.endsWith("_S0101_T002.aac"));
        assertTrue("the song's stream file is filled from the cache", files != null && files.length > 0 && files[0].length() > 0);
        // Passes on the first Range request for T002 whose start is not 0, for example
        // "bytes=40000-"; if only "bytes=0-" requests were made, this would wait out its 30 s and
        // fail.
        assertTrue("the rest is streamed", waitFor(() -> ServiceHost.server().log.stream().anyMatch(
                s -> s.startsWith("Range audio/T002.aac bytes=") && !s.startsWith("Range audio/T002.aac bytes=0-")), 30000));
        // A 2 s pause gives any late request from byte 0 time to reach the log before the test
        // asserts there was none.
        waitFor(() -> false, 2000);
        assertFalse("not from its start", ServiceHost.server().log.stream().anyMatch(s -> s.startsWith("Range audio/T002.aac bytes=0-")));
        assertFalse("no failed range", ServiceHost.server().log.contains("POST report/method/serverErrLog"));

        // next plays the song after it ("Last Train Home" T003), and no audio was asked for twice
        assertTrue("next is enabled", waitFor(() -> find(root, R.id.mr_skip_button_container).get(0).isEnabled(), 20000));
        find(root, R.id.mr_skip_button_container).get(0).performClick();
        assertTrue("next plays", waitFor(() -> player.isPlaying() && "T003".equals(player.getCurrentTrack3().getTrackId()), 20000));
        List<String> asked = new ArrayList<>();
        // The log is copied while holding the server's monitor.
        synchronized (ServiceHost.server()) {
            // Each entry is cut at its last '-': "Range audio/T002.aac bytes=40000-" becomes
            // "Range audio/T002.aac bytes=40000", and "bytes=0-99" becomes "bytes=0". Two requests
            // for the same file at the same start offset therefore leave identical strings.
            for (String s : ServiceHost.server().log) if (s.startsWith("Range audio/")) asked.add(s.substring(0, s.lastIndexOf('-')));
        }
        // If the set is smaller than the list, some file and offset was requested more than once;
        // the message prints the whole list.
        assertEquals("no audio asked twice: " + asked, new HashSet<>(asked).size(), asked.size());
    }
}
