package com.samsung.radio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.radio.AnnouncementsActivity;
import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.PromotionActivity;
import com.samsung.radio.billing.PremiumTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.global.GlobalMenuHelp;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.view.widget.ExpandableListRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Help pages: the new-user tutorial at the first start, the help page (announcements, tips, tutorial from the tips, FAQ link, device id),
 * app info with the licences page, and the links a web view page hands back to the app.
 */
public class HelpPagesTest extends AppTestBase {
    @Test
    public void tutorialHelpTipsInfoAndWebLinks() {
        MusicRadioMainActivity main = startToMain().get();

        // a first start shows the new-user tutorial (KR has playlists) for result; its close button opts out
        ShadowActivity.IntentForResult tutorial = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(tutorial);
        assertEquals(201, tutorial.requestCode);
        Activity terms = Robolectric.buildActivity(TermsAndTutorialActivity.class, tutorial.intent).setup().get();
        Fragment page = terms.getFragmentManager().findFragmentById(R.id.ll_tutorial);
        assertTrue(page instanceof NewUserTutorialFragment);
        page.getView().findViewById(R.id.btn_close).performClick();
        assertTrue(terms.isFinishing());
        assertTrue(PreferencesHelper.getBoolean("com.samsung.radio.fragment.tutorial_dont_show", false));

        // help and support, tapped in the drawer's Settings: the device id is shown (none here: the licence library refuses)
        main.setDrawerOpen(true);
        assertTrue(PremiumTest.await(main, () -> main.findViewById(R.id.mr_global_menu_list) != null
                && ((DrawerLayout) main.findViewById(R.id.mr_drawer_layout)).isDrawerOpen(Gravity.START), 15000));
        ListView menu = main.findViewById(R.id.mr_global_menu_list);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (hasText(menu.getChildAt(i), main.getString(R.string.mr_settings_menu_item))) tap(menu.getChildAt(i));
        }
        tap(shown(main, "SETTINGS_FRAGMENT_TAG").getView().findViewById(R.id.mr_help));
        HelpAndSupportFragment help = (HelpAndSupportFragment) shown(main, "HELP_PAGE_FRAGMENT_TAG");
        String id = MusicRadioApp.getUniqueId();
        assertEquals(id == null ? "" : id, ((TextView) help.getView().findViewById(R.id.mr_device_id)).getText().toString());
        // the FAQ link opens the support site's FAQ page in a browser
        shadowOf(app).clearNextStartedActivities();
        tap(help.getView().findViewById(R.id.mr_help_customer_support_faq));
        Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertTrue(faq.getDataString(), faq.getDataString().contains("targetUrl=/faq/searchFaq.do"));

        // announcements, tapped: the server's list; a row opens its page
        tap(help.getView().findViewById(R.id.mr_help_announcements_layout));
        ListView notices = shown(main, "ANNOUNCEMENT_FRAGMENT_TAG").getView().findViewById(R.id.mr_inform_list);
        assertTrue(waitFor(() -> notices.getChildCount() == 1 && hasText(notices.getChildAt(0), "Service update"), 10000));
        shadowOf(app).clearNextStartedActivities();
        tap(notices.getChildAt(0));
        assertTrue(waitFor(() -> peekStarted() != null, 2000));
        Intent announcement = shadowOf(app).getNextStartedActivity();
        assertEquals(AnnouncementsActivity.class.getName(), announcement.getComponent().getClassName());
        assertTrue(announcement.getStringExtra("web_url"), announcement.getStringExtra("web_url").endsWith("notice/M01"));
        main.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        help = (HelpAndSupportFragment) shown(main, "HELP_PAGE_FRAGMENT_TAG");

        // tips page (tapped), a tip opened and closed by its title, and from the page the tutorial (the plain one, whatever the country)
        tap(help.getView().findViewById(R.id.mr_help_tips_layout));
        Fragment tips = shown(main, "TIPS_PAGE_FRAGMENT_TAG");
        assertTrue(tips instanceof TipsPageFragment);
        ExpandableListRow tip = (ExpandableListRow) ((ViewGroup) tips.getView().findViewById(R.id.mr_tips_contents)).getChildAt(0);
        View detail = tip.findViewById(R.id.mr_expandable_list_detail_content);
        assertEquals(View.GONE, detail.getVisibility());
        tap(tip.findViewById(R.id.mr_expandable_list_title_area_container));
        assertTrue(waitFor(() -> tip.isExpanded() && detail.getVisibility() == View.VISIBLE, 2000));
        tips.getView().findViewById(R.id.mr_tips_tips_overview).performClick();
        Intent fromTips = shadowOf(app).getNextStartedActivity();
        assertEquals(TermsAndTutorialActivity.class.getName(), fromTips.getComponent().getClassName());
        Activity tipsTutorial = Robolectric.buildActivity(TermsAndTutorialActivity.class, fromTips).setup().get();
        assertTrue(tipsTutorial.getFragmentManager().findFragmentById(R.id.ll_tutorial) instanceof TutorialFragment);

        // settings -> app info (version) -> licences
        SettingsFragment settings = (SettingsFragment) jumpTo(main, OnJumpToDrawerMenuListener.DrawerMenu.SETTINGS,
                "SETTINGS_FRAGMENT_TAG");
        settings.getView().findViewById(R.id.mr_app_info).performClick();
        Fragment info = shown(main, "APP_INFO_PAGE_FRAGMENT_TAG");
        assertTrue(info instanceof AppInfoPageFragment);
        String version = ((TextView) info.getView().findViewById(R.id.mr_help_version_name)).getText().toString();
        assertTrue(version, version.startsWith("Version ") && version.length() > "Version ".length());
        TextView licences = info.getView().findViewById(R.id.mr_help_licenses);
        assertEquals("Open source licences", licences.getText().toString());
        licences.performClick();
        assertTrue(shown(main, "LICENSES_PAGE_FRAGMENT_TAG") instanceof LicensesPageFragment);

        // a web page's radio:// link closes the page and hands the link back to the app
        ActivityController<PromotionActivity> promo = Robolectric.buildActivity(PromotionActivity.class,
                new Intent(app, PromotionActivity.class).putExtra("web_url", "http://127.0.0.1/promo")).setup();
        WebView web = promo.get().findViewById(R.id.notice_webview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "radio://main?stationId=S0101"));
        assertTrue(promo.get().isFinishing());
        Intent back = shadowOf(promo.get()).getResultIntent();
        assertEquals("radio://main?stationId=S0101", back.getDataString());
        assertTrue(back.getBooleanExtra("should_close_exhibition", false));
    }

    @Test
    public void helpMenuEntryOpensHelp() {
        assertTrue(new GlobalMenuHelp(app).getMenuFragment() instanceof HelpAndSupportFragment);
    }

    /** Opens the drawer on a menu the way a jump request does (the drawer's slide finishing at once). */
    private static Fragment jumpTo(MusicRadioMainActivity main, OnJumpToDrawerMenuListener.DrawerMenu menu, String tag) {
        DrawerLayout drawer = main.findViewById(R.id.mr_drawer_layout);
        drawer.closeDrawer(Gravity.START, false);
        ShadowLooper.idleMainLooper();
        main.onJumpToDrawerMenuRequested(menu, new Bundle());
        drawer.openDrawer(Gravity.START, false);
        return shown(main, tag);
    }

    /** The drawer fragment with the tag, once its transaction and view are in place (laid out, to be tapped). */
    private static Fragment shown(MusicRadioMainActivity main, String tag) {
        for (int i = 0; i < 50; i++) {
            Fragment f = main.getFragmentManager().findFragmentByTag(tag);
            if (f != null && f.getView() != null && f.getView().isLaidOut()) {
                return f;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("no " + tag + " in the drawer");
    }
}
