/*
 * Base for deep-link handlers: it reads the link's country and action, asks the subclass for a
 * DeepLinkCommand and, when fromActivity is set, binds the music-radio and playback services and
 * hands both clients to that command. startDeepLink waits on a background thread for the dial
 * fragment to finish loading, then, on the caller's thread, checks country and offline mode and
 * calls runDeepLink. The default runDeepLink starts a second thread that waits for both services
 * and for any prefetch, then posts the command's execute and reset onto handler. Music-radio
 * results and unhandled handler messages go to the command; release hides progress and unbinds.
 */
package com.samsung.radio.deeplink2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.radio.cn.R;
import com.samsung.radio.deeplink.DeepLinkUtils;
import com.samsung.radio.deeplink3.DeepLinkCommand;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.dialog.CreateStationByShare;
import com.samsung.radio.fragment.dialog.DeepLinkNotSupportCountry;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

public abstract class DeepLinkHandler implements ServiceConnection {
    
    /**
     * Sleep per LoadWaitThread tick; with its 120 ticks the fragment gets up to 120 × 500 ms = 60
     * s to finish loading.
     */
    private int loadTimeoutMs = 500;
    // Variables for DeepLink
    protected Context context = null;
    /**
     * -2 means no service callback is registered. bindServices binds only while this is negative,
     * onServiceConnected registers only while it is -2, PrefetchWaitThread keeps waiting while it
     * is -2, and unbindServices resets it to -2.
     */
    protected int connectionId = -2;
    protected Activity activity;
    protected String country;
    protected String action;
    protected FragmentManager fragmentManager;
    /**
     * Built by createWork in the constructor; null when the subclass rejects the action or URI.
     */
    protected DeepLinkCommand work = null;
    protected MusicRadioRemoteClient musicRadioHelper = null;
    protected PlaybackClient playbackHelper = null;
    protected boolean fromActivity = false;
    /**
     * runDeepLink refuses new work while this thread is alive; the thread clears the field itself
     * when it ends.
     */
    private PrefetchWaitThread prefetchThread;
    private boolean workStarted = false;
    /**
     * Set only on the fromActivity path, so toString returns null otherwise.
     */
    private String uriText;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction must happen on a thread with a Looper. -999 only resets, -998 shows the busy
     * toast formatted with 5 and resets, -996 shows the wait-for-prefetch toast and resets, and
     * any other code goes to the command.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case -999:
                    resetWork();
                    break;
                    
                case -998:
                    // Toasts are skipped once release has cleared context.
                    if (context != null) {
                        ToastHelper.showToast(
                                context,
                                String.format(context.getString(R.string.mr_service_busy),
                                        5),
                                        Toast.LENGTH_SHORT);
                    }
                    resetWork();
                    break;
                    
                case -996:
                    if (context != null) {
                        ToastHelper.showToast(
                                context,
                                R.string.share_wait_to_complete_prefeching,
                                Toast.LENGTH_SHORT);
                    }
                    resetWork();
                    break;
                default:
                    if (work != null)
                        work.handleMessage(msg);
                    break;
                }
            }
        }
    };

    // MusicRadioServiceCallback
    private IMusicRadioRemoteServiceCallback mServiceCallback = new IMusicRadioRemoteServiceCallback.Stub() {
        @Override
        public void onMusicServiceResult(int resultKey, int resultsCode, Intent resultObject)
        {
            // A result without an Intent is logged and dropped, so the command is not given a null
            // result object.
            if (resultObject == null) {
                Logger.debug(getLogTag(), "onMusicServiceResult", "object is empty");
                return;
            }
            if (work != null)
                work.onResult(resultKey, resultsCode, resultObject);
        }
    };
    
    protected DeepLinkHandler(Context context, FragmentManager fragmentManager, Uri deeplinkUri, boolean fromActivity)
    {
        // Only the application context is kept here; the Activity is held separately in activity.
        this.context = context.getApplicationContext();

        // Init deeplink
        this.country = DeepLinkUtils.getDeepLinkCmd("country", deeplinkUri);
        // Both country and action are read from the link by name before createWork, which receives
        // the action.
        this.action = DeepLinkUtils.getDeepLinkCmd("action", deeplinkUri);
        this.fromActivity = fromActivity;
        if (this.fromActivity) {
            // On this path the passed context must be an Activity or the cast throws
            // ClassCastException. activity is set before createWork so subclasses can hand it to
            // their commands.
            activity = (Activity) context;
            this.fragmentManager = fragmentManager;
            work = createWork(handler, action, deeplinkUri);
            // bindServices assigns both client instances synchronously, so setServices below
            // receives them even though binding finishes later in onServiceConnected.
            bindServices(this.context);
            if (work != null) {
                work.setFragmentManager(this.fragmentManager);
                work.setServices(musicRadioHelper, playbackHelper);
                workStarted = true;
            }

            // deeplinkUri must be non-null here because toString is called on it.
            uriText = deeplinkUri.toString();
        } else {
            // Without fromActivity no services are bound and the command gets neither fragment
            // manager nor services.
            work = createWork(handler, action, deeplinkUri);
        }

    }
    /**
     * Hides the command's progress, unbinds and cancels any prefetch wait, then drops the context.
     */
    public void release() {
        if (work != null)
            work.hideProgress();  
        unbindServices();
        context = null;
    }
    
    public String toString() {
        return uriText;
    }

    /**
     * True only when a command exists and reports itself valid.
     */
    public boolean isWorkReady() {
        return work != null && work.isValid();
    }

    /**
     * ActionDeepLinkHandler overrides this; the base offers no share callback.
     */
    public CreateStationByShare.ICreateStationByShare  getCreateStationByShare() {
        return null;
    }
    
    /**
     * Offline mode blocks at once. Otherwise a LoadWaitThread polls fragment.isLoadFinished and,
     * if it turns true within the budget, sends a message carrying the fragment to the anonymous
     * Handler, which runs on the caller's thread; if loading does not finish in time no message is
     * sent.
     */
    public void startDeepLink(final RadioDialFragment fragment, final int arg) {
        if (OfflineManager.getInstance().isOfflineMode()) {
            Logger.error(getLogTag(), "startDeepLinkCmd",
                    "Offline mode is activated.. Block DeepLink cmd");
            return;
        } 
        LoadWaitThread waiting = new LoadWaitThread(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                fragment.hideBufferingProgress();
                // A non-empty link country that differs, ignoring case, from the device's country
                // code shows the not-supported dialog instead of running; an empty country matches
                // any device.
                if (!TextUtils.isEmpty(country)
                        && !MusicRadioFeature.getInstance().getCountryCode()
                                .equalsIgnoreCase(country)) {
                    Logger.debug(getLogTag(), "handleMessage", "DeepLinkCountry is not Support ("
                            + country + ")");
                    new DeepLinkNotSupportCountry().show(fragmentManager, "");
                } else if (OfflineManager.getInstance().isOfflineMode()) {
                    Logger.error(getLogTag(), "handleMessage",
                            "Offline mode is activated.. Block DeepLink cmd");
                } else {
                    // msg.obj is the fragment the LoadWaitThread was given.
                    runDeepLink((RadioDialFragment)msg.obj);
                }
            }

        }, fragment, arg);
        waiting.start();
        fragment.showBufferingProgress();
    }
    
    /**
     * Default path, used by ActionDeepLinkHandler: only one prefetch wait runs at a time, and a
     * call while the thread is alive only shows the busy toast.
     */
    protected void runDeepLink(RadioDialFragment fragment) {
        if (prefetchThread != null && prefetchThread.isAlive()) {
            Logger.error(getLogTag(), "startDeepLinkCmd", "Duplicated work");
            if (context != null) {
                ToastHelper.showToast(
                        context,
                        String.format(context.getString(R.string.mr_service_busy),
                                5),
                        Toast.LENGTH_SHORT);
            }
            return;
        }

        // The thread gets the current command; its execution is later posted to handler.
        prefetchThread = new PrefetchWaitThread(work, fragment);
        prefetchThread.start();
        fragment.showBufferingProgress();
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        Logger.debug(getLogTag(), "onServiceConnected",
                "Service is connected (" + className.getShortClassName() + ")");
        
        // Playback connections need no setup here, since PrefetchWaitThread checks
        // playbackHelper.isBound() itself. The music-radio connection registers mServiceCallback
        // once, while connectionId is still -2, and the returned id becomes the command's request
        // code.
        if (className.getShortClassName().contains(PlaybackService.class.getSimpleName())) {
            return;
        } else if (connectionId == -2 && musicRadioHelper != null
                && musicRadioHelper.isBound()) {
            connectionId = musicRadioHelper.registerCallback(mServiceCallback);
            if (work != null) {
                work.setRequestCode(connectionId);
            }
        } else {
            // Reached for any other service and for a repeat music-radio connection after
            // registration.
            Logger.error(getLogTag(), "onServiceConnected", "Unknown Service ("
                    + className.getShortClassName() + ") MusicRadioService("
                    + MusicRadioService.class.getSimpleName() + ")");
            return;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Logger.debug(getLogTag(), "onServiceDisconnected",
                "Service is disconnected (" + className.getShortClassName() + ")");
    }
    
    // Create deeplink work packet corresponding action
    protected abstract DeepLinkCommand createWork(Handler handler, String action, Uri deeplinkUri);

    /**
     * Binds only while no callback is registered; both clients use this handler as their
     * ServiceConnection.
     */
    private void bindServices(Context context) {
        Logger.debug(getLogTag(), "bindService", "bind service");
        if (connectionId < 0) {
            musicRadioHelper = MusicRadioRemoteClient.getInstance(context);
            playbackHelper = PlaybackClient.getInstance(context);
            musicRadioHelper.bindService2(this);
            playbackHelper.bindService2(this);
        } else 
            Logger.debug(getLogTag(), "bindService", "Service is already connected");
    }

    /**
     * Unregisters the callback before unbinding, clears both clients and resets connectionId so a
     * later bindServices would bind again. Cancelling only sets the thread's stopped flag, which
     * its loops check between 500 ms sleeps.
     */
    private void unbindServices() {
        Logger.debug(getLogTag(), "bindService", "unbind service");
        if (musicRadioHelper != null) {
            musicRadioHelper.unregisterCallback(mServiceCallback);
            musicRadioHelper.unbindService2(this);
        }
        if (playbackHelper != null) {
            playbackHelper.unbindService2(this);
        }
        musicRadioHelper = null;
        playbackHelper = null;
        connectionId = -2;
        if (prefetchThread != null) {
            prefetchThread.cancel();
            prefetchThread = null;
        }
    }
    
    /**
     * Runs for each handler failure code: hides the command's progress and marks the work as not
     * started.
     */
    private void resetWork() {
        if(work != null)
        work.hideProgress();
        workStarted = false;
    }
    

    // Wait for the services to connect and for prefetching to finish
    private class PrefetchWaitThread extends Thread {

        /**
         * Set by cancel from another thread; both wait loops check it.
         */
        private boolean stopped = false;
        private RadioDialFragment fragment;
        private DeepLinkCommand work;

        public PrefetchWaitThread(DeepLinkCommand work, RadioDialFragment fragment) {
            this.stopped = false;
            this.work = work;
            this.fragment = fragment;
        }

        public void cancel() {
            stopped = true;
        }

        /**
         * One shared budget of 40 ticks covers two stages: waiting until connectionId is
         * registered and both clients are bound, then, unless the command should finish, waiting
         * until the prefetch request preference turns false. For example, services ready after 6
         * ticks leave 34 ticks, 17 s, for prefetching. Ticks left mean success; none left sends a
         * failure code to handler.
         */
        public void run() {

            // 40 ticks × 500 ms = 20 s in total for both stages.
            int timeTick = 40;

            while (!stopped && timeTick > 0
                    && (connectionId == -2 || playbackHelper == null
                            || !playbackHelper.isBound() || musicRadioHelper == null
                            || !musicRadioHelper.isBound())) {
                timeTick--;
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Logger.error(getLogTag(), "ForeDeepLinkThread", "Service is not connected AppId("
                            + connectionId + ")");
                    if (playbackHelper == null) {
                        Logger.error(getLogTag(), "ForeDeepLinkThread",
                                "mPlaybackServiceHelper is null");
                    } else {
                        Logger.error(getLogTag(), "ForeDeepLinkThread",
                                "mPlaybackServiceHelper connection(" + playbackHelper.isBound()
                                        + ")");
                    }
                    if (musicRadioHelper == null) {
                        Logger.error(getLogTag(), "ForeDeepLinkThread",
                                "mMusicRadioServiceHelper is null");
                    } else {
                        Logger.error(getLogTag(), "ForeDeepLinkThread",
                                "mMusicRadioServiceHelper connection(" + musicRadioHelper.isBound()
                                        + ")");
                    }
                    // -1 ends the wait and forces the failure branch below.
                    timeTick = -1;
                }
            }

            // A command that should finish skips starting and waiting for prefetch.
            if (!work.shouldFinish()) {
                // Starts a cold-start prefetch only if the services became ready in time and no
                // prefetch is already marked as requesting; a non-negative return counts as
                // started and clears the failed flag.
                if (!stopped && timeTick > 0
                        && !PreferencesHelper.getBoolean2("com.samsung.radio.prefetch.manager.prefetch_is_requesting", false)) {
                    if (musicRadioHelper.doColdStartPrefetch(-1) >= 0) {
                        PreferencesHelper.putBoolean2("com.samsung.radio.prefetch.manager.prefetch_failed", false);
                        Logger.debug(getLogTag(), "ForeDeepLinkThread", "Prefetching is started");
                    } else {
                        Logger.debug(getLogTag(), "ForeDeepLinkThread",
                                "Prefetching is not started");
                    }
                }

                // Waits on the remaining ticks while the prefetch request preference is true,
                // stopping early if the command now should finish.
                while (!stopped && timeTick > 0
                        && PreferencesHelper.getBoolean2("com.samsung.radio.prefetch.manager.prefetch_is_requesting", true)
                        && !work.shouldFinish()) {
                    try {
                        if (playbackHelper != null && musicRadioHelper != null) {
                            Logger.debug(getLogTag(), "ForeDeepLinkThread", "Time Tick(" + timeTick
                                    + ") mMusicServiceAppID(" + connectionId + ") MusicRadioService("
                                    + playbackHelper.isBound() + ") PlaybackService("
                                    + playbackHelper.isBound() + ") Prefeching ("
                                    + PreferencesHelper.getBoolean2("com.samsung.radio.prefetch.manager.prefetch_is_requesting", true)
                                    + ")");
                        } else {
                            Logger.debug(getLogTag(), "ForeDeepLinkThread", "Time Tick(" + timeTick
                                    + ") mMusicServiceAppID(" + connectionId
                                    + ") MusicRadioService(null) PlaybackService(null) Prefeching ("
                                    + PreferencesHelper.getBoolean2("com.samsung.radio.prefetch.manager.prefetch_is_requesting", true)
                                    + ")");
                        }
                        timeTick--;
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        timeTick = -1;
                    }
                }

                // A cancelled thread clears its field and returns here without posting the
                // command.
                if (stopped) {
                    prefetchThread = null;
                    return;
                }
            }
            
            // execute and then reset run on handler's thread, in that order.
            if (timeTick > 0) {
                handler.post(new Runnable() {
                    public void run() {
                        work.execute(fragment);
                        work.reset();
                    }
                });
            } else {
                Logger.error(getLogTag(), "ForeDeepLinkThread",
                        "Service is not connected");
                // A timeout while a prefetch is still requesting sends -996 (wait for prefetch);
                // any other timeout or interruption sends -998 (service busy).
                if (PreferencesHelper.getBoolean2("com.samsung.radio.prefetch.manager.prefetch_is_requesting", true)) {
                    handler.sendEmptyMessage(-996);
                } else {
                    handler.sendEmptyMessage(-998);
                }
            }
            // Clearing the field lets runDeepLink start a new thread.
            prefetchThread = null;
        }
    }
    
    private class LoadWaitThread extends Thread {
        private int timeTick= 120;
        private int arg= 0;
        private Handler handler;
        private RadioDialFragment fragment;
        
        public LoadWaitThread(Handler handler, RadioDialFragment fragment, int arg) {
            this.handler = handler;
            this.fragment = fragment;
            this.arg = arg;
        }
        
        /**
         * Polls every loadTimeoutMs for at most 120 ticks; an interrupted sleep does not use up a
         * tick. The message with the fragment in obj and arg in arg1 is sent only if loading
         * finished with ticks left.
         */
        public void run() {
            while (timeTick > 0 && !fragment.isLoadFinished()) {
                try {
                    Thread.sleep(loadTimeoutMs);
                    timeTick--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (timeTick > 0) {
                Message msg = new Message();
                msg.obj = fragment;
                msg.arg1 = arg;
                handler.sendMessage(msg);
            }
            timeTick = 0;
        }
    }
    /**
     * Tag for this class's log lines.
     */
    abstract protected String getLogTag();
}
