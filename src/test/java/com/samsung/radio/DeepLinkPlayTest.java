package com.samsung.radio;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.samsung.radio.fragment.TermsAndTutorialActivity;
import com.samsung.radio.model.Station;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;

/** Deep links: a radio://main link that starts the app plays the linked station once the user is signed in. */
public class DeepLinkPlayTest extends AppTestBase {
    @Test
    public void mainPlayLinkPlaysTheLinkedStation() {
        startToMain(new Intent(Intent.ACTION_VIEW, Uri.parse("radio://main?action=play&stationid=S0301")));
        // the first run's tutorial signs the device in
        followStart(TermsAndTutorialActivity.class);
        PlaybackClient player = PlaybackClient.getInstance(app);
        assertTrue("the linked station plays", waitFor(() -> {
            Station s = player.getCurrentStation3();
            // A station alone is not enough: a current track must also be set, so the check passes
            // only once S0301 has something to play.
            return s != null && "S0301".equals(s.getStationId()) && player.getCurrentTrack3() != null;
        }, 25000));
    }
}
