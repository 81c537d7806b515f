package com.samsung.radio.offline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.account.SignInTest;
import com.samsung.radio.billing.PremiumTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;

import com.samsung.radio.service.manager.pizza.OfflineStationManager;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.RadioServer;

/**
 * Offline stations: a subscriber downloads two stations for offline play and sees the progress, the daily auto sync runs, airplane
 * mode turns offline mode on, a downloaded station plays offline and a download is removed.
 */
public class OfflineStationsTest extends AppTestBase {
    MusicRadioMainActivity main;

    @Test
    public void downloadStationsPlayOfflineRemove() throws Exception {
        // the host's media player plays any source (10 s)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
        RadioServer server = SignInTest.server();
        server.country = "AU"; // a country with offline play, for subscribers
        server.user("").subscribed = true;
        server.user("").orderId = "O-17";
        server.user("").favStations.add("S0101");
        server.user("").favStations.add("S0201");
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        main = SignInTest.startToMainWithTutorial().get();
        assertTrue(waitFor(() -> MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser), 20000));
        View manage = PremiumTest.openMenu(main, "MANAGE_MY_STATIONS_FRAGMENT_TAG").getView();
        ListView list = manage.findViewById(R.id.mr_my_stations_list);
        assertTrue(PremiumTest.await(main, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 15000));
        Fragment downloaded;
        synchronized (server) { // the server holds its answers a while: the user sees the download in progress
            for (int i = 0; i < 2; i++) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.mr_context_menu_icon).performClick();
                pickPopupItem(main.getString(R.string.mr_download_station));
                PremiumTest.await(main, () -> false, 300);
            }
            assertTrue("marked", PremiumTest.await(main, () -> OfflineStationManager.getInstance().getOfflineStationCount() == 2, 30000));
            main.onBackPressed();
            downloaded = PremiumTest.openMenu(main, "DOWNLOADED_STATIONS_FRAGMENT_TAG");
            assertFalse("Cancel and Done show only while reordering", downloaded.getView().findViewById(R.id.mr_done_button).isShown());
            android.widget.TextView status = downloaded.getView().findViewById(R.id.mr_update_downloaded_station_info);
            ListView downloading = downloaded.getView().findViewById(R.id.mr_downloaded_stations_list);
            assertTrue("progress shown", PremiumTest.await(main, () -> status.getText().toString().equals(main.getString(R.string.mr_downloaded_stations_btn_downloading_message))
                    && downloading.getAdapter() != null && downloading.getAdapter().getCount() == 2
                    && ((android.widget.TextView) downloading.getAdapter().getView(0, null, downloading).findViewById(R.id.mr_downloaded_station_status_text))
                    .getText().toString().matches(main.getString(R.string.mr_downloading) + " \\d+%"), 15000));
        }
        assertTrue("downloaded", PremiumTest.await(main, () -> OfflineStationManager.getInstance().getStationSyncState("S0101") == 30
                && OfflineStationManager.getInstance().getStationSyncState("S0201") == 30, 30000));
        // the host's time zone change: the auto sync receiver arms the daily sync of the downloads
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue("auto sync armed", PremiumTest.await(main, () -> shadowOf(alarms).peekNextScheduledAlarm() != null
                && "com.samsung.radio.service.REQUEST_START_OFFLINE_STATION_SYNC".equals(
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction()), 15000));
        // a day after its time the system fires the alarm and starts the radio service with it: the downloads sync
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(
                alarm.getTriggerAtMs() + android.app.AlarmManager.INTERVAL_DAY - System.currentTimeMillis()));
        int synced = server.log.size();
        shadowOf(alarms).fireAlarm(alarm);
        android.content.Intent started;
        do started = shadowOf(app).getNextStartedService(); while (!started.filterEquals(shadowOf(alarm.operation).getSavedIntent()));
        radioService(app).onStartCommand(started, 0, 1);
        assertTrue("auto sync", PremiumTest.await(main, () -> !OfflineStationManager.getInstance().isSyncing()
                && songRequests(server, synced) >= 2, 30000));
        android.widget.TextView info = downloaded.getView().findViewById(R.id.mr_update_downloaded_station_info);
        assertTrue("progress shows the update", PremiumTest.await(main, () -> info.getText().toString()
                .startsWith(main.getString(R.string.mr_downloaded_stations_btn_last_updated_time_message)), 15000));
        ListView rows = downloaded.getView().findViewById(R.id.mr_downloaded_stations_list);
        assertTrue(PremiumTest.await(main, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 15000));

        // airplane mode: the network goes, the setting turns on and the system tells the app; it goes offline and a tap
        // on a downloaded station plays its downloaded tracks
        boolean[] switched = {false}; // the player tells when it has loaded the offline stations
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                switched[0] = true;
            }
        }, new android.content.IntentFilter("com.samsung.radio.offline.offline_mode_changed"));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        assertTrue("airplane mode: offline", PremiumTest.await(main, () -> OfflineManager.getInstance().isOfflineMode(), 15000));
        // once the player has loaded the offline stations, the screen the switch closed is opened again
        assertTrue("player offline", PremiumTest.await(main, () -> switched[0], 15000));
        ListView offline = PremiumTest.openMenu(main, "DOWNLOADED_STATIONS_FRAGMENT_TAG").getView().findViewById(R.id.mr_downloaded_stations_list);
        assertTrue(PremiumTest.await(main, () -> offline.getAdapter() != null && offline.getAdapter().getCount() == 2, 15000));
        int before = server.log.size();
        offline.getAdapter().getView(0, null, offline).findViewById(R.id.mr_longTextAlignmentHelper).performClick();
        PlaybackClient player = PlaybackClient.getInstance(app);
        // playing once the track's position moves (the tap's play flag shows a moment before a loaded track starts)
        assertTrue("plays offline", PremiumTest.await(main, () -> player.isPlaying() && player.getTrackId() != null
                && player.getCurrentPosition() > 0, 20000));
        String station = player.getStationId(), track = player.getTrackId();
        // the downloaded track loads and plays on: it is still the playing track 3 s of clock later (one that fails to load moves on at once)
        long from = android.os.SystemClock.uptimeMillis();
        PremiumTest.await(main, () -> !player.isPlaying() || !track.equals(player.getTrackId()) || android.os.SystemClock.uptimeMillis() - from >= 3000, 20000);
        assertTrue("stays on the downloaded track", player.isPlaying() && track.equals(player.getTrackId()) && android.os.SystemClock.uptimeMillis() - from >= 3000);
        synchronized (server) {
            for (String request : server.log.subList(before, server.log.size())) assertFalse(request, request.contains("radio/song") || request.contains("audio/"));
        }

        // back in Downloaded stations, remove the other download from its row menu
        ListView again = PremiumTest.openMenu(main, "DOWNLOADED_STATIONS_FRAGMENT_TAG").getView().findViewById(R.id.mr_downloaded_stations_list);
        assertTrue(PremiumTest.await(main, () -> again.getAdapter() != null && again.getAdapter().getCount() == 2, 15000));
        int other = station.equals(stationId(again, 0)) ? 1 : 0;
        again.getAdapter().getView(other, null, again).findViewById(R.id.mr_context_menu_icon).performClick();
        pickPopupItem(main.getString(R.string.mr_remove_downloaded_stations));
        assertTrue("removed", PremiumTest.await(main, () -> OfflineStationManager.getInstance().getOfflineStationCount() == 1, 15000));
        assertTrue(OfflineStationManager.getInstance().getStationSyncState(station) == 30);
    }

    @Test
    public void removeDownloadDialogStaysWhenTheScreenTurns() throws Exception {
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT); // signed in, as the main walk (the two share a process)
        org.robolectric.android.controller.ActivityController<MusicRadioMainActivity> screen = SignInTest.startToMainWithTutorial();
        new com.samsung.radio.fragment.dialog.offline.RemoveDownloadedStationDialog(new String[] {"S0101"})
                .show(screen.get().getFragmentManager(), "REMOVE_DOWNLOADS");
        waitFor(() -> screen.get().getFragmentManager().findFragmentByTag("REMOVE_DOWNLOADS") != null, 2000);

        // the user turns the device: the screen is rebuilt with its dialog, which still asks about the download
        screen.recreate();
        waitFor(() -> screen.get().getFragmentManager().findFragmentByTag("REMOVE_DOWNLOADS") != null, 2000);
        android.app.DialogFragment dialog = (android.app.DialogFragment) screen.get().getFragmentManager().findFragmentByTag("REMOVE_DOWNLOADS");
        assertTrue("the dialog is shown again", dialog != null && dialog.getDialog() != null && hasText(dialog.getDialog().getWindow().getDecorView(),
                screen.get().getString(R.string.mr_remove_downloaded_station_dialog_content)));
    }

    static long songRequests(RadioServer server, int from) {
        synchronized (server) {
            return server.log.subList(from, server.log.size()).stream().filter(r -> r.contains("radio/offlineplayback/songs")).count();
        }
    }

    /** The radio service the app is bound to (the alarm's start reaches it, as on a device). */
    static com.samsung.radio.service.MusicRadioService radioService(android.app.Application app) throws Exception {
        java.lang.reflect.Field remote = com.samsung.radio.service.player.MusicRadioRemoteClient.class.getDeclaredField("remoteService");
        remote.setAccessible(true);
        Object binder = remote.get(com.samsung.radio.service.player.MusicRadioRemoteClient.getInstance(app));
        java.lang.reflect.Field outer = binder.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        return (com.samsung.radio.service.MusicRadioService) outer.get(binder);
    }

    static String stationId(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        return ((com.samsung.radio.fragment.downloadedStations.OfflineStationWrapper) item).mStation.getStationId();
    }

    /** Taps the entry with the text in the popup menu shown last. */
    public static void pickPopupItem(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("popup shown", popup != null && popup.isShowing());
        ListView items = com.samsung.radio.fragment.playlist.PlaylistTest.findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)).trim())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                return;
            }
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getCount(); i++) all.append(items.getAdapter().getItem(i)).append('|');
        throw new AssertionError("no popup item " + text + " in " + all);
    }
}
