package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.samsung.radio.account.SignInTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.StationsTest;
import com.samsung.radio.fragment.TermsAndTutorialActivity;
import com.samsung.radio.fragment.dialog.ForceUpdateMILKDialog;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.deeplink.MusicRadioDeepLinkReceiver;
import com.samsung.radio.service.player.PlaybackClient;

import com.samsung.radio.service.playback.PlaybackService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Deep links: radio:// links as Android delivers them to the launcher activity and to the deep link receiver. */
public class DeepLinkTest extends AppTestBase {
    @Before
    public void mediaInfo() {
        // the host's media player: any data source is a long clip that prepares at once, so a played station plays on
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /**
     * Until the terms are agreed, the receiver only relaunches the app; once startToMain has
     * walked the start, a command broadcast reaches the playback service instead.
     */
    @Test
    public void receiverCommandsOpenTheAppFirstThenDrivePlayback() {
        // fresh install: a background command opens the app's start instead
        app.sendBroadcast(new Intent("com.samsung.radio.COMMAND_PLAY").setPackage(app.getPackageName()));
        // The receiver works after the broadcast returns, so this waits up to 2 s for a started
        // activity before taking it off the queue.
        waitFor(() -> peekStarted() != null, 2000);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull("the receiver opens the app until the terms are agreed", open);
        // String.valueOf turns a missing Uri into "null", so a start without data fails the
        // comparison instead of throwing.
        assertEquals("radio://main?action=launch", String.valueOf(open.getData()));

        // Android resolves the link to the launcher activity: the start walk with it
        startToMain(new Intent(open).setComponent(new ComponentName(app, MusicRadioSplash.class)));
        // Forgets services started during the start walk, so the search below only meets starts
        // that came after the skip broadcast.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent("com.samsung.radio.COMMAND_SKIP").setPackage(app.getPackageName()));
        // The condition never holds, so this only lets 300 ms of the receiver's and the app's work
        // run; its result is ignored.
        waitFor(() -> false, 300);
        Intent command; // the playback service's start, among those the app's own work may start meanwhile
        // Takes started services in order, passing over any whose class is not PlaybackService; if
        // the queue runs out, command ends as null and the assertion below reports it.
        do command = shadowOf(app).getNextStartedService();
        while (command != null && !PlaybackService.class.getName().equals(command.getComponent().getClassName()));
        assertNotNull("the skip command reaches the playback service", command);
        assertEquals("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT", command.getAction());
    }

    /**
     * Every link here goes to the one main activity in sequence, so later checks run on top of
     * earlier state such as the sign-in and the playing dial.
     */
    @Test
    public void linksWhileTheAppRunsReachTheirScreensServerAndMessages() throws Exception {
        ActivityController<MusicRadioMainActivity> main = startToMain();
        followStart(TermsAndTutorialActivity.class);
        PlaybackClient player = PlaybackClient.getInstance(app);
        // The dial must already have a current track, so later station and track changes can be
        // credited to links and not to the first start's playback.
        assertTrue("the dial plays", waitFor(() -> player.getCurrentTrack3() != null, 25000));
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        // After the sign-in app is installed, this broadcast tells the app a sign-in finished; the
        // next line polls until that account reads as signed in.
        app.sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED"));
        assertTrue("signed in", waitFor(() -> SignInTest.signedIn(SignInTest.ACCOUNT), 20000));
        FragmentManager fm = main.get().getFragmentManager();

        // Each drawer link is checked through drawn, because the target fragment is only found
        // once the drawer has slid far enough.
        open(main, "radio://menu?action=launch&target=favoritesongs");
        assertTrue("Favourite songs opens", drawn(main, () -> fm.findFragmentByTag("FAVORITE_SONGS_FRAGMENT_TAG") != null));
        open(main, "radio://menu?action=launch&target=history");
        assertTrue("Play history opens", drawn(main, () -> fm.findFragmentByTag("PLAY_HISTORY_FRAGMENT_TAG") != null));

        // an announcement of the list opens with the page the server gave
        open(main, "radio://menu?action=launch&target=announcement");
        // The list view is not enough: at least one row must be there, since the click below uses
        // row 0.
        assertTrue("Announcements open", drawn(main, () -> main.get().findViewById(R.id.mr_inform_list) != null
                && ((ListView) main.get().findViewById(R.id.mr_inform_list)).getAdapter().getCount() > 0));
        ListView list = main.get().findViewById(R.id.mr_inform_list);
        // Cleared so the next started activity taken is the one the row click starts.
        shadowOf(app).clearNextStartedActivities();
        // Builds row 0's view from the adapter and clicks it at position 0 with id 0, as a tap on
        // the first announcement.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AnnouncementsActivity.class.getName(), page.getComponent().getClassName());
        // A real HTTP GET to the announcement's web_url, so the page the server gave must answer
        // with status 200.
        HttpURLConnection get = (HttpURLConnection) new URL(page.getStringExtra("web_url")).openConnection();
        assertEquals("the announcement's page loads", 200, get.getResponseCode());

        open(main, "radio://main?action=add&stationid=S0401");
        // Polls the server's account record until S0401 is among its favourite stations, which
        // only happens once the app has sent the add request.
        assertTrue("the station joins My stations on the server",
                waitFor(() -> HostApp.server.user("").favStations.contains("S0401"), 15000));

        // S9999 names no station the app can play, so the link ends in the expired message instead
        // of playback.
        open(main, "radio://main?action=play&stationid=S9999");
        String expired = app.getString(R.string.mr_deep_link_station_expired);
        assertTrue("an unknown station is told expired",
                waitFor(() -> shadowOf(app).getShownToasts().stream().anyMatch(t -> hasText(t.getView(), expired)), 15000));

        // the exhibition panel slides up as it is drawn
        open(main, "radio://menu?action=launch&target=merchandise");
        // The content view is fetched once; each poll calls computeScroll on it to advance the
        // slide, so isExhibitionPanelOpen can turn true.
        View panel = main.get().findViewById(R.id.mr_main_content);
        assertTrue("the exhibition panel opens", waitFor(() -> {
            panel.computeScroll();
            return main.get().isExhibitionPanelOpen();
        }, 15000));

        // links sent to the receiver while the app is in the background
        main.pause().stop();
        // The main activity is paused and stopped, so this link goes through the receiver with no
        // resumed screen.
        receive("radio://main?action=play&stationid=S0301");
        // Station and track must both carry S0301 and the player must be playing: the station id
        // alone can change before any song has arrived.
        assertTrue("the receiver plays the linked station once its songs arrive", waitFor(() -> player.getCurrentStation3() != null
                && "S0301".equals(player.getCurrentStation3().getStationId()) && player.getCurrentTrack3() != null
                && "S0301".equals(player.getCurrentTrack3().getStationId()) && player.isPlaying(), 20000));
        // The artist and track names are percent-encoded (%20), and the station this link creates
        // is new, so its id cannot be known beforehand.
        receive("radio://main?action=createplay&artistid=A01&artist=Nova%20Lane&trackid=T003&track=Last%20Train%20Home");
        // Looks the current station up among the server's personal stations and checks its JSON
        // text for seedId T003, which ties playback to the station the link created; a missing
        // entry becomes "null" and fails the check instead of throwing.
        assertTrue("the receiver creates the song's station on the server and plays it once its songs arrive", waitFor(() ->
                player.getCurrentStation3() != null && String.valueOf(HostApp.server.user("").personal
                        .get(player.getCurrentStation3().getStationId())).contains("\"seedId\":\"T003\"")
                && player.getCurrentTrack3() != null
                && player.getCurrentStation3().getStationId().equals(player.getCurrentTrack3().getStationId())
                && player.isPlaying(), 20000));
    }

    @Test
    @Config(shadows = {StationsTest.RealTabHost.class, StationsTest.RealTabSpec.class}) // the real tab widget lookup, as on a device
    public void editStationLinkOpensTheStationsSeeds() throws Exception {
        // a personal station of two seeds in the account's My stations
        HostApp.server.user("").personal.put("E1", new JSONObject().put("stationId", "E1").put("stationTitle", "Linked Radio")
                .put("description", "").put("seedList", new JSONArray()
                        .put(new JSONObject().put("seedType", "01").put("seedId", "A01").put("seedName", "Nova Lane"))
                        .put(new JSONObject().put("seedType", "02").put("seedId", "T004").put("seedName", "Paper Planes"))));
        // The sign-in app is installed before the start, unlike in the test above, where the
        // sign-in is broadcast after it.
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT); // the device's account signs in as the app starts
        ActivityController<MusicRadioMainActivity> main = startToMain();
        followStart(TermsAndTutorialActivity.class);
        assertTrue("signed in", waitFor(() -> SignInTest.signedIn(SignInTest.ACCOUNT), 20000));
        // The edit link names its station only by targetid, so E1 must already be in the app's
        // local My stations before the link is opened.
        assertTrue("My stations synced", waitFor(() -> RadioContract.MyStations.hasMyStation(app, "E1"), 15000));

        open(main, "radio://menu?action=launch&target=editstation&targetid=E1");
        assertTrue("Edit station opens with the station's seeds", drawn(main, () -> {
            Fragment edit = main.get().getFragmentManager().findFragmentByTag("EDIT_MY_STATIONS_FRAGMENT_TAG");
            // On early polls the fragment or its view may not exist yet; a null list only means
            // the poll goes on.
            ListView seeds = edit == null || edit.getView() == null ? null : edit.getView().findViewById(R.id.mr_seeds_list);
            // Both seed names must appear as rows of the seeds list, one for each seed the server
            // holds for E1.
            return seeds != null && seeds.getAdapter() != null && FavoriteSongsTest.rowOf(seeds, "Nova Lane") >= 0
                    && FavoriteSongsTest.rowOf(seeds, "Paper Planes") >= 0;
        }));
        // HostApp starts the server once per JVM and keeps it, so E1 is removed here to keep it
        // out of later tests.
        HostApp.server.user("").personal.remove("E1");
    }

    @Test
    public void updateLinkOffersOnlyTheStoreItNames() {
        // a Samsung device comes with its app store (no Google Play)
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main"));
        // Gives the store's package a 96x96 bitmap icon in the package manager, next to the
        // activity added above.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.sec.android.app.samsungapps", new android.graphics.drawable
                .BitmapDrawable(app.getResources(), android.graphics.Bitmap.createBitmap(96, 96, android.graphics.Bitmap.Config.ARGB_8888)));
        ActivityController<MusicRadioMainActivity> main = startToMain();
        followStart(TermsAndTutorialActivity.class);
        // target=1 with a title and a message; %20 decodes to spaces, which the dialog's texts
        // below are checked against.
        open(main, "radio://app?action=update&target=1&title=Update&message=Get%20the%20new%20version");
        assertTrue("the update dialog opens", waitFor(() -> main.get().getFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ForceUpdateMILKDialog), 15000));
        // Takes the first ForceUpdateMILKDialog among the fragments and reads its window's decor
        // view, where the texts and the store icons are.
        View dialog = ((ForceUpdateMILKDialog) main.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ForceUpdateMILKDialog).findFirst().get()).getDialog().getWindow().getDecorView();
        assertTrue(hasText(dialog, "Update") && hasText(dialog, "Get the new version"));
        // isShown is false when the row or any of its parents is not visible, so a row that is
        // only present in the layout passes the check.
        assertFalse("no Google Play row", dialog.findViewById(R.id.mr_google_play_icon).isShown());
        shadowOf(app).clearNextStartedActivities();
        tap(dialog.findViewById(R.id.mr_samsung_apps_icon));
        // The tap must start an activity at once; its component must belong to the store's
        // package.
        Intent store = peekStarted();
        assertNotNull("the Samsung Apps icon opens the store", store);
        assertEquals("com.sec.android.app.samsungapps", store.getComponent().getPackageName());
    }

    /** A link's text may hold a percent sign that is no escape ("100%"): the linked station still plays. */
    @Test
    public void linkWhoseTextHoldsAPercentSignStillPlays() {
        ActivityController<MusicRadioMainActivity> main = startToMain();
        followStart(TermsAndTutorialActivity.class);
        // Backgrounds the app so the link below goes through the receiver.
        main.pause().stop();
        PlaybackClient player = PlaybackClient.getInstance(app);
        // The text after station= holds a raw space and a % not followed by two hex digits, so it
        // cannot be percent-decoded.
        receive("radio://main?action=play&stationid=S0301&station=Hits 100%");
        assertTrue("the receiver plays the linked station", waitFor(() -> player.getCurrentStation3() != null
                && "S0301".equals(player.getCurrentStation3().getStationId()) && player.isPlaying(), 20000));
    }

    /** A link opened while the connection is down: its play is asked once more after 5 s, not again every 5 s. */
    @Test
    public void linkWithNoConnectionIsTriedOnceMore() {
        ActivityController<MusicRadioMainActivity> main = startToMain();
        followStart(TermsAndTutorialActivity.class);
        // The first play must have finished before the link's play, so the toasts counted below
        // come only from the link.
        assertTrue("the dial plays", waitFor(() -> PlaybackClient.getInstance(app).getCurrentTrack3() != null, 25000));
        Robolectric.buildActivity(MusicRadioSplash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("radio://main?action=play&stationid=S0301"))).setup();
        assertNotNull(followStart(MusicRadioEntryActivity.class));
        assertTrue(waitFor(() -> peekStarted() != null, 20000));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The network is dropped only after the start walk has produced the main activity's
        // intent, so it is the link's play that meets no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Android's order for a new intent to a running activity: onPause, then onNewIntent, then
        // onResume.
        main.pause().newIntent(next).resume();
        String noConnection = app.getString(R.string.mr_network_no_connection_error);
        // Lets 20 s pass, room for four 5 s retries, so a retry that kept repeating would show
        // more than two no-connection toasts.
        waitFor(() -> false, 20000);
        assertEquals("the play is asked twice, not every 5 s", 2,
                shadowOf(app).getShownToasts().stream().filter(t -> hasText(t.getView(), noConnection)).count());
    }

    private void receive(String link) {
        // The explicit component sends the broadcast to MusicRadioDeepLinkReceiver without intent
        // filter resolution; the link goes as ACTION_VIEW data.
        app.sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setComponent(new ComponentName(app, MusicRadioDeepLinkReceiver.class)));
    }

    /** Android hands the link to the launcher activity; the start walk brings it to the main screen on top. */
    private void open(ActivityController<MusicRadioMainActivity> main, String link) {
        // Cleared so the started activity taken below is this link's and not one left by an
        // earlier step.
        shadowOf(app).clearNextStartedActivities();
        // setup runs the splash through create, start and resume with the link as its intent.
        Robolectric.buildActivity(MusicRadioSplash.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        assertNotNull(followStart(MusicRadioEntryActivity.class));
        assertTrue(waitFor(() -> peekStarted() != null, 20000));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The start walk must end at the main activity, which already runs in main's controller.
        assertEquals(MusicRadioMainActivity.class.getName(), next.getComponent().getClassName());
        main.pause().newIntent(next).resume();
    }

    /** Waits while the host draws frames (the drawer slides open as it is drawn). */
    private static boolean drawn(ActivityController<MusicRadioMainActivity> main, BooleanSupplier condition) {
        // Each poll advances the drawer layout's scroll before it checks the condition, for up to
        // 15 s.
        return waitFor(() -> {
            main.get().findViewById(R.id.mr_drawer_layout).computeScroll();
            return condition.getAsBoolean();
        }, 15000);
    }
}
