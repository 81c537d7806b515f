package com.samsung.radio.service.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.ServiceHost;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.playback.PlaybackServiceStub;

import android.content.Intent;

import org.junit.Test;

import java.io.File;

public class PrefetchTest extends AppTestBase {
    /** A cold start fetches the station lists and each genre's segment zip; their songs are cached, so a station starts without fetching audio. */
    @Test
    public void coldStartCachesSegmentsForQuickPlay() {
        startToMain();
        assertTrue(ServiceHost.server().log.contains("GET radio/prefetch"));
        for (String genre : new String[]{"G01", "G02", "G03", "G04"}) {
            assertTrue("segment zip of " + genre + " fetched",
                    waitFor(() -> ServiceHost.server().log.contains("GET segment/" + genre + ".zip"), 10000));
        }
        PrefetchStorage cache = PrefetchFactory.createBuffer(app);
        assertTrue("a station's songs are cached from its genre's zip", waitFor(() -> {
            for (String track : new String[]{"T008", "T009"}) {
                CachedTrack t = cache.findCachedTrack("S0201", track, 64, false);
                if (t != null && new File(t.getFilePath()).length() > 0) return true;
            }
            return false;
        }, 10000));

        // the station starts from the cache: its song plays with no audio fetched from the server
        PlaybackService playback = ServiceHost.playback(app);
        app.startService(new Intent("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAYSTATION")
                .setPackage(app.getPackageName()).putExtra("param_station_id", "S0201").putExtra("param_play_station_type", 1));
        ServiceHost.deliverPlaybackCommands(app, playback);
        PlaybackServiceStub stub = (PlaybackServiceStub) playback.getActiveStub();
        assertTrue(waitFor(() -> stub.getCurrentTrack2() != null && "S0201".equals(stub.getCurrentTrack2().getStationId()), 5000));
        File streams = new File(app.getFilesDir(), "streams");
        assertTrue("the song's stream file is filled from the cache", waitFor(() -> {
            File[] files = streams.listFiles((dir, name) -> name.endsWith("_S0201_" + stub.getCurrentTrack2().getTrackId() + ".aac"));
            return files != null && files.length > 0 && files[0].length() >= 90000;
        }, 5000));
        assertFalse("no audio fetched for it", waitFor(() -> ServiceHost.server().log.contains(
                "GET audio/" + stub.getCurrentTrack2().getTrackId() + ".aac"), 2000));
    }
}
