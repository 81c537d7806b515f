package com.samsung.radio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.account.SignInTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.TermsAndTutorialActivity;
import com.samsung.radio.fragment.global.AbstractGlobalMenuItem;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubserver.RadioServer;

/**
 * Job 12 (signed-in AU user): a song played past 15 s is reported as the dial moves on; the drawer's play history
 * lists it by date and its rows add the station to My stations and favourite the song.
 */
public class PlayHistoryTest extends AppTestBase {
    @After
    public void country() {
        HostApp.server.country = "KR";
    }

    @Test
    public void playedStationShowsInHistoryAndJoinsMyStations() {
        // the host's media player: any data source is a 20 s clip that prepares at once
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        HostApp.server.country = "AU";
        MusicRadioMainActivity activity = startToMain().get();
        followStart(TermsAndTutorialActivity.class);
        assertTrue("the device is registered", waitFor(() -> SamsungLogin.getInstance().hasValidUserInfo(), 20000));
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        app.sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED"));
        assertTrue("signed in", waitFor(() -> SignInTest.signedIn(SignInTest.ACCOUNT), 20000));
        RadioServer.User user = HostApp.server.user("");

        // the dial's station (Pop) plays its song (about 20 s) past 15 s, then the user turns the dial to Rock Anthems
        View root = activity.getWindow().getDecorView();
        PlaybackClient player = PlaybackClient.getInstance(app);
        // the signed-in user's first song request has been answered and the dial holds its station
        assertTrue("the dial's station is loaded", waitFor(() -> player.getCurrentTrack3() != null
                && HostApp.server.log.lastIndexOf("GET radio/song") > HostApp.server.log.indexOf("POST account/method/signIn"), 30000));
        waitFor(() -> false, 1000);
        if (!player.isPlaying()) root.findViewById(R.id.mr_play_pause_button_container).performClick();
        assertTrue("the dial's station plays", waitFor(player::isPlaying, 20000));
        String station = player.getStationName();
        Track song = player.getCurrentTrack3();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue("played past 15 s", waitFor(() -> player.getCurrentPosition() > 15000, 10000));
        root.findViewById(R.id.mr_fake_view).performClick();
        ListView dial = FavoriteSongsTest.firstList(shadowOf(app).getLatestPopupWindow().getContentView());
        int rock = -1;
        for (int i = 0; i < dial.getAdapter().getCount(); i++) {
            if (hasText(dial.getAdapter().getView(i, null, dial), "Rock Anthems")) rock = i;
        }
        dial.performItemClick(dial.getAdapter().getView(rock, null, dial), rock, rock);
        assertTrue("the play is reported", waitFor(() -> {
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
        int at = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("PLAY_HISTORY_FRAGMENT_TAG".equals(((AbstractGlobalMenuItem) menu.getAdapter().getItem(i)).getMenuTag())) at = i;
        }
        menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, at);
        assertTrue("the history shows the played station and song", waitFor(() -> row(activity) != null
                && hasText(row(activity), station) && hasText(row(activity), song.getTrackTitle()), 10000));

        // the station's menu: add it to My stations
        assertTrue(!user.favStations.contains(song.getStationId()));
        pick(activity, row(activity).findViewById(R.id.mr_station_list_item_action_button),
                activity.getString(R.string.mr_add_to_my_stations_menu_item));
        assertTrue("the station joins My stations on the server", waitFor(() -> user.favStations.contains(song.getStationId()), 10000));

        // the song's menu: favourite it
        pick(activity, row(activity).findViewById(R.id.mr_song_list_item_action_button),
                activity.getString(R.string.mr_favorite_song_menu_item));
        assertTrue("the song joins the server's favourites", waitFor(() -> user.favSongs.containsKey(song.getTrackId()), 10000));
    }

    private static View row(MusicRadioMainActivity activity) {
        ListView list = activity.findViewById(R.id.mr_play_history_list);
        return list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null
                : list.getAdapter().getView(0, null, list);
    }

    private void pick(MusicRadioMainActivity activity, View button, String action) {
        button.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = FavoriteSongsTest.firstList(popup.getContentView());
        int item = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) if (action.equals(items.getAdapter().getItem(i))) item = i;
        assertTrue("the menu offers " + action, item >= 0);
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }
}
