/*
 * Service hosting playback stubs kept in a map by integer id; lifecycle, binding, start commands
 * and system events are passed to every stub in the map, while one stub is tracked as active and
 * its id is saved in preferences. onCreate registers a system change receiver, binds the remote
 * client, creates three metadata observers registered with MetadataNotifier, and optionally
 * listens for screen on and off to show the custom lock screen. exit runs shutdown, which stops
 * the service, broadcasts the exit and schedules a process kill 3 seconds later; any later bind or
 * start command cancels that pending kill. onDestroy reverses the onCreate registrations, guarded
 * by the running flag so they run once.
 */
package com.samsung.radio.service.playback;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioLockScreenActivity;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.playback.remote.control.BluetoothNotifier;
import com.samsung.radio.service.playback.remote.control.LockScreenController;
import com.samsung.radio.service.playback.remote.control.MetadataNotifier;
import com.samsung.radio.service.playback.remote.control.PlayerNotificationManager;
import com.samsung.radio.service.playback.remote.control.RemoteControlObserver;
import com.samsung.radio.util.Logger;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
 * File that extends Android's Service (uises a PlaybackStub)
 */
public class PlaybackService extends RadioBaseService implements PlaybackSystemChangeReceiver.SystemChangeListener {
    private static final String TAG = PlaybackService.class.getSimpleName();

    /**
     * playback process will be maintained for 3 seconds after the service
     * exits
     */
    private static final int PROCESS_IDLE_TIME_OUT_DELAY = 3000;
    
    /**
     * Names MediaButtonReceiver for AudioManager registration; it is null until onCreate, and the
     * register and unregister methods below depend on it.
     */
    public ComponentName mediaButtonComponent = null;
    public AudioManager audioManager = null;

    /**
     * Handles network changes and player life cycle
     */
    private PlaybackSystemChangeReceiver systemChangeReceiver = null;

    /**
     * Handler used to schedule the process kill
     */
    private static Handler handler = new Handler();

    /**
     * Process will be killed for this runnable
     */
    private static Runnable killProcessRunnable = new Runnable() {
        public void run() {
            Logger.info(TAG, "stop", "process is killed");
            // Kills the whole process by its own pid, so every component running in it ends, not
            // only this service.
            Process.killProcess(Process.myPid());
        }
    };

    /**
     * Connection to communicate with other process
     */
    protected MusicRadioRemoteClient serviceConnection = null;

    /**
     * Boolean that ensures the stop handling is only called once.
     */
    private boolean running = false;

    /**
     * Fair lock, so waiting threads are served in arrival order; in this class only
     * onNetworkStateChanged takes it, using the write lock.
     */
    private ReentrantReadWriteLock stateLock = new ReentrantReadWriteLock(true);

    /**
     * Mirrors the id last written to preferences by setCurrentActiveStub.
     */
    private int activeStubType = 0;

    private PlaybackStub activeStub = null;

    /**
     * HashMap iteration order is unspecified, so when several stubs accept the same binding or
     * command, the one that wins depends on map order.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, PlaybackStub> stubs = new HashMap<Integer, PlaybackStub>();

    /**
     * Built when the service object is constructed, before onCreate, so getActiveStub and
     * onDestroy always have a non-null fallback stored under id 0.
     */
    private PlaybackStub defaultStub = new PlaybackServiceStub(this);

    /**
     * Observes media button events
     */
    private RemoteControlObserver mediaButtonControl = null;

    /**
     * Observer controlling bluetooth meta data
     */
    private RemoteControlObserver auxControl = null;
    
    /**
     * Observer controlling remote control display
     */
    PlayerNotificationManager remoteControl = null;

    /**
     * Returns the static handler shared by all service instances; the process kill is scheduled on
     * the same handler.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "onCreate", "Create Service " + this);

        // Leave the foreground state unless test mode is on
        if (!MusicRadioFeature.getInstance().isTestMode()) {
            // Passing true also removes any notification tied to the foreground state.
            stopForeground(true);
        }

        stubs.put(0, defaultStub);

        // Id 0 always refers to the default stub, both in the map and in the saved preference.
        setCurrentActiveStub(0, defaultStub);

        systemChangeReceiver = new PlaybackSystemChangeReceiver(this);
        // Brings connectivity, shutdown, volume and noisy audio broadcasts to the listener methods
        // of this service.
        systemChangeReceiver.register(this);

        serviceConnection = MusicRadioRemoteClient.getInstance(this);
        // Binds the remote client without a connection callback of its own.
        serviceConnection.bindService2((ServiceConnection) null);

        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.mediaButtonComponent = new ComponentName(getPackageName(),
                MediaButtonReceiver.class.getName());
        
        // Create observers
        mediaButtonControl = new LockScreenController(getApplicationContext(),
                mediaButtonComponent, audioManager);
        // Each observer created here is released and set to null in onDestroy, after it is
        // unregistered from MetadataNotifier.
        remoteControl = new PlayerNotificationManager(getApplicationContext());
        auxControl = new BluetoothNotifier(getApplicationContext());

        // Bind observers to Notifier
        MetadataNotifier.getInstance().registerObserver(mediaButtonControl);
        MetadataNotifier.getInstance().registerObserver(remoteControl);
        MetadataNotifier.getInstance().registerObserver(auxControl);

        // Gates both the work in onNetworkStateChanged and the one-time cleanup in onDestroy.
        running = true;

        // Launch custom Lockscreen
        if (MusicRadioApp.isCustomLockScreenWidgetEnabled()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            // onDestroy unregisters this receiver under the same feature check.
            registerReceiver(screenStateReceiver, intentFilter);
        }

        super.onCreate();

        // Stubs are told about creation only after super.onCreate, so base service setup is
        // complete when they run.
        for (final Entry<Integer, PlaybackStub> stubEntry : stubs.entrySet()) {
            stubEntry.getValue().onServiceCreated();
        }
    }

    /**
     * Centralize work together
     * 
     * @param id
     * @param stub
     */
    public void setCurrentActiveStub(int id, PlaybackStub stub) {
        // The preference is written before the fields, so the saved id and the in-memory id always
        // come from the same call.
        PreferencesHelper.putInt("com.samsung.radio.service.playback.current_active_stub", id);
        activeStubType = id;
        activeStub = stub;
        Logger.info(TAG, "setCurrentActiveStub", "active - " + activeStubType);
    }

    public PlaybackStub getActiveStub() {
        // Falls back to the default stub under id 0, so the result is never null.
        if (activeStub == null) {
            setCurrentActiveStub(0, defaultStub);
        }
        return activeStub;
    }

    /**
     * Launch the lock screen activity unless it is the initial broadcast or
     * the lock screen is already shown
     * 
     * @param isInitialBroadcast
     */
    public void launchLockScreenActivity(boolean isInitialBroadcast) {
        // Returns early only when isLockScreenShown is true and either this is the initial
        // broadcast or the saved shown flag is true. Example: true, not initial, flag false: the
        // activity is launched. If isLockScreenShown is false, it is launched regardless.
        if (MusicRadioApp.isLockScreenShown(isInitialBroadcast)) {
            if (isInitialBroadcast
                    || PreferencesHelper.getBoolean(
                            "com.samsung.radio.lockscreen.is_shown", false)) {
                Logger.info(TAG, "launchLockScreenActivity",
                        "LockScreen KEY_LOCK_SCREEN_IS_SHOWN : true");
                return;
            }
            Logger.info(TAG, "launchLockScreenActivity",
                    "LockScreen KEY_LOCK_SCREEN_IS_SHOWN : false");
        }

        Intent intent = new Intent(this, MusicRadioLockScreenActivity.class);
        // NEW_TASK is required when a service starts an activity; MULTIPLE_TASK allows a further
        // task even if one already exists.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy", "Destroy Services " + this);

        // This live view of the map is reused after super.onDestroy to send onServiceDestroyed.
        final Set<Entry<Integer, PlaybackStub>> stubEntries = stubs.entrySet();

        for (final Entry<Integer, PlaybackStub> stubEntry : stubEntries) {
            stubEntry.getValue().release();
        }

        // Resets the active stub and the saved id to the default, so a later start begins at id 0.
        setCurrentActiveStub(0, defaultStub);

        // take care of broadcast receiver and observer
        if (this.running) {
            // Cleared first, so the observer and receiver cleanup below runs at most once, and
            // later network callbacks are dropped.
            this.running = false;
            
            // Stop notifier
            MetadataNotifier.getInstance().stop();
            
            // Unbind observers
            MetadataNotifier.getInstance().unregisterObserver(mediaButtonControl);
            MetadataNotifier.getInstance().unregisterObserver(remoteControl);
            MetadataNotifier.getInstance().unregisterObserver(auxControl);
            
            // Release observers
            if (mediaButtonControl != null) {
                mediaButtonControl.release();
                mediaButtonControl = null;
            }
            if (remoteControl != null) {
                remoteControl.release();
                remoteControl = null;
            }
            if (auxControl != null) {
                auxControl.release();
                auxControl = null;
            }
            
            // The receiver was registered in onCreate, before running was set, so it is only
            // unregistered inside this guard.
            systemChangeReceiver.unregister(this);
        }

        // Unbind ipc
        serviceConnection.unbindService2((ServiceConnection) null);

        // Same feature check as the registration in onCreate.
        if (screenStateReceiver != null && MusicRadioApp.isCustomLockScreenWidgetEnabled()) {
            unregisterReceiver(screenStateReceiver);
        }
        
        // Notify clients of play service exit
        BroadcastHelper.sendWithFlags(getApplicationContext(),
                new Intent("com.samsung.radio.service.player.exit"));

        // Stubs get onServiceDestroyed after the base class, mirroring the order used in onCreate.
        super.onDestroy();

        for (final Entry<Integer, PlaybackStub> stubEntry : stubEntries) {
            stubEntry.getValue().onServiceDestroyed();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind", "intent - " + intent.getAction());

        /**
         * Reset idle time out delay for process
         */
        scheduleKillProcess(false, 0);

        // The binder comes from the first stub, in map order, that accepts the intent; if none
        // accepts it, null is returned and the bind is refused.
        boolean handled = false;
        IBinder result = null;

        for (final Entry<Integer, PlaybackStub> stubEntry : stubs.entrySet()) {
            handled = stubEntry.getValue().handlesBinding(intent);

            if (handled) {
                result = stubEntry.getValue().getBinder();
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(TAG, "onUnbind", "intent - " + intent.getAction());

        boolean isUnbindHandled = false;

        // True is returned only when the base class agrees and some stub handles this intent; a
        // true result asks the system to call onRebind on a later bind.
        if (super.onUnbind(intent)) {
            for (final Entry<Integer, PlaybackStub> stubEntry : stubs.entrySet()) {
                if (stubEntry.getValue().handlesBinding(intent)) {
                    isUnbindHandled = true;
                    break;
                }
            }
        }

        return isUnbindHandled;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand", "onStartCommand start");

        // A null intent skips the base call, the kill cancellation and all stubs.
        if (null == intent) {
            return START_STICKY_COMPATIBILITY;
        }

        super.onStartCommand(intent, flags, startId);

        /**
         * Reset idle time out delay of process
         */
        scheduleKillProcess(false, 0);

        boolean handled = false;

        // Stops at the first stub that accepts the command; the handled flag is not used
        // afterwards.
        for (final Entry<Integer, PlaybackStub> stubEntry : stubs.entrySet()) {
            handled = stubEntry.getValue().handlesCommand(intent);

            if (handled) {
                break;
            }
        }

        // The intent cannot be null here, and every branch ends in START_NOT_STICKY, so the system
        // does not recreate the service after killing it unless intents are pending.
        if (null != intent) {
            if ("com.samsung.radio.service.player.BIND_SERVICE".equals(intent.getAction())) {
                Logger.info(TAG, "onStartCommand", "Intent => " + intent.getAction());
            } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_EXIT".equals(intent.getAction())) {
                return START_NOT_STICKY;
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onShutdown() {
        // Runs on the device shutdown broadcast and passes it to every stub.
        for (final Entry<Integer, PlaybackStub> stubEntry : stubs.entrySet()) {
            stubEntry.getValue().handleShutdown();
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo info, State state) {
        Logger.debug(TAG, "onNetworkStateChanged",
                "######################## NWSTATUS Received network state");

        // Holds the write lock while stubs react, so concurrent network callbacks pass through
        // them one at a time; finally releases it on both the running path and the early return.
        this.stateLock.writeLock().lock();

        try {

            if (this.running) {
                for (final Entry<Integer, PlaybackStub> stubEntry : stubs.entrySet()) {
                    stubEntry.getValue().onNetworkStateChanged(info, state);
                }
            } else {
                Logger.debug(
                        TAG,
                        "onNetworkStateChanged",
                        "SEMAPHORE1 handleConnectivityChange : returning - 1. running - "
                                + this.running);
                return;
            }
        } finally {
            this.stateLock.writeLock().unlock();
            Logger.debug(TAG, "onNetworkStateChanged",
                    "SEMAPHORE1 handleConnectivityChange exiting");
        }

        // Reached only on the running path, after the lock is released, so notifier observers run
        // outside the lock.
        MetadataNotifier.getInstance().notifyNetworkStateChanged(info, state);
    }

    @Override
    public void onSystemVolumeChanged() {
        for (final Entry<Integer, PlaybackStub> stubEntry : stubs.entrySet()) {
            stubEntry.getValue().onSystemVolumeChanged();
        }
        // Clients are told about the volume change after every stub has seen it.
        BroadcastHelper.sendWithFlags(this, new Intent("com.samsung.radio.service.player.volume_changed"));
        Logger.info(TAG, "onSystemVolumeChanged", "volume is changed");
    }

    @Override
    public void onBecomingNoisy() {
        for (final Entry<Integer, PlaybackStub> stubEntry : stubs.entrySet()) {
            // Called when audio output is about to change to the speaker, for example when
            // headphones are unplugged; each stub decides what to do.
            stubEntry.getValue().onBecomingNoisy();
        }
        Logger.info(TAG, "onBecomingNoisy", "maybe headphone unplugged.");
    }

    /**
     * Receive custom lockscreen screen Off / Screen On event
     */
    BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                    || Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Logger.debug(TAG, "onReceive",
                        "LockScreen Action : " + intent.getAction());

                // A Handler made on the receiver's thread with zero delay defers the playing check
                // until after this onReceive returns.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Only launch the lock screen while the active stub plays
                        if (null == activeStub || !activeStub.isPlaying2()) {
                            Logger.debug(TAG, "onReceive",
                                    "LockScreen isPlaying : false or instance null");
                        } else {
                            // Passes false, so the shown-flag preference alone decides whether
                            // launchLockScreenActivity returns early.
                            launchLockScreenActivity(false);
                        }
                    }
                }, 0);
            }
        }
    };

    /**
     * Full termination: the service stops and the process kill is scheduled.
     */
    public void exit() {
        Logger.info(TAG, "exit", "stop service");
        shutdown(true);
    }

    /**
     * Releases every stub and hides the playback notifications. With terminate set, it stops the
     * service, broadcasts exit, stops the remote client and schedules the kill; without it, it
     * only broadcasts a stop, which acts as a pause.
     */
    private void shutdown(boolean terminate) {
        final Set<Entry<Integer, PlaybackStub>> stubEntries = this.stubs.entrySet();
        for (final Entry<Integer, PlaybackStub> s : stubEntries) {
            s.getValue().release();
        }

        // Remove playback state notification from notification bar
        if (null != remoteControl) {
            // Hide dormancy player if stopping
            if (remoteControl.isDormancyShown()) {
                // The dormancy notification is hidden before the notification manager is
                // unregistered.
                remoteControl.showDormancyNotification(false);
            }

            remoteControl.unregister();
        }
        // Relies on audioManager and mediaButtonComponent set in onCreate.
        unregisterMediaButtonEventReceiver();

        /**
         * When terminating, stop the service, notify clients of the exit and
         * schedule the process kill; otherwise notify that playback stopped
         */
        if (terminate) {
            // stopSelf lets the system run onDestroy later; the broadcast and kill scheduling
            // below still run in this call.
            this.stopSelf();

            // destroy process
            BroadcastHelper.sendWithFlags(getApplicationContext(),
                    new Intent("com.samsung.radio.service.player.exit"));

            if (null != this.serviceConnection) {
                this.serviceConnection.stop();
            }

            // The process dies 3000 ms later unless a bind or start command cancels the kill
            // first.
            scheduleKillProcess(true, PROCESS_IDLE_TIME_OUT_DELAY);
        } else {

            // stop player. it means "pause"
            BroadcastHelper.sendWithFlags(getApplicationContext(),
                    new Intent("com.samsung.radio.service.player.stop"));

        }
    }

    /**
     * Tracks whether a kill is pending, so stubs receive onExitBackground only when a scheduled
     * kill is actually cancelled.
     */
    private boolean killScheduled = false;

    private void scheduleKillProcess(final boolean enable, final int timer) {

        // Any earlier kill is always removed first, so true restarts the timer and false cancels
        // it. Example: exit at 0 ms schedules the kill for 3000 ms; an onBind at 1000 ms removes
        // it, clears the flag and calls onExitBackground on each stub.
        this.handler.removeCallbacks(killProcessRunnable);

        Logger.info(TAG, "scheduleKillProcess", "enable - " + enable + "timer - " + timer);

        if (enable) {
            killScheduled = true;
            /*
             * Kill the process once the timer expires
             */
            this.handler.postDelayed(killProcessRunnable, timer);

            final Set<Entry<Integer, PlaybackStub>> stubEntries = this.stubs.entrySet();

            for (final Entry<Integer, PlaybackStub> s : stubEntries) {
                s.getValue().onEnterBackground();
            }
        } else if (killScheduled) {
            killScheduled = false;

            final Set<Entry<Integer, PlaybackStub>> stubEntries = this.stubs.entrySet();

            for (final Entry<Integer, PlaybackStub> s : stubEntries) {
                s.getValue().onExitBackground();
            }
        }
    }

    public void unregisterMediaButtonEventReceiver() {
        Logger.info(TAG, "unregisterMediaButtonEventReceiver", "remove listener");
        // Removes this package's media button receiver, so MediaButtonReceiver stops getting key
        // broadcasts routed through AudioManager.
        this.audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
    }

    public void registerMediaButtonEventReceiver() {
        Logger.info(TAG, "registerMediaButtonEventReceiver", "add listener");
        // Routes media button broadcasts to MediaButtonReceiver.
        this.audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
    }
}
