/*
 * Robolectric tests drive the settings screen of the main activity against a RadioServer. They
 * check the effect of each tap in the server's request log and its stored user settings. The first
 * test signs in through SignInTest helpers, opens the screen with PremiumTest.openMenu and polls
 * with PremiumTest.await until each change is posted. It then walks the explicit-content age
 * check: it pulls the started certification intent from the activity's shadow, builds that
 * activity, and hands its result back to the main activity. The second test needs no account; it
 * checks that the sign-in prompt does not survive a recreate.
 */
package com.samsung.radio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioCertificationActivity;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.account.SignInTest;
import com.samsung.radio.billing.PremiumTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.ExplicitContentCertifyDialog;
import com.samsung.radio.fragment.dialog.ExplicitContentLoginDialog;
import com.samsung.radio.prefs.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.RadioServer;

/** Settings: the Settings screen's toggles saved to the server for a signed-in user; the explicit-content age check. */
public class SettingsTest extends AppTestBase {
    @Test
    public void togglesAreSavedToTheServerAndExplicitNeedsCertification() throws Exception {
        RadioServer server = SignInTest.server();
        // Stored on the server before sign-in, so the unchecked toggle asserted below can only
        // come from the server's value.
        server.user("").settings.put("autoRotateYn", "0"); // saved from another device before
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        MusicRadioMainActivity main = SignInTest.startToMainWithTutorial().get();
        assertTrue(waitFor(() -> SignInTest.signedIn(SignInTest.ACCOUNT), 20000));
        Fragment settings = PremiumTest.openMenu(main, "SETTINGS_FRAGMENT_TAG");
        View root = settings.getView();
        assertTrue("the server's auto-rotate shown", PremiumTest.await(main,
                () -> !((android.widget.ToggleButton) root.findViewById(R.id.mr_autorotate)).isChecked(), 15000));

        // audio quality: the new quality goes to the server
        String quality = server.user("").settings.optString("audioQuality");
        // Baseline for the save count: the audio wait needs one more saveSettings post than this,
        // and the auto-rotate wait needs two more (saves + 1).
        int saves = count(server, "POST setting/method/saveSettings");
        root.findViewById(R.id.mr_audio_quality_container).performClick();
        assertTrue(PremiumTest.await(main, () -> count(server, "POST setting/method/saveSettings") > saves, 15000));
        assertNotEquals(quality, server.user("").settings.optString("audioQuality"));
        // What the server got is the audio quality index the app stored locally, read with -1 as a
        // default that would never match a real index.
        assertEquals(String.valueOf(PreferencesHelper.getInt("com.samsung.radio.settings.audioquality.index", -1)),
                server.user("").settings.optString("audioQuality"));

        // auto-rotate: the toggle's new state goes to the server
        root.findViewById(R.id.mr_autorotate_container).performClick();
        assertTrue(PremiumTest.await(main, () -> count(server, "POST setting/method/saveSettings") > saves + 1, 15000));
        assertEquals("1", server.user("").settings.optString("autoRotateYn"));
        assertTrue(((android.widget.ToggleButton) root.findViewById(R.id.mr_autorotate)).isChecked());

        // explicit content for a user not certified as adult: the age check dialog, then the certification,
        // which refuses; explicit content stays off on the server
        root.findViewById(R.id.mr_explicit_container).performClick();
        assertTrue(PremiumTest.await(main, () -> certifyDialog(main) != null, 15000));
        // Accepting the age-check dialog is what starts the certification activity for a result.
        certifyDialog(main).getDialog().findViewById(R.id.mr_dialog_positive_button).performClick();
        ShadowActivity.IntentForResult certify;
        // Drains the activities started for a result until the certification one; any other
        // started earlier is skipped, and running out gives null, which the assert below reports.
        do {
            certify = shadowOf(main).getNextStartedActivityForResult();
        } while (certify != null && !MusicRadioCertificationActivity.class.getName().equals(certify.intent.getComponent().getClassName()));
        assertNotNull("certification started", certify);
        ActivityController<MusicRadioCertificationActivity> check =
                Robolectric.buildActivity(MusicRadioCertificationActivity.class, certify.intent).setup();
        // Delivers that screen's result code and intent to the main activity as if the user had
        // come back from it.
        shadowOf(main).receiveResult(certify.intent, shadowOf(check.get()).getResultCode(), shadowOf(check.get()).getResultIntent());
        assertTrue("the refusal reached the account", PremiumTest.await(main,
                () -> "0".equals(com.samsung.radio.account.SamsungLogin.getInstance().getUserInfo().getPromoCode()), 15000));
        // The refusal must stay local: no updateUserInfo post, the server's adult flag stays "N",
        // and explicit stays off both on the server and on the toggle.
        assertFalse(server.log.contains("POST account/method/updateUserInfo"));
        assertEquals("N", server.user("").adultCertifyYn);
        assertNotEquals("1", server.user("").settings.optString("explicit"));
        assertFalse(((android.widget.ToggleButton) root.findViewById(R.id.mr_explicit)).isChecked());

        // rows tapped through the window: the auto-rotate row switches it back off on the server; the linked SNS
        // accounts header opens its collapsed section with the Facebook and Twitter buttons
        tap(root.findViewById(R.id.mr_autorotate_container));
        // Auto-rotate was turned on above, so this second tap has to bring the server's value back
        // to "0".
        assertTrue(PremiumTest.await(main, () -> "0".equals(server.user("").settings.optString("autoRotateYn")), 15000));
        assertFalse(((android.widget.ToggleButton) root.findViewById(R.id.mr_autorotate)).isChecked());
        View facebook = root.findViewById(R.id.mr_sns_account_facebook_button);
        // Before the header is tapped, its section is collapsed and the button is not on screen.
        assertFalse(facebook.isShown());
        tap(root.findViewById(R.id.mr_sns_account_container));
        // A height above zero means the expanded section was laid out, not only made visible.
        assertTrue(PremiumTest.await(main, () -> facebook.isShown() && facebook.getHeight() > 0, 5000));
    }

    @Test
    public void explicitSignInAskClosesWhenTheScreenTurns() {
        // No account is installed here, so the explicit row asks for sign-in instead of the age
        // check.
        ActivityController<MusicRadioMainActivity> main = startToMain();
        followStart(TermsAndTutorialActivity.class);
        PremiumTest.openMenu(main.get(), "SETTINGS_FRAGMENT_TAG").getView().findViewById(R.id.mr_explicit_container).performClick();
        assertTrue("the sign-in ask", waitFor(() -> main.get().getFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ExplicitContentLoginDialog), 5000));
        main.recreate(); // the user turns the device
        // Waits until no ExplicitContentLoginDialog is among the rebuilt activity's fragments.
        assertTrue("the rebuilt ask closes", waitFor(() -> main.get().getFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof ExplicitContentLoginDialog), 5000));
    }

    /**
     * Returns the first ExplicitContentCertifyDialog among the activity's fragments, or null while
     * none is shown; the test polls it as a wait condition.
     */
    static ExplicitContentCertifyDialog certifyDialog(MusicRadioMainActivity main) {
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof ExplicitContentCertifyDialog) return (ExplicitContentCertifyDialog) f;
        }
        return null;
    }

    /**
     * Counts exact matches of the request string in the server's log while holding the server's
     * monitor, so a request logged with any other text is not counted.
     */
    static int count(RadioServer server, String request) {
        synchronized (server) {
            int n = 0;
            for (String s : server.log) if (s.equals(request)) n++;
            return n;
        }
    }
}
