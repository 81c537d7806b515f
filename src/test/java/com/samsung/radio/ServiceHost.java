/*
 * Static helpers that let tests reach the app's playback service and deliver what the harness only
 * records. playback binds to the service and pulls it out of the returned binder by reflection.
 * deliverPlaybackCommands then drains recorded startService intents into that service's
 * onStartCommand. waitWithClock polls while moving the main looper's clock forward, and follow
 * turns the last recorded start of an activity class into a running activity.
 */
package com.samsung.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.playback.PlaybackServiceStub;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.RadioServer;

/** What Android does for a running app and the harness leaves out: started-service intents reach the running service. */
public final class ServiceHost {
    /**
     * Not instantiable; all members are static.
     */
    private ServiceHost() {
    }

    /** The API server stand-in the host runs. */
    public static RadioServer server() {
        return HostApp.server;
    }

    /** The playback service the host runs (reached through the binder it hands out). */
    public static PlaybackService playback(Application app) {
        // A one-slot array lets the anonymous connection write the binder back to this method.
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent("com.samsung.radio.service.player.BIND_SERVICE").setClass(app, PlaybackService.class),
                new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        bound[0] = service;
                    }

                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, 0);
        // Running the main looper lets the bind complete and onServiceConnected fill the slot
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Takes the first declared field of the binder's class whose type is
            // PlaybackServiceStub and asks that stub for its service.
            for (Field f : bound[0].getClass().getDeclaredFields()) {
                if (f.getType() == PlaybackServiceStub.class) {
                    f.setAccessible(true);
                    return ((PlaybackServiceStub) f.get(bound[0])).getService();
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no playback stub behind the binder");
    }

    /** Hands the playback commands the app started (startService) to the playback service, as Android would. */
    public static int deliverPlaybackCommands(Application app, PlaybackService playback) {
        // Idling first runs any posted work that still has to call startService.
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        Intent i;
        // Every recorded start is taken off the list, including ones for other services, which are
        // dropped.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // An explicit intent is matched by its class name, and an implicit one by its action
            // prefix.
            boolean toPlayback = i.getComponent() != null
                    ? PlaybackService.class.getName().equals(i.getComponent().getClassName())
                    : i.getAction() != null && i.getAction().startsWith("com.samsung.radio.service.playback.");
            // Intents with no action, or whose action ends with BIND_SERVICE, are not passed on.
            if (toPlayback && i.getAction() != null && !i.getAction().endsWith("BIND_SERVICE")) {
                // Start ids count up from 1 within this call, so the returned n is the number of
                // commands delivered.
                playback.onStartCommand(i, 0, ++n);
            }
        }
        // Idles again so that work the service posted while handling the commands runs before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return n;
    }

    /**
     * Like AppTestBase.waitFor, but the device clock runs too (50 ms a step), so what the app posts with a delay on its
     * loopers (metadata updates, timers) comes due, as on a device.
     */
    public static boolean waitWithClock(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time, while each round moves the device clock by 50 ms; with
        // a 30 000 ms timeout and at least 20 ms of sleep a round, the device clock moves by at
        // most 1500 × 50 ms, which is 75 s.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and gives up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline.
        return condition.getAsBoolean();
    }

    /** Starts the last activity of this class the app asked for (older start requests are dropped), or null. */
    public static <T extends Activity> ActivityController<T> follow(Application app, Class<T> type) {
        Intent found = null;
        Intent next;
        // Drains all recorded starts; a later match replaces an earlier one, and starts of other
        // classes are discarded.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        // setup brings the activity up to resumed and visible.
        return found == null ? null : Robolectric.buildActivity(type, found).setup();
    }
}
