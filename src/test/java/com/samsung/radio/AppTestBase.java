/*
 * Sets up each Robolectric test so the app runs against the host. setUpHost grants permissions,
 * registers each service's binder for the other's bindService before either starts, and arms a
 * one-time connectivity broadcast that fires when the first non-splash activity is created or when
 * the test first calls waitFor. Tests then drive the app through helpers that walk the start
 * screens (splash, entry, terms, main), poll with waitFor while real worker threads run, and find
 * or tap views. holdPlaybackThreads runs after each test and parks leftover playback threads on a
 * static latch that the next setUpHost releases.
 */
package com.samsung.radio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.playback.PlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would on the host: Wi-Fi up, permissions granted, both services bound with their real
 * binders, the API server stand-in on loopback (see HostApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public abstract class AppTestBase {
    /**
     * Set anew in every setUpHost from RuntimeEnvironment; all helpers that use shadowOf(app) read
     * it.
     */
    protected Application app;

    @Before
    public void setUpHost() {
        // Null only before the first test of the run, because the latch is created in @After.
        if (playbackHeld != null) playbackHeld.countDown(); // the test before's playback threads go on (see below)
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's permission checks pass with no dialog that the tests would
        // have to answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        // each service binds the other as it starts: the radio binder (a field) is mapped first, then the
        // playback service starts and maps the binder it hands out
        ServiceController<MusicRadioService> radio = Robolectric.buildService(MusicRadioService.class);
        // radio.get() builds the service instance without running onCreate, so its binder can be
        // handed to the shadow before anything tries to bind it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicRadioService.class),
                radio.get().onBind(new Intent(app, MusicRadioService.class)));
        // setupService runs onCreate at once, and the radio mapping above is already in place for
        // the binding it makes.
        PlaybackService playback = Robolectric.setupService(PlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                playback.onBind(new Intent("com.samsung.radio.service.player.BIND_SERVICE")));
        // Created only after both mappings exist, so its own bind to the playback service resolves
        // to the binder registered just before.
        radio.create();
        // The radio service hears the (sticky) connectivity state as it starts. On a device it starts when the first
        // screen after the splash binds it, so the start-client result reaches that screen: the news goes out then,
        // or when the test first lets the app run (waitFor), whichever comes first.
        connectivityNews = () -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Fires on every activity creation, but tellConnectivity clears the runnable, so the
        // broadcast goes out at most once per setUpHost.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                if (!(activity instanceof MusicRadioSplash)) {
                    tellConnectivity();
                }
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * Static so the static waitFor can reach it; reset by each setUpHost and null once the
     * broadcast has gone out.
     */
    private static Runnable connectivityNews;

    private static CountDownLatch playbackHeld;

    /**
     * The app's playback threads outlive the test, and the next test in the class still plays through the first
     * one (its player client is kept in a static). A broadcast such a thread sends while the host tears the test
     * down (no ActivityThread then) kills it, so each waits, its current message done, until the next test is up.
     */
    @After
    public void holdPlaybackThreads() throws InterruptedException {
        // A fresh latch for each teardown, so threads parked now are not released by an older
        // latch that was already counted down.
        playbackHeld = new CountDownLatch(1);
        // Scans every live thread in the JVM for HandlerThreads named "PlaybackService", so
        // threads from any earlier test are found too.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "PlaybackService".equals(t.getName()) && t.isAlive()) {
                CountDownLatch parked = new CountDownLatch(1);
                // Copied to a local so the posted runnable keeps waiting on this latch even after
                // the static is replaced.
                CountDownLatch held = playbackHeld;
                // The runnable runs only after the message the thread is handling now, so the
                // thread parks between messages rather than in the middle of one.
                new Handler(((HandlerThread) t).getLooper()).post(() -> {
                    parked.countDown();
                    try {
                        held.await();
                    } catch (InterruptedException e) {
                        // On interrupt the flag is restored and the runnable returns, so the
                        // thread goes on with its next message.
                        Thread.currentThread().interrupt();
                    }
                });
                // Waits until the thread has really reached the parking runnable; a thread still
                // busy after 10 s is left running, because the result of await is not checked.
                parked.await(10, TimeUnit.SECONDS);
            }
        }
    }

    private static void tellConnectivity() {
        // Taken and cleared before it runs, so a call made while the broadcast is being delivered
        // finds null and sends nothing twice.
        Runnable news = connectivityNews;
        connectivityNews = null;
        if (news != null) {
            news.run();
        }
    }

    /** Lets the main looper run while the app's worker threads talk to the server, until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // Sends the connectivity news if no non-splash activity has been created yet, because the
        // app may be waiting on it.
        tellConnectivity();
        // The deadline is in wall-clock time. Each round idles the looper for 20 ms of fake time
        // and then sleeps 20 ms, so timeoutMs 20000 allows at most about 1000 rounds, fewer if
        // idling is slow.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // the fake clock follows real time, so the app's delayed main-thread work runs too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives the app's real worker threads wall time to finish their server
                // calls, which the looper idle alone does not.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt restores the flag and reports false without checking the condition
                // once more.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts.
        return condition.getAsBoolean();
    }

    protected Intent peekStarted() {
        // Peeks without removing the intent, so a later followStart still finds it.
        return shadowOf(app).peekNextStartedActivity();
    }

    /** Starts the activity that the app asked to start last (or null). */
    protected <T extends Activity> ActivityController<T> followStart(Class<T> type) {
        // Each getNextStartedActivity removes an intent from the shadow's queue. Intents for other
        // activity classes are dropped, so their starts are lost for later calls.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        // setup drives the new activity through create, start and resume, using the app's own
        // intent so its extras and data reach it.
        return next == null ? null : Robolectric.buildActivity(type, next).setup();
    }

    /** The new-user tutorial that the first start opens, closed with its close button (the device then registers). */
    protected void closeTutorial() {
        ActivityController<com.samsung.radio.fragment.TermsAndTutorialActivity> tutorial =
                followStart(com.samsung.radio.fragment.TermsAndTutorialActivity.class);
        // Relies on the tutorial fragment sitting in R.id.ll_tutorial and holding a btn_close
        // view; the click goes through the button's own listener.
        tutorial.get().getFragmentManager().findFragmentById(R.id.ll_tutorial).getView().findViewById(R.id.btn_close).performClick();
    }

    /**
     * The start walk as a user takes it: launcher splash -> entry activity -> terms dialog (both boxes checked,
     * Agree) -> the main activity, returned after its setup. Fails (AssertionError) where a step doesn't come.
     */
    protected ActivityController<MusicRadioMainActivity> startToMain() {
        return startToMain(new Intent(Intent.ACTION_MAIN));
    }

    /** The start walk with the given launching intent (a deep link, the launcher category...). */
    protected ActivityController<MusicRadioMainActivity> startToMain(Intent launch) {
        // setup runs the splash's whole start lifecycle, so whatever it starts is already queued
        // when followStart looks.
        Robolectric.buildActivity(MusicRadioSplash.class, launch).setup();
        ActivityController<MusicRadioEntryActivity> entry = followStart(MusicRadioEntryActivity.class);
        if (entry == null) throw new AssertionError("splash did not start the entry activity");
        agreeTerms(entry.get());
        // The entry starts its next screen only after its worker threads hear back from the
        // server, so the test polls for up to 20 s instead of following at once.
        if (!waitFor(() -> peekStarted() != null, 20000)) throw new AssertionError("entry started nothing after the terms");
        ActivityController<MusicRadioMainActivity> main = followStart(MusicRadioMainActivity.class);
        if (main == null) throw new AssertionError("entry did not start the main activity");
        return main;
    }

    /** A later launch from the launcher, the terms agreed before: splash -> entry -> the main activity, returned after its setup. */
    protected ActivityController<MusicRadioMainActivity> launchAgain() {
        // No agreeTerms step: terms agreed earlier in the test are expected to be remembered, and
        // if the dialog shows instead, the wait below fails.
        Robolectric.buildActivity(MusicRadioSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
        if (followStart(MusicRadioEntryActivity.class) == null) throw new AssertionError("splash did not start the entry activity");
        if (!waitFor(() -> peekStarted() != null, 20000)) throw new AssertionError("entry started nothing");
        ActivityController<MusicRadioMainActivity> main = followStart(MusicRadioMainActivity.class);
        if (main == null) throw new AssertionError("entry did not start the main activity");
        return main;
    }

    /** The user taps the station bar and, in its list, the station of that name. */
    protected void pickStation(View root, String name) {
        // Takes the first view with that id in depth-first order; get(0) throws when the bar is
        // not in the tree.
        find(root, R.id.mr_fake_view).get(0).performClick();
        android.widget.ListView stations = FavoriteSongsTest.firstList(shadowOf(app).getLatestPopupWindow().getContentView());
        int at = FavoriteSongsTest.rowOf(stations, name);
        // A fresh row view is built from the adapter for the click, with the row index passed both
        // as the position and as the id.
        stations.performItemClick(stations.getAdapter().getView(at, null, stations), at, at);
    }

    /** Waits for the entry's terms dialog, checks both boxes and presses Agree. */
    protected static void agreeTerms(Activity entry) {
        DialogFragment terms = termsDialog(entry);
        View root = terms.getDialog().getWindow().getDecorView();
        // Every checkbox in the dialog is clicked once. Clicks toggle, so this leaves them checked
        // only if they start unchecked.
        for (View box : find(root, R.id.mr_checkbox)) {
            box.performClick();
        }
        root.findViewById(R.id.mr_dialog_positive_button).performClick();
    }

    /** Waits (20 s) for the entry's terms dialog (shown once start-client has answered). */
    protected static DialogFragment termsDialog(Activity entry) {
        // Looked up again after the wait because the lambda's result is only a boolean; the dialog
        // appears once the entry has its start-client answer.
        if (!waitFor(() -> entry.getFragmentManager().findFragmentByTag("TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG") != null, 20000)) {
            throw new AssertionError("no terms dialog");
        }
        return (DialogFragment) entry.getFragmentManager().findFragmentByTag("TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG");
    }

    /** A tap sent through v's window (from its decor view) at the middle of v's place on screen, scrolled there first. */
    protected static void tap(View v) {
        // Scrolls v into view first, so the screen location read below lies inside the window and
        // hit testing can reach v.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Both events share t as their down time and carry t + 50 as their event time.
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // Aims at v's centre: a 200 x 80 view at (100, 300) is tapped at (200, 340). The event
            // goes to the root view, so it reaches v only if nothing on top takes it.
            v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, action,
                    at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        }
        // Runs whatever the touch posted, such as the click that a view performs after ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Views under v (itself included) with the id. */
    protected static List<View> find(View v, int id) {
        List<View> out = new ArrayList<>();
        // Pre-order depth-first: the parent comes before its children. The result is an empty list
        // when nothing matches.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /** Whether a TextView under v shows exactly the text. */
    protected static boolean hasText(View v, String text) {
        // An exact match of the whole text, not a substring; the search stops at the first
        // TextView that matches.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
