package com.samsung.radio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.playback.PlaybackService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would on the host: Wi-Fi up, permissions granted, both services bound with their real
 * binders, the API server stand-in on loopback (see HostApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        // each service binds the other as it starts: the radio binder (a field) is mapped first, then the
        // playback service starts and maps the binder it hands out
        ServiceController<MusicRadioService> radio = Robolectric.buildService(MusicRadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicRadioService.class),
                radio.get().onBind(new Intent(app, MusicRadioService.class)));
        PlaybackService playback = Robolectric.setupService(PlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                playback.onBind(new Intent("com.samsung.radio.service.player.BIND_SERVICE")));
        radio.create();
        // the device reports its Wi-Fi connection to the started services
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Lets the main looper run while the app's worker threads talk to the server, until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    protected Intent peekStarted() {
        return shadowOf(app).peekNextStartedActivity();
    }

    /** Starts the activity that the app asked to start last (or null). */
    protected <T extends Activity> ActivityController<T> followStart(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next == null ? null : Robolectric.buildActivity(type, next).setup();
    }
}
