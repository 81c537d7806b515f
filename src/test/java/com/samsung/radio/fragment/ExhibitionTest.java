/*
 * Runs the main screen's exhibition panel end to end under Robolectric. It starts the app to the
 * main activity, waits until the panel lists a server promotion, and checks which lists and header
 * frames are visible. It then presses the promotion's play button and follows the request to a
 * broadcast deep link and to the playback client playing the promoted station. The helpers advance
 * the main looper's clock while polling, and build and bind a list row the same way the list
 * would.
 */
package com.samsung.radio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Exhibition: the exhibition panel of the main screen (KR has the feature). After the start's prefetch the app fetches
 * the promotion home list; its "today" station promotion (the stand-in's PR01 on S0101, a station on the dial) shows
 * in the fresh-this-week list, one tab only, and its play button has the main page play the station.
 */
public class ExhibitionTest extends AppTestBase {
    @Test
    public void panelShowsServerPromotionsAndPlaysThem() {
        // the host's media player: any data source is a 10 s clip that prepares at once
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The media info provider must be set before this line, so every data source the player
        // opens from here on resolves to the 10 s clip.
        MusicRadioMainActivity main = startToMain().get();
        ExhibitionFragment panel = main.getExhibitionFragment();
        assertNotNull("the panel is part of the main screen", panel);

        // Fails after at most 150 rounds, each giving 100 ms of looper time and a short real
        // pause.
        assertTrue("the panel lists the promotion", waitAdvancing(panel::isExhibitionItemExist));
        View root = panel.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.mr_exhibition_grab_bar).getVisibility());
        RecyclerView ftw = root.findViewById(R.id.mr_exhibition_list_ftw);
        RecyclerView events = root.findViewById(R.id.mr_exhibition_list_event);
        // One row in fresh-this-week and none in the event list; this pair decides which header
        // frame is visible below.
        assertEquals(1, ftw.getAdapter().getItemCount());
        assertEquals(0, events.getAdapter().getItemCount());
        // no events: the fresh-this-week header alone, no tabs
        assertEquals(View.VISIBLE, root.findViewById(R.id.mr_exhibition_ftw_only_frame).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.mr_exhibition_tab_frame).getVisibility());

        // play on the item: the main page is asked to play the promoted station
        shadowOf(app).clearBroadcastIntents();
        // The row is built detached from the list, so performClick calls the button's listener
        // directly instead of dispatching a touch through the window.
        item(ftw).findViewById(R.id.mr_exhibition_item_play_button).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The deep link travels as a string extra on a broadcast, so it is read from the recorded
        // broadcasts; they were cleared just before so that earlier broadcasts cannot match.
        assertTrue(sent.stream().anyMatch(i -> "radio://main?action=play&stationid=S0101"
                .equals(i.getStringExtra("extra_deeplink_uri"))));
        PlaybackClient player = PlaybackClient.getInstance(app);
        // The null check comes before getStationId so the poll can run while no station is set
        // yet.
        assertTrue("the promoted station plays", waitFor(() -> player.isPlaying()
                && player.getCurrentStation3() != null && "S0101".equals(player.getCurrentStation3().getStationId()), 20000));
    }

    /** Like waitFor, but lets the main looper's clock run too (the tables notify their URIs after a short delay). */
    private static boolean waitAdvancing(BooleanSupplier condition) {
        // The condition is checked before each round, so a condition that is already true returns
        // without touching the looper.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            // Runs every main looper task that falls due within the next 100 ms of its clock, so
            // the delayed URI notifications fire.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // A condition that is never true makes waitFor act only as a short real-time pause,
            // which gives background threads time to run.
            waitFor(() -> false, 20);
        }
        // Checked once more so that a condition met in the last round still counts.
        return condition.getAsBoolean();
    }

    /** The first row of a list, made and bound by its adapter as the list would. */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The view type of position 0 is read first, so an adapter with several row layouts
        // creates the matching holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }
}
