/*
 * A subscriber in a country with offline play downloads a favourite station and plays it with the
 * network removed. The pause is expected to leave its log in the offline log store. Restoring the
 * network and sending the connectivity broadcast must then deliver that log to the bound
 * WriterService and empty the store. The server from SignInTest.server() is set up before the
 * sign-in app is installed and the app started, so the first answers already carry the
 * subscription and the favourite. Every wait goes through PremiumTest.await with the main
 * activity.
 */
package com.samsung.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.samsung.radio.account.SignInTest;
import com.samsung.radio.billing.PremiumTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.offline.OfflineStationsTest;
import com.samsung.radio.provider.database.OfflineLogHistoryDao;
import com.samsung.radio.service.manager.pizza.OfflineStationManager;
import com.samsung.radio.service.player.PlaybackClient;
import com.sec.spp.push.dlc.writer.WriterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import stubserver.RadioServer;

/** Logging: logs kept in offline mode are resent to the push log service when the network is back (own process: signs in). */
public class OfflineLogsTest extends AppTestBase {
    @Test
    public void logsKeptInOfflineModeAreResentOnReconnect() throws Exception {
        WriterService writer = Robolectric.setupService(WriterService.class);
        ComponentName dlc = new ComponentName("com.sec.spp.push", "com.sec.spp.push.dlc.writer.WriterService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(dlc), dlc, writer.onBind(new Intent()));
        // Every media source is a 10 000 ms clip with no prepare delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        RadioServer server = SignInTest.server();
        server.country = "AU"; // a country with offline play, for subscribers
        // The user for "" is marked subscribed and given S0101 as its only favourite station, so
        // My stations lists exactly one row.
        server.user("").subscribed = true;
        server.user("").favStations.add("S0101");
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        MusicRadioMainActivity main = SignInTest.startToMainWithTutorial().get();
        // Waits until the app has taken the subscription from the server before any menu is
        // opened.
        assertTrue(waitFor(() -> MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser), 20000));
        // the subscriber downloads the station in My stations
        ListView list = PremiumTest.openMenu(main, "MANAGE_MY_STATIONS_FRAGMENT_TAG").getView().findViewById(R.id.mr_my_stations_list);
        assertTrue(PremiumTest.await(main, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 15000));
        list.getAdapter().getView(0, null, list).findViewById(R.id.mr_context_menu_icon).performClick();
        // Picks the download item, by its label text, from the row's popup.
        OfflineStationsTest.pickPopupItem(main.getString(R.string.mr_download_station));
        // Leaves My stations so the downloaded stations menu can be opened.
        main.onBackPressed();
        ListView rows = PremiumTest.openMenu(main, "DOWNLOADED_STATIONS_FRAGMENT_TAG").getView().findViewById(R.id.mr_downloaded_stations_list);
        // Waits for S0101's sync state to reach 30 and for the downloaded list to show one row.
        assertTrue("downloaded", PremiumTest.await(main, () -> OfflineStationManager.getInstance().getStationSyncState("S0101") == 30
                && rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 30000));

        // no network: the downloaded station plays in offline mode; the user pauses it and the click's log is kept
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected Wi-Fi info set by HostApp is kept so it can be restored later.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // A null active network leaves the app with no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.mr_longTextAlignmentHelper).performClick();
        PlaybackClient player = PlaybackClient.getInstance(app);
        assertTrue("plays offline", PremiumTest.await(main, () -> OfflineManager.getInstance().isOfflineMode()
                && player.isPlaying() && player.getTrackId() != null, 20000));
        // Back to the main screen, where the play/pause control is clicked to pause.
        main.onBackPressed();
        main.findViewById(R.id.mr_play_pause_button_container).performClick();
        // Exactly one kept row with log_type 2300 counts as the pause's log.
        assertTrue("the pause's log is kept", PremiumTest.await(main,
                () -> OfflineLogHistoryDao.getInstance().countByColumn("log_type", "2300") == 1, 10000));

        // the network is back (the system's broadcast): the kept logs reach the push log service and leave the store
        int before = WriterService.getReceived().size();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // After the info is restored, the broadcast is sent by hand, as the system would on a
        // network change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("the kept click is resent", PremiumTest.await(main, () -> {
            List<WriterService.Record> received = WriterService.getReceived();
            for (WriterService.Record r : received.subList(before, received.size())) {
                // A resent record must contain both the EntryPoint prefix and the quoted off
                // value.
                if (r.body.contains("\"EntryPoint\":\"1000:214") && r.body.contains("\"off\"")) return true;
            }
            return false;
        }, 30000));
        // A countAll of zero shows that every kept log left the store after sending.
        assertTrue("and gone from the store", PremiumTest.await(main, () -> OfflineLogHistoryDao.getInstance().countAll() == 0, 10000));
    }
}
