/*
 * Turns deep link requests into a chain of steps that run on one Handler. Each public entry point
 * packs its arguments into a DeepLinkParams. It then either starts a ServiceWaitThread, which
 * waits up to 20 seconds for both services and for prefetching, or posts a message straight away.
 * handleMessage sends each message code to one step method. Steps that call the music radio
 * service park their request in addStationInfo or createStationInfo until serviceCallback receives
 * the matching result code and posts the next step. A create request runs 1900, result 207, 1700,
 * 1710, result 212, then 1600 directly or after 1800, and a PlayVerifyThread then watches player
 * broadcasts for up to 30 seconds. resultStatus reports progress through getStatus, and
 * bindService must run first or ServiceWaitThread can only time out.
 */
package com.samsung.radio.deeplink;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.radio.AnnouncementsActivity;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.deeplink.DeepLinkHandler.DeepLinkParams;
import com.samsung.radio.deeplink.DeepLinkHandler.StationSeed;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener.DrawerMenu;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.dialog.ForceUpdateMILKDialog;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.fragment.dialog.NoticeEmergencyDialog;
import com.samsung.radio.fragment.dialog.NoticeEmergencyDialog.EmergencyNoticePopupListener;
import com.samsung.radio.fragment.dialog.SpotlightStationAddedDialog;
import com.samsung.radio.fragment.dialog.SpotlightStationAddedDialog.SpotlightAddedDialogListener;
import com.samsung.radio.fragment.dialog.WarningNotVisibleStation;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.Seed;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * "foreground process" deep link
 *
 */

public class DeepLinkManager implements ServiceConnection, MusicRadioConstants {

    private static final String TAG = "MusicRadioForeDeepLink";

    /**
     * DeepLinkManager instance
     */
    private static DeepLinkManager instance = null;

    /**
     * music radio service application Id
     */
    private int appId = -2;

    /**
     * Fragment passed to the latest entry point that takes one. Steps show and hide its buffering
     * progress and hand play and menu jumps to it. moveToMenu, addStationFlow, delayedAddStation
     * and playStation end the request with -999 while it is null.
     */
    private RadioDialFragment dialFragment = null;

    /**
     * Client of the music radio service, set by bindService and cleared by unbindService. Every
     * call on it passes appId, so it is only usable once onServiceConnected has registered
     * serviceCallback and replaced the -2 placeholder.
     */
    private MusicRadioRemoteClient musicRadioServiceHelper = null;
    /**
     * Client of the playback service. ServiceWaitThread checks that it is bound, and playStation
     * and PlayVerifyThread read the current station and the previous, current and next tracks from
     * it.
     */
    private PlaybackClient playbackServiceHelper = null;

    /**
     * Dispatches the deep link commands
     */
    private Handler handler;
    /**
     * Context given to bindService and cleared by unbindService; toasts are skipped while it is
     * null. showNotVisibleStation casts it to OnJumpToDrawerMenuListener and the emergency dialog
     * casts it to Activity, so those paths need a context of that kind.
     */
    private Context context;
    /**
     * Value returned by getStatus. Entry points set -10000 once work is queued, handleMessage sets
     * -20000 before every step, and each finished or failed path sets 0, either directly or
     * through the -999 message.
     */
    private int resultStatus = 0;
    /**
     * The single running ServiceWaitThread. While it is alive, launchPlay, addStation and
     * createStation reject new work with the -998 busy toast. The thread clears this field itself
     * when it finishes without being cancelled.
     */
    private ServiceWaitThread waitThread = null;
    /**
     * Current PlayVerifyThread. playStation cancels and replaces it for each new play request,
     * except the verifier's own replay of its request.
     */
    private PlayVerifyThread verifyThread = null;

    /**
     * Request whose addToMyStations call is waiting for result 212. delayedAddStation sets it, and
     * the 212 branch of serviceCallback reads and clears it.
     */
    private DeepLinkParams addStationInfo = null;
    /**
     * Request whose createPersonalStation call is waiting for result 207. createStationPlay sets
     * it, and the 207 branch clears it after copying its fields into the follow-up 1700 step.
     */
    private DeepLinkParams createStationInfo = null;

    /**
     * MusicRadioService callback
     */
    private IMusicRadioRemoteServiceCallback serviceCallback = new IMusicRadioRemoteServiceCallback.Stub() {
        // Receives the music radio service's answers: type names the request (207, 210, 212, 214)
        // and responseType 0 means success. Apart from one server update, nothing is done here
        // directly. Each branch builds a DeepLinkParams and posts the next step to handler, or
        // posts -999 to reset, so the steps run on the handler's thread.
        @Override
        public void onMusicServiceResult(int callerType, int type, Intent outParams) {
            String stationId;
            boolean isForcePlay;
            // Without the result intent neither the extras nor the outcome can be read, so the
            // callback returns and leaves resultStatus as it is.
            if (outParams == null) {
                Logger.debug(TAG, "onMusicServiceResult", "object is empty");
                return;
            }

            // Defaults to -1 when absent, which every branch that checks the code treats as a
            // failure.
            int workResTypeCode = outParams.getIntExtra("responseType", -1);
            switch (type) {
                // Station update result. On success the station id in responseData4 is played at
                // the track in responseData2, with isLaunch set and the force flag from
                // responseData3. On failure, -999 only resets progress.
                case 210:
                    Logger.error(TAG, "onMusicServiceResult",
                            "Update Station (" + workResTypeCode + ")");
                    stationId = outParams.getStringExtra("responseData2");
                    isForcePlay = outParams.getBooleanExtra("responseData3", false);
                    String addStationId = outParams
                            .getStringExtra("responseData4");

                    if (workResTypeCode == 0) {
                        DeepLinkParams destinationInfo;
                        Message message = new Message();
                        destinationInfo = new DeepLinkParams();
                        destinationInfo.artistId = addStationId;
                        destinationInfo.origin = stationId;
                        destinationInfo.isPlay = isForcePlay;
                        destinationInfo.isLaunch = true;
                        message.obj = destinationInfo;
                        message.what = 1600;
                        handler.sendMessage(message);

                    } else {
                        Logger.error(TAG, "onServiceResult", "update station (id: " + addStationId
                                + ", TrackID: " + stationId + ") to DB was unsuccessful.");
                        handler.sendEmptyMessage(-999);
                    }
                    break;
                case 212:
                    Logger.error(TAG, "onMusicServiceResult",
                            "Add to MyStation (" + workResTypeCode + ")");
                    // Add-to-my-stations result. The pending addStationInfo decides what follows:
                    // a plain add goes straight to play, while a request carrying a station name
                    // or seeds first goes through updateStation (1800).
                    Station station = outParams.getParcelableExtra("responseData");
                    stationId = outParams.getStringExtra("responseData2");
                    isForcePlay = outParams.getBooleanExtra("responseData3", false);
                    if (workResTypeCode == 0) {
                        DeepLinkParams destinationInfo;
                        Message message = new Message();
                        destinationInfo = new DeepLinkParams();
                        if (context != null) {
                            ToastHelper.showToast(context, R.string.mr_added_my_stations,
                                    Toast.LENGTH_LONG);
                        }
                        // addStationInfo is null when the request was dropped after the add call.
                        // After the success toast nothing more is posted and the status returns to
                        // 0.
                        if (addStationInfo == null) {
                            Logger.debug(TAG, "onMusicServiceResult",
                                    " Add Station is canceled)");
                            resultStatus = 0;
                            break;
                        }
                        String seedName = addStationInfo.trackName;
                        ArrayList<StationSeed> seedlist = addStationInfo.seedList;
                        // No custom name and no seeds means the added station is played at once.
                        // Example: a shared station link with an empty trackName and a null
                        // seedList posts 1600. A create request with three seeds takes the else
                        // branch and posts 1800 with those seeds.
                        if (TextUtils.isEmpty(seedName)
                                && (seedlist == null || seedlist.size() <= 0)) {
                            destinationInfo.host = addStationInfo.host;
                            destinationInfo.extra = addStationInfo.extra;
                            destinationInfo.artistId = station.getStationId();
                            destinationInfo.origin = stationId;
                            destinationInfo.isPlay = isForcePlay;
                            destinationInfo.isLaunch = true;
                            message.what = 1600;
                            // For a station of type "02" the seeds are cleared and the station is
                            // sent to the server in that state before play is posted.
                            if ("02".equals(station.getStationType())) {
                                station.clearSeeds();
                                musicRadioServiceHelper.updatePersonalStationToServer(appId, station);
                            }
                        } else {
                            destinationInfo.host = addStationInfo.host;
                            destinationInfo.fragmentManager = addStationInfo.fragmentManager;
                            destinationInfo.extra = addStationInfo.extra;
                            destinationInfo.isPlay = isForcePlay;
                            destinationInfo.origin = stationId;
                            destinationInfo.station = station;
                            destinationInfo.trackName = seedName;
                            destinationInfo.seedList = seedlist;
                            message.what = 1800;
                        }
                        message.obj = destinationInfo;
                        handler.sendMessage(message);
                    } else if (4 == workResTypeCode) {
                        Logger.error(TAG, "addToMyStations", "Exceed Max Station");
                        Message message = new Message();
                        DeepLinkParams destinationInfo = new DeepLinkParams();
                        destinationInfo.host = addStationInfo.host;
                        destinationInfo.extra = addStationInfo.extra;
                        destinationInfo.fragmentManager = addStationInfo.fragmentManager;
                        message.what = 2000;
                        message.obj = destinationInfo;
                        handler.sendMessage(message);
                    } else {
                        // Any other failure: if the station is already in my stations, the add
                        // counts as done and the station is played. Otherwise a failure toast is
                        // shown and -999 resets progress. Without a returned station, only the
                        // reset happens.
                        if (station != null) {
                            boolean isExistStation = musicRadioServiceHelper.checkContainingMyStation(
                                    appId,
                                    addStationInfo.artistId);
                            if (isExistStation) {
                                Logger.error(TAG, "onServiceResult",
                                        "Adding station (id: " + station.getStationId()
                                                + ", name: " + station.getStationTitle()
                                                + ") is existed");

                                DeepLinkParams destinationInfo;
                                Message message = new Message();
                                destinationInfo = new DeepLinkParams();
                                destinationInfo.host = addStationInfo.host;
                                destinationInfo.extra = addStationInfo.extra;
                                destinationInfo.artistId = station.getStationId();
                                destinationInfo.origin = stationId;
                                destinationInfo.isPlay = isForcePlay;
                                destinationInfo.isLaunch = true;
                                message.what = 1600;
                                message.obj = destinationInfo;
                                handler.sendMessage(message);
                                // Cleared here as well, because this break skips the clear shared
                                // by the other paths below.
                                addStationInfo = null;
                                break;
                            } else {
                                if (context != null) {
                                    Logger.error(TAG, "onServiceResult",
                                            "Adding station (id: " + station.getStationId()
                                                    + ", name: " + station.getStationTitle()
                                                    + ") to DB was unsuccessful.");
                                    ToastHelper.showToast(context, R.string.mr_unableto_add_to_mystation,
                                            Toast.LENGTH_LONG);
                                }
                            }
                        }
                        handler.sendEmptyMessage(-999);
                    }
                    addStationInfo = null;
                    break;
                case 214:
                    // Station update result: only the status is reset and the returned station
                    // logged; no further step is posted.
                    resultStatus = 0;

                    if (outParams.getParcelableExtra("responseData") != null) {
                        station = outParams.getParcelableExtra("responseData");
                        if (station != null) {
                            Logger.debug(TAG, "onServiceResult",
                                    "update station (id: " + station.getStationId() + ", name: "
                                            + station.getStationTitle()
                                            + ") to DB was successful.");
                        }
                    }
                    break;
                case 207:
                    Logger.error(TAG, "onMusicServiceResult",
                            "Create Station (" + workResTypeCode + ")");
                    // Create succeeded. The new station and every field of the pending
                    // createStationInfo are copied into a fresh DeepLinkParams and sent through
                    // addStationFlow (1700), so a created station is added to my stations before
                    // it plays.
                    if (workResTypeCode == 0) {
                        if (createStationInfo == null) {
                            Logger.error(TAG, "onMusicServiceResult",
                                    "mCreateStationDeepLinkExeInfo is null");
                            resultStatus = 0;
                            break;
                        }
                        Message message = new Message();
                        DeepLinkParams destinationInfo = new DeepLinkParams();
                        station = outParams.getParcelableExtra("responseData");
                        if (station != null) {
                            // Genre type "2" is the spotlight case. This toast comes in addition
                            // to the dialog that addStationFlow may show later for the same genre.
                            if (context != null && "2".equals(station.getGenreType())) {
                                ToastHelper.showToast(context, R.string.mr_spotlight_station_dialog_message, Toast.LENGTH_SHORT);
                            }

                            Logger.debug(TAG, "onMusicServiceResult",
                                    "start add to my station stationName(" + station.getStationTitle()
                                            + ")");
                            destinationInfo.station = station;
                            destinationInfo.artistId = station.getStationId();
                            destinationInfo.host = createStationInfo.host;
                            destinationInfo.trackName = createStationInfo.trackName;
                            destinationInfo.fragmentManager = createStationInfo.fragmentManager;
                            destinationInfo.link = createStationInfo.link;
                            destinationInfo.message = createStationInfo.message;
                            destinationInfo.title = createStationInfo.title;
                            destinationInfo.trackId = createStationInfo.trackId;
                            destinationInfo.origin = createStationInfo.origin;
                            destinationInfo.seedList = createStationInfo.seedList;
                            destinationInfo.isPlay = createStationInfo.isPlay;
                            destinationInfo.extra = createStationInfo.extra;
                            message.what = 1700;
                            message.obj = destinationInfo;
                            handler.sendMessage(message);

                        } else {
                            // A success without a station leaves nothing to add, so the request
                            // ends here at status 0.
                            Logger.error(TAG, "onMusicServiceResult",
                                    "Create Station Result is ok but No Returned Station");
                            resultStatus = 0;
                        }
                    } else {
                        if (context != null) {
                            ToastHelper.showToast(context, R.string.mr_error_creating_station,
                                    Toast.LENGTH_SHORT);
                        }
                        handler.sendEmptyMessage(-999);
                    }
                    // Cleared on every path except the missing-request path above, where it is
                    // already null.
                    createStationInfo = null;
                    break;
                default:
                    break;
            }
        }
    };

    private DeepLinkManager() {
        // Handler() with no Looper argument binds to the Looper of the thread that first calls
        // getInstance, so that thread must have one. Every step method, dialog and toast then runs
        // on that thread, one message at a time.
        handler = new Handler() {

            @Override
            public void handleMessage(Message message) {

                int what;
                DeepLinkParams destinationInfo;
                if (message == null) {
                    return;
                }

                what = message.what;
                // Empty messages (-999, -998, -996) carry a null obj, which the cast passes
                // through unchanged.
                destinationInfo = (DeepLinkParams) message.obj;

                // Marks a step as running for getStatus; the step, or a message it posts, has to
                // bring this back to 0.
                resultStatus = -20000;
                switch (what) {
                    // Each positive code maps to exactly one step method. The negative codes end a
                    // request: -997 for an expired station, -998 for busy, -996 for still
                    // prefetching, and -999 for a plain reset.
                    case 1200:
                        openLink(destinationInfo);
                        break;
                    case 1000:
                        spotlightPlay(destinationInfo);
                        break;
                    case 1100:
                        forceAppUpdate(destinationInfo);
                        break;
                    case 1800:
                        updateStation(destinationInfo);
                        break;
                    case 1900:
                        createStationPlay(destinationInfo);
                        break;
                    case 1710:
                        delayedAddStation(destinationInfo);
                        break;
                    case 1600:
                        playStation(destinationInfo);
                        break;
                    case 1700:
                        addStationFlow(destinationInfo);
                        break;
                    case 1400:
                        launchStationPlay(destinationInfo);
                        break;
                    case 2000:
                        showMaxStationsDialog(destinationInfo);
                        break;
                    case 1500:
                        showNotVisibleStation(destinationInfo);
                        break;
                    case 1300:
                        showEmergencyNotice(destinationInfo);
                        break;
                    case 2200:
                        moveToMenu(destinationInfo);
                        break;
                    case -997:
                        showExpiredStationError(destinationInfo);
                        break;
                    case 2100:
                        showSpotlightDialog(destinationInfo);
                        break;
                    case 2300:
                        executeAnnouncement(destinationInfo);
                        break;
                    case -998:
                        if (context != null) {
                            // Busy message, used for a rejected duplicate request and for a
                            // ServiceWaitThread timeout after prefetching stopped. The string is
                            // formatted with the number 5.
                            ToastHelper.showToast(context,
                                    String.format(context.getString(R.string.mr_service_busy), 5),
                                    Toast.LENGTH_SHORT);
                        }
                        resetStatus();
                        break;
                    case -996:
                        if (context != null) {
                            // ServiceWaitThread timed out while prefetching was still flagged as
                            // requesting.
                            ToastHelper.showToast(context, R.string.share_wait_to_complete_prefeching,
                                    Toast.LENGTH_SHORT);
                        }
                        resetStatus();
                        break;
                    case -999:
                        resetStatus();
                        break;
                    default:
                        break;
                }
            }
        };
        // Starts with no registered callback (appId -2), no clients and no worker threads until
        // bindService and a request set them.
        appId = -2;
        musicRadioServiceHelper = null;
        playbackServiceHelper = null;
        waitThread = null;
        verifyThread = null;
        resultStatus = 0;
    }

    /**
     * Lazy singleton with no locking; the first caller's thread supplies the handler's Looper.
     * unbindService sets instance back to null, so the next call builds a new manager with a new
     * handler and callback.
     */
    public static DeepLinkManager getInstance() {
        if (instance == null) {
            instance = new DeepLinkManager();
        }
        return instance;
    }

    public void bindService(Context applicationContext) {
        Logger.debug(TAG, "bindService", "bind service");
        context = applicationContext;
        // Binds both services only while no callback is registered (appId below 0); the music
        // radio service registers serviceCallback later, in onServiceConnected. A call after
        // registration only replaces context.
        if (appId < 0) {
            musicRadioServiceHelper = MusicRadioRemoteClient.getInstance(applicationContext);
            playbackServiceHelper = PlaybackClient.getInstance(applicationContext);
            musicRadioServiceHelper.bindService2(this);
            playbackServiceHelper.bindService2(this);
        } else {
            Logger.debug(TAG, "bindService", "Service is already connected");
        }
    }

    /**
     * Unregisters the callback before unbinding, cancels both worker threads and drops the
     * singleton. Messages already queued on this instance's handler are not removed and still run
     * afterwards, with null clients and a null context.
     */
    public void unbindService() {
        Logger.debug(TAG, "bindService", "unbind service");
        context = null;
        if (musicRadioServiceHelper != null) {
            musicRadioServiceHelper.unregisterCallback(serviceCallback);
            musicRadioServiceHelper.unbindService2(this);
        }
        if (playbackServiceHelper != null) {
            playbackServiceHelper.unbindService2(this);
        }
        musicRadioServiceHelper = null;
        playbackServiceHelper = null;
        appId = -2;
        if (waitThread != null) {
            waitThread.cancel();
            waitThread = null;
        }
        if (verifyThread != null) {
            verifyThread.cancel();
            verifyThread = null;
        }
        instance = null;
    }

    /**
     * Builds one share analytics event for a request that ServiceWaitThread has just dispatched.
     * Nothing is logged without a host, or when extra is not a platform code known to
     * platformName. Exceptions, including a null service client, are caught and printed, so a
     * logging error does not stop the deep link.
     */
    private void logBigData(DeepLinkParams deepLinkParams) {
        try {
            Station station;
            if (deepLinkParams == null || TextUtils.isEmpty(deepLinkParams.host)) {
                Logger.debug(TAG, "loggingBigData", "Action is empty");
                return;
            }
            // platformName returns "" for an empty or unknown code, so only requests from a
            // recognised share platform are logged.
            if (TextUtils.isEmpty(platformName(deepLinkParams.extra))) {
                Logger.debug(TAG, "loggingBigData", "origin is empty");
                return;
            }

            HashMap<String, String> eventData = new HashMap<String, String>();
            eventData.put("SharePlatform", "N/A");
            // Command label example: host "createplay" with an empty seedList and title "T9" gives
            // "DeepLink cmd(createplay track-seed)". With an empty title it becomes "artist-seed",
            // and any non-empty seedList gives "multi-seed" whatever the host.
            String cmdString = "DeepLink cmd(" + deepLinkParams.host;
            if (deepLinkParams.seedList != null && deepLinkParams.seedList.size() > 0) {
                cmdString += " multi-seed";
            } else if (deepLinkParams.host.equalsIgnoreCase("create")
                    || deepLinkParams.host.equalsIgnoreCase("createplay")) {
                if (TextUtils.isEmpty(deepLinkParams.title)) {
                    cmdString += " artist-seed";
                } else {
                    cmdString += " track-seed";
                }
            }
            cmdString += ")";
            eventData.put("ShareDeepLinkCMD", cmdString);
            eventData.put("ShareDeepLinkCMDAction", deepLinkParams.host);
            eventData.put("SharePlatform",
                    platformName(deepLinkParams.extra));
            // Fields are read in the positions createStation packs them: artistId holds the
            // station id, origin the target id, trackName the station name, link and message the
            // artist id and name, title the track id and trackId the track name.
            eventData.put("ShareDeepLinkTargetID", deepLinkParams.origin);
            eventData.put("ShareDeepLinkTargetName", "N/A");
            eventData.put("StationID", deepLinkParams.artistId);
            eventData.put("StationName", deepLinkParams.trackName);
            String genreName = null;
            String genreId = null;
            String stationType = null;
            // The station type, and for type 01 stations the genre, come from the service's copy
            // of the station; they stay null when the station is unknown.
            if (!TextUtils.isEmpty(deepLinkParams.artistId)) {
                station = musicRadioServiceHelper.getStationById(appId, deepLinkParams.artistId);
                if (station != null) {
                    stationType = station.getStationType();
                    if (station.isType01()) {
                        genreName = station.getGenreName();
                        genreId = station.getGenreId();
                    }
                }
            }
            eventData.put("StationType", stationType);
            eventData.put("GenreId", genreId);
            eventData.put("GenreName", genreName);

            eventData.put("TrackArtistID", deepLinkParams.link);
            eventData.put("TrackArtistName", deepLinkParams.message);
            eventData.put("TrackID", deepLinkParams.title);
            eventData.put("TrackName", deepLinkParams.trackId);

            // Without a context the event is built but not sent.
            if (context != null) {
                AnalyticsLogger.getInstance(context.getApplicationContext()).logShareEvent(
                        "1000",
                        "2206", eventData,
                        deepLinkParams.seedList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the share platform code in extra, ignoring case, to a display name for analytics. Empty
     * or unknown codes give "", which logBigData takes as a reason not to log.
     */
    private String platformName(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return "";
        }

        if ("fb".equalsIgnoreCase(extra)) {
            return "FaceBook";
        } else if ("tw".equalsIgnoreCase(extra)) {
            return "Twitter";
        } else if ("kt".equalsIgnoreCase(extra)) {
            return "KakaoTalk";
        } else if ("ks".equalsIgnoreCase(extra)) {
            return "KakaoStory";
        } else if ("ln".equalsIgnoreCase(extra)) {
            return "LINE";
        } else if ("wcf".equalsIgnoreCase(extra)) {
            return "Wechat My friend";
        } else if ("wcm".equalsIgnoreCase(extra)) {
            return "Wechat Moment";
        } else if ("sv".equalsIgnoreCase(extra)) {
            return "Share via";
        } else if ("wb".equalsIgnoreCase(extra)) {
            return "Weibo";
        }
        return "";
    }

    /**
     * Start play station with station and track information.
     *
     * @param dialFragment radio dial fragment view
     * @param fm fragment manager
     * @param stationId id of station to play
     * @param targetId target(track or seed) id of station to play
     * @param isForcePlay true to force the player to play immediately
     * @param extra extra information
     */
    public void launchPlay(RadioDialFragment dialFragment, FragmentManager fm, String stationId,
            String targetId, boolean isForcePlay, String extra) {
        Logger.debug(TAG, "foreLaunch_Play", "stationId (" + stationId + ") targetId(" + targetId
                + ") ForcePlay(" + isForcePlay + ")");
        // With no station id and no force play there is nothing to do: no thread starts and the
        // status is unchanged. A forced play with no station id still runs, and launchStationPlay
        // then plays with the empty id (1600).
        if (!isForcePlay && TextUtils.isEmpty(stationId)) {
            Logger.debug(TAG, "foreLaunch_Play", "just launch there are no works related deeplink");
        } else {
            this.dialFragment = dialFragment;
            DeepLinkParams destinationInfo = new DeepLinkParams();

            destinationInfo.host = "play";
            destinationInfo.fragmentManager = fm;
            destinationInfo.artistId = stationId;
            destinationInfo.origin = targetId;
            destinationInfo.isPlay = isForcePlay;
            destinationInfo.extra = extra;

            // Only one ServiceWaitThread runs at a time. A request arriving while it is alive is
            // dropped with the -998 busy toast, and the running thread keeps its own params.
            if (waitThread != null && waitThread.isAlive()) {
                Logger.error(TAG, "foreLaunch_Play", "Duplicated work");
                handler.sendEmptyMessage(-998);
                return;
            }
            // Once the services are bound and the station is known, the thread posts 1400, which
            // is handled by launchStationPlay.
            waitThread = new ServiceWaitThread(1400,
                    destinationInfo);
            waitThread.start();
            resultStatus = -10000;
        }
    }

    /**
     * Uses the same waiting path as launchPlay, but always starts and posts 1700 (addStationFlow)
     * once the station is known. In this class, host is only read for the analytics label. The
     * buffering progress shown here is hidden by whichever step ends the flow.
     */
    public void addStation(RadioDialFragment dialFragment, FragmentManager fm, String stationId,
            String targetId, boolean isForcePlay, String extra) {
        Logger.debug(TAG, "foreAddStation", "stationId (" + stationId + ") targetId(" + targetId
                + ") ForcePlay(" + isForcePlay + ")");

        this.dialFragment = dialFragment;
        DeepLinkParams destinationInfo = new DeepLinkParams();
        destinationInfo.host = "add";
        if (isForcePlay == true) {
            destinationInfo.host = "addplay";
        }
        destinationInfo.fragmentManager = fm;
        destinationInfo.artistId = stationId;
        destinationInfo.origin = targetId;
        destinationInfo.isPlay = isForcePlay;
        destinationInfo.extra = extra;

        if (waitThread != null && waitThread.isAlive()) {
            Logger.error(TAG, "foreAddStation", "Duplicated work");
            handler.sendEmptyMessage(-998);
            return;
        }
        waitThread = new ServiceWaitThread(
                1700, destinationInfo);
        waitThread.start();
        this.dialFragment.showBufferingProgress();
        resultStatus = -10000;
    }

    /**
     * Packs the create request into DeepLinkParams by position, as listed in logBigData, and waits
     * in ServiceWaitThread before posting 1900 (createStationPlay). The provider name is captured
     * now as the seed's provider type. seeds is cloned as a shallow copy, so later changes to the
     * caller's list don't reach the request, though the StationSeed objects are shared.
     */
    public void createStation(RadioDialFragment dialFragment, FragmentManager fm,
            String stationId,
            String targetId, String stationName, String artistId, String artistName, String trackId,
            String trackName, ArrayList<StationSeed> seeds, boolean isForcePlay, String extra) {
        this.dialFragment = dialFragment;
        DeepLinkParams deepLinkParams = new DeepLinkParams();
        deepLinkParams.host = "create";
        if (isForcePlay == true) {
            deepLinkParams.host = "createplay";
        }
        deepLinkParams.fragmentManager = fm;
        deepLinkParams.artistId = stationId;
        deepLinkParams.origin = targetId;
        deepLinkParams.type = MusicRadioFeature.getInstance().getProviderName();
        deepLinkParams.trackName = stationName;
        deepLinkParams.link = artistId;
        deepLinkParams.message = artistName;
        deepLinkParams.title = trackId;
        deepLinkParams.trackId = trackName;
        deepLinkParams.extra = extra;

        if (seeds != null) {
            deepLinkParams.seedList = (ArrayList<StationSeed>) seeds.clone();
        }
        deepLinkParams.isPlay = isForcePlay;

        if (waitThread != null && waitThread.isAlive()) {
            Logger.error(TAG, "foreCreateStation", "Duplicated work");
            handler.sendEmptyMessage(-998);
            return;
        }

        // 1900 neither starts a cold prefetch nor passes isStationPlayable, so the thread waits
        // for the services and then for as long as prefetching is flagged as requesting.
        waitThread = new ServiceWaitThread(1900,
                deepLinkParams);
        waitThread.start();
        this.dialFragment.showBufferingProgress();

        resultStatus = -10000;
    }

    /**
     * Posts the emergency notice (1300) at once, with no service wait. Fields are reused: action
     * holds the title, stationId the message, targetId the action type, stationName the movement
     * and artistName the link, which becomes the dialog's more-button URL.
     */
    public void showEmergency(FragmentManager fm, String title, String msg, String action,
            String movement, String link, String extra) {
        Logger.debug(TAG, "foreShowEmergency", "Title(" + title + ") Type(" + action + ") Link("
                + link + ")");

        DeepLinkParams destinationInfo = new DeepLinkParams();
        destinationInfo.host = "emergency";
        destinationInfo.fragmentManager = fm;
        destinationInfo.action = title;
        destinationInfo.stationId = msg;
        destinationInfo.targetId = action;
        destinationInfo.stationName = movement;
        destinationInfo.artistName = link;
        destinationInfo.extra = extra;

        Message message = new Message();
        message.what = 1300;
        message.obj = destinationInfo;
        handler.sendMessage(message);
        resultStatus = -10000;
    }

    /**
     * Posts 1200 at once. stationName carries the target app, and openLink acts only on "webview"
     * and "browser"; artistName carries the URL.
     */
    public void openBrowserLink(String targetApp, String url, String extra) {
        Logger.debug(TAG, "foreBrowserLink", "App (" + targetApp + ") URL(" + url + ")");

        DeepLinkParams deepLinkParams = new DeepLinkParams();
        deepLinkParams.host = "launch";
        deepLinkParams.stationName = targetApp;
        deepLinkParams.artistName = url;
        deepLinkParams.extra = extra;

        Message message = new Message();
        message.what = 1200;
        message.obj = deepLinkParams;
        handler.sendMessage(message);
        resultStatus = -10000;
    }

    /**
     * Posts the forced update dialog (1100). action, stationId and targetId carry the title,
     * message and popup type, and forceAppUpdate requires all three.
     */
    public void showAppUpdate(FragmentManager fm, String title, String msg, String action,
            String extra) {

        Logger.debug(TAG, "foreAppUpdate", "Title(" + title + ") Type(" + action + ")");
        DeepLinkParams destinationInfo = new DeepLinkParams();
        destinationInfo.host = "update";
        destinationInfo.fragmentManager = fm;
        destinationInfo.action = title;
        destinationInfo.stationId = msg;
        destinationInfo.targetId = action;
        destinationInfo.extra = extra;

        Message message = new Message();
        message.what = 1100;
        message.obj = destinationInfo;
        handler.sendMessage(message);
        resultStatus = -10000;
    }

    /**
     * Posts a drawer menu jump (2200); seedString carries the view type that moveToMenu matches.
     */
    public void openMenuLink(RadioDialFragment dialFragment, String viewType,
            String extra, String origin) {

        this.dialFragment = dialFragment;
        DeepLinkParams destinationInfo = new DeepLinkParams();
        destinationInfo.host = "launch";
        destinationInfo.seedString = viewType;
        destinationInfo.extra = extra;
        destinationInfo.origin = origin;

        Message message = new Message();
        message.what = 2200;
        message.obj = destinationInfo;
        handler.sendMessage(message);
        resultStatus = -10000;
    }

    /**
     * Posts 2300. stationName carries the type ("list", "webview", or anything else for the
     * browser) and artistName the link, as executeAnnouncement reads them.
     */
    public void showAnnouncement(RadioDialFragment dialFragment, String type, String link,
            String extra) {
        this.dialFragment = dialFragment;
        DeepLinkParams deepLinkParams = new DeepLinkParams();
        deepLinkParams.host = "launch";
        deepLinkParams.stationName = type;
        deepLinkParams.artistName = link;
        deepLinkParams.extra = extra;

        Message message = new Message();
        message.what = 2300;
        message.obj = deepLinkParams;
        handler.sendMessage(message);
        resultStatus = -10000;
    }

    /**
     * get deep link status
     *
     * @return deep link process result
     */
    public int getStatus() {
        // 0 when idle, -10000 when queued or waiting for services, and -20000 while a step runs or
        // a service call awaits its result.
        return resultStatus;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Logger.debug(TAG, "onServiceConnected",
                "Service is connected (" + className.getShortClassName() + ")");
        // Both clients bind with this object as their listener, so the component name tells them
        // apart. The playback service needs no registration. The music radio service is registered
        // once, which yields the appId that ServiceWaitThread waits for.
        if (className.getShortClassName().contains(PlaybackService.class.getSimpleName())) {
            // DO NOTHING
        } else if (appId == -2 && musicRadioServiceHelper != null
                && musicRadioServiceHelper.isBound()) {
            appId = musicRadioServiceHelper.registerCallback(serviceCallback);
        } else {
            Logger.error(
                    TAG,
                    "onServiceConnected",
                    "Unknown Service (" + className.getShortClassName() + ") MusicRadioService("
                            + MusicRadioService.class.getSimpleName() + ")");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only logged; appId and both clients are left as they are.
        Logger.debug(TAG, "onServiceDisconnected",
                "Service is disconnected (" + className.getShortClassName() + ")");
    }

    private void executeAnnouncement(DeepLinkParams destinationInfo) {
        // Needs a context and a type. "list" is rerouted to moveToMenu as the announcement menu,
        // which then resets the status. "webview" opens AnnouncementsActivity with the link, and
        // any other type opens the link in the browser. Those last two reset the status before
        // checking the link, so an empty link just ends the request.
        if (context == null || destinationInfo == null
                || TextUtils.isEmpty(destinationInfo.stationName)) {
            Logger.error(TAG, "executeAnnouncement", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }
        if (dialFragment != null) {
            dialFragment.hideBufferingProgress();
        }
        String type = destinationInfo.stationName;
        String link = destinationInfo.artistName;
        if (type.equalsIgnoreCase("list")) {
            destinationInfo.seedString = "announcement";
            destinationInfo.country = "list";
            Message message = new Message();
            message.what = 2200;
            message.obj = destinationInfo;
            handler.sendMessage(message);
        } else if (type.equalsIgnoreCase("webview")) {
            resultStatus = 0;
            if (TextUtils.isEmpty(link)) {
                Logger.error(TAG, "executeAnnouncement", "url is empty");
                return;
            }
            Intent intent = new Intent(context, AnnouncementsActivity.class);
            intent.putExtra("web_url", link);
            context.startActivity(intent);
        } else {
            resultStatus = 0;
            if (TextUtils.isEmpty(link)) {
                Logger.error(TAG, "executeAnnouncement", "url is empty");
                return;
            }
            NetworkUtils.openUrlInBrowser(context, link);
        }
    }

    private void showExpiredStationError(DeepLinkParams destinationInfo) {

        // End of an add that found no station after its retries (-997). The fragment manager check
        // only chooses between the expired toast with a reset and a silent -999 reset.
        if (destinationInfo == null || destinationInfo.fragmentManager == null) {
            Logger.error(TAG, "executeErrorPopupNotServicedStation", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }
        if (context != null) {
            ToastHelper.showToast(context, R.string.mr_deep_link_station_expired, Toast.LENGTH_SHORT);
        }
        resetStatus();
    }

    /**
     * Common end of a request: hides the buffering progress shown by addStation, createStation or
     * a spotlight confirmation, and returns the status to 0.
     */
    private void resetStatus() {
        if (dialFragment != null) {
            dialFragment.hideBufferingProgress();
        }
        resultStatus = 0;
    }

    private void moveToMenu(DeepLinkParams destinationInfo) {

        // Opens a drawer menu on the dial fragment for a view type matched ignoring case. Create
        // station, lyrics and announcement open only when their feature is supported. Otherwise,
        // as with an unknown type, nothing opens and the request just ends at status 0.
        if (dialFragment == null || destinationInfo == null
                || TextUtils.isEmpty(destinationInfo.seedString)) {
            Logger.error(TAG, "executeMoveToMenu", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }

        if (dialFragment != null) {
            dialFragment.hideBufferingProgress();
        }
        resultStatus = 0;
        if (destinationInfo.seedString.equalsIgnoreCase("createstation")) {

            if (MusicRadioFeature.getInstance().isFeatureSupported(
                    RadioFeature.CreateStation)
                    || MusicRadioFeature.getInstance().isFeatureSupported(
                    RadioFeature.CreateStationOnlyArtist)) {
                dialFragment.deepLinkMoveToMenu(DrawerMenu.CREATE_STATION, "");
            }
        } else if (destinationInfo.seedString.equalsIgnoreCase("managemystations")) {
            dialFragment.deepLinkMoveToMenu(DrawerMenu.MANAGEMENT_STATION, "");
        } else if (destinationInfo.seedString.equalsIgnoreCase("customizedial")) {
            dialFragment.deepLinkMoveToMenu(DrawerMenu.CUSTOMIZE_DIAL, "");
        } else if (destinationInfo.seedString.equalsIgnoreCase("editstation")) {
            dialFragment.deepLinkMoveToMenu(DrawerMenu.EDIT_STATION, "");
        } else if (destinationInfo.seedString.equalsIgnoreCase("lyricsong")) {
            if (MusicRadioFeature.getInstance().isFeatureSupported(
                    RadioFeature.Lyrics)) {
                dialFragment.deepLinkMoveToMenu(DrawerMenu.LYRICS_SONG, "");
            }

        } else if (destinationInfo.seedString.equalsIgnoreCase("announcement")) {
            if (MusicRadioFeature.getInstance().isFeatureSupported(
                    RadioFeature.Announcement)) {
                dialFragment.deepLinkMoveToMenu(DrawerMenu.ANNOUNCEMENT, "");
            }
        } else if (destinationInfo.seedString.equalsIgnoreCase("gopremium")) {
            dialFragment.deepLinkMoveToMenu(DrawerMenu.VIEW_SUBSCRIPTION_DETAIL, "");
        } else if (destinationInfo.seedString.equalsIgnoreCase("settings")) {
            dialFragment.deepLinkMoveToMenu(DrawerMenu.SETTINGS, "");
        } else {
            Logger.error(TAG, "executeMoveToMenu",
                    "view type is not defined(" + destinationInfo.country + ")");
        }
    }

    private void showSpotlightDialog(DeepLinkParams destinationInfo) {
        // Shows the spotlight dialog and ends the request at status 0. Only a positive click
        // resumes it: that posts delayedAddStation (1710) 2 seconds later with the resolved
        // station and shows progress again.
        if (destinationInfo == null || destinationInfo.fragmentManager == null) {
            Logger.error(TAG, "executeWarningSpotLightMaking", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }

        if (dialFragment != null) {
            dialFragment.hideBufferingProgress();
        }

        resultStatus = 0;
        SpotlightStationAddedDialog spotLightPopup = new SpotlightStationAddedDialog();
        spotLightPopup
                .setSpotlightAddedDialogListener(new SpotlightAddedDialogListener() {

                    @Override
                    public void onDialogPositiveClick(SpotlightStationAddedDialog dialog) {
                        Station station;
                        // A station carried in from a create result is used as is. An existing
                        // station is looked up again by id at click time, and a missing one ends
                        // with -999.
                        if (destinationInfo.station != null) {
                            station = destinationInfo.station;
                        } else {
                            if (musicRadioServiceHelper == null) {
                                Logger.error(TAG, "onDialogPositiveClick", "UnExpected Error Service is null");
                                handler.sendEmptyMessage(-999);
                                return;
                            }
                            station = musicRadioServiceHelper.getStationById(appId, destinationInfo.artistId);
                        }

                        if (station == null) {
                            Logger.error(TAG, "executeWarningSpotLightMaking", "Station is empty");
                            handler.sendEmptyMessage(-999);
                            return;
                        }
                        Message message = new Message();
                        destinationInfo.station = station;
                        message.what = 1710;
                        message.obj = destinationInfo;
                        handler.sendMessageDelayed(message, 2000);
                        if (dialFragment != null) {
                            dialFragment.showBufferingProgress();
                        }
                    }
                });
        spotLightPopup.show(destinationInfo.fragmentManager, null);
    }

    private void showMaxStationsDialog(DeepLinkParams destinationInfo) {
        // Shows the my-stations limit dialog, then -999 hides progress and resets at once, without
        // waiting for the dialog to close.
        if (destinationInfo == null || destinationInfo.fragmentManager == null) {
            Logger.error(TAG, "executeMaxReachStation", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }
        resultStatus = 0;
        if (dialFragment != null) {
            dialFragment.hideBufferingProgress();
        }
        MaximumMyStationsReachedDialog warningPopup = new MaximumMyStationsReachedDialog();
        warningPopup.show(destinationInfo.fragmentManager,
                "MaximumMyStationsReachedDialog");
        handler.sendEmptyMessage(-999);
    }

    private void createStationPlay(DeepLinkParams destinationInfo) {
        // First step of a create request. It needs the artist id (link) and name (message) and
        // room under the my-stations limit; otherwise the limit dialog (2000) is shown.
        if (destinationInfo == null
                || TextUtils.isEmpty(destinationInfo.link)
                || TextUtils.isEmpty(destinationInfo.message)) {
            Logger.error(TAG, "executeCreateStation", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }
        if (musicRadioServiceHelper == null) {
            Logger.error(TAG, "executeCreateStation", "UnExpected Error Service is null");
            handler.sendEmptyMessage(-999);
            return;
        }
        int count = musicRadioServiceHelper.getMyStationCount(appId);

        if (count >= MaximumMyStationsReachedDialog.getMyStationLimit()) {
            Logger.error(TAG, "executeCreateStation",
                    "Station count over " + MaximumMyStationsReachedDialog.getMyStationLimit());

            Message message = new Message();
            message.what = 2000;
            message.obj = destinationInfo;
            handler.sendMessage(message);
            return;
        }
        String type;
        Artist artist = new Artist(destinationInfo.link, destinationInfo.message);
        Track seedTrack = null;
        // Seed type "02" with a Track when both track id (title) and track name (trackId) are set:
        // title "T1" with trackId "Song" gives a track seed by that artist. Otherwise the seed
        // type is "01", with the artist only.
        if (!TextUtils.isEmpty(destinationInfo.title)
                && !TextUtils.isEmpty(destinationInfo.trackId)) {
            type = "02";
            seedTrack = new Track();
            seedTrack.setProviderType(destinationInfo.type);
            seedTrack.setTrackId(destinationInfo.title);
            seedTrack.setTrackTitle(destinationInfo.trackId);
            seedTrack.addArtist(artist);
        } else {
            type = "01";
        }
        Logger.debug(
                TAG,
                "executeCreateStationPlay",
                "start create station SeedType (" + type + ")Artist(" + destinationInfo.message
                        + ") + Track(" + destinationInfo.trackId + ")");
        musicRadioServiceHelper.createPersonalStation(appId,
                destinationInfo.type, type, artist, seedTrack);
        // Parked for the 207 result; the status stays at -20000 until that result arrives.
        createStationInfo = destinationInfo;
    }

    private void updateStation(DeepLinkParams destinationInfo) {
        // Runs after an add when the link supplied a station name or seeds. It renames the station
        // when trackName is set, replaces all seeds with the given list, and sends the station
        // with the target track and play flag. An empty or null list leaves the station with no
        // seeds.
        if (destinationInfo == null || destinationInfo.station == null) {
            Logger.error(TAG, "executeUpdateStation", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }

        if (musicRadioServiceHelper == null) {
            Logger.error(TAG, "executeUpdateStation", "UnExpected Error Service is null");
            handler.sendEmptyMessage(-999);
            return;
        }

        Station station = destinationInfo.station;
        if (!TextUtils.isEmpty(destinationInfo.trackName)) {
            station.setStationTitle(destinationInfo.trackName);
        }

        station.clearSeeds();
        if (destinationInfo.seedList != null && destinationInfo.seedList.size() > 0) {
            Logger.debug(TAG, "onMusicServiceResult", "update mystation MultiSeed ");
            for (int index = 0; index < destinationInfo.seedList.size(); ++index) {
                // Each StationSeed becomes a Seed of kind 1 tied to this station's id, in list
                // order.
                station.addSeed(Seed.create(1,
                        destinationInfo.seedList.get(index).seedId,
                        destinationInfo.seedList.get(index).seedName,
                        destinationInfo.seedList.get(index).seedInfo, station.getStationId()));
            }
        }

        musicRadioServiceHelper.updatePersonalStations(appId,
                station, destinationInfo.origin, destinationInfo.isPlay);
        resultStatus = 0;
    }

    private void delayedAddStation(DeepLinkParams destinationInfo) {
        // Adds the resolved station to my stations and parks the request for the 212 result. It is
        // reached 2 seconds after addStationFlow or after a spotlight confirmation.
        if (dialFragment == null || destinationInfo == null
                || destinationInfo.station == null) {
            Logger.error(TAG, "executeDelayedAddStation", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;

        }

        if (musicRadioServiceHelper == null) {
            Logger.error(TAG, "executeDelayedAddStation", "UnExpected Error Service is null");
            handler.sendEmptyMessage(-999);
            return;
        }

        Station station = destinationInfo.station;

        musicRadioServiceHelper.addToMyStations(appId,
                station, destinationInfo.origin, destinationInfo.isPlay);
        addStationInfo = destinationInfo;
    }

    private void addStationFlow(DeepLinkParams destinationInfo) {
        // Decides how an add proceeds. A station already in my stations is simply played (1600).
        // Otherwise the station must be known, a spotlight station may first need its dialog
        // (2100), and the my-stations limit is checked (2000). Only then does delayedAddStation
        // (1710) run, 2 seconds later.
        if (dialFragment == null || destinationInfo == null
                || TextUtils.isEmpty(destinationInfo.artistId)) {
            Logger.error(TAG, "executeAddStation", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }

        if (musicRadioServiceHelper == null) {
            Logger.error(TAG, "executeAddStation", "UnExpected Error Service is null");
            handler.sendEmptyMessage(-999);
            return;
        }
        // to check stations
        boolean isExistStation = musicRadioServiceHelper.checkContainingMyStation(appId,
                destinationInfo.artistId);
        if (isExistStation) {
            Message message = new Message();
            destinationInfo.isLaunch = true;
            message.what = 1600;
            message.obj = destinationInfo;
            handler.sendMessage(message);
            return;
        }
        Station station = null;
        if (destinationInfo.station != null) {
            station = destinationInfo.station;
        } else {
            station = musicRadioServiceHelper.getStationById(appId, destinationInfo.artistId);
        }
        // 1. station is not null
        // 2. if genre is spot light, isn't read warning yet
        if (station == null
                || ("2".equals(station
                .getGenreType()) && SpotlightStationAddedDialog.shouldShow())) {
            Message message = new Message();
            message.obj = destinationInfo;
            if (station == null) {
                // Unknown station: the step retries every second. retryCount counts down only
                // while prefetching is not flagged, and a missing flag counts as flagged. Once the
                // count is 0 or less the request ends as expired (-997). Example: with retryCount
                // 2 and no prefetch, attempts leave 1 and then 0, and the third posts -997.
                if (destinationInfo.retryCount <= 0) {
                    Logger.error(TAG, "executeAddStation",
                            "Station is empty (count is over 5)");
                    message.what = -997;
                    message.obj = destinationInfo;
                    handler.sendMessage(message);
                    return;
                }
                boolean isPrefetching = PreferencesHelper.getBoolean2(
                        "com.samsung.radio.prefetch.manager.prefetch_is_requesting", true);
                if (!isPrefetching) {
                    destinationInfo.retryCount--;
                    Logger.error(TAG, "executeAddStation", "Station is empty (count is "
                            + destinationInfo.retryCount + ")");
                } else {
                    Logger.debug(TAG, "executeAddStation",
                            "Station is empty But prefetching is processing");
                }
                message.what = 1700;
                handler.sendMessageDelayed(message, 1000);
            } else {
                // A spotlight station whose dialog should still be shown; the dialog resumes the
                // add when confirmed.
                destinationInfo.isLaunch = true;
                message.what = 2100;
                handler.sendMessage(message);
            }
            return;
        }

        // The limit is checked only after the station is known, so a full list is reported even
        // for a station found on a retry.
        int count = musicRadioServiceHelper.getMyStationCount(appId);
        if (count >= MaximumMyStationsReachedDialog.getMyStationLimit()) {
            Logger.error(TAG, "executeAddStation", "Station count over "
                    + MaximumMyStationsReachedDialog.getMyStationLimit());
            Message message = new Message();
            message.what = 2000;

            message.obj = destinationInfo;
            handler.sendMessage(message);
            return;
        }
        Message message = new Message();
        destinationInfo.station = station;
        message.obj = destinationInfo;
        message.what = 1710;
        handler.sendMessageDelayed(message, 2 * 1000);
    }

    private void playStation(DeepLinkParams destinationInfo) {
        // Final step: asks the dial fragment to play the station (artistId) at the target track
        // (origin), then starts a PlayVerifyThread to watch that it does.
        if (dialFragment == null || destinationInfo == null) {
            Logger.error(TAG, "executePlayStation", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;

        }
        // check track request
        Station station = playbackServiceHelper.getCurrentStation3();
        if(station != null) {
            String currentStationId = station.getStationId();
            String requestStationId = destinationInfo.artistId;
            if (TextUtils.equals(requestStationId, currentStationId)) {
                // Uses the application context from MusicRadioApp, so this toast shows even when
                // context is null. Play is still requested afterwards.
                ToastHelper.showToast(MusicRadioApp.getAppContext(), R.string.mr_already_selected_station_tips, Toast.LENGTH_SHORT);
            }
        }
        dialFragment.deepLinkPlayStation(destinationInfo.artistId,
                destinationInfo.origin, destinationInfo.isPlay, destinationInfo.isLaunch);
        // The running verifier asked for this replay of its request: it goes on watching, so the
        // replay is made once and its 30 second limit holds.
        if (verifyThread != null && verifyThread.info == destinationInfo) {
            resultStatus = 0;
            return;
        }
        // A new play request replaces the previous verifier; cancel makes that one leave its loop
        // within one 500 ms tick.
        if (verifyThread != null) {
            verifyThread.cancel();
        }
        verifyThread = new PlayVerifyThread(context, destinationInfo);
        verifyThread.start();
        resultStatus = 0;
    }

    private void showNotVisibleStation(DeepLinkParams destinationInfo) {
        // Shows the not-visible-station warning with the station's genre name, then ends with -999
        // without waiting for the dialog. context must implement OnJumpToDrawerMenuListener, or
        // the cast throws ClassCastException.
        if (destinationInfo == null || TextUtils.isEmpty(destinationInfo.artistId)
                || destinationInfo.fragmentManager == null || context == null) {
            Logger.error(TAG, "executeGoEditGenreStation", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }
        if (dialFragment != null) {
            dialFragment.hideBufferingProgress();
        }
        WarningNotVisibleStation powarning = new WarningNotVisibleStation(
                musicRadioServiceHelper.getGenreName(appId,
                        destinationInfo.artistId));
        powarning.setDrawerMenuCallback((OnJumpToDrawerMenuListener) context);
        powarning.show(destinationInfo.fragmentManager, null);
        handler.sendEmptyMessage(-999);

    }

    private void launchStationPlay(DeepLinkParams destinationInfo) {
        // Routes a launch request. With no station id it plays the empty id with isLaunch off. A
        // station the service no longer has shows the expired toast and falls back to the
        // spotlight station (1000). A station that is not visible goes through addStationFlow
        // (1700), and a visible one plays directly (1600).
        if (destinationInfo == null) {
            Logger.error(TAG, "executeStationLaunchPlay", "Parameter has empty");
            resultStatus = 0;
            return;
        }

        if (musicRadioServiceHelper == null) {
            Logger.error(TAG, "executeStationLaunchPlay", "UnExpected Error Service is null");
            handler.sendEmptyMessage(-999);
            return;
        }
        Message message = new Message();
        message.obj = destinationInfo;
        if (TextUtils.isEmpty(destinationInfo.artistId)) {
            destinationInfo.isLaunch = false;
            message.what = 1600;
            handler.sendMessage(message);
            return;
        }
        // The existence check is skipped while context is null, and the request then goes on to
        // the visibility check.
        if (context != null && !musicRadioServiceHelper.isExistStation(appId,
                destinationInfo.artistId)) {
            Logger.debug(TAG, "executeStationLaunchPlay", "stationId: " + destinationInfo.artistId
                    + "is not available");
            ToastHelper.showToast(context, R.string.mr_deep_link_station_expired, Toast.LENGTH_LONG);
            message.what = 1000;
            handler.sendMessage(message);
            return;
        }
        boolean isVisibleStation = musicRadioServiceHelper.isVisibleStation(appId,
                destinationInfo.artistId);
        if (!isVisibleStation) {
            Logger.debug(TAG, "executeStationLaunchPlay", "stationId: " + destinationInfo.artistId
                    + "is not visible");
            message.what = 1700;
        }
        else{
            destinationInfo.isLaunch = false;
            message.what = 1600;
        }
        handler.sendMessage(message);
    }

    private void spotlightPlay(DeepLinkParams destinationInfo) {
        // Falls back to the service's first spotlight station and plays it at its track with the
        // original force flag. When there is no spotlight id, nothing is posted.
        boolean isForcePlay = destinationInfo.isPlay;
        // spotlight launch
        String spotlightId = musicRadioServiceHelper.getFirstSpotLightStationId(appId);
        if (TextUtils.isEmpty(spotlightId)) {
            return;
        }
        Station station = musicRadioServiceHelper.getStationById(appId,
                spotlightId);
        if (station == null) {
            Logger.error(TAG, "executeSpotLightPlay", "Spotlight is empty");
            handler.sendEmptyMessage(-999);
            return;
        }
        // The new DeepLinkParams carries only artistId, title and isPlay, with no fragment manager
        // and no target track in origin.
        DeepLinkParams destinationInfo1 = new DeepLinkParams();
        destinationInfo1.artistId = spotlightId;
        destinationInfo1.title = station.getTrackId();
        destinationInfo1.isPlay = isForcePlay;
        Message message = new Message();
        destinationInfo.isLaunch = false;
        message.what = 1600;
        message.obj = destinationInfo1;
        handler.sendMessage(message);

    }

    private void forceAppUpdate(DeepLinkParams destinationInfo) {
        // Shows the update dialog with its title, message and popup type, then resets at once with
        // -999; all three strings are required.
        if (destinationInfo == null || destinationInfo.fragmentManager == null
                || TextUtils.isEmpty(destinationInfo.action)
                || TextUtils.isEmpty(destinationInfo.stationId)
                || TextUtils.isEmpty(destinationInfo.targetId)) {
            Logger.error(TAG, "executeForceAppUpdate", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }

        ForceUpdateMILKDialog warningPopup = new ForceUpdateMILKDialog();
        warningPopup.setDialogTitle(destinationInfo.action);
        warningPopup.setDialogMessage(destinationInfo.stationId);
        warningPopup.setDialogPopupType(destinationInfo.targetId);
        warningPopup.show(destinationInfo.fragmentManager, null);
        handler.sendEmptyMessage(-999);

    }

    private void openLink(DeepLinkParams destinationInfo) {
        if (destinationInfo == null
                || TextUtils.isEmpty(destinationInfo.stationName)
                || TextUtils.isEmpty(destinationInfo.artistName)
                || context == null) {
            Logger.error(TAG, "executeLinkBrowser", "Parameter has empty");
            handler.sendEmptyMessage(-999);
            return;
        }
        // "webview" sends a UI update broadcast asking the main page to show the promotion, with
        // the URL in web_url. "browser" opens the URL directly. Matching here is case-sensitive,
        // and any other target returns without the -999 reset.
        if ("webview".equals(destinationInfo.stationName)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            intent.addCategory("com.samsung.radio.category.UI_UPDATE");
            intent.setData(Uri.parse("radio://com.samsung.radio.main-page/show_promotion"));
            intent.putExtra("web_url",
                    destinationInfo.artistName);
            BroadcastHelper.sendWithFlags(context, intent);
            Logger.info(TAG, "executeLinkBrowser",
                    "Sent intent to create Promotion activity to MainActivity.");
        } else if ("browser".equals(destinationInfo.stationName)) {
            NetworkUtils.openUrlInBrowser(context,
                    destinationInfo.artistName);
        } else {
            Logger.debug(TAG, "invalid Target App ",
                    destinationInfo.stationName);
            return;
        }
        handler.sendEmptyMessage(-999);
    }

    private void showEmergencyNotice(DeepLinkParams destinationInfo) {
        // Shows the emergency dialog. Both buttons finish context as an Activity, and the more
        // button first opens the link when one was given. A missing title, message, type, fragment
        // manager or context only sets the status to 0.
        if (destinationInfo == null
                || destinationInfo.fragmentManager == null
                || TextUtils.isEmpty(destinationInfo.action)
                || TextUtils.isEmpty(destinationInfo.stationId)
                || TextUtils.isEmpty(destinationInfo.targetId) || context == null) {
            Logger.error(TAG, "executeEmergency", "Parameter has empty");
            resultStatus = 0;
            return;
        }
        // Captured as final for the listener, which runs after this method, and the -999 reset
        // below, have finished.
        final String webUrl = destinationInfo.artistName;
        if (dialFragment != null) {
            dialFragment.hideBufferingProgress();
        }
        NoticeEmergencyDialog emergencyPopup = new NoticeEmergencyDialog(
                destinationInfo.action, destinationInfo.stationId,
                destinationInfo.targetId);
        emergencyPopup
                .setEmergencyNoticePopupListener(new EmergencyNoticePopupListener() {

                    @Override
                    public void onDialogPositiveClick() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onDialogMoreClick() {
                        if (!TextUtils.isEmpty(webUrl)) {
                            NetworkUtils.openUrlInBrowser(context, webUrl);
                        }
                        ((Activity) context).finish();
                    }
                });
        emergencyPopup.show(destinationInfo.fragmentManager, null);
        handler.sendEmptyMessage(-999);

    }

    /**
     * Waits until the services are bound and the target station is available, then dispatches the command.
     */
    private class ServiceWaitThread extends Thread {
        /**
         * 40 ticks of 500 ms give a 20-second budget, shared by the binding wait and the station
         * wait.
         */
        private static final int TICK_COUNT = 40;
        /**
         * Step code that is posted with info once waiting succeeds.
         */
        private int what = -1;
        private DeepLinkParams info = null;
        /**
         * Set by cancel from unbindService. It is checked before each tick and before posting, so
         * a cancelled thread posts nothing and leaves waitThread alone.
         */
        private boolean isCancel = false;

        public ServiceWaitThread(int what, DeepLinkParams destinationInfo) {
            this.what = what;
            this.info = destinationInfo;
            this.isCancel = false;
        }

        public void cancel() {
            isCancel = true;
        }

        /**
         * True only when both clients are bound and, for launch (1400) and add (1700), the service
         * already has the station whose id is in artistId. For every other code it stays false, so
         * those codes wait only on the prefetch flag.
         */
        private boolean isStationPlayable() {
            boolean result = false;
            String stationId;
            if (musicRadioServiceHelper == null || !musicRadioServiceHelper.isBound()
                    || playbackServiceHelper == null || !playbackServiceHelper.isBound()) {
                return result;
            }
            if ((1400 == what) || 1700 == what) {
                stationId = info.artistId;
                Station mystation = musicRadioServiceHelper.getStationById(appId, stationId);
                if (mystation != null) {
                    Logger.debug(TAG, "isPlayableStation",
                            "Station(" + mystation.getStationTitle() + ") is existed");
                    result = true;
                }
            }
            return result;
        }

        @Override
        public void run() {
            int tick = ServiceWaitThread.TICK_COUNT;
            // Phase one waits for both services and the registered callback. Example: binding done
            // after 3 seconds uses 6 ticks, leaving 34 (17 seconds) for phase two. An interrupt
            // logs the state and sets tick to -1, which fails the request.
            while (!isCancel && tick > 0
                    && (appId == -2
                    || playbackServiceHelper == null || !playbackServiceHelper.isBound()
                    || musicRadioServiceHelper == null || !musicRadioServiceHelper.isBound())) {
                tick--;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "ForeDeepLinkThread",
                            "Service is not connected AppId(" + appId + ")");
                    if (playbackServiceHelper == null) {
                        Logger.error(TAG, "ForeDeepLinkThread",
                                "mPlaybackServiceHelper is null");
                    } else {
                        Logger.error(TAG, "ForeDeepLinkThread",
                                "mPlaybackServiceHelper connection("
                                        + playbackServiceHelper.isBound() + ")");
                    }
                    if (musicRadioServiceHelper == null) {
                        Logger.error(TAG, "ForeDeepLinkThread",
                                "mMusicRadioServiceHelper is null");
                    } else {
                        Logger.error(TAG, "ForeDeepLinkThread",
                                "mMusicRadioServiceHelper connection("
                                        + musicRadioServiceHelper.isBound() + ")");
                    }
                    tick = -1;
                }
            }

            // tick must still be above 0. Reaching exactly 0 counts as a timeout even if the
            // services came up on the last tick.
            if (!isCancel && tick > 0) {
                // For play, add, launch and spotlight requests, a cold-start prefetch is started
                // unless one is already flagged; here a missing flag counts as not requesting.
                if ((1600 == what)
                        || (1700 == what)
                        || (1400 == what)
                        || (1000 == what)) {
                    boolean isPrefetching = PreferencesHelper.getBoolean2(
                            "com.samsung.radio.prefetch.manager.prefetch_is_requesting", false);
                    if (!isPrefetching) {
                        // A negative result means the prefetch was not started. Only the failed
                        // flag is written here; this thread never sets the requesting flag that
                        // phase two reads.
                        if (musicRadioServiceHelper.doColdStartPrefetch(-1) >= 0) {
                            PreferencesHelper.putBoolean2(
                                    "com.samsung.radio.prefetch.manager.prefetch_failed", false);
                            Logger.debug(TAG, "ForeDeepLinkThread", "Prefetching is started");
                        } else {
                            Logger.debug(TAG, "ForeDeepLinkThread", "Prefetching is not started");
                        }
                    }
                }
                // Phase two waits while prefetching is flagged (a missing flag counts as still
                // requesting) and the station is not yet available. Either condition clearing ends
                // the wait with ticks left over.
                while (!isCancel
                        && tick > 0
                        && PreferencesHelper
                        .getBoolean2(
                                "com.samsung.radio.prefetch.manager.prefetch_is_requesting",
                                true)
                        && !isStationPlayable()) {
                    try {
                        if (playbackServiceHelper != null
                                && musicRadioServiceHelper != null) {
                            Logger.debug(
                                    TAG,
                                    "ForeDeepLinkThread",
                                    "Time Tick(" + tick + ") mMusicServiceAppID(" + appId
                                            + ") MusicRadioService("
                                            + musicRadioServiceHelper.isBound()
                                            + ") PlaybackService("
                                            + playbackServiceHelper.isBound()
                                            + ") Prefeching ("
                                            + PreferencesHelper.getBoolean2(
                                            "com.samsung.radio.prefetch.manager.prefetch_is_requesting",
                                            true) + ")");
                        } else {
                            Logger.debug(
                                    TAG,
                                    "ForeDeepLinkThread",
                                    "Time Tick(" + tick + ") mMusicServiceAppID(" + appId
                                            + ") MusicRadioService(null)"
                                            + " PlaybackService(null) Prefeching ("
                                            + PreferencesHelper.getBoolean2(
                                            "com.samsung.radio.prefetch.manager.prefetch_is_requesting",
                                            true) + ")");
                        }
                        tick--;
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        tick = -1;
                    }
                }

            }

            // Success posts the step and logs analytics. A timeout picks the toast by whether
            // prefetching is still flagged: -996 asks the user to wait for prefetch, otherwise
            // -998 reports busy.
            if (!isCancel) {
                if (tick > 0) {
                    Message message = new Message();
                    message.what = what;
                    message.obj = info;
                    handler.sendMessage(message);
                    logBigData(info);
                } else {
                    Logger.error(TAG, "ForeDeepLinkThread", "Service is not connected");
                    if (PreferencesHelper.getBoolean2(
                            "com.samsung.radio.prefetch.manager.prefetch_is_requesting",
                            true)) {
                        handler.sendEmptyMessage(-996);
                    } else {
                        handler.sendEmptyMessage(-998);
                    }
                }
                // Cleared by the thread at the end of a normal run; unbindService clears it for a
                // cancelled thread.
                waitThread = null;
            }
        }

    }

    /**
     * Watches the player broadcasts to check that the requested station starts playing.
     */
    private class PlayVerifyThread extends Thread {
        /**
         * 60 ticks of 500 ms give up to 30 seconds of watching.
         */
        private static final int TICK_COUNT = 60;
        private final int MAX_RETRY = 10;
        private Context context = null;
        /**
         * Track ids snapshotted at construction: pastSong from the previous track, currentSong
         * from the next track, and skipedSong from the current track. checkTrackReceived accepts
         * any of them without the error toast.
         */
        private String pastSong = null;
        private String currentSong = null;
        private String skipedSong = null;
        private DeepLinkParams info = null;
        /**
         * Set when watching can stop: the target station is playing, a player error was reported,
         * or cancel was called. The run loop polls it each tick.
         */
        private boolean received = false;
        /**
         * Set by any track_changed broadcast. If none arrives within the first ten ticks, the play
         * request is replayed once.
         */
        private boolean trackChanged = false;
        private BroadcastReceiver mMusicServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A player error ends the watch and resets the request with -999; any other action
                // registered here re-runs the station check.
                if (intent == null || intent.getAction() == null) {
                    Logger.debug(TAG, "onReceive", "intent is empty");
                    return;
                }
                if ("com.samsung.radio.service.player.error_report".equalsIgnoreCase(intent
                        .getAction())) {
                    Logger.error(TAG, "onReceive", "Playing error");
                    received = true;
                    handler.sendEmptyMessage(-999);
                } else {
                    trackChanged = true;
                    received = checkTrackReceived();
                }
            }
        };

        /**
         * Registers for the player's track_changed and error_report broadcasts and snapshots the
         * previous, next and current track ids. A failure, such as a null playbackServiceHelper,
         * is printed and leaves the snapshots null.
         */
        public PlayVerifyThread(Context context, DeepLinkParams destinationInfo) {
            this.info = null;
            received = false;
            trackChanged = false;

            IntentFilter playerFilter = new IntentFilter();
            playerFilter.addAction("com.samsung.radio.service.player.track_changed");
            playerFilter.addAction("com.samsung.radio.service.player.error_report");
            try {
                this.context = context;
                this.info = destinationInfo;
                this.received = false;
                this.trackChanged = false;

                if (this.context != null) {
                    BroadcastHelper.registerReceiver(this.context, playerFilter,
                            mMusicServiceReceiver);
                }

                Track nextTrack = playbackServiceHelper.getNextTrack2();
                Track previousTrack = playbackServiceHelper.getPrevTrack();
                Track currentTrack = playbackServiceHelper.getCurrentTrack3();

                pastSong = (previousTrack == null) ? null
                        : previousTrack.getTrackId();
                currentSong = (nextTrack == null) ? null
                        : nextTrack.getTrackId();
                skipedSong = (currentTrack == null) ? null
                        : currentTrack.getTrackId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns whether watching can stop. It is false while the current station is missing or
         * differs from artistId, and with no target track the right station is enough. Example:
         * origin "t5", snapshots "t1", "t2", "t3" and current track "t9" shows the play-error
         * toast but returns true. Current track "t2" returns true without a toast, and a null
         * current track returns false.
         */
        private boolean checkTrackReceived() {
            boolean result = false;
            try {
                Station currentStation = playbackServiceHelper.getCurrentStation3();
                if (currentStation == null
                        || !currentStation.getStationId().equalsIgnoreCase(
                        info.artistId)) {
                    return result;
                }
                result = true;
                String origin = info.origin;
                Logger.debug(TAG, "isReceivedTrackInfo", "Target Track("
                        + info.origin + ") Target Station(" + info.artistId + ")");
                if (TextUtils.isEmpty(origin)) {
                    return result;
                }
                Track currentTrack = playbackServiceHelper.getCurrentTrack3();
                Logger.debug(TAG, "isReceivedTrackInfo", "Current Track("
                        + ((currentTrack == null) ? "null" : currentTrack.getTrackId())
                        + ") CurrentStation(" + currentStation.getStationId() + ") ");
                if (context != null && currentTrack != null
                        && !currentTrack.getTrackId().equalsIgnoreCase(origin)
                        && !currentTrack.getTrackId().equalsIgnoreCase(pastSong)
                        && !currentTrack.getTrackId().equalsIgnoreCase(currentSong)
                        && !currentTrack.getTrackId().equalsIgnoreCase(skipedSong)) {
                    ToastHelper.showToast(context, R.string.share_error_play_station, Toast.LENGTH_SHORT);
                    return result;
                } else if (currentTrack == null) {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                received = true;
            }
            return result;
        }

        @Override
        public void run() {
            // Checks once before waiting, so a station that is already playing ends the thread
            // straight away.
            int tick = PlayVerifyThread.TICK_COUNT;
            received = checkTrackReceived();
            while (tick > 0 && received == false) {
                tick--;
                try {
                    Logger.debug(TAG, "ForeDeepLinkPlayVerifyCmd", "isReceiveTrack("
                            + received + ")");
                    // tick is decremented before this test, so it reaches 50 on the tenth pass,
                    // after nine sleeps or about 4.5 seconds. playStation recognises the same info
                    // object and does not start another verifier for the replay.
                    if (trackChanged == false && tick == 50) {
                        Logger.debug(
                                TAG,
                                "ForeDeepLinkPlayVerifyCmd",
                                "Try again playstation (" + info.artistId + ") ("
                                        + info.title + ")");
                        Message message = new Message();
                        message.what = 1600;
                        message.obj = info;
                        handler.sendMessage(message);
                    }
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    tick = -1;
                }
            }

            // The receiver is unregistered whichever way the loop ended, provided a context was
            // given.
            try {
                if (this.context != null) {
                    BroadcastHelper.unregisterReceiver(context, mMusicServiceReceiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            verifyThread = null;
        }

        /**
         * Ends the loop by marking the result as received; the thread exits within one tick and
         * unregisters its receiver.
         */
        public void cancel() {
            received = true;
        }
    }
}
