/*
 * Shares the playing station through the player menu and the share picker, then checks where the
 * shared short links lead. share installs fake target activities and the log writer service, then
 * starts the main screen. It sends to the text-taking package and then to the second package
 * through shareTo, and resolves each short link over HTTP through the proxy from
 * UpdateTest.routeToServer without following the redirect. The second link is then opened through
 * the splash screen, and the test waits until the writer service has received a record carrying
 * the station id. The default ProxySelector is restored after the test.
 */
package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.TermsAndTutorialActivity;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.share3.ShareTarget;
import com.sec.spp.push.dlc.writer.WriterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;

/**
 * Sharing: share the playing station and song from the player's menu through the share picker; the shared text carries
 * a short link (the shortening service is reached through the device's network, routed to the stand-in) that leads
 * back to the deep link with the share's origin; opened in the app, the link's share is logged with that origin.
 */
public class ShareTest extends AppTestBase {
    @Test
    public void playerMenuSharesTheSongToAnAppThatTakesText() throws Exception {
        // Saved so that finally can put back the process-wide default whatever happens during the
        // share.
        ProxySelector before = ProxySelector.getDefault();
        // The returned proxy is what follow uses to reach the short links' host.
        Proxy shortener = UpdateTest.routeToServer("dwz.cn");
        try {
            share(shortener);
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    private void share(Proxy shortener) throws Exception {
        // the device has one app that takes shared text, and Instagram
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.ShareActivity");
        install(notes, Intent.ACTION_SEND, "text/plain");
        install(new ComponentName("com.instagram.android", "com.instagram.android.Share"), Intent.ACTION_SEND, "image/jpeg");
        install(new ComponentName("com.instagram.android", "com.instagram.android.Share"), Intent.ACTION_MAIN, null);
        // the push service's log writer, as LoggingTest binds it
        WriterService writer = Robolectric.setupService(WriterService.class);
        ComponentName dlc = new ComponentName("com.sec.spp.push", "com.sec.spp.push.dlc.writer.WriterService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(dlc), dlc,
                writer.onBind(new Intent()));

        ActivityController<MusicRadioMainActivity> main = startToMain();
        followStart(TermsAndTutorialActivity.class);
        PlaybackClient player = PlaybackClient.getInstance(app);
        assertTrue("the dial plays a station", waitFor(() -> player.getCurrentTrack3() != null, 20000));
        // Station and track are captured before sharing, so the texts and links are checked
        // against what was playing.
        Station station = player.getCurrentStation3();
        Track track = player.getCurrentTrack3();

        Intent sent = shareTo(main, "com.example.notes");
        assertEquals(notes, sent.getComponent());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue("the shared text names the song or station: " + text,
                text.contains(track.getTrackTitle()) || text.contains(station.getStationTitle()));
        // The short link is whatever follows the last newline; a text with no newline gives index
        // -1 + 1 = 0, so the whole text is taken.
        String shortLink = text.substring(text.lastIndexOf('\n') + 1);
        assertTrue("the shared text ends with a short link: " + text, shortLink.startsWith("http://dwz.cn/"));
        // Only the redirect's Location is used; the deep link itself is not opened here.
        Uri link = follow(shortLink, shortener);
        assertEquals("the short link leads to the station's deep link", station.getStationId(), link.getQueryParameter("stationid"));
        // Each share target gets its own origin value: this one for the text package, and another
        // for the second package below.
        assertEquals("with the share's origin", "sv", link.getQueryParameter("origin"));

        // Instagram takes the cover and the short link; the link, opened back in the app, is logged with its origin
        sent = shareTo(main, "com.instagram.android");
        // For the second package, the whole extra text is taken as the short link, with no leading
        // text.
        Uri instagram = follow(sent.getStringExtra(Intent.EXTRA_TEXT), shortener);
        assertEquals("in", instagram.getQueryParameter("origin"));
        // Clears starts so the entry activity found next is the one this launch makes.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(MusicRadioSplash.class, new Intent(Intent.ACTION_VIEW, instagram)).setup();
        assertNotNull(followStart(MusicRadioEntryActivity.class));
        assertTrue(waitFor(() -> peekStarted() != null, 20000));
        // The main screen already exists, so the next start is delivered to it as a new intent,
        // with a pause before and a resume after.
        main.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        // The match needs the delimited play segment followed by the station id inside a received
        // record's activity string.
        assertTrue("the opened link's share reaches the push log service", waitFor(() -> WriterService.getReceived().stream()
                .anyMatch(r -> r.activity != null && r.activity.contains("\u00b6play\u00b6" + instagram.getQueryParameter("stationid"))), 30000));
    }

    /** Player menu -> Share (offered once) -> More -> the package's entry; returns what the app started. */
    private Intent shareTo(ActivityController<MusicRadioMainActivity> main, String pkg) {
        // The wait's result is ignored; the click happens whether or not the button became
        // enabled.
        waitFor(() -> main.get().findViewById(R.id.mr_option_button_container).isEnabled(), 5000);
        main.get().findViewById(R.id.mr_option_button_container).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing(), 2000);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull("the player's menu opens", popup);
        ListView items = (ListView) findType(popup.getContentView(), ListView.class);
        // Both share ids count and exactly one may appear; share keeps its position.
        int share = -1, shares = 0;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            int id = ((MenuItem) items.getAdapter().getItem(i)).getItemId();
            if (id == R.id.mr_share_menu_item || id == R.id.mr_share_menu_item_kr) {
                share = i;
                shares++;
            }
        }
        assertEquals("the menu offers Share once", 1, shares);
        // Position and row id are both the index, as in the ban menu of PlayerControlsTest.
        items.performItemClick(items.getChildAt(share), share, share);
        waitFor(() -> main.get().findViewById(R.id.share_more_button) != null, 2000);

        // the picker: More -> the package's entry
        main.get().findViewById(R.id.share_more_button).performClick();
        // Each grid item is a ShareTarget; the last one with the package name is picked.
        AdapterView<?> grid = (AdapterView<?>) main.get().findViewById(R.id.all_apps_grid);
        int pick = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (pkg.equals(((ShareTarget) grid.getAdapter().getItem(i)).packageName)) pick = i;
        }
        assertTrue("the picker lists " + pkg, pick >= 0);
        // Cleared so that the start awaited below is the share's own.
        shadowOf(app).clearNextStartedActivities();
        // No child view is passed; the position alone selects the target.
        grid.performItemClick(null, pick, pick);
        // Allows up to 25 s for the send intent to be started.
        assertTrue(waitFor(() -> peekStarted() != null && Intent.ACTION_SEND.equals(peekStarted().getAction()), 25000));
        return shadowOf(app).getNextStartedActivity();
    }

    private void install(ComponentName activity, String action, String type) throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        // A launcher entry gets the LAUNCHER category, and typed filters get DEFAULT, which
        // Android requires for activities that implicit intents start.
        filter.addCategory(type == null ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private static Uri follow(String shortLink, Proxy shortener) throws Exception {
        HttpURLConnection open = (HttpURLConnection) new URL(shortLink).openConnection(shortener);
        open.setInstanceFollowRedirects(false);
        // Redirects are off, so the 302 itself is read and its Location is returned as the deep
        // link.
        assertEquals(302, open.getResponseCode());
        return Uri.parse(open.getHeaderField("Location"));
    }

    /**
     * Searches depth-first, the view itself first and then its children in order, and returns the
     * first match or null.
     */
    static View findType(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findType(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
