/*
 * Starts a station with the play button on the main screen and then lets songs end one after
 * another on the host's clock, with no user input, until the dormancy dialog appears. It then
 * checks the dialog's title, that playback stopped, and that no next song starts on its own. Every
 * clip lasts 10 s, so the wait covers many songs quickly.
 */
package com.samsung.radio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.radio.cn.R;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Dormancy: after the country's number of songs in a row (storeData's dormancyCount) without a touch, playback pauses and the dormancy dialog shows. */
public class DormancyTest extends AppTestBase {
    @Test
    public void dormancyDialogAfterTheCountOfSongs() {
        // the host's media player: any data source is a 10 s clip
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<MusicRadioMainActivity> main = startToMain();
        closeTutorial();
        // Playback only starts once the device's registration holds valid user info.
        assertTrue("the device is registered", waitFor(() -> com.samsung.radio.account.SamsungLogin.getInstance().hasValidUserInfo(), 20000));
        PlaybackClient player = PlaybackClient.getInstance(app);
        find(main.get().getWindow().getDecorView(), R.id.mr_play_pause_button_container).get(0).performClick();
        assertTrue("a station plays", waitFor(player::isPlaying, 20000));
        // songs end one after another, the user touches nothing
        assertTrue("the dormancy dialog shows", ServiceHost.waitWithClock(() ->
                main.get().getFragmentManager().findFragmentByTag("DORMANCY_DIALOG_FRAGMENT_TAG") != null, 120000));
        android.app.DialogFragment dialog = (android.app.DialogFragment) main.get().getFragmentManager().findFragmentByTag("DORMANCY_DIALOG_FRAGMENT_TAG");
        assertTrue("its title reads", hasText(dialog.getDialog().getWindow().getDecorView(), "Playback paused"));
        assertTrue("playback paused", waitFor(() -> !player.isPlaying(), 5000));
        // This is asserted false because the player must stay stopped through 3 s of advancing
        // clock, so no song starts without a touch.
        assertFalse("the next song waits for a touch", ServiceHost.waitWithClock(player::isPlaying, 3000));
    }
}
