package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 13: the lyrics screen of the playing track, fetched from the track's lyrics URL (a KR start: Lyrics feature). */
public class LyricsActivityTest extends AppTestBase {
    @Test
    public void lyricsScreenShowsTheServersLyricsOfThePlayingTrack() throws Exception {
        MusicRadioMainActivity activity = startToMain().get();
        PlaybackClient player = PlaybackClient.getInstance(activity);
        assertTrue("a station plays after the start", waitFor(() -> player.getCurrentTrack3() != null, 20000));
        Track track = player.getCurrentTrack3();

        // the intent the player's lyrics label (StationSpinner) starts for the playing track
        Intent intent = new Intent(activity, MusicRadioLyricsActivity.class).putExtra("station_name", "Pop Hits")
                .putExtra("track_name", track.getTrackTitle()).putExtra("artist_name", track.getReadableArtists())
                .putExtra("station_id", track.getStationId()).putExtra("track_id", track.getTrackId())
                .putExtra("lyric_url", track.getLyricsUrl());
        int mark = HostApp.server.log.size();
        ActivityController<MusicRadioLyricsActivity> lyrics = Robolectric.buildActivity(MusicRadioLyricsActivity.class, intent).setup();

        TextView text = lyrics.get().findViewById(R.id.mr_track_lyrics);
        assertTrue("the lyrics are fetched and shown", waitFor(() -> text.getText().length() > 0, 10000));
        assertTrue(HostApp.server.log.subList(mark, HostApp.server.log.size()).contains("GET lyrics/" + track.getTrackId()));
        assertEquals("the text is the server's lyrics of that track", catalogLyrics(track.getTrackId()),
                text.getText().toString().trim());
    }

    /** The lyrics the stand-in serves for a track (its catalog file). */
    static String catalogLyrics(String trackId) throws Exception {
        JSONArray tracks = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/catalog.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            if (tracks.getJSONObject(i).getString("trackId").equals(trackId)) return tracks.getJSONObject(i).getString("lyrics");
        }
        return null;
    }
}
