/*
 * Covers sign-in with the device account: first a start with no account, then a sign-in broadcast,
 * a later subscription, and a sign-out. For each step it checks the server log, the user info held
 * by SamsungLogin and the subscriber features in MusicRadioFeature. Its static helpers are shared
 * with PremiumTest: installSignInApp fakes the account app and its bound service,
 * startToMainWithTutorial walks splash, entry and terms, follow drains the queue of started
 * activities, and count and signedIn read the server and login state. The installs must happen
 * before the broadcast or the start that needs them.
 */
package com.samsung.radio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.msc.sa.service.RequestService;
import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioEntryActivity;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.MusicRadioSplash;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.TermsAndTutorialActivity;
import com.samsung.radio.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.RadioServer;

/** Sign-in: sign-in with the device account through the sign-in stand-in, and the subscriber features it switches. */
public class SignInTest extends AppTestBase {
    /**
     * Shared with PremiumTest, which signs in with the same account.
     */
    public static final String ACCOUNT = "listener@example.com";

    @Test
    public void deviceAccountSignsInAndSubscriptionSwitchesFeatures() throws Exception {
        // no account on the device: the device registers alone
        ActivityController<MusicRadioMainActivity> main = startToMainWithTutorial();
        // With no account installed yet, the start must still produce valid user info through
        // deviceRegister alone; getRegion stays null until an account signs in.
        assertTrue(waitFor(() -> SamsungLogin.getInstance().hasValidUserInfo(), 20000));
        assertNull("no account name", SamsungLogin.getInstance().getUserInfo().getRegion());
        assertTrue(server().log.contains("POST account/method/deviceRegister"));
        assertFalse(server().log.contains("POST account/method/signIn"));

        // the user signs in on the device's account app, which broadcasts it
        installSignInApp(app, ACCOUNT);
        // installSignInApp must come before this broadcast, so the account and the bound request
        // service already exist when the app reacts to it.
        app.sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED"));
        assertTrue("signed in with the device account", waitFor(() -> signedIn(ACCOUNT), 20000));
        assertTrue(server().log.contains("POST account/method/signIn"));
        // past the sign-in's 30 s timeout the user stays signed in; Settings shows the account
        int registered = count("POST account/method/deviceRegister");
        // This moves the main looper's clock on by 31 s at once, with no real waiting. The count
        // taken just above shows that no new deviceRegister follows the timeout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        // waitFor with a condition that is never true just spends 1 s of real time, giving work on
        // other threads a chance to run.
        waitFor(() -> false, 1000);
        assertTrue("still signed in", signedIn(ACCOUNT));
        assertEquals(registered, count("POST account/method/deviceRegister"));
        // openMenu opens the drawer and taps the Settings row, then returns the resumed Settings
        // fragment.
        android.app.Fragment settings = com.samsung.radio.billing.PremiumTest.openMenu(main.get(), "SETTINGS_FRAGMENT_TAG");
        assertEquals(ACCOUNT, ((android.widget.TextView) settings.getView().findViewById(R.id.mr_account_name)).getText().toString());
        assertEquals(View.GONE, settings.getView().findViewById(R.id.mr_sign_in_button).getVisibility());
        MusicRadioFeature features = MusicRadioFeature.getInstance();
        assertFalse("a free user has limited skips", features.isFeatureSupported(RadioFeature.UnlimitedSkip));
        assertFalse(features.isFeatureSupported(RadioFeature.PreviousPlay));
        assertFalse(features.isFeatureSupported(RadioFeature.DisplayPlaylist));
        assertFalse(features.isFeatureSupported(RadioFeature.SubscriptionUser));

        // the server now counts the user as a subscriber: the next sign-in switches the features on
        server().user("").subscribed = true;
        server().user("").orderId = "O-15";
        // Calling doForegroundSigning triggers a new sign-in, which picks up the subscription the
        // server now reports.
        main.get().doForegroundSigning();
        assertTrue(waitFor(() -> features.isFeatureSupported(RadioFeature.SubscriptionUser), 20000));
        assertTrue(features.isFeatureSupported(RadioFeature.UnlimitedSkip));
        assertTrue(features.isFeatureSupported(RadioFeature.PreviousPlay));
        assertTrue(features.isFeatureSupported(RadioFeature.DisplayPlaylist));
        // The user info's nickname must equal the orderId set on the server just above.
        assertEquals("O-15", SamsungLogin.getInstance().getUserInfo().getNickname());
        // the open Settings lists the order with its period; its Learn more opens Go Premium with the cancel button
        View status = settings.getView().findViewById(R.id.mr_user_subscription_status);
        // The expected text is the date part of orderStart, before its first space, with dashes
        // turned into dots; for example "1-2-3 4:5" becomes "1.2.3".
        assertTrue("order in Settings", com.samsung.radio.billing.PremiumTest.await(main.get(), () -> find(status, R.id.mr_subs_expiration).size() == 1
                && com.samsung.radio.HostApp.server.user("").orderStart != null && ((android.widget.TextView) status.findViewById(R.id.mr_subs_expiration)).getText().toString()
                .contains(com.samsung.radio.HostApp.server.user("").orderStart.split(" ")[0].replace("-", ".")), 15000));
        // the period fits on one line of the screen's width
        android.widget.TextView period = status.findViewById(R.id.mr_subs_expiration);
        // laid out now, without running the looper: the new subscriber's dial reset soon replaces Settings
        View decor = main.get().getWindow().getDecorView();
        // Measures the window at its current size and lays it out, so the period's height and line
        // count are real without running the looper.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        assertTrue("period fits", period.getHeight() > 0 && period.getLineCount() == 1);
        android.widget.TextView learnMore = status.findViewById(R.id.mr_learn_more);
        assertEquals(main.get().getString(R.string.mr_learn_more_label), learnMore.getText().toString());
        ((android.text.Spanned) learnMore.getText()).getSpans(0, learnMore.length(), android.text.style.ClickableSpan.class)[0].onClick(learnMore);
        assertTrue(com.samsung.radio.billing.PremiumTest.await(main.get(), () -> main.get().getFragmentManager().findFragmentByTag("GO_PREMIUM_FRAGMENT") != null
                && hasText(main.get().getFragmentManager().findFragmentByTag("GO_PREMIUM_FRAGMENT").getView(),
                main.get().getString(R.string.mr_premiumuser_cancel_btn)), 15000));

        // signed out on the device: the subscription goes, the device registers alone again
        int registrations = count("POST account/method/deviceRegister");
        // The account is removed before the sign-out broadcast, so whatever the app reads in
        // response no longer finds it.
        AccountManager.get(app).removeAccountExplicitly(new Account(ACCOUNT, "com.osp.app.signin"));
        app.sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED"));
        // Both must hold: the subscription has gone, and a new deviceRegister was logged beyond
        // the count taken before sign-out.
        assertTrue(waitFor(() -> !features.isFeatureSupported(RadioFeature.SubscriptionUser)
                && count("POST account/method/deviceRegister") > registrations, 20000));
        assertTrue(waitFor(() -> SamsungLogin.getInstance().hasValidUserInfo(), 15000));
        assertNull(SamsungLogin.getInstance().getUserInfo().getRegion());
        assertFalse(SamsungLogin.getInstance().getUserInfo().isSubscribed());
    }

    /**
     * Counts exact matches only, so a log holding two "POST account/method/deviceRegister" entries
     * gives 2. Any exception from server() becomes an AssertionError, so callers inside lambdas
     * need no throws clause.
     */
    static int count(String request) {
        try {
            RadioServer server = server();
            // The walk holds the server object's monitor, so a writer that locks the same object
            // cannot change the log in the middle of a count.
            synchronized (server) {
                int n = 0;
                for (String s : server.log) if (s.equals(request)) n++;
                return n;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- host

    public static boolean signedIn(String account) {
        // This is false when there is no user info, when the info is not verified, when getRegion
        // differs from the account, or when there is no device id.
        UserInfo info = SamsungLogin.getInstance().getUserInfo();
        return info != null && info.isVerified() && account.equals(info.getRegion()) && info.getDeviceId() != null;
    }

    /** The device's account app (the sign-in stand-in): installed, an account added, its service bound by intent. */
    public static void installSignInApp(android.app.Application app, String account) {
        // The package is installed first; the activity and the account below both refer to its
        // name and its ApplicationInfo.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.osp.app.signin";
        pi.versionCode = 150200;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pi.packageName;
        ai.name = "com.osp.app.signin.AccountView";
        ai.exported = true;
        ai.applicationInfo = pi.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(ai);
        // The account type is the sign-in package's name, the same type that SignInTest removes on
        // sign-out.
        shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.osp.app.signin"));
        // The service runs inside the test process. Any bind using this action and class gets that
        // service's binder, so the app talks to it directly.
        RequestService service = Robolectric.setupService(RequestService.class);
        Intent bind = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE")
                .setClassName("com.osp.app.signin", "com.msc.sa.service.RequestService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
    }

    /** The start walk (splash, entry, terms) to the main activity, and the first-run tutorial it opens. */
    public static ActivityController<MusicRadioMainActivity> startToMainWithTutorial() {
        // The same walk as StartTest's launchEntry, but it uses follow, which throws rather than
        // returning null when the entry activity was not started.
        Robolectric.buildActivity(MusicRadioSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
        ActivityController<MusicRadioEntryActivity> entry = follow(MusicRadioEntryActivity.class);
        assertTrue(waitFor(() -> entry.get().getFragmentManager()
                .findFragmentByTag("TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG") != null, 20000));
        DialogFragment terms = (DialogFragment) entry.get().getFragmentManager()
                .findFragmentByTag("TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG");
        View root = terms.getDialog().getWindow().getDecorView();
        // Every view with the checkbox id is clicked, not just the first, before the positive
        // button is tapped.
        clickAll(root, R.id.mr_checkbox);
        root.findViewById(R.id.mr_dialog_positive_button).performClick();
        // The wait makes sure an activity has been queued, because follow throws at once on an
        // empty queue.
        assertTrue(waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
        ActivityController<MusicRadioMainActivity> main = follow(MusicRadioMainActivity.class);
        // The tutorial activity has to be queued after main; its controller is not kept, only
        // built so that it goes through its lifecycle.
        follow(TermsAndTutorialActivity.class);
        return main;
    }

    /**
     * This consumes the queue in order and drops any intent for another class. For example, with
     * [entry, main] queued, follow(main) discards entry and then builds main. A queued intent with
     * no component throws a NullPointerException.
     */
    public static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent next;
        while ((next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, next).setup();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /**
     * Pre-order over the whole tree, so the root itself is clicked if it has the id.
     */
    static void clickAll(View v, int id) {
        if (v.getId() == id) v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickAll(((ViewGroup) v).getChildAt(i), id);
        }
    }

    /**
     * Only returns HostApp.server; the throws clause lets callers treat it like other server
     * calls.
     */
    public static RadioServer server() throws Exception {
        return com.samsung.radio.HostApp.server;
    }
}
