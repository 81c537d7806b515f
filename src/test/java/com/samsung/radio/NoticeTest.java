package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.samsung.radio.cn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 18: the server's notice shown over the main screen on the first start until the user chooses "do not show". */
public class NoticeTest extends AppTestBase {
    @Test
    public void serverNoticeIsShownUntilDoNotShow() throws Exception {
        HostApp.server.popupNotices = true;
        ActivityController<MusicRadioMainActivity> main = startToMain();

        assertTrue("the server's notice opens over the main screen", waitFor(() -> started(NoticeActivity.class) != null, 15000));
        Intent shown = started(NoticeActivity.class);
        ActivityController<NoticeActivity> notice = Robolectric.buildActivity(NoticeActivity.class, shown).setup();
        WebView page = (WebView) notice.get().findViewById(R.id.notice_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///") && url.endsWith("noticeN01.html"));
        assertEquals("<p>New stations every week.</p>",
                new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), StandardCharsets.UTF_8));

        // the notice page's own links: "do not show again", then close
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "radio://notice?action=donotshow&period=never");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "radio://notice?action=close");
        assertTrue(notice.get().isFinishing());

        // the user leaves the app; on the next start the notice stays hidden
        main.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        int asked = count("GET basic/notices");
        Robolectric.buildActivity(MusicRadioSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertNotNull(followStart(MusicRadioEntryActivity.class));
        assertTrue(waitFor(() -> peekStarted() != null, 20000));
        assertNotNull(followStart(MusicRadioMainActivity.class));
        assertTrue(waitFor(() -> count("GET basic/notices") > asked, 10000));
        waitFor(() -> started(NoticeActivity.class) != null, 2000);
        assertEquals("a notice the user chose not to see stays hidden", null, started(NoticeActivity.class));
    }

    private Intent started(Class<?> type) {
        for (Intent i = peekStarted(); i != null; i = peekStarted()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
            shadowOf(app).getNextStartedActivity();
        }
        return null;
    }

    private static int count(String request) {
        int n = 0;
        synchronized (HostApp.server) {
            for (String r : HostApp.server.log) if (r.equals(request)) n++;
        }
        return n;
    }
}
