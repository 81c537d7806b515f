/*
 * Checks the places where playback appears and can be controlled outside the activity. Station
 * S0201 is started by sending a play-station command intent to the service. After that intent, and
 * after each later click or key broadcast, ServiceHost.deliverPlaybackCommands passes the queued
 * commands to the PlaybackService. The test then looks for the music play-state broadcast, the
 * foreground notification's text and the widget's view. It pauses through the notification's
 * button, resumes with a media-button play key, and finally checks both the app's flag and every
 * started activity to make sure the lock-screen player was never used.
 */
package com.samsung.radio.service.playback.remote.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioLockScreenActivity;
import com.samsung.radio.ServiceHost;
import com.samsung.radio.cn.R;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.playback.PlaybackServiceStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class OutsideAppControlTest extends AppTestBase {
    /**
     * A station playing shows in the notification, on a home-screen widget and to Bluetooth devices with the
     * server's song; the notification's pause button and a headset's play key control it; no lock-screen player
     * (API < 21 only) is used.
     */
    @Test
    public void playingStationShowsOutsideTheAppAndIsControlledFromThere() {
        // the device plays whatever file it is given (10 s long)
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        startToMain();
        PlaybackService playback = ServiceHost.playback(app);
        PlaybackServiceStub stub = (PlaybackServiceStub) playback.getActiveStub();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget instantiates the provider class with the given layout and returns the id
        // used later to read back the widget's rendered view.
        int widget = shadowOf(widgets).createWidget(HomeScreenWidgetObserver.class, R.layout.mr_appwidget_layout);

        app.startService(new Intent("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAYSTATION")
                .setPackage(app.getPackageName()).putExtra("param_station_id", "S0201").putExtra("param_play_station_type", 1));
        ServiceHost.deliverPlaybackCommands(app, playback);
        // S0201 "Rock Anthems" starts with "Storm Warning" by "Iron Harbor" (the server's catalog)
        assertTrue("Bluetooth devices get the song", ServiceHost.waitWithClock(() -> {
            // Every broadcast sent so far is scanned, and track, artist and album must all match
            // within one intent.
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                if ("com.android.music.playstatechanged".equals(b.getAction()) && "Storm Warning".equals(b.getStringExtra("track"))
                        && "Iron Harbor".equals(b.getStringExtra("artist")) && "Rock Anthems".equals(b.getStringExtra("album"))) {
                    return true;
                }
            }
            return false;
        }, 8000));
        assertTrue("the notification shows the song", ServiceHost.waitWithClock(() -> {
            Notification n = shadowOf(playback).getLastForegroundNotification();
            // contentView is inflated with apply so its text views can be searched for the song
            // title.
            return n != null && hasText(n.contentView.apply(app, null), "Storm Warning");
        }, 5000));
        assertTrue("the widget shows the station", ServiceHost.waitWithClock(
                () -> hasText(shadowOf(widgets).getViewFor(widget), "Rock Anthems"), 5000));
        assertTrue(stub.isPlaying2());

        // The notification's view is inflated again and its button clicked; the following
        // deliverPlaybackCommands call passes the resulting command to the service.
        View controls = shadowOf(playback).getLastForegroundNotification().contentView.apply(app, null);
        controls.findViewById(R.id.mr_btn_playpause_notif).performClick();
        ServiceHost.deliverPlaybackCommands(app, playback);
        assertTrue("the notification's button pauses", ServiceHost.waitWithClock(() -> !stub.isPlaying2(), 5000));

        // Both the down and the up event of the play key are sent, so the handler sees a complete
        // press whichever action it reacts to.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)));
        ServiceHost.deliverPlaybackCommands(app, playback);
        assertTrue("the headset's play key resumes", ServiceHost.waitWithClock(stub::isPlaying2, 5000));

        assertFalse("no lock-screen player at API 35", MusicRadioApp.isCustomLockScreenWidgetEnabled());
        // Drains every activity started during the test; getNextStartedActivity returns null once
        // none are left, which ends the loop.
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            assertFalse("no lock-screen player at API 35",
                    MusicRadioLockScreenActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
