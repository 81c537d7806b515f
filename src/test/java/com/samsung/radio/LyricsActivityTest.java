/*
 * Plays the start's station, opens the lyrics screen from the player's label and compares the
 * shown text with the lyrics the catalog file holds for the playing track, also checking the
 * lyrics request in the server log. It then hands back the lyrics screen's result and picks a
 * station whose songs have empty lyrics, where the label must hide. catalogLyrics reads the same
 * catalog file the server loads, so the expected text always follows that file.
 */
package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.player.PlaybackClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Lyrics (a KR start: Lyrics feature): the player's lyrics label opens the lyrics the server gives for the playing track; a station of songs without lyrics shows no label. */
public class LyricsActivityTest extends AppTestBase {
    @Test
    public void lyricsScreenShowsTheServersLyricsOfThePlayingTrack() throws Exception {
        MusicRadioMainActivity activity = startToMain().get();
        PlaybackClient player = PlaybackClient.getInstance(activity);
        assertTrue("a station plays after the start", waitFor(() -> player.getCurrentTrack3() != null, 20000));
        Track track = player.getCurrentTrack3();

        // the player's lyrics label opens the lyrics screen of the playing track
        View root = activity.getWindow().getDecorView();
        assertTrue("the lyrics label shows", waitFor(() -> find(root, R.id.mr_lyrics_label).get(0).isShown(), 10000));
        // The log's size before the click marks where requests caused by the click begin.
        int mark = HostApp.server.log.size();
        find(root, R.id.mr_lyrics_label).get(0).performClick();
        ActivityController<MusicRadioLyricsActivity> lyrics = followStart(MusicRadioLyricsActivity.class);
        // The lyrics screen's intent must carry the playing track's id under track_id.
        assertEquals(track.getTrackId(), lyrics.getIntent().getStringExtra("track_id"));

        TextView text = lyrics.get().findViewById(R.id.mr_track_lyrics);
        assertTrue("the lyrics are fetched and shown", waitFor(() -> text.getText().length() > 0, 10000));
        // subList from mark to the current size limits the search to requests made since the
        // click.
        assertTrue(HostApp.server.log.subList(mark, HostApp.server.log.size()).contains("GET lyrics/" + track.getTrackId()));
        assertEquals("the text is the server's lyrics of that track", catalogLyrics(track.getTrackId()),
                text.getText().toString().trim());

        // back (its back button, tapped through its window, closes it with result 2), and the station bar's list: a
        // station of songs without lyrics shows no lyrics label
        tap(lyrics.get().findViewById(R.id.mr_nav_drawer_icon));
        assertTrue("the back button closes the lyrics", waitFor(() -> lyrics.get().isFinishing(), 2000));
        assertEquals(2, shadowOf(lyrics.get()).getResultCode());
        // Hands the lyrics screen's intent and result code to the main activity, which must then
        // show the player with its lyrics label again.
        shadowOf(activity).receiveResult(lyrics.getIntent(), shadowOf(lyrics.get()).getResultCode(), null);
        assertTrue("the player is back with its lyrics label", find(root, R.id.mr_lyrics_label).get(0).isShown());
        pickStation(root, "Piano Works");
        assertTrue("the station plays", waitFor(() -> player.getCurrentTrack3() != null
                && "S0401".equals(player.getCurrentTrack3().getStationId()), 20000));
        // An empty string from the catalog means the track has no lyrics; a track id missing from
        // the catalog would give null instead.
        assertEquals("", catalogLyrics(player.getCurrentTrack3().getTrackId()));
        assertTrue("no lyrics label", waitFor(() -> find(root, R.id.mr_lyrics_label).get(0).getVisibility() != View.VISIBLE, 10000));
    }

    /** The lyrics the stand-in serves for a track (its catalog file). */
    static String catalogLyrics(String trackId) throws Exception {
        // Reads and parses the whole catalog file on every call, by a path relative to the module
        // root.
        JSONArray tracks = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/catalog.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            // Returns the first track whose trackId matches; getString throws if that track has no
            // lyrics key.
            if (tracks.getJSONObject(i).getString("trackId").equals(trackId)) return tracks.getJSONObject(i).getString("lyrics");
        }
        // A track id absent from the catalog gives null, which never equals a trimmed text string.
        return null;
    }
}
