/*
 * Tests playback from the main screen. The play button plays the dial's station through two songs,
 * each shown in the labels and the playback service's notification, and then pauses and resumes. A
 * station picked from the list right after the start is requested from the server and shown, and a
 * touch drag over the dial's ring changes the station. The static helpers are also used by other
 * tests: signIn installs the account app and sends the sign-in broadcast, label reads a shown
 * label's text, and log checks the server's request log for a prefix.
 */
package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Play and pause: the dial plays its station through the playback buffers into the player, which shows it; pause/resume. */
public class PlayTest extends AppTestBase {
    @Before
    public void mediaInfo() {
        // the host's media player: any data source is a 10 s clip that prepares at once
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void dialPlaysItsStationWhenThePlayerIsPressed() {
        ActivityController<MusicRadioMainActivity> main = startToMain();
        View root = main.get().getWindow().getDecorView();
        // the new-user tutorial closed, the registered device (no account) presses play: the station's songs come
        // from the server, its first two play, each shown in the player's labels and the notification
        closeTutorial();
        // Play is pressed only after the device has registered.
        assertTrue("the device is registered", waitFor(() -> com.samsung.radio.account.SamsungLogin.getInstance().hasValidUserInfo(), 20000));
        PlaybackClient player = PlaybackClient.getInstance(app);
        find(root, com.samsung.radio.cn.R.id.mr_play_pause_button_container).get(0).performClick();
        assertTrue("the dial's station plays", waitFor(player::isPlaying, 20000));
        // Two rounds: the first waits for a song request in the log, the second for a track id
        // different from the first round's.
        for (int i = 0; i < 2; i++) {
            // null in the first round selects the log check, because there is no earlier track to
            // compare.
            Track before = i == 0 ? null : player.getCurrentTrack3();
            assertTrue("song " + (i + 1) + " plays", ServiceHost.waitWithClock(() -> player.isPlaying() && player.getCurrentTrack3() != null
                    && (before == null ? log("GET radio/song") : !before.getTrackId().equals(player.getCurrentTrack3().getTrackId())), 30000));
            Track t = player.getCurrentTrack3();
            assertTrue("the labels show " + t.getTrackTitle(), waitFor(() -> t.getTrackTitle().equals(label(root, R.id.mr_song_label))
                    && t.getReadableArtists().equals(label(root, R.id.mr_artist_label)), 5000));
            assertTrue("the notification shows " + t.getTrackTitle(), ServiceHost.waitWithClock(() -> {
                // The notification's RemoteViews are inflated with apply so that the title and
                // artists can be found as text.
                Notification n = shadowOf(ServiceHost.playback(app)).getLastForegroundNotification();
                return n != null && hasText(n.contentView.apply(app, null), t.getTrackTitle())
                        && hasText(n.contentView.apply(app, null), t.getReadableArtists());
            }, 5000));
        }

        // the same button pauses and resumes
        View button = find(root, com.samsung.radio.cn.R.id.mr_play_pause_button_container).get(0);
        // The same container toggles: one click pauses, the next resumes.
        button.performClick();
        assertTrue("paused", waitFor(() -> !player.isPlaying(), 20000));
        button.performClick();
        assertTrue("resumed", waitFor(player::isPlaying, 20000));
    }

    @Test
    public void stationPickedInTheListRightAfterTheStartPlaysIt() {
        // the tutorial closed, the station bar's list opened at once and its last station tapped
        View root = startToMain().get().getWindow().getDecorView();
        closeTutorial();
        pickStation(root, "Piano Works");
        // Passes once a song request for station S0401 is in the server log, as checked by
        // PlayerControlsTest.query.
        assertTrue("its songs are asked of the server", waitFor(() -> PlayerControlsTest.query("GET radio/song", "&stationId=S0401&"), 20000));
        assertEquals("the player shows it", "Piano Works", label(root, R.id.mr_element_text));
    }

    @Test
    public void dialTurnedByTouchPlaysAnotherStation() {
        View root = startToMain().get().getWindow().getDecorView();
        closeTutorial();
        PlaybackClient player = PlaybackClient.getInstance(app);
        assertTrue("the dial's station is set", waitFor(() -> player.getStationId() != null
                && StartTest.arcLabels(root).contains("POP"), 20000));
        // The station before the drag; the wait below needs a different id whose current track
        // belongs to that station.
        String before = player.getStationId();
        // the hidden dial shows again at a tap on the wallpaper; a finger on its outer ring, left of the cover art,
        // moves half a turn over the top to its right and lifts
        if (!find(root, R.id.mr_dial_panel).get(0).isShown()) tap(find(root, R.id.mr_wallpaper_top).get(0));
        View ring = find(root, R.id.mr_dial_border).get(0);
        int[] at = new int[2];
        // The ring's top-left on screen is the origin for the touch points.
        ring.getLocationOnScreen(at);
        long t = android.os.SystemClock.uptimeMillis();
        // 21 events in 50 ms steps: i = 0 is the down, i = 20 the up, the rest moves. The angle
        // runs from π to 2π at 0.4 of the size from the centre. For example, i = 0 gives (0.1w,
        // 0.5h), i = 10 gives (0.5w, 0.1h) and i = 20 gives (0.9w, 0.5h): from the left point over
        // the top to the right.
        for (int i = 0; i <= 20; i++) {
            double a = Math.PI + i * Math.PI / 20;
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * i, i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 20 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE,
                    at[0] + ring.getWidth() * (0.5f + 0.4f * (float) Math.cos(a)), at[1] + ring.getHeight() * (0.5f + 0.4f * (float) Math.sin(a)), 0));
        }
        assertTrue("another station plays", waitFor(() -> !before.equals(player.getStationId()) && player.getCurrentTrack3() != null
                && player.getStationId().equals(player.getCurrentTrack3().getStationId()), 20000));
        // The expected title comes from the player's current station, so the label must show the
        // station that now plays.
        assertEquals("the player shows it", player.getCurrentStation3().getStationTitle(), label(root, R.id.mr_element_text));
    }

    /** The user signs in with the device's account. */
    static void signIn(android.app.Application app) {
        // Waits for registration first; then the account app is installed, and the broadcast tells
        // the app that sign-in completed.
        assertTrue("the device is registered", waitFor(() -> com.samsung.radio.account.SamsungLogin.getInstance().hasValidUserInfo(), 20000));
        com.samsung.radio.account.SignInTest.installSignInApp(app, com.samsung.radio.account.SignInTest.ACCOUNT);
        app.sendBroadcast(new android.content.Intent("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED"));
        assertTrue("signed in", waitFor(() -> com.samsung.radio.account.SignInTest.signedIn(com.samsung.radio.account.SignInTest.ACCOUNT), 20000));
    }

    /** The text of the shown label with the id. */
    static String label(View root, int id) {
        // Returns the text of the first shown view with the id, cast to TextView, or null if none
        // is shown; String.valueOf turns a null text into the string null.
        for (View v : find(root, id)) if (v.isShown()) return String.valueOf(((TextView) v).getText());
        return null;
    }

    static boolean log(String prefix) {
        synchronized (HostApp.server) {
            // True if any logged request starts with the prefix, read under the server's lock.
            return HostApp.server.log.stream().anyMatch(s -> s.startsWith(prefix));
        }
    }
}
