/*
 * Signs an AU user in, plays the dial's station until the second song starts, and waits until the
 * server's history for that user holds the first song with a play length over 15000 ms. It then
 * opens the drawer's play history and checks that the top row shows the station and the song. It
 * uses the row's two popup menus to add the station to My stations and to favourite the song,
 * checking each in the user's server state. row rebuilds the top row's view on every call, and
 * pick finds a popup item by its text.
 */
package com.samsung.radio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.global.AbstractGlobalMenuItem;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.RadioServer;

/**
 * Play history (signed-in AU user): a song played past 15 s is reported as the next one starts; the drawer's play history
 * lists it by date and its rows add the station to My stations and favourite the song.
 */
public class PlayHistoryTest extends AppTestBase {
    @Test
    public void playedStationShowsInHistoryAndJoinsMyStations() {
        // the host's media player: any data source is a 19 s clip (the Pop songs last 19-22 s) that prepares at once
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(19000, 0));
        HostApp.server.country = "AU";
        MusicRadioMainActivity activity = startToMain().get();
        closeTutorial();
        PlayTest.signIn(app);
        // The user object is read live, so its history, favStations and favSongs show requests
        // made after this line.
        RadioServer.User user = HostApp.server.user("");

        // the user presses play: the dial's station plays its first song to the end, past 15 s, and the next one starts
        PlaybackClient player = PlaybackClient.getInstance(app);
        find(activity.getWindow().getDecorView(), R.id.mr_play_pause_button_container).get(0).performClick();
        assertTrue("the dial's station plays", waitFor(() -> player.isPlaying() && player.getCurrentTrack3() != null, 20000));
        Track song = player.getCurrentTrack3();
        String station = player.getStationName();
        // The song change waits through ServiceHost.waitWithClock for up to 60 s, more than three
        // times one 19 s clip.
        assertTrue("the next song plays", ServiceHost.waitWithClock(() -> player.getCurrentTrack3() != null
                && !song.getTrackId().equals(player.getCurrentTrack3().getTrackId()), 60000));
        assertTrue("the play is reported", waitFor(() -> {
            // Reads the history under the server's lock; a record must name the first song's
            // station and track and have a playLength over 15000.
            synchronized (HostApp.server) {
                return user.history.stream().anyMatch(h -> h.optJSONObject("stationInfo") != null
                        && song.getStationId().equals(h.optJSONObject("stationInfo").optString("stationId"))
                        && song.getTrackId().equals(h.optJSONObject("trackInfo").optString("trackId")) && h.optInt("playLength") > 15000);
            }
        }, 20000));

        // the drawer's Play history
        ((DrawerLayout) activity.findViewById(R.id.mr_drawer_layout)).openDrawer(Gravity.START, false);
        ListView menu = activity.findViewById(R.id.mr_global_menu_list);
        assertNotNull("the drawer shows the menu", menu);
        // at stays -1 if no item has the play history tag, and the click then fails; if several
        // match, the last one wins.
        int at = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("PLAY_HISTORY_FRAGMENT_TAG".equals(((AbstractGlobalMenuItem) menu.getAdapter().getItem(i)).getMenuTag())) at = i;
        }
        menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, at);
        assertTrue("the history shows the played station and song", waitFor(() -> row(activity) != null
                && hasText(row(activity), station) && hasText(row(activity), song.getTrackTitle()), 10000));
        // the station's name lies in the row part that a tap plays (no blank tap target)
        assertTrue(hasText(row(activity).findViewById(R.id.mr_history_station_title_layout), station));

        // the station's menu: add it to My stations
        assertTrue(!user.favStations.contains(song.getStationId()));
        // The station's action button opens a popup, and pick chooses the add item by its label.
        pick(activity, row(activity).findViewById(R.id.mr_station_list_item_action_button),
                activity.getString(R.string.mr_add_to_my_stations_menu_item));
        assertTrue("the station joins My stations on the server", waitFor(() -> user.favStations.contains(song.getStationId()), 10000));

        // the song's menu: favourite it
        pick(activity, row(activity).findViewById(R.id.mr_song_list_item_action_button),
                activity.getString(R.string.mr_favorite_song_menu_item));
        assertTrue("the song joins the server's favourites", waitFor(() -> user.favSongs.containsKey(song.getTrackId()), 10000));
    }

    /**
     * Builds a fresh view for position 0 on each call; it gives null while the list, its adapter
     * or its rows are missing, which keeps the waits polling.
     */
    private static View row(MusicRadioMainActivity activity) {
        ListView list = activity.findViewById(R.id.mr_play_history_list);
        return list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null
                : list.getAdapter().getView(0, null, list);
    }

    private void pick(MusicRadioMainActivity activity, View button, String action) {
        // Clicks the button, then takes the latest popup window from the application's shadow.
        button.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = FavoriteSongsTest.firstList(popup.getContentView());
        int item = -1;
        // Matches the adapter's items by equality with the action text; the last equal item wins,
        // and none fails the assert below.
        for (int i = 0; i < items.getAdapter().getCount(); i++) if (action.equals(items.getAdapter().getItem(i))) item = i;
        assertTrue("the menu offers " + action, item >= 0);
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }
}
