package com.samsung.radio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 18: the server's notices shown over the main screen; do-not-show. */
public class NoticeTest extends AppTestBase {
    @Test
    public void serverNoticeIsShownUntilDoNotShow() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ActivityController<MusicRadioMainActivity> main = startToMain();
        main.get().onWindowFocusChanged(true);
        boolean got = waitFor(() -> {
            Intent i = peekStarted();
            if (i != null) System.out.println("NOTICEPROBE started " + i);
            if (i != null && !NoticeActivity.class.getName().equals(i.getComponent().getClassName())) shadowOf(app).getNextStartedActivity();
            return i != null && NoticeActivity.class.getName().equals(i.getComponent().getClassName());
        }, 15000);
        System.out.println("NOTICEPROBE log " + HostApp.server.log);
        assertTrue(got);
    }
}
