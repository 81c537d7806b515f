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
import android.widget.TextView;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.PromotionActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.prefs.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 28: the new-user tutorial at the first start, the help page (tips, tutorial from the tips, FAQ link, device id),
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

        // help and support, as the drawer opens it: the device id is shown (none here: the licence library refuses)
        HelpAndSupportFragment help = (HelpAndSupportFragment) jumpTo(main,
                OnJumpToDrawerMenuListener.DrawerMenu.VIEW_HELP_SUPPORTS, "HELP_PAGE_FRAGMENT_TAG");
        String id = MusicRadioApp.getUniqueId();
        assertEquals(id == null ? "" : id, ((TextView) help.getView().findViewById(R.id.mr_device_id)).getText().toString());
        // the FAQ link opens the support site's FAQ page in a browser
        shadowOf(app).clearNextStartedActivities();
        help.getView().findViewById(R.id.mr_help_customer_support_faq).performClick();
        Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertTrue(faq.getDataString(), faq.getDataString().contains("targetUrl=/faq/searchFaq.do"));

        // tips page, and from it the tutorial (the plain one, whatever the country)
        help.getView().findViewById(R.id.mr_help_tips_layout).performClick();
        Fragment tips = shown(main, "TIPS_PAGE_FRAGMENT_TAG");
        assertTrue(tips instanceof TipsPageFragment);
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
        info.getView().findViewById(R.id.mr_help_licenses).performClick();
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

    /** Opens the drawer on a menu the way a jump request does (the drawer's slide finishing at once). */
    private static Fragment jumpTo(MusicRadioMainActivity main, OnJumpToDrawerMenuListener.DrawerMenu menu, String tag) {
        DrawerLayout drawer = main.findViewById(R.id.mr_drawer_layout);
        drawer.closeDrawer(Gravity.START, false);
        ShadowLooper.idleMainLooper();
        main.onJumpToDrawerMenuRequested(menu, new Bundle());
        drawer.openDrawer(Gravity.START, false);
        return shown(main, tag);
    }

    /** The drawer fragment with the tag, once its transaction and view are in place. */
    private static Fragment shown(MusicRadioMainActivity main, String tag) {
        for (int i = 0; i < 50; i++) {
            Fragment f = main.getFragmentManager().findFragmentByTag(tag);
            if (f != null && f.getView() != null) {
                return f;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("no " + tag + " in the drawer");
    }
}
