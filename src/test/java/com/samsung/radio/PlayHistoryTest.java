package com.samsung.radio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import org.junit.After;
import org.junit.Test;

import stubserver.RadioServer;

/** Job 12 (signed-in AU user): play history by date from the drawer; its rows add the station to My stations and favourite the song. */
public class PlayHistoryTest extends AppTestBase {
    @After
    public void country() {
        HostApp.server.country = "KR";
    }

    static void report(String body) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(HostApp.server.baseUrl()
                    + "report/method/report?access_token=").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            assertTrue(c.getResponseCode() == 200);
            c.disconnect();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void playedStationShowsInHistoryAndJoinsMyStations() {
        HostApp.server.country = "AU";
        // the user played Rock Anthems on another device: the server holds that play
        report("{\"reportList\":[{\"stationId\":\"S0201\",\"trackId\":\"T008\",\"reportType\":\"01\",\"playLength\":60}]}");
        MusicRadioMainActivity activity = startToMain().get();
        followStart(TermsAndTutorialActivity.class);
        assertTrue("the device is registered", waitFor(() -> SamsungLogin.getInstance().hasValidUserInfo(), 20000));
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        app.sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED"));
        assertTrue("signed in", waitFor(() -> SignInTest.signedIn(SignInTest.ACCOUNT), 20000));
        RadioServer.User user = HostApp.server.user("");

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
                && hasText(row(activity), "Rock Anthems") && hasText(row(activity), "Anchor Down"), 10000));

        // the station's menu: add it to My stations
        assertTrue(!user.favStations.contains("S0201"));
        pick(activity, row(activity).findViewById(R.id.mr_station_list_item_action_button),
                activity.getString(R.string.mr_add_to_my_stations_menu_item));
        assertTrue("the station joins My stations on the server", waitFor(() -> user.favStations.contains("S0201"), 10000));

        // the song's menu: favourite it
        pick(activity, row(activity).findViewById(R.id.mr_song_list_item_action_button),
                activity.getString(R.string.mr_favorite_song_menu_item));
        assertTrue("the song joins the server's favourites", waitFor(() -> user.favSongs.containsKey("T008"), 10000));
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
