package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.samsung.radio.service.playback.PlaybackService;

import org.junit.Test;

/** Job 19: radio:// links as Android delivers them to the launcher activity and to the deep link receiver. */
public class DeepLinkTest extends AppTestBase {
    @Test
    public void receiverCommandsOpenTheAppFirstThenDrivePlayback() {
        // fresh install: a background command opens the app's start instead
        app.sendBroadcast(new Intent("com.samsung.radio.COMMAND_PLAY").setPackage(app.getPackageName()));
        waitFor(() -> peekStarted() != null, 2000);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull("the receiver opens the app until the terms are agreed", open);
        assertEquals("radio://main?action=launch", String.valueOf(open.getData()));

        // Android resolves the link to the launcher activity: the start walk with it
        startToMain(new Intent(open).setComponent(new ComponentName(app, MusicRadioSplash.class)));
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent("com.samsung.radio.COMMAND_SKIP").setPackage(app.getPackageName()));
        waitFor(() -> false, 300);
        Intent command = shadowOf(app).getNextStartedService();
        assertNotNull("the skip command reaches the playback service", command);
        assertEquals(PlaybackService.class.getName(), command.getComponent().getClassName());
        assertEquals("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT", command.getAction());
    }
}
