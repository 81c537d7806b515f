package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.samsung.radio.billing.PremiumTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.model.FloatingPromotion;
import com.samsung.radio.provider.RadioContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Notices and banners: the server's notice shown over the main screen on the first start until the user chooses "do not show"; its promotion. */
public class NoticeTest extends AppTestBase {
    @Test
    public void serverNoticeIsShownUntilDoNotShow() throws Exception {
        // Set before the start, so the server's start-up answer carries the notice.
        HostApp.server.popupNotices = true;
        ActivityController<MusicRadioMainActivity> main = startToMain();
        // the start-up answer's tips are stored, as the program reads them, and their images asked for
        assertTrue("the catalog's tip is stored", waitFor(() -> "TIP1".equals(tip("notice_id")), 15000));
        // Removing the server's base URL leaves the path that the server records in queries.
        String image = tip("notice_image").substring(HostApp.serverUrl.length());
        synchronized (HostApp.server) {
            // The image may be the small or the large file; the queries entry must be exactly that
            // path followed by ?null.
            assertTrue(image, image.matches("image/TIP1_(small|large)\\.png") && HostApp.server.queries.contains("GET " + image + "?null"));
        }

        assertTrue("the server's notice opens over the main screen", waitFor(() -> started(NoticeActivity.class) != null, 15000));
        Intent shown = started(NoticeActivity.class);
        // Robolectric records started activities without launching them, so the recorded intent is
        // built into a NoticeActivity here.
        ActivityController<NoticeActivity> notice = Robolectric.buildActivity(NoticeActivity.class, shown).setup();
        WebView page = (WebView) notice.get().findViewById(R.id.notice_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The notice page is a local file ending in noticeN01.html, and its contents must be the
        // notice text.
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
        // The request count before the restart lets the wait below tell when the new start has
        // fetched the notices.
        int asked = count("GET basic/notices");
        launchAgain();
        assertTrue(waitFor(() -> count("GET basic/notices") > asked, 10000));
        // The result is ignored: this only gives a wrongly shown notice two seconds to appear
        // before the null check.
        waitFor(() -> started(NoticeActivity.class) != null, 2000);
        assertEquals("a notice the user chose not to see stays hidden", null, started(NoticeActivity.class));
    }

    /** The server's promotion page opens from the drawer's event item, the radio://menu link and the dial's floating banner. */
    @Test
    public void serverPromotionPageOpensFromTheMenuTheLinkAndTheFloatingBanner() throws Exception {
        ActivityController<MusicRadioMainActivity> main = startToMain();
        closeTutorial();
        assertTrue("the server's promotion is in", waitFor(() -> main.get().getPromotion() != null, 20000));

        // the drawer's event item, named as the promotion
        main.get().setDrawerOpen(true);
        assertTrue(PremiumTest.await(main.get(), () -> main.get().findViewById(R.id.mr_global_menu_list) != null
                && ((DrawerLayout) main.get().findViewById(R.id.mr_drawer_layout)).isDrawerOpen(Gravity.START), 15000));
        ListView menu = main.get().findViewById(R.id.mr_global_menu_list);
        // The event item is expected at the menu's last position, and its row must show the
        // promotion's title.
        int at = menu.getAdapter().getCount() - 1;
        assertTrue(hasText(menu.getAdapter().getView(at, null, menu), main.get().getPromotion().getTitle()));
        // Cleared so that started() finds the intent this click causes, not an earlier one.
        shadowOf(app).clearNextStartedActivities();
        menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, at);
        assertTrue("the promotion opens as the drawer closes", PremiumTest.await(main.get(), () -> started(PromotionActivity.class) != null, 15000));
        pageLoads(started(PromotionActivity.class));

        // the link, as Android hands it to the launcher activity
        shadowOf(app).clearNextStartedActivities();
        // The splash activity receives the link as a VIEW intent and must start the entry
        // activity, which in turn starts the main activity's intent.
        Robolectric.buildActivity(MusicRadioSplash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("radio://menu?action=launch&target=promotion"))).setup();
        assertNotNull(followStart(MusicRadioEntryActivity.class));
        assertTrue(waitFor(() -> peekStarted() != null, 20000));
        // That intent is delivered to the running main activity as a new intent, between its pause
        // and resume.
        main.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        assertTrue("the link opens the promotion", PremiumTest.await(main.get(), () -> started(PromotionActivity.class) != null, 15000));
        pageLoads(started(PromotionActivity.class));

        // the dial's floating banner (once its image is in), then its promotion in the banner screen
        assertTrue(PremiumTest.await(main.get(), () -> !FloatingPromotion.getFloatingPromotions().isEmpty()
                && FloatingPromotion.getFloatingPromotions().get(0).getBitmap() != null, 15000));
        main.get().findViewById(R.id.mr_floating_banner).performClick();
        ActivityController<FloatingBannerActivity> banners = Robolectric.buildActivity(FloatingBannerActivity.class, started(FloatingBannerActivity.class)).setup();
        View list = banners.get().findViewById(R.id.mr_floating_banner_detail_view);
        // The detail list is drawn once into an offscreen bitmap before the first promotion's
        // bounds are read.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF item = FloatingPromotion.getFloatingPromotions().get(0).getBounds();
        View scroll = banners.get().findViewById(R.id.mr_floating_banner_detail_scroll);
        // A down and an up 50 ms apart at the centre of the first banner's bounds make a tap on
        // it.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, item.centerX(), item.centerY(), 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, item.centerX(), item.centerY(), 0));
        pageLoads(started(PromotionActivity.class));
    }

    /** The promotion screen loads its page from the server. */
    private static void pageLoads(Intent shown) throws Exception {
        ActivityController<PromotionActivity> promo = Robolectric.buildActivity(PromotionActivity.class, shown).setup();
        String url = shadowOf((WebView) promo.get().findViewById(R.id.notice_webview)).getLastLoadedUrl();
        // The promotion page must be loaded from the server's address.
        assertTrue(url, url.startsWith(HostApp.serverUrl));
        // Opens a real HTTP connection to that URL; the server must answer 200.
        assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // The promotion activity is destroyed, so the next path starts with no leftover screen.
        promo.pause().stop().destroy();
    }

    private Intent started(Class<?> type) {
        // Intents for other classes are removed from the queue, so a match stays at its head and a
        // miss empties the queue.
        for (Intent i = peekStarted(); i != null; i = peekStarted()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
            shadowOf(app).getNextStartedActivity();
        }
        return null;
    }

    /** A column of the first stored tip, read through the app's provider. */
    private String tip(String column) {
        // Queries all rows of the notice tips and reads only the first; an empty table gives null,
        // and try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(RadioContract.NoticeTips.getUri(), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    /**
     * Counts log entries equal to the request, under the server's lock; entries with extra text,
     * such as query strings, are not counted.
     */
    private static int count(String request) {
        int n = 0;
        synchronized (HostApp.server) {
            for (String r : HostApp.server.log) if (r.equals(request)) n++;
        }
        return n;
    }
}
