/*
 * Simulates the edge host. A COCKTAIL_UPDATE broadcast carrying panel id 7 makes the app register
 * a panel with SlookCocktailManager, and the test reads that panel back as a CockTailListPanel
 * whose first station must be S0101. Clicking the clickable station_layout views opens
 * CockTailStationListActivity, which is obtained through ServiceHost.follow. The last row there is
 * clicked and the queued command is delivered to the playback service. Both station S0401 and one
 * of its tracks, T014 to T016, must then become current.
 */
package com.samsung.radio.view.cocktail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.radio.AppTestBase;
import com.samsung.radio.ServiceHost;
import com.samsung.radio.cn.R;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.playback.PlaybackServiceStub;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.android.controller.ActivityController;

public class EdgePanelTest extends AppTestBase {
    /** The edge host asks for the panel; it lists the dial's stations; a station picked in the list plays. */
    @Test
    public void edgePanelListsStationsAndPlaysThePickedOne() {
        startToMain();
        PlaybackService playback = ServiceHost.playback(app);
        app.sendBroadcast(new Intent("com.samsung.android.cocktail.action.COCKTAIL_UPDATE").setPackage(app.getPackageName())
                .putExtra("cocktailIds", new int[]{7}));
        assertTrue("the provider loads its panel on the edge",
                waitFor(() -> SlookCocktailManager.getInstance(app).getPanel(7) != null, 5000));
        CockTailListPanel panel = (CockTailListPanel) SlookCocktailManager.getInstance(app).getPanel(7);
        assertEquals("the panel lists the stations from the server", "S0101", panel.getStationId(0));
        // Commands queued before the pick are delivered here, so the count checked after the row
        // click comes from the pick.
        ServiceHost.deliverPlaybackCommands(app, playback);

        // tapping the station name opens the station list; a row picked there is played
        for (View title : find(panel.getView(), R.id.station_layout)) {
            // find may return several views with this id; only those with a click listener are
            // clicked.
            if (title.hasOnClickListeners()) title.performClick();
        }
        ActivityController<CockTailStationListActivity> list = ServiceHost.follow(app, CockTailStationListActivity.class);
        assertNotNull("the panel opens the station list", list);
        ListView rows = list.get().findViewById(R.id.station_head_list);
        // The list's last row is picked; with the server's catalog that is S0401, as asserted
        // below.
        int last = rows.getAdapter().getCount() - 1;
        rows.performItemClick(null, last, last);
        assertTrue("the pick reaches the playback service", ServiceHost.deliverPlaybackCommands(app, playback) > 0);
        PlaybackServiceStub stub = (PlaybackServiceStub) playback.getActiveStub();
        assertTrue(waitFor(() -> stub.getCurrentStation2() != null && "S0401".equals(stub.getCurrentStation2().getStationId()), 5000));
        assertTrue("a song of the picked station (by the server's catalog) plays", waitFor(() -> stub.getCurrentTrack2() != null
                && Arrays.asList("T014", "T015", "T016").contains(stub.getCurrentTrack2().getTrackId()), 5000));
    }
}
