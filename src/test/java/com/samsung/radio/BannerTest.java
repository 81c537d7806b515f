/*
 * Checks on an AU phone that the dial tip appears in the end-side tips drawer after the first
 * start, makes way while the start-side menu is open, and comes back when the menu closes. The
 * start walk is done step by step with the AppTestBase helpers instead of startToMain, so the test
 * can wait for the station prefetch flag before it follows the main activity. Timings are real,
 * because waitFor keeps the fake clock in step with the wall clock.
 */
package com.samsung.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.samsung.radio.banner.TipBannerFragment;
import com.samsung.radio.billing.PremiumTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.prefs.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Notices and banners (AU: the main screen's own banner controller; KR has notice banners): tips in the tips drawer. */
public class BannerTest extends AppTestBase {
    @Test
    public void dialTipShowsAndComesBackAfterTheMenu() {
        // Set before anything starts, since all of the app's server calls, from the start walk on,
        // see this country.
        HostApp.server.country = "AU";
        // a phone (the app takes a device without telephony for a tablet, which skips the dial tip)
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // the start walk, the main screen coming up once the station lists are in (were they fetched with the dial
        // in front, the dial setup guide would open over it, and a tip finding a dialog up is dropped)
        Robolectric.buildActivity(MusicRadioSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Inlined instead of startToMain so the prefetch flag can be awaited between the entry's
        // start and following the main activity.
        MusicRadioEntryActivity entry = followStart(MusicRadioEntryActivity.class).get();
        agreeTerms(entry);
        assertTrue(waitFor(() -> peekStarted() != null, 20000));
        // The flag is read from preferences and given 30 s, because station prefetch runs on the
        // app's worker threads.
        assertTrue(waitFor(() -> PreferencesHelper.getBoolean("com.samsung.radio.prefetch.manager.prefetch_stations_fetched", false), 30000));
        MusicRadioMainActivity main = followStart(MusicRadioMainActivity.class).get();
        // The tutorial must be closed: the device registers only then, and while it is open the
        // main screen is not in front.
        closeTutorial();
        // 20 s after the start (the app's clock as it runs, not sped up)
        assertTrue("the dial tip", waitFor(() -> main.getFragmentManager().findFragmentById(R.id.mr_tips_drawer) instanceof TipBannerFragment
                && hasText(main.findViewById(R.id.mr_tips_drawer), main.getString(R.string.mr_show_dial_tip)), 60000));
        DrawerLayout drawer = main.findViewById(R.id.mr_drawer_layout);
        // Open on the END side, the side where the tips drawer sits in this layout.
        assertTrue("in the tips drawer, open", PremiumTest.await(main, () -> drawer.isDrawerOpen(Gravity.END), 15000));

        // the user opens the menu: the tip makes way, and is back when the menu closes
        main.setDrawerOpen(true);
        // The tip counts as gone only when the END drawer is not visible at all, not merely not
        // fully open.
        assertTrue(PremiumTest.await(main, () -> drawer.isDrawerOpen(Gravity.START) && !drawer.isDrawerVisible(Gravity.END), 15000));
        main.setDrawerOpen(false);
        // Waits for the menu to be fully gone as well as for the tip drawer to be fully open
        // again.
        assertTrue("the tip is back", PremiumTest.await(main, () -> !drawer.isDrawerVisible(Gravity.START)
                && drawer.isDrawerOpen(Gravity.END), 15000));
    }
}
