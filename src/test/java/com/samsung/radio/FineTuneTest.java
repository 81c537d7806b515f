/*
 * Checks fine-tuning end to end. A tap on the fine-tune bar opens the panel, and real touch events
 * drag the "popular" slider to its right end, which FineTuneTable must save as 100 for the
 * station. Turning the dial away and back must make the station's next song request carry the
 * setting, read from the stub server's query log after a mark. The panel is then reopened to show
 * 100 in the slider's description. Last, a hidden-genre station from My stations is played, the
 * app relaunched, and that station tuned again. tapBar advances the panel's slide by hand because
 * the host draws no frames.
 */
package com.samsung.radio;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.samsung.radio.billing.PremiumTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.provider.database.FineTuneTable;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.view.widget.FinetuneSlidingUpPanel;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Fine-tune (AU: Finetune), driven through the window: the fine-tune bar tapped opens the slide-up panel, whose slider is
 * saved for the station, sent with its next song request and shown again; the bar tapped again closes the panel with
 * "Station adjusted.".
 */
public class FineTuneTest extends AppTestBase {
    @Test
    public void sliderIsSavedAndSentWithTheNextSongRequest() {
        HostApp.server.country = "AU";
        // The favourite station is seeded before the app starts, so the account already holds it.
        HostApp.server.user("").favStations.add("S0401"); // the user's account holds Piano Works in My stations
        ActivityController<MusicRadioMainActivity> first = startToMain();
        closeTutorial();
        MusicRadioMainActivity activity = first.get();
        PlaybackClient player = PlaybackClient.getInstance(activity);
        assertTrue("a station plays", waitFor(() -> player.getCurrentTrack3() != null, 20000));
        // The station is taken from the first track, which is the station the start leaves
        // playing.
        String stationId = player.getCurrentTrack3().getStationId();

        // on the station the start leaves: the bar opens the panel, the "popular" slider is dragged to its right end
        // and released, and the bar closes the panel again
        tuneTo100(activity, stationId);
        assertTrue("closed", tapBar(activity, false));
        assertTrue("Station adjusted.", hasText(ShadowToast.getLatestToast().getView(), "Station adjusted."));

        // the next song request of that station carries it: the dial turns away and back
        int mark = HostApp.server.queries.size();
        player.playStation("S0201", null, 1, 0, null);
        assertTrue("the dial turned to another station asks for its songs", waitFor(() -> songRequest(mark, "S0201") != null, 20000));
        player.playStation(stationId, null, 1, 0, null);
        assertTrue("the next song request carries the fine-tuning", waitFor(() -> songRequest(mark, stationId) != null
                && songRequest(mark, stationId).contains("finetune=popular:100@new:50@favorite:50"), 20000));

        // the panel opened again, once the station plays again, shows it
        assertTrue(waitFor(() -> player.getCurrentTrack3() != null && stationId.equals(player.getCurrentTrack3().getStationId()), 20000));
        assertTrue("opened again", tapBar(activity, true));
        assertTrue("shown again", waitFor(() -> String.valueOf(activity.findViewById(R.id.popular_container)
                .getContentDescription()).contains(" 100 percent"), 10000));
        assertTrue(tapBar(activity, false));

        // a My stations station whose genre is hidden (Piano Works, Classical hidden in Customize dial), still playing
        // when the app is launched again: with no pick first, its fine-tuning is saved under its id
        ListView genres = PremiumTest.openMenu(activity, "CUSTOMIZE_DIAL_FRAGMENT_TAG").getView().findViewById(R.id.mr_genres_list);
        int at = FavoriteSongsTest.rowOf(genres, "Classical");
        // A tap on the Classical row hides it; the wait below confirms that GenreTable no longer
        // lists G04 as visible.
        genres.performItemClick(genres.getAdapter().getView(at, null, genres), at, at);
        activity.getFragmentManager().popBackStackImmediate();
        assertTrue(waitFor(() -> !GenreTable.getInstance().getVisibleGenreIds().contains("G04"), 10000));
        activity.setDrawerOpen(false);
        DrawerLayout drawer = activity.findViewById(R.id.mr_drawer_layout);
        // The drawer must be fully shut before the station is picked from the dial.
        assertTrue(PremiumTest.await(activity, () -> !drawer.isDrawerVisible(Gravity.START), 15000));
        pickStation(activity.getWindow().getDecorView(), "Piano Works");
        assertTrue("it plays", waitFor(() -> player.getCurrentTrack3() != null && "S0401".equals(player.getCurrentTrack3().getStationId()), 20000));
        // The first activity is torn down and Robolectric's list of started activities is cleared
        // before the relaunch.
        first.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        ActivityController<MusicRadioMainActivity> main = launchAgain();
        // The condition never holds, so this only lets 500 ms pass while polling.
        waitFor(() -> false, 500);
        tuneTo100(main.get(), "S0401");

        // the user leaves the app: the panel's fine-tune bar was found, so nothing still looks for it
        main.pause().stop().destroy();
        waitFor(() -> false, 500);
    }

    /** The bar tapped opens the panel; its "popular" slider, dragged to its right end, is saved for the station. */
    private static void tuneTo100(MusicRadioMainActivity activity, String stationId) {
        assertTrue("the bar opens the panel", tapBar(activity, true));
        // This sends DOWN at half the slider's width, a MOVE to its right end and UP there.
        touch(activity, activity.findViewById(R.id.popular_seek), 0.5f, 1f, 1f);
        assertTrue("saved for the station", waitFor(() -> FineTuneTable.getInstance().getStation(stationId) != null
                && "100".equals(FineTuneTable.getInstance().getStation(stationId).getName()), 10000));
    }

    /** A tap on the fine-tune bar; whether the panel then slides open (or shut), drawn frame by frame. */
    private static boolean tapBar(MusicRadioMainActivity activity, boolean open) {
        // The drawer content view is the sliding panel whose open state is checked.
        FinetuneSlidingUpPanel panel = activity.findViewById(R.id.mr_drawer_content);
        tap(activity.findViewById(R.id.fine_tune_bar));
        return waitFor(() -> {
            // computeScroll is called on every poll to step the slide that no frame would
            // otherwise advance; the result holds once the panel's state matches open and it is
            // not dragging.
            panel.computeScroll();
            return panel.isFinetuneAvailable() == open && !panel.isDragging();
        }, 10000);
    }

    /**
     * Touch events sent through the window (from its decor view) at v's place on screen, at mid height and at these
     * fractions of its width: DOWN, any MOVEs, UP.
     */
    private static void touch(MusicRadioMainActivity activity, View v, float... along) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < along.length; i++) {
            // The first fraction gives DOWN and the last gives UP, with MOVEs between; event times
            // are 50 ms apart, so three fractions span 0, 50 and 100 ms.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == along.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action,
                    at[0] + v.getWidth() * along[i], at[1] + v.getHeight() / 2f, 0));
        }
    }

    /** The decoded query of the first song request for the station since the mark, or null. */
    private static String songRequest(int mark, String stationId) {
        java.util.List<String> queries;
        synchronized (HostApp.server) {
            // The queries since the mark are copied under the server's lock, then decoded outside
            // it.
            queries = new java.util.ArrayList<>(HostApp.server.queries.subList(mark, HostApp.server.queries.size()));
        }
        for (String q : queries) {
            String d = java.net.URLDecoder.decode(q, java.nio.charset.StandardCharsets.UTF_8);
            // The "&" after the id keeps S04 from matching a request for S0401.
            if (d.startsWith("GET radio/song?") && d.contains("stationId=" + stationId + "&")) return d;
        }
        return null;
    }
}
