/*
 * Runs the app's background service: client apps bind to an AIDL binder whose calls are passed to
 * the station, song, playlist, sync, notice, billing and offline managers, and most calls return a
 * request id at once while the real result arrives later. Every result goes through
 * onActivityResult, which wraps appId, request id, request type and an Intent in a Message. The
 * static responseHandler then delivers it to the registered remote callbacks. The static
 * callbackList and syncLock are shared by callback registration, the handler and onDestroy.
 * Broadcast receivers registered in onCreate and removed in onDestroy react to connectivity,
 * airplane mode and in-process result messages. A transport listener on the API client prefetches
 * and resends pending requests once the client is ready, and schedules retries when it fails.
 */
package com.samsung.radio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.samsung.radio.ConnectionRetryScheduler;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungAccountManager;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.billing.BillingApi;
import com.samsung.radio.billing.PurchasableItem;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.ChannelItem;
import com.samsung.radio.model.Notice;
import com.samsung.radio.model.PlayReport;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.Seed;
import com.samsung.radio.model.ServiceInfo;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.ResponseCallback;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.net.exception.MobileNetworkConnectException;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.PendingSyncManager;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.offline.OfflineModeListener;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.provider.database.DatabaseManager;
import com.samsung.radio.provider.database.FineTuneTable;
import com.samsung.radio.provider.database.MyStationTable;
import com.samsung.radio.provider.database.NoticeDismissTable;
import com.samsung.radio.provider.database.OfflineStationTrackTable;
import com.samsung.radio.provider.database.PersonalStationSeedTable;
import com.samsung.radio.provider.database.PlayHistoryTable;
import com.samsung.radio.provider.database.PrefetchInfoTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.provider.database.StationTrackTable;
import com.samsung.radio.service.aidl.IMusicRadioRemoteService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.cache.PrefetchFactory;
import com.samsung.radio.service.manager.ISongManager;
import com.samsung.radio.service.manager.ManagerRegistry;
import com.samsung.radio.service.manager.PlaylistOperations;
import com.samsung.radio.service.manager.StationOperations;
import com.samsung.radio.service.manager.SyncOperations;
import com.samsung.radio.service.manager.pizza.NoticeManager;
import com.samsung.radio.service.manager.pizza.OfflineStationManager;
import com.samsung.radio.service.manager.pizza.SongManagerImpl;
import com.samsung.radio.service.manager.pizza.StationManager;
import com.samsung.radio.service.task.AppUpdateCheckTask;
import com.samsung.radio.service.task.StoreDataTask;
import com.samsung.radio.service.tasks.push.AppboyUserDataTask;
import com.samsung.radio.service.tasks.remote.StringRequestTask;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.util.TopActivityChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Main Service for Music Radio application. Implements communication with sub modules and provides control API to clients.
 */
public class MusicRadioService extends RadioBaseService implements
        MusicRadioConstants, ApiListener, OfflineModeListener, RadioBaseService.ServiceCallback {

    private static final String TAG = "MusicRadioService";

    /**
     * Starts as the compiled interface version and is replaced in onCreate by the
     * "aidlInterfaceVersion" property when one is set. Because it is static, the value is shared
     * by every instance and by any code that reads it.
     */
    public static double interfaceVersion = AppVersions.VersionHolder.getVersion();
    private StationOperations stationManager;
    private SyncOperations settingsManager;
    /**
     * Holds the NoticeManager. The binder uses it only for notice and announcement requests.
     */
    private NoticeManager offlineSyncHelper;

    private ISongManager songManager;
    private SamsungAccountManager accountManager;

    /**
     * Used only by the getRandomNumber test call. generateRequestId creates its own Random on each
     * call.
     */
    private final Random random = new Random();

    /**
     * A rolling counter from 1 to 1000 that forms the low part of callback cookies. onCreate
     * resets it to 0.
     */
    private int requestSequence;
    /**
     * Static lock that guards callbackList across registration, unregistration, the handler's
     * broadcast loop and onDestroy. Without it, a callback list killed in onDestroy could be used
     * in the middle of a broadcast.
     */
    private static final Object syncLock = new Object();
    /**
     * Static so that the static responseHandler can reach it. It is null before onCreate and after
     * onDestroy, and the handler drops any result that arrives while it is null.
     */
    private static RemoteCallbackList<IMusicRadioRemoteServiceCallback> callbackList = null;
    /**
     * Set to this at the end of onCreate. The local receiver puts it back on the station manager
     * after each message it handles.
     */
    private ServiceCallback serviceListener;
    private PlaylistOperations playlistManager;
    private BillingApi billingManager;

    /**
     * Installed on RadioApiClient in onCreate. It reports the result of client start-up and any
     * transport errors.
     */
    private ResponseCallback transportListener = new ResponseCallback() {

        @Override
        public synchronized void onResult(boolean result) {
            Logger.info(TAG, "onTransportInitStatus", "onTransportInitStatus " + result);
            if (result) {
                // Prefetching needs the terms to have been accepted and offline mode to be off.
                // Otherwise only the pending requests are resent.
                if (PreferencesHelper
                        .getBoolean("com.samsung.radio.service.terms_conditions_accepted", false)
                        && !OfflineManager.getInstance().isOfflineMode()) {
                    doPrefetch();
                    Logger.info(TAG, "onTransportInitStatus",
                            "doPrefetch is called always for metadata update!");
                }
                // Requests that were queued while the client was down are sent again once start-up
                // succeeds, even when no prefetch ran.
                RadioApiClient.getInstance().resendPendingRequests();
            } else {
                // A failed start-up schedules a retry with status 10002 after 4000 ms. onError
                // schedules the same retry.
                ConnectionRetryScheduler.getInstance(getApplicationContext()).scheduleRetry(
                        10002, true, true, 4000L);
            }
        }

        @Override
        public void onError(Exception exception) {
            Logger.warn(TAG, "onTransportConnectionError", "Transport connection error"
                    + exception);
            ConnectionRetryScheduler.getInstance(getApplicationContext()).scheduleRetry(
                    10002, true, true, 4000L);
        }

        @Override
        public void onException(Exception exception) {
            // Handles a null exception so that the log call never has to concatenate a null.
            if (exception == null) {
                Logger.warn(TAG, "onTransportDataError", "TODO onTransportDataError");
            } else {
                Logger.warn(TAG, "onTransportDataError", "TODO onTransportDataError" + exception);
            }
        }

        @Override
        public void onRuntimeError(RuntimeException exception) {
            exception.printStackTrace();
            Logger.warn(TAG, "onTransportClientError", "TODO onTransportClientError" + exception);
        }

        @Override
        public void onFailure(Exception exception) {
            Logger.warn(TAG, "onTransportTemporaryConectionError",
                    "Transport tomporary connection error" + exception);
            // Retries after a temporary failure use status 10004 by default.
            int initStatus = 10004;
            if (exception instanceof MobileNetworkConnectException) {
                Logger.info(TAG, "onTransportTemporaryConectionError",
                        "user does not allow mobile network.");
                // Switches to status 10007 when the failure is a MobileNetworkConnectException,
                // which the log line describes as the user refusing mobile data.
                initStatus = 10007;
            }
            // Unlike the other two failure paths, this retry has no delay and passes false as its
            // third flag.
            ConnectionRetryScheduler.getInstance(getApplicationContext()).scheduleRetry(initStatus,
                    true, false, 0L);
        }

        @Override
        public void onComplete() {
        }

    };

    /**
     * Registered through LocalBroadcastManager, so it receives only broadcasts sent inside this
     * process. It carries results from other components back into the callback pipeline.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "onReceive", "Local onReceive intent: " + action);

            if ("com.samsung.radio.service.sendmessage".equals(action)) {
                // Missing extras default to -1. An appId of -1 makes the handler deliver the
                // result to every registered callback.
                int appId = intent.getIntExtra("appID", -1);
                int reqID = intent.getIntExtra("reqID", -1);
                int reqType = intent.getIntExtra("reqType", -1);
                Intent resultIntent = (Intent) intent.getParcelableExtra("intent");

                // With updateSeed set, the result must first apply the stored seed and title
                // changes for its request id, through onIntentResult. Otherwise it is forwarded as
                // it is.
                if (intent.getBooleanExtra("updateSeed", false)) {
                    onIntentResult(reqID, resultIntent);
                } else {
                    onActivityResult(appId, reqID, reqType, resultIntent);
                }
                // Puts this service back as the station manager's callback after each message,
                // whichever path the message took.
                stationManager.setCallback(serviceListener);
            }
        }
    };

    /**
     * Registered in onCreate for connectivity changes, the mobile network setting action and the
     * running-now action. It keeps the API client and sign-in in step with the network and tells
     * the UI about the change.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "onReceive", "onReceive intent: " + action);

            if ("com.samsung.radio.service.gear_is_running_now".equals(action)) {
                // For the running-now action, the only step is to log a fresh Intent with the same
                // action through the analytics logger.
                Intent newIntent = new Intent("com.samsung.radio.service.gear_is_running_now");
                AnalyticsLogger.getInstance(getApplicationContext()).logTrackIntent(newIntent);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                    || "com.samsung.radio.service.action.MOBILE_NETWORK_SETTING_CHANGED".equals(action)) {
                String networkState = null;
                // All network handling sits behind the device check in MusicRadioApp. When the
                // check fails, connectivity changes are ignored and no UI broadcast is sent.
                if (MusicRadioApp.isSamsungDevice()) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        networkState = "network-disconnected";
                        Logger.debug(TAG, "onReceive", "networkState : disconnected");
                        // Losing the network stops a running offline station sync. The true
                        // argument matches the value the binder's stop call passes.
                        if (OfflineStationManager.getInstance().isSyncing()) {
                            OfflineStationManager.getInstance().stopOfflineSync(true);
                        }
                    } else {
                        networkState = "network-connected";
                        Logger.debug(TAG, "onReceive", "networkState : connected");

                        // The first connection starts the client. Later connections call
                        // startClientClone and then resend the queued requests.
                        if (!RadioApiClient.getInstance().isInitialized()) {
                            RadioApiClient.getInstance().startClient(0, MusicRadioService.this);
                        } else {
                            Logger.debug(TAG, "onReceive", "startClientClone : called");
                            RadioApiClient.getInstance().startClientClone(0, MusicRadioService.this);
                            RadioApiClient.getInstance().resendPendingRequests();
                        }

                        // Background sign-in runs only when the app is not in the foreground, an
                        // account still needs sign-in and the terms have been accepted.
                        if (!TopActivityChecker.isAppOnTop(getApplicationContext())) {
                            if (accountManager.needsSignIn()
                                    && PreferencesHelper.getBoolean(
                                            "com.samsung.radio.service.terms_conditions_accepted", false)) {
                                accountManager.backgroundSignIn();
                            }
                        }
                    }

                    Intent attachIntent = new Intent();
                    attachIntent.setAction(Intent.ACTION_ATTACH_DATA);
                    attachIntent.addCategory("com.samsung.radio.category.UI_UPDATE");
                    // The URI ends with the network state, for example
                    // ".../connection-state-changed/network-connected", so the main page can
                    // update its connection indicator.
                    attachIntent.setData(Uri.parse(
                            "radio://com.samsung.radio.main-page/connection-state-changed/" + networkState));

                    BroadcastHelper.sendWithFlags(getApplicationContext(), attachIntent);

                }
            }
        }
    };

    /**
     * Reacts only when airplane mode turns on and one of the two offline features is supported. It
     * then either switches straight to offline mode or asks the UI to offer it.
     */
    private BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "AirplaneModeReceiver", "onReceive.");
            String action = intent.getAction();
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                MusicRadioFeature feature = MusicRadioFeature.getInstance();
                
                // Either OfflineMode or OfflineModeOnlyPremium is enough to qualify. Turning
                // airplane mode off passes through without any action.
                if ((feature.isFeatureSupported(MusicRadioFeature.RadioFeature.OfflineMode)
                        || MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.OfflineModeOnlyPremium))
                        && ToastHelper.isAirplaneModeOn(getApplicationContext())) {
                    if (OfflineStationManager.getInstance().isSyncing()) {
                        Logger.info(TAG, "AirplaneModeReceiver",
                                "Offline station sync is in progress");
                        // A running sync is stopped before the UI is told, because a sync cannot
                        // go on without the network.
                        OfflineManager.getInstance().requestOfflineSyncStop(context, false);
                    }

                    Intent newIntent = new Intent();
                    newIntent.setAction(Intent.ACTION_ATTACH_DATA);
                    newIntent.addCategory("com.samsung.radio.category.UI_UPDATE");

                    // have downloaded station =>
                    // DISMISS_AIRPLANE_OFFER_URI_PATH_SEGMENT
                    boolean hasOfflineStations = (RadioContract.OfflineStations
                            .getSyncedStationCount(context) != 0);
                    // If at least one station has been synced, the service enters offline mode and
                    // tells the UI to dismiss the offer. With zero synced stations, it only asks
                    // the UI to show the airplane dialog.
                    if (hasOfflineStations) {
                        Logger.debug(TAG, "AirplaneModeReceiver",
                                "DISMISS_AIRPLANE_OFFER_URI_PATH_SEGMENT.");
                        newIntent.setData(Uri.parse(
                                "radio://com.samsung.radio.main-page/show_airplane_dialog_uri/dismiss_airplane_offer_uri_path_segment"));
                        OfflineManager.getInstance().setOfflineMode(true, null);
                    } else {
                        Logger.debug(TAG, "AirplaneModeReceiver",
                                "SHOW_AIRPLANE_DIALOG_URI_PATH_SEGMENT.");
                        newIntent.setData(Uri.parse(
                                "radio://com.samsung.radio.main-page/show_airplane_dialog_uri/show_airplane_dialog_uri_path_segment"));

                    }
                    BroadcastHelper.sendWithFlags(context, newIntent);

                }
            }
        }

    };

    /**
     * Remote service interface for Client Application
     */
    private final IMusicRadioRemoteService.Stub binder = new IMusicRadioRemoteService.Stub() {

        // The returned value is the cookie under which the callback is registered. The handler
        // sends targeted results only to callbacks whose cookie equals the message's appId.
        @Override
        public int registerCallback(IMusicRadioRemoteServiceCallback cb) {
            return registerCallback2(cb);
        }

        @Override
        public void unregisterCallback(IMusicRadioRemoteServiceCallback cb) {
            unregisterCallback2(cb);
        }

        @Override
        public int samsungLoginRequest() {
            // Hands out a fresh request id and starts nothing. launchSamsungAccount behaves the
            // same way.
            return obtainRequestId();
        }

        @Override
        public boolean requestLogin(String si) {
            // Returns true only when a background sign-in was started. An account that is already
            // signed in gets false and nothing is started.
            if (accountManager.needsSignIn()) {
                accountManager.backgroundSignIn();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean requestLoginIntent(Intent intent) {
            if (accountManager.needsSignIn()) {
                accountManager.handleSignInIntent(intent);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void requestForceLogin() {
            Logger.info(TAG, "requestForceLogin",
                    "Request login to get new accessToken unconditionally.");
            // Signs in again whether or not needsSignIn reports it is required, so that a new
            // access token is obtained.
            accountManager.backgroundSignIn();
        }

        @Override
        public String getSamsungAccount() {
            return accountManager.getAccountName();
        }

        @Override
        public String getSAAccessToken() {
            return accountManager.getAccessToken();
        }

        @Override
        public boolean renewAccessToken() {
            return accountManager.renewAccessToken();
        }

        @Override
        public void showNotificationForSamsungLogin(boolean isShow) {
            accountManager.updateSignInNotification(isShow);
        }

        @Override
        public int launchSamsungAccount(int appId) {
            return obtainRequestId();
        }

        @Override
        public UserInfo getUser(int appId) {
            return accountManager.getUserInfo();
        }

        @Override
        public void updateUserInfo(final boolean isCertified) {
            // The promo code on the cached user info becomes "1" or "0". The time of the change is
            // saved as a 14-digit yyyyMMddHHmmss string in local time.
            accountManager.getUserInfo().setPromoCode(
                    isCertified ? "1" : "0");
            final long time = System.currentTimeMillis();
            Date d = new Date(time);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            PreferencesHelper.putString("com.samsung.radio.certified.date",
                    formatter.format(d));
            // Only a certified user is pushed to the server. The listener ignores the response, so
            // this call reports nothing back to the client.
            if (isCertified) {
                RadioApiClient.getInstance().updateUserInfo(0, new ApiListener() {

                    @Override
                    public void onApiCalled(int reqId, int responseId, int apiId) {
                    }

                    @Override
                    public void onApiHandled(int appId, int reqId, int responseId,
                            int apiId, Object data, Object data2) {
                    }
                }, "1");
            }
        }

        @Override
        public boolean requestNotice(int appId) {
            // Request notice
            return offlineSyncHelper.requestNotices();
        }

        @Override
        public boolean requestInformation(int appId) {
            // Request Information
            return offlineSyncHelper.requestAnnouncements(appId);
        }

        @Override
        public void updateDoNotShowTime(int appId, Notice item) {
            // update do not show time
            NoticeDismissTable.getInstance().saveIfAbsent(item);
        }

        @Override
        public void stop() {
            Logger.info(TAG, "exit", "stop service");
            // stopSelf ends the started state. Android keeps a bound service alive until every
            // client has unbound.
            stopSelf();
        }

        @Override
        public int getRandomNumber(int appID) {
            Logger.debug(TAG, "getRandomNumber", "Remote Test API ");
            int reqID = obtainRequestId();

            // Test hook. It draws a value from 0 to 99 and sends it through the normal callback
            // path with request type -1, which lets clients check the round trip.
            int randomNumber = random.nextInt(100);
            Intent i = new Intent();
            i.putExtra("RandomTestValue", randomNumber);
            onActivityResult(appID, reqID, -1, i);
            return reqID;
        }

        @Override
        public int doColdStartPrefetch(int appID) {
            Logger.debug(TAG, "doColdStartPrefetch", "call Prefetch ");
            // Returns -1 when the prefetcher says it is not prefetching. Otherwise it returns a
            // fresh id that no later result is tied to.
            int reqID = -1;
            if (PrefetchFactory.createPrefetcher(getApplicationContext()).isPrefetching()) {
                reqID = obtainRequestId();
            } else {
                Logger.debug(TAG, "doColdStartPrefetch",
                        "prefetch is not requested. because of some reason.");
            }
            return reqID;
        }

        @Override
        public void doWarmStartStationsCheck(int appID) {
            // A warm start starts the prefetch with no checks, unlike doPrefetch, which checks two
            // preference flags first.
            PrefetchFactory.createPrefetcher(getApplicationContext()).startPrefetch();
        }

        @Override
        public void cancelPrefetch(int appId) {
            PrefetchFactory.createPrefetcher(getApplicationContext()).stopPrefetch();
        }

        @Override
        public int addToMyStations(int appId, Station station, String eventtab, boolean isFirstTime) {

            // The settings manager gets the service listener directly and returns its own request
            // id.
            return settingsManager.addToMyStationsWithCallback(serviceListener, appId, station, eventtab,
                    isFirstTime);
        }

        @Override
        public int removeFromMyStations(int appId, String stationId) {
            Logger.debug(TAG, "removeFromMyStations", "appId: " + appId + ", Station Id: " + stationId);
            // The removal runs on the calling thread, but the result still arrives through the
            // callback as type 213. responseType is 0 when the manager reports success and 1
            // otherwise, and responseData is the station id.
            int reID = obtainRequestId();
            
            Intent i = new Intent();
            if(stationManager.removeStationById(stationId)){
                i.putExtra("responseType", 0);
            }else{
                i.putExtra("responseType", 1);
            }
            i.putExtra("responseData", stationId);
            onActivityResult(appId, reID, 213, i);
            return reID;
        }

        @Override
        public int updatePersonalStationToServer(int appId, Station station) {
            int reID = obtainRequestId();
            
            // A null station is answered at once with responseType 4 and null data, under type
            // 214, without touching the station manager.
            if(station==null) {
                Intent intent = new Intent();
                intent.putExtra("responseType", 4);
                intent.putExtra("responseData", station);
                onActivityResult(appId, reID, 214, intent);
            } else {
                Logger.debug(TAG, "updatePersonalStationToServer", "appId: " + appId + ", Station: " + station.getStationTitle());
                stationManager.saveStation(station);
                
                Intent i = new Intent();
                i.putExtra("responseType", 0);
                i.putExtra("responseData", station);
                onActivityResult(appId, reID, 214, i);
            }
            return reID;
        }

        @Override
        public int updateBlockedTracksToServer(int appId, Station station) {
            int reID = obtainRequestId();
            boolean result = false;
            if(station!=null) {
                // isType02 stations go through saveStation and all others through updateStation. A
                // null station leaves result false and is reported as responseType 1 under type
                // 219.
                if(station.isType02()) {
                    result = stationManager.saveStation(station);
                } else {
                    result = stationManager.updateStation(station);
                }
            }
            
            Intent i = new Intent();
            if(result) {
                Logger.debug(TAG, "updateBlockedTracksToServer", "Station: " + station.getStationTitle() + ", isPersonalStation: " + station.isType02());
                i.putExtra("responseType", 0);
                i.putExtra("responseData", station);
            } else {
                i.putExtra("responseType", 1);
            }
            onActivityResult(appId, reID, 219, i);
            return reID;
        }

        @Override
        public boolean renameMyStation(int appId, String stationId, String name) {
            Logger.debug(TAG, "renameMyStation", "appId: " + appId + ", Station Id: " + stationId + ", Name: " + name);
            return stationManager.renameStation(appId, stationId, name);
        }
        
        @Override
        public boolean updateMyStationsOrdinal(int appId, Station[] stationArr) {
            Logger.debug(TAG, "updateMyStationsOrdinal", "appId: " + appId);
            return stationManager.updateMyStationOrdinals(stationArr);
        }
        
        @Override
        public boolean toggleGenreVisiblity(int appId, String[] stationsToHide) {
            Logger.debug(TAG, "toggleGenreVisiblity", "appId: " + appId);
            return stationManager.toggleGenreVisibility(stationsToHide);
        }

        @Override
        public int updatePersonalStations(int appId, Station station, String event, boolean isConnecting) {
            Logger.debug(TAG, "updatePersonalStations", "appId: " + appId);
            // The single station is wrapped in a list because the manager and onIntentResult both
            // work on lists of stations.
            List<Station> stationList = new ArrayList<Station>(1);
            stationList.add(station);
            int requestId = stationManager.updatePersonalStations(appId, stationList, event, isConnecting);
            // Keeps the station list under the returned id with request type 210. When the
            // matching local broadcast arrives with updateSeed set, onIntentResult takes it back
            // out and applies its seed and title changes.
            addRequestElement(requestId, new RequestElement(appId, requestId, 210, stationList));
            return requestId;
        }

        @Override
        public String getFirstSpotLightStationID(int appId) {
            Logger.debug(TAG, "getFirstSpotLightStationID", "appId: " + appId);
            String result = stationManager.getFirstSpotlightStationId();
            Logger.debug(TAG, "getFirstSpotLightStationID", "FirstStation ID : " + result);
            return result;
        }

        @Override
        public int getPersonalStation(int appId, String stationId) {
            Logger.debug(TAG, "getPersonalStation", "appId: " + appId);
            return stationManager.fetchPersonalStation(appId, stationId);
        }

        @Override
        public int getGenreStationAndForcePlay(int appId, String stationId, boolean forcePlay) {
            Logger.debug(TAG, "getGenreStationAndForcePlay", "appId: " + appId);
            // The request id is created here and passed to the manager, so the caller has it
            // before the fetch completes.
            int requestId = obtainRequestId();
            stationManager.fetchGenreStation(appId, requestId, stationId, forcePlay);
            return requestId;
        }
        
        @Override
        public boolean checkContainingMyStation(int appId, String stationId) {
            Logger.debug(TAG, "checkContainingMyStation", "appId: " + appId);
            return stationManager.isInMyStations(stationId);
        }

        @Override
        public boolean isGenreStation(int appId, String stationId) {
            Logger.debug(TAG, "isGenreStation", "appId: " + appId);
            return stationManager.isGenreStation(stationId);
        }

        @Override
        public boolean isVisibleStation(int appId, String stationId) {
            Logger.debug(TAG, "isVisibleStation", "appId: " + appId);
            return stationManager.isVisibleStation(stationId);
        }

        @Override
        public Station getStationById(int appId, String stationId) {
            Logger.debug(TAG, "getStationById", "appId: " + appId + " StationId: " + stationId);
            return stationManager.getStation(stationId);
        }

        @Override
        public boolean isExistStation(int appId, String stationId) {
            Logger.debug(TAG, "isExistStation", "appId: " + appId);
            return stationManager.stationExists(stationId);
        }
        
        @Override
        public String getGenreName(int appId, String stationId) {
            Logger.debug(TAG, "getGenreName", "appId: " + appId);
            return stationManager.getGenreName(stationId);
        }
        
        @Override
        public int getMyStationCount(int appId) {
            // Counts the rows in the local table directly. There is no network round trip and no
            // callback.
            return MyStationTable.getInstance().countAll();
        }

        @Override
        public int createPersonalStation(int appId, String name, String newCoreSeedID,
                Artist artist, Track track) {
            Logger.debug(TAG, "createPersonalStation", "appId: " + appId);
            int requestId = stationManager.createStationFromTrack(appId, name, newCoreSeedID, artist, track);
            // The custom event is logged after the request is issued, whatever the outcome.
            AppboyManager.getHandler().logCustomEvent(getApplicationContext(), "Custom Station Count");
            return requestId;
        }
        
        @Override
        public int searchAllRequest(int appId, String keyword) {
            Logger.debug(TAG, "searchAllRequest", "appId: " + appId);
            return stationManager.searchAll(appId, keyword);
        }

        @Override
        public int searchSongRequest(int appId, String keyword) {
            Logger.debug(TAG, "searchSongRequest", "appId: " + appId);
            return stationManager.searchSongs(appId, keyword);
        }

        @Override
        public int searchArtistRequest(int appId, String keyword) {
            Logger.debug(TAG, "searchArtistRequest", "appId: " + appId);
            return stationManager.searchArtists(appId, keyword);
        }

        @Override
        public int searchStationRequest(int appId, String keyword) {
            Logger.debug(TAG, "searchStationRequest", "appId: " + appId);
            return stationManager.searchStations(appId, keyword);
        }

        @Override
        public int searchAutoCompleteRequest(int appId, String keyword) {
            Logger.debug(TAG, "searchAutoCompleteRequest", "appId: " + appId);
            return stationManager.searchAutoComplete(appId, keyword);
        }

        @Override
        public int searchAutoCompleteArtistRequest(int appId, String keyword) {
            Logger.debug(TAG, "searchAutoCompleteArtistReques", "appId: " + appId);
            return stationManager.searchAutoCompleteArtists(appId, keyword);
        }

        @Override
        public int searchPromotionRequest(int appId) {
            Logger.debug(TAG, "searchPromotionRequest", "appId: " + appId);
            return stationManager.searchPromotions(appId);
        }

        @Override
        public int searchCountRequest(int appId, String keyword) {
            Logger.debug(TAG, "searchCountRequest", "appId: " + appId);
            return stationManager.searchCount(appId, keyword);
        }

        @Override
        public int getAllMyStations(int appId) {
            Logger.debug(TAG, "getMyStations", "appId: " + appId);
            // Do Sync Task
            int requestId = obtainRequestId();
            // The returned id is not passed to startSync. No result carrying this id comes from
            // the sync itself.
            ManagerRegistry.getSyncManager().startSync();
            return requestId;
        }

        @Override
        public void cancelRequest(int reqID) {
            Logger.debug(TAG, "apiCancelRequest", "reqID: " + reqID);
            // -1 is the id returned when no request was made, for example by doColdStartPrefetch
            // or the fine-tune calls, so it is skipped.
            if (reqID != -1) {
                RadioApiClient.getInstance().cancelRequest(reqID);
            }
        }

        @Override
        public int getHiddenStationInfo(int appId, String stationId) {
            Logger.debug(TAG, "getStationInfo", "appId: " + appId);
            return stationManager.fetchHiddenStationInfo(appId, stationId);
        }
        @Override
        public int addFavoriteTracks(int appId, String stationHash, String trackId, boolean isPersonalStation) {
            int requestId = obtainRequestId();
            Track track = null;
            // Offline mode reads the offline track table and otherwise the streaming track table,
            // both keyed by station hash and track id.
            if (!OfflineManager.getInstance().isOfflineMode()) {
                track = StationTrackTable.getInstance().getTrackByStation(stationHash, trackId);
            } else {
                track = OfflineStationTrackTable.getInstance().getTrackByStation(stationHash, trackId);
            }
            
            // If neither table has the track, the play history is tried next. responseType 4 with
            // null data is reported under type 103 when the history has no matching report or its
            // report holds no track.
            if (track == null) {
                PlayReport existingEvent = PlayHistoryTable.getInstance().findByTrackAndStation(
                        stationHash, trackId);
                if (existingEvent == null) {
                    Intent intent = new Intent();
                    intent.putExtra("responseType", 4);
                    intent.putExtra("responseData", track);
                    onActivityResult(appId, requestId, 103, intent);
                    return requestId;
                }

                track = existingEvent.getTrack();
                if (track == null) {
                    Intent intent = new Intent();
                    intent.putExtra("responseType", 4);
                    intent.putExtra("responseData", track);
                    onActivityResult(appId, requestId, 103, intent);
                    return requestId;
                }
                Logger.debug(TAG, "addFavoriteTracks", "track is from playEvent");
            }
            Logger.debug(TAG, "addFavoriteTracks", "appId: " + appId + ", Track: " + track.getTrackTitle());
            Intent intent = new Intent();
            // responseType is 0 when the song manager adds the favorite and 1 otherwise. The track
            // itself is sent back as responseData.
            if(songManager.addFavoriteTrack(track, isPersonalStation)){
                intent.putExtra("responseType", 0);
            }else{
                intent.putExtra("responseType", 1);
            }
            intent.putExtra("responseData", track);
            onActivityResult(appId, requestId, 103, intent);
            return requestId;
        }

        @Override
        public int deleteFavoriteTracks(int appId, String stationHash, String trackId) {
            // The response data carries both keys, [stationHash, trackId], so that the client can
            // match the reply to the row it deleted.
            ArrayList<String> moreInfo = new ArrayList<String>();
            moreInfo.add(stationHash);
            moreInfo.add(trackId);

            Logger.debug(TAG, "deleteFavoriteTracks", "appId: " + appId + ", Track ID: " + stationHash);
            
            int requestID = obtainRequestId();
            Intent intent = new Intent();
            if (songManager.deleteFavoriteTrack(stationHash, trackId)) {
                intent.putExtra("responseType", 0);
            } else {
                intent.putExtra("responseType", 1);
            }

            intent.putStringArrayListExtra("responseData", moreInfo);
            onActivityResult(appId, requestID, 105, intent);
            return requestID;
        }

        // Check Application Update
        @Override
        public int checkAppUpdate(int appID){
            int reqID = obtainRequestId(); // Request Id
            // The task gets the service as its listener together with the app and request ids. Its
            // result is expected to come back through the callback path under this id.
            AppUpdateCheckTask task = new AppUpdateCheckTask(getApplicationContext(), appID, reqID, MusicRadioService.this);
            task.requestAppUpdateCheck();
            return reqID;
        }

        @Override
        public int getStoreData(int appID) {
            int reqID = obtainRequestId(); // Request Id
            StoreDataTask task = new StoreDataTask(getApplicationContext(), appID, reqID, MusicRadioService.this);
            task.requestStoreData();
            return reqID;
        }
        
        @Override
        public boolean saveSettings(int appId, int configuration){
            boolean isSuccess = settingsManager.saveSettings(configuration);
            return isSuccess;
        }
        
        @Override
        public String[] getSubscriptionList(int appId) {
            Logger.error(TAG, "getSubscriptionList", "unused method!");
            return null;
        }
        
        @Override
        public int loadSettings(int appID){
            return settingsManager.loadSettings();
        }
        
        @Override
        public int insertFineTuneSetting(int appId, String ids, String title,
                String description, String imageUrl, int size) {
            Logger.debug(TAG, "insertFineTuneSetting", "MusicRadioService.insertFineTuneSetting");
            ChannelItem channelItem = ChannelItem.create(ids, title, description, imageUrl, size);
            FineTuneTable.getInstance().insertModel(channelItem, true);
            // Writes the row at once and returns -1, meaning no asynchronous result will follow.
            return -1;
        }
        
        @Override
        public int updateFineTuneSetting(int appId, String ids, String title,
                String description, String imageUrl, int size) {
            Logger.debug(TAG, "updateFineTuneSetting", "MusicRadioService.updateFineTuneSetting");
            ChannelItem channelItem = ChannelItem.create(ids, title, description, imageUrl, size);
            // A station fine-tuned for the first time has no row to update yet: it gets one.
            if (FineTuneTable.getInstance().updateModel(channelItem) == 0) {
                FineTuneTable.getInstance().insertModel(channelItem, true);
            }
            return -1;
        }
        
        @Override
        public int requestLyrics(int appId, String trackId, String stationId) {
            // Passes the track and station to verifyStation and returns -1, so this call never
            // gets its own request id.
            SongManagerImpl.getInstance().verifyStation(appId, trackId, stationId);
            return -1;
        }

        @Override
        public boolean requestAppReset(int appId) {
            Logger.info(TAG, "requestAppReset", "");
            // Pending requests are cancelled before the database, prefetch buffer, preferences and
            // station cache are wiped. The client is restarted last so that it starts from the
            // cleared state.
            RadioApiClient.getInstance().cancelAllRequests();
            DatabaseManager.getInstance().resetDatabase(0);
            PrefetchFactory.createBuffer(getApplicationContext()).clear();
            PreferencesHelper.clear();
            StationManager.getInstance().clearStations();
            MusicRadioFeature.getInstance().setCountryStatus(0);
            RadioApiClient.getInstance().startClient(0, MusicRadioService.this);
            return true;
        }

        @Override
        public boolean verifyTracks(int appId, String stationId, int requestedTrackCount) {
            // Always returns true. Whether the tracks were verified is left to SongManagerImpl.
            SongManagerImpl.getInstance().verifyTrack(appId, stationId, requestedTrackCount);
            return true;
        }

        @Override
        public double getAIDLVersion() {
            // Returns the compiled version, not interfaceVersion, which onCreate may have replaced
            // with the property value.
            return AppVersions.VersionHolder.getVersion();
        }
        
        @Override
        public ServiceInfo getServiceInfo() {
            ServiceInfo info = ServiceInfo.create();
            return info;
        }
        
        @Override
        public int getAppboyUserData(int appID){
            int reqID = obtainRequestId(); // Request Id
            AppboyUserDataTask task = new AppboyUserDataTask(getApplicationContext(), appID, reqID, MusicRadioService.this);
            task.sendRequest();
            return reqID;
        }
        
        @Override
        public int createPlaylist(int appId, String name) {
            Logger.debug(TAG, "createPersonalStation", "appId: " + appId);
            return playlistManager.createPlaylist(appId, name);
        }
        
        @Override
        public int removePlaylists(int appId, String[] playlistIds) {
            Logger.debug(TAG, "removePlaylists", "appId: " + appId);
            // The AIDL arrays are copied into ArrayLists because the playlist manager takes lists.
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(playlistIds));
            return playlistManager.removePlaylists(appId, list);
        }

        @Override
        public int updatePlaylists(int appId, int c, Playlist[] playlists) {
            Logger.debug(TAG, "updatePlaylists", "appId: " + appId);
            ArrayList<Playlist> list = new ArrayList<Playlist>(Arrays.asList(playlists));
            return playlistManager.updatePlaylists(appId, c, list);
        }

        @Override
        public int addPlaylistSongs(int appId, String playlistId, Track[] track) {
            Logger.debug(TAG, "addPlaylistSongs", "appId: " + appId);
            ArrayList<Track> list = new ArrayList<Track>(Arrays.asList(track));
            return playlistManager.addTracksToPlaylist(appId, playlistId, list);
        }

        @Override
        public int removePlaylistSongs(int appId, String playlistId, String[] trackId) {
            Logger.debug(TAG, "removePlaylistSongs", "appId: " + appId);
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(trackId));
            return playlistManager.removePlaylistSongs(appId, playlistId, list);
        }

        @Override
        public int updatePlaylistSongs(int appId, int c, PlaylistTrack[] track) {
            Logger.debug(TAG, "updatePlaylistSongs", "appId: " + appId);
            ArrayList<PlaylistTrack> list = new ArrayList<PlaylistTrack>(Arrays.asList(track));
            return playlistManager.updatePlaylistSongs(appId, c, list);
        }

        @Override
        public void syncPlaylists() {
            Logger.debug(TAG, "syncPlaylists", "");
            playlistManager.syncPlaylist();
        }

        @Override
        public int removeOldestPlaylistSongs(int appId, String playlistId) {
            return playlistManager.removeOldestPlaylistSong(appId, playlistId);
        }

        @Override
        public int getProductList(int appId) {
            Logger.debug(TAG, "getProductList", "appId: " + appId);
            // The billing calls pass straight to the billing manager and return its request id or
            // value. Their results come back through onApiHandled.
            return billingManager.requestProductList(appId);
        }

        @Override
        public int getPaymentData(int appId, PurchasableItem item) {
            Logger.debug(TAG, "getProductList", "appId: " + appId);
            return billingManager.requestPayment(appId, item);
        }

        @Override
        public int updateSubscriptionStatus(int appId, String[] productList) {
            Logger.debug(TAG, "getProductList", "appId: " + appId);
            return billingManager.requestSubscriptionUpdate(appId, productList);
        }

        @Override
        public int registerVoucherCode(int appId, String voucherCode) {
            Logger.debug(TAG, "registerVouchercode", "appId: " + appId);
            return billingManager.requestSubscriptionChange(appId, voucherCode);
        }

        @Override
        public int checkSubscriptionUser(int appId) {
            Logger.debug(TAG, "checkSubscriptionUser", "appId: " + appId);
            return billingManager.requestSubscriptionCheck(appId);
        }

        @Override
        public int getBillingUpdateVersion(int appId) {
            Logger.debug(TAG, "getBillingUpdateVersion", "appId: " + appId);
            return billingManager.getDeployedCode();
        }

        @Override
        public int markOfflineStation(int appId, String[] stationIds) {
            // The service is passed as the listener, so mark and unmark results arrive through
            // onApiHandled.
            return OfflineStationManager.getInstance().markOfflineStations(appId, stationIds, MusicRadioService.this);
        }

        @Override
        public int unmarkOfflineStation(int appId, String[] stationIds) {
            return OfflineStationManager.getInstance().unmarkOfflineStations(appId, stationIds, MusicRadioService.this);
        }

        @Override
        public void syncAllOfflineStations() {
            // The true argument has the same meaning as fromApp in onStartCommand: the request
            // came from the app itself.
            OfflineStationManager.getInstance().syncAllOfflineStations(true);
        }

        @Override
        public void syncOfflineStation(String[] stationIds) {
            OfflineStationManager.getInstance().syncOfflineStations(stationIds);
        }

        @Override
        public int getSyncProgress(String stationId) {
            return OfflineStationManager.getInstance().getStationSyncProgress(stationId);
        }
        @Override
        public void stopSyncAllOfflineStation() {
            // Stops every offline station sync. stopSyncOfflineStation cancels only the given
            // station ids.
            OfflineStationManager.getInstance().stopOfflineSync(true);
        }

        @Override
        public void stopSyncOfflineStation(String[] stationIds) {
            OfflineStationManager.getInstance().cancelOfflineSync(stationIds);
        }

        @Override
        public boolean isRunningOfflineStationSync() {
            return OfflineStationManager.getInstance().isSyncing();
        }

        @Override
        public boolean getOfflineMode() {
            return OfflineManager.getInstance().isOfflineMode();
        }

        @Override
        public int getOfflineStationSyncState(String stationID) {
            return OfflineStationManager.getInstance().getStationSyncState(stationID);
        }

        @Override
        public int requestPostRollAdjustment(int appId, String stationId) {
            int requestId = obtainRequestId(); // Request Id
            // The station id goes to the task. The service is its listener, and the result comes
            // back under the returned id.
            StringRequestTask task = new StringRequestTask(getApplicationContext(), appId, requestId, MusicRadioService.this, stationId);
            task.sendRequest();
            return requestId;
        }
    };

    /**
     * Pending station updates keyed by request id. The map's own monitor guards every access, and
     * each entry is taken out the first time it is read.
     */
    private final SparseArray<RequestElement> requestElements = new SparseArray<RequestElement>();

    private void addRequestElement(int requestID, RequestElement requestElement) {
        Logger.warn(TAG, "addRequestElement", "Try add reqID =>" + requestID);
        synchronized (requestElements) {
            requestElements.put(requestID, requestElement);
            // Reads the entry back at once only to log whether the put stored something. A null
            // requestElement leads to the failure log.
            if (requestElements.get(requestID) != null) {
                Logger.warn(TAG, "addRequestElement", "Success add reqID =>" + requestID);
            } else {
                Logger.warn(TAG, "addRequestElement",
                        "Fail reqElement is null =>" + (requestElement == null));
            }
        }
    }

    /**
     * Works as take-and-remove: a successful lookup deletes the entry, so a second result for the
     * same id finds nothing and gets null.
     */
    public RequestElement getRequestElement(int requestID) {
        RequestElement reqElement = null;
        Logger.warn(TAG, "getRequestElement", "Try get reqID =>" + requestID);
        if (requestElements == null) {
            reqElement = null;
        } else {
            synchronized (requestElements) {
                reqElement = requestElements.get(requestID);

                if (reqElement != null) {
                    Logger.warn(TAG, "getRequestElement", "Success get reqID =>" + requestID);
                    requestElements.remove(requestID);
                } else {
                    Logger.warn(TAG, "getRequestElement", "Fail get reqID =>" + requestID);
                }
            }
        }

        return reqElement;
    }

    /**
     * Holds a request's appId, request type and data until the matching result arrives, so the
     * result can be sent to the right client with the right type.
     */
    public static class RequestElement {

        /**
         * Stored with the rest of the element, but only appId, request type and data are read
         * back.
         */
        private int requestId;
        private int appId;
        private int requestType;
        private Object data;

        RequestElement(int appId, int requestId, int requestType, Object data) {
            this.requestId = requestId;
            this.appId = appId;
            this.requestType = requestType;
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public int getRequestType() {
            return requestType;
        }

        public int getAppId() {
            return appId;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate", "Create Services ");
        // The cookie counter restarts with each new service instance.
        requestSequence = 0;

        // A fresh callback list is created under the lock because the static field may still be
        // null after an earlier instance's onDestroy.
        synchronized (syncLock) {
            callbackList = new RemoteCallbackList<IMusicRadioRemoteServiceCallback>();
        }

        // When the property file has no "aidlInterfaceVersion" entry, the compiled version is
        // used.
        double externalVersion = MusicRadioProperties.getInstance(getResources())
                .getDouble("aidlInterfaceVersion", AppVersions.VersionHolder.getVersion());
        interfaceVersion = externalVersion;
        Logger.info(TAG, "onCreate", "interface - " + interfaceVersion);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.samsung.radio.service.action.MOBILE_NETWORK_SETTING_CHANGED");
        intentFilter.addAction("com.samsung.radio.service.gear_is_running_now");
        // Connectivity, mobile-setting and running-now broadcasts come in through the system, and
        // in-process result messages through LocalBroadcastManager. onDestroy unregisters all
        // three receivers.
        registerReceiver(connectivityReceiver, intentFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.radio.service.sendmessage");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,
                filter);

        final IntentFilter airplanefilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);

        registerReceiver(airplaneReceiver, airplanefilter);


        // The transport listener must be set before the client is started, so that start-up
        // results reach onResult.
        RadioApiClient.getInstance().setCallback(transportListener);
        String countryCode = MusicRadioFeature.getInstance().getCountryCode();
        String cleareTime = "com.samsung.radio.clearcache.for.11cr.mr.of.cn";
        Logger.debug(TAG, "onCreate", "deleteTable PrefetchInfoDAO " + countryCode + "  " + PreferencesHelper.getBoolean(cleareTime, false));
        // Runs once. The prefetch info table is cleared when the flag preference is unset and the
        // country code is empty or equals "CN" in any case. The flag is then set so this never
        // runs again.
        if (!PreferencesHelper.getBoolean(cleareTime, false)
                && (TextUtils.isEmpty(countryCode) || countryCode
                        .equalsIgnoreCase("CN"))) {
            Logger.debug(TAG, "onCreate", "deleteTable PrefetchInfoDAO ");
            PrefetchInfoTable.getInstance().clearAll();
            PreferencesHelper.putBoolean(cleareTime, true);
        }
        // The prefetch buffer is emptied on every service creation, unlike the one-time table
        // clear above.
        PrefetchFactory.createBuffer(getApplicationContext()).clear();

        // Assign Station Manager
        stationManager = ManagerRegistry.getStationManager(this);
        // The station, song, playlist and billing managers all report to this service, which
        // forwards their results to the clients.
        stationManager.setCallback(this);

        // Assign Device Manager
        accountManager = SamsungLogin.getInstance();
        
        songManager = ManagerRegistry.getSongManager();
        songManager.setCallback(this);
        
        // Assign Settings Manager
        settingsManager = ManagerRegistry.getSyncManager(this);
        // Assign notice manager
        offlineSyncHelper = NoticeManager.getInstance(this);

        playlistManager = ManagerRegistry.getPlaylistManager(this);
        playlistManager.setCallback(this);

        billingManager = ManagerRegistry.getBillingManager(this);
        billingManager.setResultListener(this);

        // Must come after accountManager is assigned, because it adds the sync manager as a login
        // listener on it.
        setupAccountListener();

        serviceListener = this;

        // If the device check fails, the service schedules a retry with status 10005 after 3000
        // ms. If it passes, the service listens for offline mode changes and stops any offline
        // sync left over, with fromApp false.
        if (!MusicRadioApp.isSamsungDevice()) {
            ConnectionRetryScheduler.getInstance(getApplicationContext()).scheduleRetry(
                    10005,
                    false, true, 3000L);
        } else {
            OfflineManager.getInstance().addOfflineModeStateListener(this);
            OfflineStationManager.getInstance().stopOfflineSync(false);
        }
    }
    
    /**
     * A full prefetch runs only when prefetching is not marked as delayed and the station list has
     * already been fetched once.
     */
    private void doPrefetch() {
        if (!PreferencesHelper.getBoolean(
                "com.samsung.radio.prefetch.manager.prefetch_delayed", false)
                && PreferencesHelper.getBoolean(
                        "com.samsung.radio.prefetch.manager.prefetch_stations_fetched", false)) {
            // metadata update
            PrefetchFactory.createPrefetcher(getApplicationContext())
                    .startPrefetch();
        } else {
            // Otherwise only isPrefetching is called, and its return value is not used.
            PrefetchFactory.createPrefetcher(getApplicationContext())
                    .isPrefetching();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                Logger.error(TAG, "onStartCommand", "action is null");
            } else {
                Logger.debug(TAG, "onStartCommand", "Intent => " + intent.getAction());

                if ("com.samsung.radio.service.REQUEST_START_OFFLINE_STATION_SYNC".equals(action)) {
                    // A missing "param_sync_from" extra defaults to 10, which counts as a request
                    // from the app.
                    int syncRequestFrom = intent.getIntExtra("param_sync_from", 10);
                    boolean fromApp = syncRequestFrom == 10;

                    // A request that does not come from the app, made while there is no valid user
                    // info, is deferred by setSyncOnSignIn. App requests always sync at once.
                    if (!fromApp && !accountManager.hasValidUserInfo()) {
                        OfflineStationManager.getInstance().setSyncOnSignIn(true);
                        Logger.debug(TAG, "onStartCommand", "setAutoSync for waiting to sign in.");
                    } else {
                        OfflineStationManager.getInstance().syncAllOfflineStations(fromApp);
                    }

                } else if ("com.samsung.radio.service.REQUEST_STOP_OFFLINE_STATION_SYNC".equals(action)) {
                    int syncRequestFrom = intent.getIntExtra("param_sync_from", 10);
                    boolean fromApp = syncRequestFrom == 10;

                    OfflineStationManager.getInstance().stopOfflineSync(fromApp);
                }
            }
        }

        // START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
        // intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy", "Destroy Services ");

        // The callbacks are killed and the field set to null under the lock, so the handler drops
        // later results instead of using a dead list.
        synchronized (syncLock) {
            if (callbackList != null) {
                callbackList.kill();
                callbackList = null;
            }
        }
        // These calls mirror the three registrations in onCreate. Leaving one out would leak that
        // receiver.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(airplaneReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(localReceiver);
        OfflineManager.getInstance().removeOfflineModeStateListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind", "Intent => " + intent.getAction());
        // Every bind gets the same binder, whatever the intent.
        return binder;
    }

    private int obtainRequestId() {
        // Request ids come from the API client's sequence, so binder-made ids and network request
        // ids share one source.
        return RadioApiClient.getInstance().newRequestId();
    }

    /**
     * Builds a cookie whose thousands part is random and whose last three digits come from a
     * rolling sequence, giving values from 1 to 100000.
     */
    private int generateRequestId() {
        Random random = new Random();
        int tempInt = random.nextInt(100000);
        requestSequence++;
        if (requestSequence > 1000) {
            requestSequence = 1;
        }
        // Example: with tempInt 45678 and requestSequence at 7, the result is 45678 - 678 + 7 =
        // 45007. When the sequence reaches 1000, it gives 45000 + 1000 = 46000.
        return tempInt - tempInt % 1000 + requestSequence;
    }

    /** The variable is assigned by generateRequestId() */
    protected int registerCallback2(IMusicRadioRemoteServiceCallback cb) {
        Logger.debug(TAG, "registerCallback", "registerCallback");
        // The id is generated and returned even when cb is null, though nothing is registered
        // then.
        int requestId = generateRequestId();

        if (cb != null) {
            synchronized (syncLock) {
                // Recreates the list if it is missing, for example after onDestroy, so that
                // registration never fails for lack of a list.
                if (callbackList == null) {
                    Logger.error(TAG, "registerCallback", "Callback is empty");
                    callbackList = new RemoteCallbackList<IMusicRadioRemoteServiceCallback>();
                }
                // The cookie is stored as an Integer. The handler casts it back to an int to
                // compare it with the message's appId.
                boolean re = callbackList.register(cb, Integer.valueOf(requestId));
                Logger.info(TAG, "registerCallback", "registerCallback callback " + cb + "re " + re);
            }
        }

        return requestId;
    }

    protected void unregisterCallback2(IMusicRadioRemoteServiceCallback cb) {
        Logger.debug(TAG, "unregisterCallback", "unregisterCallback");
        if (cb != null) {
            synchronized (syncLock) {
                if (callbackList == null) {
                    Logger.error(TAG, "unregisterCallback", "Callback is empty");
                } else {
                    // If the callback was never registered, unregister simply returns false, and
                    // the result is ignored here.
                    callbackList.unregister(cb);
                }
            }
        }
    }

    private void setupAccountListener() {
        // Lets the sync manager react to login events.
        accountManager.addLoginListener(ManagerRegistry.getSyncManager());
    }

    @Override
    public int onActivityResult(int appId, int reqID, int reqType, Intent intent) {
        // Sends the result to the handler as what = request type, arg1 = appId, arg2 = request id
        // and obj = Intent. The binder, the managers and the receivers therefore all share one
        // delivery path.
        Message message = new Message();
        message.what = reqType;
        message.arg1 = appId;
        message.arg2 = reqID;
        message.obj = intent;

        responseHandler.sendMessage(message);

        // Returns the request id it was given, so callers can return it at once.
        return reqID;
    }

    @Override
    public void onIntentResult(int reqID, Intent intent) {
        // With no stored element, the result is dropped and no callback is sent.
        RequestElement reqElement = getRequestElement(reqID);
        if (reqElement != null) {
            // The cast holds because the only shown caller of addRequestElement stores a List of
            // Station.
            @SuppressWarnings("unchecked")
            List<Station> stations = (List<Station>) reqElement.getData();
            if (null != stations && !stations.isEmpty()) {
                for (Station station : stations) {
                    ArrayList<Seed> seeds = station.getSeeds();
                    for (int j = 0, size = seeds.size(); j < size; j++) {
                        Seed seed = seeds.get(j);
                        // A seed whose action is 1 is inserted or updated. Any other action marks
                        // that seed's state as false.
                        if (seed.getAction() == 1) {
                            PersonalStationSeedTable.getInstance().insertOrUpdate(seed);
                        } else {
                            PersonalStationSeedTable
                                    .getInstance()
                                    .updateSeedState(seed.getSeedId(), false);
                        }
                    }

                    // Sync title
                    String stationName = station.getStationTitle();
                    Station myStation = StationTable.getInstance().getStation(
                            station.getStationId());

                    // The title is synced only when the station already exists locally and its
                    // stored title differs from the incoming one.
                    if (myStation != null
                            && !myStation.getStationTitle()
                                    .equals(station.getStationTitle())) {
                        // If another station in My Stations already uses the new title, a unique
                        // variant from uniqueStationName is used for the rename.
                        if (MyStationTable.getInstance().hasStationName(station.getStationTitle())) {
                            stationName = MyStationTable
                                    .getInstance()
                                    .uniqueStationName(station.getStationTitle());
                        }
                        StationTable.getInstance()
                                .renameStation(station.getStationId(), stationName);
                    }
                }
            }
            // The result goes to the app and request type that were stored with the request, not
            // those in the broadcast.
            onActivityResult(reqElement.getAppId(), reqID, reqElement.getRequestType(), intent);
        }
    }

    @Override
    public void onApiCalled(int appId, int reqId, int apiId) {
    }

    @Override
    public void onApiHandled(int appId, int reqId, int apiId, int reponseType, Object data,
            Object failData) {
        // Only api ids 2 and 20 are turned into client results. All others are ignored.
        switch (apiId) {
        case 2:
        case 20: {
            Intent intent = new Intent();
            intent.putExtra("responseType", reponseType);
            // On responseType 1, the code and message of the ResponseStatus become result_code and
            // security_code. If there is no status, result_code is 0.
            if (reponseType == 1) {
                ResponseStatus errorInfo = (ResponseStatus) failData;
                if (errorInfo != null) {
                    intent.putExtra("result_code", errorInfo.getCode());
                    intent.putExtra("security_code", errorInfo.getMessage());
                } else {
                    intent.putExtra("result_code", 0);
                }
            } else {
                // Any other responseType gives result_code 0 when the type is 0, or the Integer in
                // failData (-1 when null). For example, type 3 with null failData gives -1. A
                // subscription check then follows.
                Integer paymentResult = (failData == null) ? Integer.valueOf(-1) : (Integer) failData;
                intent.putExtra("result_code", (reponseType == 0) ? reponseType : paymentResult.intValue());
                billingManager.requestSubscriptionCheck(appId);
            }
            // appId -1 makes the handler deliver this result to every registered callback.
            serviceListener.onActivityResult(-1, reqId, apiId, intent);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onModeChanged(boolean isOffline, Station offlineStation) {
        // Leaving offline mode sends every request that PendingSyncManager queued while offline.
        // Entering offline mode does nothing here.
        if (!isOffline) {
            PendingSyncManager.getInstance(getApplicationContext()).sendAllRequests();
        }
    }

    /**
     * Static, so it is bound to the looper of the thread that first loads this class. Any instance
     * or outside component can post results to it through getResponseHandler.
     */
    private static final Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The whole delivery runs under syncLock, so registration changes and onDestroy wait
            // until the broadcast has finished.
            synchronized (syncLock) {
                int appId = msg.arg1;
                int reqId = msg.arg2;
                int reponseType = msg.what;
                Intent data = (Intent) msg.obj;

                if (callbackList == null) {
                    Logger.error(TAG, "handleMessage", "Callback is empty");
                    return;
                }
                // beginBroadcast must be paired with finishBroadcast. Callbacks registered during
                // the loop are not included in this round.
                int listCount = callbackList.beginBroadcast();
                for (int i = 0; i < listCount; i++) {
                    try {
                        int curAPPID = ((Integer) callbackList.getBroadcastCookie(i)).intValue();

                        // appId -1 goes to every callback. Any other appId goes only to callbacks
                        // whose cookie is equal to it, so a result with no matching cookie reaches
                        // no one.
                        if (appId == -1) {
                            // just send the result for notification service.
                            callbackList.getBroadcastItem(i).onMusicServiceResult(reqId,
                                    reponseType, data);
                        } else {
                            if (appId == curAPPID) {
                                callbackList.getBroadcastItem(i).onMusicServiceResult(reqId,
                                        reponseType, data);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                callbackList.finishBroadcast();
                super.handleMessage(msg);
            }
        }
    };

    public static Handler getResponseHandler() {
        // Lets other components send results into the same callback delivery, using the what,
        // arg1, arg2 and obj layout from onActivityResult.
        return responseHandler;
    }

}
