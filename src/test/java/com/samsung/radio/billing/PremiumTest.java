/*
 * Drives the premium flows on an account signed in through SignInTest's helpers. One test runs a
 * purchase that the billing app leaves unpaid and then a voucher code; the other runs a
 * subscriber's cancel and undo. Each purchase or update is a started-for-result intent that the
 * test takes off the queue and uses to build BillingActivity itself, because Robolectric does not
 * start activities on its own. The main and server fields are set at the start of each test; the
 * instance await and openMenu use main. await advances the main looper and the drawer's scroll,
 * because animations and the drawer's slide open only move when the looper's clock moves.
 */
package com.samsung.radio.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.account.SignInTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.GlobalMenuFragment;
import com.samsung.radio.fragment.global.AbstractGlobalMenuItem;
import com.sec.android.app.billing.service.BillingService;
import com.sec.android.app.billing.service.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Premium: Go Premium, purchase through BillingActivity on the billing stand-in (unpaid), voucher code. */
public class PremiumTest extends AppTestBase {
    /**
     * This stays null until the test sets it; await treats a null activity as having no drawer.
     */
    MusicRadioMainActivity main;
    stubserver.RadioServer server;

    @Test
    public void unpaidPurchaseLeavesUserFreeAndVoucherMakesPremium() throws Exception {
        // The billing app has to be installed before the start, so its service can be bound when
        // the purchase flow needs it.
        installBillingApp();
        server = SignInTest.server();
        server.country = "AU"; // the Go Premium menu is in the countries that sell in the app
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        main = SignInTest.startToMainWithTutorial().get();
        assertTrue(waitFor(() -> SignInTest.signedIn(SignInTest.ACCOUNT), 20000));

        Fragment premium = openMenu("GO_PREMIUM_FRAGMENT");
        assertTrue("products shown", await(() -> premium.getView().findViewById(R.id.mr_btn_subscribe_to_premium) != null, 15000));
        assertTrue("the catalog's price", ((android.widget.TextView) premium.getView().findViewById(R.id.mr_btn_subscribe_to_premium))
                .getText().toString().contains("$4.99"));
        // My subscription opens and closes from its title; in AU the product information title and its button are hidden
        assertFalse(premium.getView().findViewById(R.id.mr_product_information_title_expand_button).isShown());
        View subscriptions = premium.getView().findViewById(R.id.subscription_area);
        tap(premium.getView().findViewById(R.id.mr_my_subscription_title_container));
        assertTrue("My subscription opens", await(() -> subscriptions.isShown() && subscriptions.getHeight() > 0, 5000));
        tap(premium.getView().findViewById(R.id.mr_my_subscription_title_container));
        assertTrue("My subscription closes", await(() -> !subscriptions.isShown(), 5000));
        premium.getView().findViewById(R.id.mr_btn_subscribe_to_premium).performClick();
        assertTrue("subscription info dialog", await(() -> main.getFragmentManager().findFragmentByTag("SubscriptionCancelDialog") != null, 15000));
        assertEquals("Subscribe to Premium now for unlimited skips and offline play?", ((android.widget.TextView) ((android.app.DialogFragment) main.getFragmentManager()
                .findFragmentByTag("SubscriptionCancelDialog")).getDialog().findViewById(R.id.mr_dialog_message)).getText().toString());
        ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("SubscriptionCancelDialog")).getDialog()
                .findViewById(R.id.mr_dialog_positive_button).performClick();
        // Started activities are taken off the queue until one has the buy action; the others are
        // dropped. If none matches, started ends up null and the assertion below fails.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(main).getNextStartedActivityForResult();
        } while (started != null && !"com.samsung.radio.action.buy.subscription".equals(started.intent.getAction()));
        assertNotNull("purchase started", started);
        Intent purchase = started.intent;
        // The purchase intent is replayed into a BillingActivity built by hand, since the tap only
        // queued it.
        ActivityController<BillingActivity> billing = Robolectric.buildActivity(BillingActivity.class, purchase).setup();
        assertTrue("payment asked", await(() -> shadowOf(billing.get()).getLastIntentSenderRequest() != null, 15000));
        ShadowActivity.IntentSenderRequest pay = shadowOf(billing.get()).getLastIntentSenderRequest();
        // Android runs the billing app's payment screen and hands its answer back to BillingActivity
        pay.send();
        // Sending the request queues the payment activity. follow builds that activity, and its
        // result is then passed back to BillingActivity by hand.
        ActivityController<PaymentActivity> payment = SignInTest.follow(PaymentActivity.class);
        shadowOf(billing.get()).callOnActivityResult(pay.requestCode, shadowOf(payment.get()).getResultCode(),
                shadowOf(payment.get()).getResultIntent());
        assertTrue("billing screen closed", billing.get().isFinishing());
        // An unpaid payment must make BillingActivity finish with RESULT_CANCELED and leave the
        // server's user unsubscribed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing.get()).getResultCode());
        assertTrue(server.log.contains("GET product/P01/paymentData"));
        // the purchase check stays in force: nothing was paid, the user stays free on the server and in the app
        assertFalse(server.user("").subscribed);
        // This lets 500 ms of real time pass, so any late change to the subscriber state would
        // show up in the checks below.
        waitFor(() -> false, 500);
        assertFalse(MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser));
        assertFalse(SamsungLogin.getInstance().getUserInfo().isSubscribed());

        // a voucher code from the same screen: a wrong one is refused, a valid one makes the user premium
        billing.pause().stop().destroy();
        // The billing activity was torn down above. The voucher box is found by its view class,
        // first match in pre-order, under Go Premium.
        View voucherBox = find(premium.getView(), com.samsung.radio.view.widget.inputFakeVoucherCodeView.class);
        assertNotNull("voucher box on Go Premium", voucherBox);
        voucherBox.performClick();
        assertTrue(await(() -> main.getFragmentManager().findFragmentByTag("INPUT_VOUCHER_CODE_FRAGMENT") != null
                && main.getFragmentManager().findFragmentByTag("INPUT_VOUCHER_CODE_FRAGMENT").isResumed(), 15000));
        View voucher = main.getFragmentManager().findFragmentByTag("INPUT_VOUCHER_CODE_FRAGMENT").getView();
        ((EditText) voucher.findViewById(R.id.et_input_voucher)).setText("NOT-A-CODE");
        voucher.findViewById(R.id.ok_button).performClick();
        // The wrong code must still reach the server, and the refusal is shown as a toast with the
        // invalid-code text.
        assertTrue(await(() -> server.log.contains("POST order/method/registerVoucher"), 15000));
        assertTrue("invalid-code message", await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && main.getString(R.string.mr_invalid_voucher_code).equals(((android.widget.TextView) org.robolectric.shadows.ShadowToast
                .getLatestToast().getView().findViewById(R.id.mr_toast_txt)).getText().toString()), 15000));
        assertFalse(server.user("").subscribed);
        ((EditText) voucher.findViewById(R.id.et_input_voucher)).setText("VOUCHER2026");
        // A second code is typed into the same field; this one must turn on VoucherUser, set the
        // server's user to subscribed, and enable the subscriber features.
        voucher.findViewById(R.id.ok_button).performClick();
        assertTrue("premium after the voucher", await(() -> MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.VoucherUser), 15000));
        assertTrue(server.user("").subscribed);
        assertTrue(MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser));
        assertTrue(MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.UnlimitedSkip));
        // Settings shows the voucher's period
        View settings = openMenu("SETTINGS_FRAGMENT_TAG").getView();
        // The expected period uses the same form as in SignInTest: the date part of orderStart
        // with dashes turned into dots.
        String period = server.user("").orderStart.split(" ")[0].replace("-", ".");
        assertTrue("voucher period in Settings", await(() -> settings.findViewById(R.id.mr_voucher_period) != null
                && ((android.widget.TextView) settings.findViewById(R.id.mr_voucher_period)).getText().toString().contains(period), 15000));
    }

    @Test
    public void subscriberCancelsAndUndoesCancel() throws Exception {
        installBillingApp();
        server = SignInTest.server();
        server.country = "AU";
        // Only the server's record is changed here, so the app learns of the subscription through
        // its normal sign-in at start-up.
        server.user("").subscribed = true; // a paid order, the test's own call
        server.user("").orderId = "O-16";
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        main = SignInTest.startToMainWithTutorial().get();
        assertTrue(waitFor(() -> MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser), 20000));
        // Settings shows the order; its Learn more link opens Go Premium with the cancel button
        View settings = openMenu("SETTINGS_FRAGMENT_TAG").getView();
        assertTrue("order in Settings", await(() -> settings.findViewById(R.id.mr_premium_title) != null
                && ((android.widget.TextView) settings.findViewById(R.id.mr_premium_title)).getText().toString().startsWith("Premium"), 15000));
        android.widget.TextView title = settings.findViewById(R.id.mr_premium_title);
        ((android.text.Spanned) title.getText()).getSpans(0, title.length(), android.text.style.ClickableSpan.class)[0].onClick(title);
        assertTrue(await(() -> main.getFragmentManager().findFragmentByTag("GO_PREMIUM_FRAGMENT") != null
                && main.getFragmentManager().findFragmentByTag("GO_PREMIUM_FRAGMENT").isResumed(), 15000));
        Fragment premium = main.getFragmentManager().findFragmentByTag("GO_PREMIUM_FRAGMENT");
        // Cancel runs first and undo second, because the button's label changes after a cancel.
        // Each call waits until the server's order status equals the string it is given.
        updateSubscription(premium, R.string.mr_premiumuser_cancel_btn, "04");
        updateSubscription(premium, R.string.mr_premiumuser_cancel_undo_btn, "02");
    }

    /** Taps Go Premium's cancel / undo button showing the label, confirms in BillingActivity; the server's order takes the status. */
    void updateSubscription(Fragment premium, int label, String status) {
        assertTrue(await(() -> find(premium.getView(), com.samsung.radio.view.billing.UpdateSubscriptionView.class) != null
                && ((android.widget.TextView) find(premium.getView(), com.samsung.radio.view.billing.UpdateSubscriptionView.class))
                .getText().toString().equals(main.getString(label)), 15000));
        // the button drops a tap within 500 ms of the one before (InclusiveDelayButton): the user's taps are further apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        find(premium.getView(), com.samsung.radio.view.billing.UpdateSubscriptionView.class).performClick();
        // A one-element array, because the lambda cannot assign to a local variable but can set an
        // array slot.
        ShadowActivity.IntentForResult[] started = {null};
        assertTrue("update started", await(() -> {
            // Inside each poll this drains the queue until the update action appears. Once it has
            // been found, the loop stops, so later polls take nothing more from the queue.
            for (ShadowActivity.IntentForResult s; started[0] == null && (s = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
                if ("com.samsung.radio.action.update.subscription".equals(s.intent.getAction())) started[0] = s;
            }
            return started[0] != null;
        }, 10000));
        ActivityController<BillingActivity> billing = Robolectric.buildActivity(BillingActivity.class, started[0].intent).setup();
        assertTrue("confirm dialog", await(() -> billing.get().getFragmentManager().findFragmentByTag("DIALOG_SUBSCRIPTION_UPDATE_TAG") != null, 15000));
        ((android.app.DialogFragment) billing.get().getFragmentManager().findFragmentByTag("DIALOG_SUBSCRIPTION_UPDATE_TAG"))
                .getDialog().findViewById(R.id.mr_dialog_positive_button).performClick();
        // Both conditions must hold together: the server's orderStatus has taken the new status,
        // and BillingActivity is finishing.
        assertTrue("reached the server", await(() -> status.equals(server.user("").orderStatus) && billing.get().isFinishing(), 15000));
        billing.pause().stop().destroy();
    }

    /**
     * Depth-first and pre-order, with the root checked first; returns the first match, or null
     * when nothing in the tree is of that type.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Installs an enabled billing package, registers BillingService under it with an intent filter
     * for the billing action, and runs the service in-process. A bind to that component then gets
     * the service's binder.
     */
    static void installBillingApp() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.sec.android.app.billing";
        pi.versionCode = 99999999;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName component = new ComponentName(pi.packageName, BillingService.class.getName());
        ServiceInfo si = new ServiceInfo();
        si.packageName = pi.packageName;
        si.name = component.getClassName();
        si.applicationInfo = pi.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateService(si);
        IntentFilter filter = new IntentFilter("com.sec.android.app.billing.action.BILLING");
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, filter);
        BillingService service = Robolectric.setupService(BillingService.class);
        Intent bind = new Intent().setComponent(component);
        // The bind intent carries only the component, so this mapping applies to binds that name
        // BillingService in the billing package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
    }

    /**
     * Uses the main field, so it must not run before a test has set main, or the drawer step is
     * skipped.
     */
    boolean await(BooleanSupplier condition, long timeoutMs) {
        return await(main, condition, timeoutMs);
    }

    /** Like waitFor, but the main looper's clock moves on too (animators, the drawer sliding open). */
    public static boolean await(MusicRadioMainActivity main, BooleanSupplier condition, long timeoutMs) {
        DrawerLayout drawer = main == null ? null : main.findViewById(R.id.mr_drawer_layout);
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // computeScroll moves the drawer's slide on after the clock advances, so drawer checks
            // such as isDrawerOpen can become true.
            if (drawer != null) drawer.computeScroll();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    Fragment openMenu(String tag) {
        return openMenu(main, tag);
    }

    /** Opens the drawer and taps the global menu row of the tag; returns the screen it shows. */
    public static Fragment openMenu(MusicRadioMainActivity main, String tag) {
        DrawerLayout drawer = main.findViewById(R.id.mr_drawer_layout);
        // The result is not checked; if the drawer stays visible, the open below still runs, and
        // the assertion after it catches the failure.
        await(main, () -> !drawer.isDrawerVisible(Gravity.START), 15000); // one closing slides shut first
        main.setDrawerOpen(true);
        assertTrue(await(main, () -> drawer.isDrawerOpen(Gravity.START)
                && main.getFragmentManager().findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG") != null
                && main.getFragmentManager().findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG").getView() != null, 15000));
        GlobalMenuFragment menu = (GlobalMenuFragment) main.getFragmentManager().findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG");
        ListView list = menu.getView().findViewById(R.id.mr_global_menu_list);
        // The row is chosen by the menu tag of its adapter item. If no row matches, nothing is
        // clicked and the assertion below fails with the tag as its message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (tag.equals(((AbstractGlobalMenuItem) list.getAdapter().getItem(i)).getMenuTag())) {
                // A fresh row view is built just for the click, so this does not depend on the
                // ListView having laid out its visible children.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                break;
            }
        }
        assertTrue(tag, await(main, () -> main.getFragmentManager().findFragmentByTag(tag) != null
                && main.getFragmentManager().findFragmentByTag(tag).isResumed(), 15000));
        return main.getFragmentManager().findFragmentByTag(tag);
    }
}
