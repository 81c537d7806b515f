/*
 * Checks that the app's logs reach the push service's log writer. bindLogWriter sets up a
 * WriterService and registers its binder for the writer's component, so the app's bind to that
 * component gets it; logged searches the records the writer has received for a piece of text. One
 * test waits for the entry log of a launcher start, the other plays a song and waits for a log
 * that names its track id.
 */
package com.samsung.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.samsung.radio.service.player.PlaybackClient;
import com.sec.spp.push.dlc.writer.WriterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Logging: the app's big-data logs, through the analytics facade, to the push log service. */
public class LoggingTest extends AppTestBase {
    /** The push service's log writer, bound by its component (for that intent only). */
    private void bindLogWriter() {
        // setupService creates the writer, and the binder its onBind returns is the one handed to
        // the app's bind.
        WriterService writer = Robolectric.setupService(WriterService.class);
        ComponentName dlc = new ComponentName("com.sec.spp.push", "com.sec.spp.push.dlc.writer.WriterService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(dlc), dlc,
                writer.onBind(new Intent()));
    }

    private static boolean logged(String text) {
        // Scans every received record's body for the substring, skipping records with no body;
        // false when none matches.
        for (WriterService.Record r : WriterService.getReceived()) {
            if (r.body != null && r.body.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void appStartIsLoggedToThePushLogService() {
        bindLogWriter();
        startToMain(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue("the start's entry log reaches the push log service", waitFor(() -> logged("\"EntryPoint\":\"1000:"), 15000));
    }

    @Test
    public void playedSongsLogCarriesItsTrackId() {
        bindLogWriter();
        // Every data source becomes a 10 s clip that prepares at once, so the song started below
        // is playing when the poll checks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        android.view.View root = startToMain().get().getWindow().getDecorView();
        closeTutorial();
        assertTrue("the device is registered", waitFor(() -> com.samsung.radio.account.SamsungLogin.getInstance().hasValidUserInfo(), 20000));
        PlaybackClient player = PlaybackClient.getInstance(app);
        // Taps the first play/pause container under the decor view, only after the device is
        // registered.
        find(root, com.samsung.radio.cn.R.id.mr_play_pause_button_container).get(0).performClick();
        assertTrue("a song plays", waitFor(() -> player.isPlaying() && player.getTrackId() != null, 30000));
        // The track id is read while the song plays, so the log check waits for this exact id.
        String trackId = player.getTrackId();
        assertTrue("its log names its track", waitFor(() -> logged("\"TrackId\":\"" + trackId + "\""), 15000));
    }
}
