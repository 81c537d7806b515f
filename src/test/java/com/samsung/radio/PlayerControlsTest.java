/*
 * Drives a free user's player through one long test. A station is started from the play button
 * after sign-in, and next is pressed while the server's song query is checked. Ban this song is
 * picked from the option popup and the ban is awaited on the server. Next is then pressed until
 * the upgrade dialog appears, and finally the station is changed and returned to through the media
 * keys while the server log is checked. The skip helper is also used by PreviousPlayTest, and the
 * server's log and queries are read under its lock wherever they are sliced or streamed.
 */
package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;

/**
 * Player controls (a class of its own: the sign-in it needs stays with the process): the player's next button moves to the
 * server's next song, Ban this song moves on and reaches the server, a free user's skips run out into the upgrade dialog;
 * back from the next station, the station goes on with its song.
 */
public class PlayerControlsTest extends AppTestBase {
    @Test
    public void playerSkipsBansAndRunsOutOfSkips() {
        // Each song the shadow player loads lasts 10 000 ms and prepares at once, since MediaInfo
        // takes the duration and then the preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<MusicRadioMainActivity> main = startToMain();
        View root = main.get().getWindow().getDecorView();
        closeTutorial();
        PlayTest.signIn(app); // a registered device's bans stay on it (SyncManager): they reach the server once signed in
        PlaybackClient player = PlaybackClient.getInstance(app);
        tap(find(root, R.id.mr_play_pause_button_container).get(0)); // the player lies on screen, above the panels' strips
        assertTrue("a station plays", waitFor(() -> player.isPlaying() && player.getCurrentTrack3() != null, 20000));
        // Holds once the last song request in the log comes after the first sign-in request, so
        // songs were asked for after signing in.
        assertTrue("its songs come from the server", waitFor(() -> HostApp.server.log.lastIndexOf("GET radio/song")
                > HostApp.server.log.indexOf("POST account/method/signIn"), 20000));

        // next: the player moves to the next song, asks the server for the songs from it on and shows it
        String skipped = skip(root, player);
        // Read after skip returns, when the player already holds a different track.
        Track next = player.getCurrentTrack3();
        assertNotEquals(skipped, next.getTrackId());
        // Looks in the server's query strings, not its log, for a song request that carries the
        // new track's id.
        assertTrue("the server's song list advances", waitFor(() -> query("GET radio/song?", "trackId=" + next.getTrackId()), 10000));
        assertTrue("the labels show it, its lyrics label too", waitFor(() -> next.getTrackTitle().equals(PlayTest.label(root, R.id.mr_song_label))
                && PlayTest.label(root, R.id.mr_lyrics_label) != null, 5000));

        // player menu -> Ban this song: playback moves on, and after the undo time the ban reaches the server
        String station = next.getStationId();
        main.get().findViewById(R.id.mr_option_button_container).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing(), 2000);
        ListView items = (ListView) ShareTest.findType(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        // Stays -1 if no item carries the ban id; if several do, the last one wins.
        int ban = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.mr_ban_song_menu_item) ban = i;
        }
        assertTrue("the menu offers Ban this song", ban >= 0);
        // The list index is passed as both the position and the row id.
        items.performItemClick(items.getChildAt(ban), ban, ban);
        assertTrue("the banned song is left", waitFor(() -> !next.getTrackId().equals(player.getCurrentTrack3().getTrackId()), 10000));
        // Uses the advancing device clock, since the ban is sent only once its undo time has run
        // out; both the request and the station's banned list must show it.
        assertTrue("the ban reaches the server", ServiceHost.waitWithClock(() -> PlayTest.log("POST myStation/method/updateFavStation")
                && HostApp.server.user("").banned.getOrDefault(station, Collections.emptyList()).contains(next.getTrackId()), 30000));

        // the free user's skips run out: the upgrade dialog
        for (int i = 0; i < 10 && main.get().getFragmentManager().findFragmentByTag("UPGRADE_TO_PREMIUM_DIALOG_FRAGMENT_TAG") == null; i++) {
            if (find(root, R.id.mr_skip_button_container).get(0).isEnabled()) skip(root, player);
            // The condition never holds, so this only pauses for the 500 ms timeout.
            waitFor(() -> false, 500);
        }
        assertTrue("the upgrade dialog shows", waitFor(() ->
                main.get().getFragmentManager().findFragmentByTag("UPGRADE_TO_PREMIUM_DIALOG_FRAGMENT_TAG") != null, 10000));

        // the headset's next-station key and back: the station goes on with its song, then the next, each asked for
        // once (a streamed song made again from the cache was asked for from its end: 416 and an error report)
        Track song = player.getCurrentTrack3();
        // Marks the log's length so the checks below see only the requests made by the station
        // change and the return.
        int from = HostApp.server.log.size();
        PreviousPlayTest.stationAndBack(app, player, song);
        assertTrue("its song again", song.getTrackId().equals(player.getCurrentTrack3().getTrackId()));
        assertTrue("then the next", waitFor(() -> !song.getTrackId().equals(player.getCurrentTrack3().getTrackId()), 20000));
        synchronized (HostApp.server) {
            // subList is a view over the live log, so it is used only inside the synchronized
            // block.
            List<String> asked = HostApp.server.log.subList(from, HostApp.server.log.size());
            assertFalse("no error report", asked.contains("POST report/method/serverErrLog"));
            // Equal counts mean no Range line repeats: two identical range lines would give 2
            // against 1.
            assertEquals("no range asked twice", asked.stream().filter(r -> r.startsWith("Range")).count(),
                    asked.stream().filter(r -> r.startsWith("Range")).distinct().count());
        }
    }

    /** Presses next once it is enabled; returns the song skipped, once the player has moved on. */
    static String skip(View root, PlaybackClient player) {
        assertTrue("next is enabled", waitFor(() -> find(root, R.id.mr_skip_button_container).get(0).isEnabled(), 20000));
        // Taken before the tap, so the wait below can tell the new track from this one.
        String from = player.getCurrentTrack3().getTrackId();
        tap(find(root, R.id.mr_skip_button_container).get(0));
        // The null check comes first because the current track is read while the player changes
        // songs.
        assertTrue("the player moves on", waitFor(() -> player.getCurrentTrack3() != null && !from.equals(player.getCurrentTrack3().getTrackId()), 10000));
        return from;
    }

    /**
     * True if any recorded query starts with the prefix and contains the part anywhere; it reads
     * under the server's lock, like the log reads above.
     */
    static boolean query(String prefix, String part) {
        synchronized (HostApp.server) {
            return HostApp.server.queries.stream().anyMatch(s -> s.startsWith(prefix) && s.contains(part));
        }
    }
}
