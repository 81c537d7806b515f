package com.samsung.radio;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.samsung.radio.billing.PremiumTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.provider.database.FineTuneTable;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 5 (AU: Finetune): the slide-up panel's slider is saved for the station and sent with its next song request. */
public class FineTuneTest extends AppTestBase {
    @Test
    public void sliderIsSavedAndSentWithTheNextSongRequest() {
        HostApp.server.country = "AU";
        HostApp.server.user("").favStations.add("S0401"); // the user's account holds Piano Works in My stations
        ActivityController<MusicRadioMainActivity> first = startToMain();
        View root = first.get().getWindow().getDecorView();
        closeTutorial();
        PlaybackClient player = PlaybackClient.getInstance(first.get());
        assertTrue("a station plays", waitFor(() -> player.getCurrentTrack3() != null, 20000));
        // the user hides its genre in Customize dial, then plays it from My stations in the station bar's list
        ListView genres = PremiumTest.openMenu(first.get(), "CUSTOMIZE_DIAL_FRAGMENT_TAG").getView().findViewById(R.id.mr_genres_list);
        int at = FavoriteSongsTest.rowOf(genres, "Classical");
        genres.performItemClick(genres.getAdapter().getView(at, null, genres), at, at);
        first.get().getFragmentManager().popBackStackImmediate();
        assertTrue(waitFor(() -> !GenreTable.getInstance().getVisibleGenreIds().contains("G04"), 10000));
        first.get().setDrawerOpen(false);
        DrawerLayout drawer = first.get().findViewById(R.id.mr_drawer_layout);
        assertTrue(PremiumTest.await(first.get(), () -> !drawer.isDrawerVisible(Gravity.START), 15000));
        pickStation(root, "Piano Works");
        String stationId = "S0401";
        assertTrue("it plays", waitFor(() -> player.getCurrentTrack3() != null && stationId.equals(player.getCurrentTrack3().getStationId()), 20000));

        // the user leaves and launches the app again: the dial starts on the station still playing
        first.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        ActivityController<MusicRadioMainActivity> main = launchAgain();
        MusicRadioMainActivity activity = main.get();
        waitFor(() -> false, 500);

        // no pick first: the fine-tune bar tapped opens the panel, whose "popular" slider the user drags to its
        // right end and releases
        View panel = activity.findViewById(R.id.mr_drawer_content);
        tap(panel, activity.findViewById(R.id.fine_tune_bar));
        SeekBar popular = activity.findViewById(R.id.popular_seek);
        drag(popular, popular.getWidth() * 2);
        assertTrue("saved for the station", waitFor(() -> FineTuneTable.getInstance().getStation(stationId) != null
                && "100".equals(FineTuneTable.getInstance().getStation(stationId).getName()), 10000));

        // the next song request of that station carries it: the user turns the dial away and back
        int mark = HostApp.server.queries.size();
        player.playStation("S0201", null, 1, 0, null);
        assertTrue("the dial turned to another station asks for its songs", waitFor(() -> songRequest(mark, "S0201") != null, 20000));
        player.playStation(stationId, null, 1, 2, null); // from My stations
        assertTrue("the next song request carries the fine-tuning", waitFor(() -> songRequest(mark, stationId) != null
                && songRequest(mark, stationId).contains("finetune=popular:100@new:50@favorite:50"), 20000));

        // the open panel, loaded again for the station as it plays again, shows it
        assertTrue("shown again", waitFor(() -> String.valueOf(activity.findViewById(R.id.popular_container)
                .getContentDescription()).contains(" 100 percent"), 10000));

        // the user leaves the app: the panel's fine-tune bar was found, so nothing still looks for it
        main.pause().stop().destroy();
        waitFor(() -> false, 500);
    }

    /** A tap on v, dispatched to its parent as the window does. */
    private static void tap(View parent, View v) {
        int[] p = new int[2], q = new int[2];
        parent.getLocationOnScreen(p);
        v.getLocationOnScreen(q);
        float x = q[0] - p[0] + v.getWidth() / 2f, y = q[1] - p[1] + v.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A drag on the slider from its middle to x: DOWN, MOVE, UP as the window dispatches them. */
    private static void drag(View slider, float x) {
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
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
