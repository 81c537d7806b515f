package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.FineTuningFragment;
import com.samsung.radio.fragment.TermsAndTutorialActivity;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.database.FineTuneTable;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 5 (AU: Finetune): the slide-up panel's slider is saved for the station and sent with its next song request. */
public class FineTuneTest extends AppTestBase {
    @Test
    public void sliderIsSavedAndSentWithTheNextSongRequest() {
        HostApp.server.country = "AU";
        ActivityController<MusicRadioMainActivity> main = startToMain();
        MusicRadioMainActivity activity = main.get();
        followStart(TermsAndTutorialActivity.class);
        // the registered device (no account: fine-tuning is the country's feature) plays the station from the server
        PlaybackClient player = PlaybackClient.getInstance(activity);
        assertTrue("a station plays", waitFor(() -> player.getCurrentTrack3() != null, 20000));
        assertTrue(waitFor(() -> PlayTest.log("GET radio/song"), 20000));
        waitFor(() -> false, 500);
        Track track = player.getCurrentTrack3();
        String stationId = track.getStationId();

        // the panel's "popular" slider dragged to 80 and released
        FineTuningFragment panel = (FineTuningFragment) activity.getFragmentManager().findFragmentByTag("FineTuningFragment");
        assertNotNull("the fine-tune panel is there", panel);
        panel.updateFineTuneSetting(); // as the sliding panel does when the user slides it up
        SeekBar popular = panel.getView().findViewById(R.id.popular_seek);
        popular.setProgress(80);
        shadowOf(popular).getOnSeekBarChangeListener().onStopTrackingTouch(popular);
        assertTrue("saved for the station", waitFor(() -> FineTuneTable.getInstance().getStation(stationId) != null
                && "80".equals(FineTuneTable.getInstance().getStation(stationId).getName()), 10000));

        // the next song request of that station carries it: the user turns the dial away and back
        int mark = HostApp.server.queries.size();
        player.playStation("S0201", null, 1, 0, null);
        assertTrue("the dial turned to another station asks for its songs", waitFor(() -> songRequest(mark, "S0201") != null, 20000));
        player.playStation(stationId, null, 1, 0, null);
        assertTrue("the next song request carries the fine-tuning", waitFor(() -> songRequest(mark, stationId) != null
                && songRequest(mark, stationId).contains("finetune=popular:80@new:50@favorite:50"), 20000));

        // the user leaves the app: the panel's fine-tune bar was found, so nothing still looks for it
        main.pause().stop().destroy();
        waitFor(() -> false, 500);
    }

    /** The decoded query of the first song request for the station since the mark, or null. */
    private static String songRequest(int mark, String stationId) {
        java.util.List<String> queries;
        synchronized (HostApp.server) {
            queries = new java.util.ArrayList<>(HostApp.server.queries.subList(mark, HostApp.server.queries.size()));
        }
        for (String q : queries) {
            String d = java.net.URLDecoder.decode(q, java.nio.charset.StandardCharsets.UTF_8);
            if (d.startsWith("GET radio/song?") && d.contains("stationId=" + stationId + "&")) return d;
        }
        return null;
    }
}
