/*
 * Builds analytics events and hands them to LogDispatcher as Android Messages, each wrapping a
 * BigDataEntry whose numeric code is also the message's what value. A singleton keeps a map of
 * fields shared by every event (device id, model, versions, user flags, entry point), and
 * getEventParams clones that map and adds per-call fields such as time, time zone, network,
 * carrier codes and offline mode. Most log methods merge caller params into that clone, set page
 * and event ids, and mark the message offline (arg1 0, connection type "off") when there is no
 * network and offline mode is on. getInstance re-reads the feature flags and passes them to the
 * dispatcher on every call, while the static activity methods never go through it and send only
 * the activity.
 */
package com.samsung.radio.submitlog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.deeplink.DeepLinkHandler;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.submitlog.bigdata.BigDataLogger;
import com.samsung.radio.util.DeviceIdentity;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.OperatorHelper;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * Wrapper which sends logs to analytics services (big data, google, ...)
 * Prepares and sends Map to LogDispatcher
 */
public class AnalyticsLogger {
    /**
     * Constants for big data
     */
    public static final String BIG_DATA_COUNTRY_CODE = "WT.g_co";
    public static final String BIG_DATA_EVENT_TIME_STAMP = "WT.ets";
    public static final String BIG_DATA_PLATFORM = "Platform";
    public static final String BIG_DATA_TIMEZONE = "WT.tz";
    public static final String BIG_DATA_CONNECTION_TYPE = "WT.ct";
    public static final String BIG_DATA_DOWNLOADING_CARRIER  = "WT.dc";

    public static final String BIG_DATA_MNC = "MNC";
    public static final String BIG_DATA_MCC = "MCC";

    public static final String BIG_DATA_OS_VERSION = "WT.os";
    public static final String BIG_DATA_APP_VERSION = "WT.av";
    public static final String BIG_DATA_DEVICE_MODEL = "WT.dm";


    public static final String BIG_DATA_SERVER_COUNTRY_CODE = "ServerCountryCode";

    // DUID - DEVICE UNIQUE ID, UUID - user profile id
    public static final String BIG_DATA_DEVICE_UNIQUE_ID = "DUID";
    public static final String BIG_DATA_USER_ID = "UUID";
    //Y or N
    public static final String BIG_DATA_ASU = "SubscriptionUser";

    /**
     * Preference key read when app start and device register events are built; its stored string
     * is sent under TheFirstDate, with defaultFirstDate used when nothing is stored.
     */
    public static final String PREF_KEY_DEVICE_REGISTER_DATE = "com.samsung.radio.bigdata.device_register_date";

    public static final String BIG_DATA_ENTRY_POINT = "EntryPoint";
    public static final String BIG_DATA_THE_FIRST_DATE = "TheFirstDate";

    /**
     * Fallback sent as TheFirstDate when the register date preference is unset.
     */
    private static String defaultFirstDate = "1970.01.01";


    //Info whether device comes from supplied campaign or don't
    public static final String BIG_DATA_PROMOTION_DEVICE = "PromotionDevice";
    //Whether user is logged with samsung account
    public static final String BIG_DATA_SAMSUNG_ACCOUNT = "SamsungAccount";
    //Y or N
    public static final String BIG_DATA_OFFLINE_MODE = "OfflineMode";

    /** Fields common to all events */
    private HashMap<String, String> commonParams;

    /**
     * Application context taken once in the constructor; instance methods use it for the
     * dispatcher, operator lookups and device id retries.
     */
    private Context appContext;
    /**
     * Shared static helper, lazily created in the constructor, in getInstance and in
     * getEventParams, so whichever runs first finds it non-null.
     */
    private static DeviceInfo2 deviceInfo = null;

    /**
     * These three flags are overwritten from MusicRadioFeature on every getInstance call; the
     * initial values only hold until the first call.
     */
    private static boolean bigDataEnabled = false;
    private static boolean googleAnalyticsEnabled = true;
    private static boolean umengAnalyticsEnabled = true;

    private static String tag = AnalyticsLogger.class.getSimpleName();

    /**
     * Fills commonParams once with device fields and placeholder user values: empty UUID, "n" for
     * the subscription, promotion and account flags, and entry point "999". updateUserInfo and
     * logAppStart replace these later, and an empty unique id is retried by getEventParams.
     */
    private AnalyticsLogger(Context context) {
        // Keeps the application context so the long-lived singleton does not hold a reference to
        // the passed Activity or other short-lived context.
        appContext = context.getApplicationContext();
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo2();
        }
        this.commonParams = new HashMap<String, String>();
        this.commonParams.put(BIG_DATA_DEVICE_UNIQUE_ID, MusicRadioApp.getUniqueId());
        this.commonParams.put(BIG_DATA_DEVICE_MODEL, deviceInfo.getModel());
        this.commonParams.put(BIG_DATA_OS_VERSION, deviceInfo.getOsVersion());
        this.commonParams.put(BIG_DATA_APP_VERSION, deviceInfo.getAppVersion(appContext));
        this.commonParams.put(BIG_DATA_PLATFORM, "Android");
        this.commonParams.put(BIG_DATA_ENTRY_POINT, "999");

        //User data
        this.commonParams.put(BIG_DATA_USER_ID, ""); // default
        this.commonParams.put(BIG_DATA_ASU, "n");
        this.commonParams.put(BIG_DATA_PROMOTION_DEVICE, "n");
        this.commonParams.put(BIG_DATA_SAMSUNG_ACCOUNT, "n");
    }

    public static void init(Application application) {
    }

    /**
     * Singleton getInstance
     */
    public static AnalyticsLogger getInstance(Context context) {
        // Only the first call creates the instance; a context passed later is still used below for
        // BigDataLogger and LogDispatcher.
        if (instance == null) {
            instance = new AnalyticsLogger(context);
        }

        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo2();
        }

        // The flags are read again on each call, so a feature change takes effect the next time
        // any caller fetches the instance.
        bigDataEnabled = MusicRadioFeature
                .getInstance()
                .isFeatureSupported(MusicRadioFeature.RadioFeature.BigData);

        googleAnalyticsEnabled = MusicRadioFeature
                .getInstance()
                .isFeatureSupported(MusicRadioFeature.RadioFeature.GoogleAnalytics);

        umengAnalyticsEnabled = MusicRadioFeature
                .getInstance()
                .isFeatureSupported(MusicRadioFeature.RadioFeature.UmengAnalytics);

        // BigDataLogger.init runs on every getInstance call while big data is enabled, not only
        // the first.
        if (bigDataEnabled) {
            BigDataLogger.init(context);
        }

        if (umengAnalyticsEnabled) {
        }

        // Hands the freshly read flags to the dispatcher each time the instance is fetched.
        LogDispatcher.getInstance(context).setLogFlags(bigDataEnabled, googleAnalyticsEnabled, umengAnalyticsEnabled);

        return instance;
    }

    private static AnalyticsLogger instance;

    /**
     * Creates event params with common fields
     */
    private HashMap<String, String> getEventParams() {

        //DUID
        if (commonParams != null && TextUtils.isEmpty(commonParams.get(BIG_DATA_DEVICE_UNIQUE_ID))) {
            // Stores a late-fetched device id in commonParams, so later events reuse it instead of
            // repeating the lookup while DUID is empty.
            commonParams.put(BIG_DATA_DEVICE_UNIQUE_ID, DeviceIdentity.getUniqueDeviceId(appContext));
        }

        HashMap<String, String> eventParams;
        if (commonParams != null) {
            // Cloning keeps per-event keys out of commonParams; the clone is shallow, but its
            // values are immutable Strings.
            eventParams = (HashMap<String, String>) this.commonParams.clone();
        } else {
            // Reached only when commonParams is null, giving an event without any of the common
            // fields.
            eventParams = new HashMap<String, String>();
        }

        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo2();
        }

        // Create mnc and mcc, and avoid null
        String mnc = OperatorHelper.getInstance(appContext).getMnc();
        String mcc = OperatorHelper.getInstance(appContext).getMcc();

        // add device, time and network parameters
        eventParams.put(BIG_DATA_COUNTRY_CODE, deviceInfo.getCountryIso(appContext));
        // Epoch milliseconds taken when the map is built, not when the dispatcher handles the
        // message.
        eventParams.put(BIG_DATA_EVENT_TIME_STAMP, String.valueOf(System.currentTimeMillis()));
        eventParams.put(BIG_DATA_TIMEZONE, deviceInfo.getTimeZoneName());
        eventParams.put(BIG_DATA_CONNECTION_TYPE, deviceInfo.getNetworkType(appContext));
        eventParams.put(BIG_DATA_DOWNLOADING_CARRIER, deviceInfo.getOperatorName(appContext));
        // Null operator codes become empty strings, so both keys are always present with non-null
        // values.
        eventParams.put(BIG_DATA_MNC, mnc == null ? "" : mnc);
        eventParams.put(BIG_DATA_MCC, mcc == null ? "" : mcc);

        // add server country code
        eventParams.put(BIG_DATA_SERVER_COUNTRY_CODE, MusicRadioFeature.getInstance().getCountryCode());

        // add offline mode
        eventParams.put(BIG_DATA_OFFLINE_MODE, OfflineManager.getInstance().isOfflineMode() ? "y" : "n");
        // A new map is returned on each call, so callers may change it without touching
        // commonParams.
        return eventParams;
    }


    /**
     * Update user information for big data logger
     */
    public void updateUserInfo(UserInfo userInfo) {
        try {
            // Runs only when both commonParams and userInfo are non-null; a null userInfo leaves
            // the previous user fields in place.
            if (this.commonParams != null && null != userInfo) {
                // The value from getLanguage drives the promotion flag: exactly "1" gives "y", any
                // other value or null gives "n".
                String promotionDevice = userInfo.getLanguage();
                String tempUuid = userInfo.deviceId;
                //UUID can't empty
                String userUuid = tempUuid == null ? "" : tempUuid;
                this.commonParams.remove(BIG_DATA_USER_ID);
                this.commonParams.remove(BIG_DATA_ASU);
                this.commonParams.remove(BIG_DATA_PROMOTION_DEVICE);
                this.commonParams.remove(BIG_DATA_SAMSUNG_ACCOUNT);
                this.commonParams.put(BIG_DATA_USER_ID, userUuid);
                // Values are lower-case "y" or "n", matching the defaults set in the constructor.
                this.commonParams.put(BIG_DATA_ASU, userInfo.isSubscribed() ? "y" : "n");
                this.commonParams.put(BIG_DATA_PROMOTION_DEVICE, (promotionDevice != null && promotionDevice.equals("1")) ? "y" : "n");
                // The account flag follows the UUID, e.g. a null deviceId becomes "" and so gives
                // "n", while any non-empty id gives "y".
                this.commonParams.put(BIG_DATA_SAMSUNG_ACCOUNT, !userUuid.isEmpty() ? "y" : "n");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /****************** LogActivity changes ********************/

    public static void logActivityCreate(Activity activity) {
        // Static, so it works without an instance. The entry carries only the Activity, with none
        // of the common fields and no offline check, so arg1 is always 1.
        try {
            // big data
            BigDataEntry entry = new BigDataEntry(1000);
            entry.setPayload(activity);
            Message msg = new Message();
            msg.what = 1000;
            msg.arg1 = 1;
            msg.obj = entry;
            // There is no instance context here, so the dispatcher is reached through the
            // activity's application context.
            LogDispatcher.getInstance(activity.getApplicationContext()).enqueueMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Code 1002 carries the destination screen as payload and the source as extra. toScreen must
     * be non-null, since otherwise getApplicationContext throws and the catch drops the event.
     */
    public void logActivityStop(Object fromScreen, Activity toScreen) {
        try {
            // big data
            BigDataEntry entry = new BigDataEntry(1002);
            entry.setPayload(toScreen);
            entry.setExtra(fromScreen);
            Message msg = new Message();
            msg.what = 1002;
            msg.arg1 = 1;
            msg.obj = entry;
            LogDispatcher.getInstance(toScreen.getApplicationContext()).enqueueMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as logActivityStop but with code 1001; the same non-null rule applies to
     * toScreen.
     */
    public void logActivityEnd(Object fromScreen, Activity toScreen) {
        try {
            // big data
            BigDataEntry entry = new BigDataEntry(1001);
            entry.setPayload(toScreen);
            entry.setExtra(fromScreen);
            Message msg = new Message();
            msg.what = 1001;
            msg.arg1 = 1;
            msg.obj = entry;
            LogDispatcher.getInstance(toScreen.getApplicationContext()).enqueueMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on fragment start
     */
    public void logViewStart(Object fragment) {
        // Uses the instance's appContext, so fragment is never dereferenced here and may be any
        // object; like the activity events, no common fields are attached.
        try {
            // big data
            BigDataEntry entry = new BigDataEntry(1102);
            entry.setPayload(fragment);
            Message msg = new Message();
            msg.what = 1102;
            msg.arg1 = 1;
            msg.obj = entry;
            LogDispatcher.getInstance(appContext).enqueueMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on fragment stop
     */
    public void logViewEnd(Object fragment) {
        // Code 1101 here pairs with 1102 in logViewStart; arg1 stays 1 because view events skip
        // the offline check.
        try {
            // big data
            BigDataEntry entry = new BigDataEntry(1101);
            entry.setPayload(fragment);
            Message msg = new Message();
            msg.what = 1101;
            msg.arg1 = 1;
            msg.obj = entry;
            LogDispatcher.getInstance(appContext).enqueueMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1003, built like logActivityCreate; a null activity throws inside the try and nothing
     * is enqueued.
     */
    public static void logActivityDestroy(Activity activity) {
        try {
            // big data
            BigDataEntry entry = new BigDataEntry(1003);
            entry.setPayload(activity);
            Message msg = new Message();
            msg.what = 1003;
            msg.arg1 = 1;
            msg.obj = entry;
            LogDispatcher.getInstance(activity.getApplicationContext()).enqueueMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * intent must be non-null, because getAction is called outside any try block.
     */
    public void logTrackIntent(Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped before any extras are read.
        if (action == null || action.isEmpty()) {
            return;
        }

        String genre = intent.getStringExtra("GenreName");
        String genreId = intent.getStringExtra("GenreID");
        String radioId = intent.getStringExtra("StationID");
        String radioName = intent.getStringExtra("StationName");
        String radioType = intent.getStringExtra("StationType");
        String trackName = intent.getStringExtra("TrackName");
        String trackId = intent.getStringExtra("TrackID");
        String trackAlbumId = intent.getStringExtra("TrackAlbumID");
        String trackAlbumName = intent.getStringExtra("TrackAlbumName");
        String trackArtistId = intent.getStringExtra("TrackArtistID");
        String trackArtistName = intent.getStringExtra("TrackArtistName");
        String trackProviderType = intent.getStringExtra("TrackProviderType");
        // A missing play time defaults to 0 and is sent as the string "0".
        int time = intent.getIntExtra("TrackPlayTime", 0);

        HashMap<String, String> eventParams = getEventParams();
        // Missing string extras are stored as null values, which HashMap accepts.
        eventParams.put("GenreName",genre);
        eventParams.put("GenreId",genreId);
        eventParams.put("StationID",radioId);
        eventParams.put("StationName",radioName);
        eventParams.put("StationType",radioType);
        eventParams.put("TrackID",trackId);
        eventParams.put("TrackName",trackName);
        eventParams.put("TrackAlbumID",trackAlbumId);
        eventParams.put("TrackAlbumName",trackAlbumName);
        eventParams.put("TrackArtistID",trackArtistId);
        eventParams.put("TrackArtistName",trackArtistName);
        eventParams.put("TrackPlayTime", String.valueOf(time));
        eventParams.put("TrackProviderType",trackProviderType);
        // Actions match case-insensitively. Every playback action uses page id "1000" and differs
        // only in event id, e.g. SKIP_PLAY_TRACK gives "2204" and START_PLAY_STATION gives "2201".
        if (action.equalsIgnoreCase("com.samsung.radio.submitlog.START_PLAY_TRACK")) {
            logPlayEvent("1000",
                    "2202", eventParams);
        } else if (action.equalsIgnoreCase("com.samsung.radio.submitlog.ENDED_PLAY_TRACK")) {
            logPlayEvent("1000",
                    "2203", eventParams);
        } else if (action.equalsIgnoreCase("com.samsung.radio.submitlog.SKIP_PLAY_TRACK")) {
            logPlayEvent("1000",
                    "2204", eventParams);
        } else if (action.equalsIgnoreCase("com.samsung.radio.submitlog.START_PLAY_STATION")) {
            logPlayEvent("1000",
                    "2201", eventParams);
        } else if (action.equalsIgnoreCase("com.samsung.radio.submitlog.TRACK_ADJUSTMENT")) {
            logPlayEvent("1000",
                    "2209", eventParams);
        } else if (action.equalsIgnoreCase("com.samsung.radio.service.gear_is_running_now")) {
            // This action sends a device status event carrying the same track fields. Any other
            // action builds the map but sends nothing.
            logDeviceStatus(eventParams);
        }
    }

    /**
     * Private helper; in this class its only caller is logTrackIntent, which always passes a
     * non-null map.
     */
    private void logPlayEvent(String pageId, String eventId, HashMap<String, String> params) {
        Logger.debug(tag, "logPlayEvent", "pageId: " + pageId + ", eventId: " + eventId);
        try {
            // create key-value params
            HashMap<String, String> eventParams;
            if (null == params) {
                eventParams = getEventParams();
            } else {
                // A non-null map is used as is, so the caller's map is changed, and common fields
                // overwrite caller keys with the same name. Here it already holds them, so this
                // second getEventParams call refreshes values such as the time stamp.
                eventParams = params;
                eventParams.putAll(getEventParams());
            }

            // Code 2200 marks playback events; the page id becomes the category and the event id
            // the action.
            BigDataEntry entry = new BigDataEntry(2200);
            entry.setContext(eventParams);
            entry.setCategory(pageId);
            entry.setAction(eventId);
            Message msg = new Message();
            msg.what = 2200;
            msg.arg1 = 1;

            // Both conditions must hold: no network and offline mode on. Then the connection type
            // is replaced with "off" and arg1 drops from 1 to 0, which is how this class flags the
            // offline case in the message.
            if (!NetworkUtils.isNetworkAvailable() && OfflineManager.getInstance().isOfflineMode()) {
                entry.getContext().remove(BIG_DATA_CONNECTION_TYPE);
                entry.getContext().put(BIG_DATA_CONNECTION_TYPE, "off");
                msg.arg1 = 0;
            }

            msg.obj = entry;

            LogDispatcher.getInstance(appContext).enqueueMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike logPlayEvent, caller params are copied into a fresh map and win over common fields
     * with the same key; a null or empty map sends only the common fields.
     */
    public void logClickEvent(String pageId, String eventId, HashMap<String, String> params) {
        Logger.debug(tag, "logClickEvent", "pageId: " + pageId + ", eventId: " + eventId);
        try {
            // create key-value params
            HashMap<String, String> eventParams = getEventParams();

            if (null != params && params.size() > 0) {
                eventParams.putAll(params);
            }

            // Code 2300 marks click events, with page and event ids carried as category and
            // action.
            BigDataEntry entry = new BigDataEntry(2300);
            entry.setContext(eventParams);
            entry.setCategory(pageId);
            entry.setAction(eventId);
            Message msg = new Message();
            msg.what = 2300;
            msg.arg1 = 1;

            if (!NetworkUtils.isNetworkAvailable() && OfflineManager.getInstance().isOfflineMode()) {
                entry.getContext().remove(BIG_DATA_CONNECTION_TYPE);
                entry.getContext().put(BIG_DATA_CONNECTION_TYPE, "off");
                msg.arg1 = 0;
            }

            msg.obj = entry;

            LogDispatcher.getInstance(appContext).enqueueMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same merge order as logClickEvent, with code 2400.
     */
    public void logShareEvent(String pageId, String eventId, HashMap<String, String> params, ArrayList<DeepLinkHandler.StationSeed> extra) {

        Logger.debug(tag, "logShareEvent", "pageId: " + pageId + ", eventId: " + eventId);

        try {
            // create key-value params
            HashMap<String, String> eventParams = getEventParams();

            if (null != params && params.size() > 0) {
                eventParams.putAll(params);
            }

            BigDataEntry entry = new BigDataEntry(2400);
            entry.setContext(eventParams);
            // The station seed list is attached as payload next to the context map and is passed
            // through without any check.
            entry.setPayload(extra);
            entry.setCategory(pageId);
            entry.setAction(eventId);
            Message msg = new Message();
            msg.what = 2400;
            msg.arg1 = 1;

            if (!NetworkUtils.isNetworkAvailable() && OfflineManager.getInstance().isOfflineMode()) {
                entry.getContext().remove(BIG_DATA_CONNECTION_TYPE);
                entry.getContext().put(BIG_DATA_CONNECTION_TYPE, "off");
                msg.arg1 = 0;
            }

            msg.obj = entry;

            LogDispatcher.getInstance(appContext).enqueueMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Same flow as logClickEvent, with code 2700.
     */
    public void logPremiumEvent(String pageId, String eventId, HashMap<String, String> params) {

        Logger.debug(tag, "logPremiumEvent", "pageId: " + pageId + ", eventId: " + eventId);

        try {
            // create key-value params
            HashMap<String, String> eventParams = getEventParams();

            if (null != params && params.size() > 0) {
                eventParams.putAll(params);
            }

            BigDataEntry entry = new BigDataEntry(2700);
            entry.setContext(eventParams);
            entry.setCategory(pageId);
            entry.setAction(eventId);
            Message msg = new Message();
            msg.what = 2700;
            msg.arg1 = 1;

            if (!NetworkUtils.isNetworkAvailable() && OfflineManager.getInstance().isOfflineMode()) {
                entry.getContext().remove(BIG_DATA_CONNECTION_TYPE);
                entry.getContext().put(BIG_DATA_CONNECTION_TYPE, "off");
                msg.arg1 = 0;
            }

            msg.obj = entry;

            LogDispatcher.getInstance(appContext).enqueueMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Code 2102, with no debug log. The merge matches logPlayEvent, not logClickEvent.
     */
    public void logPageEvent(String pageId, String eventId, HashMap<String, String> params) {

        try {
            HashMap<String, String> eventParams = null;
            if (null == params) {
                eventParams = getEventParams();
            } else {
                // A non-null params map is changed in place, and the common fields overwrite any
                // of its keys with the same name.
                eventParams = params;
                eventParams.putAll(getEventParams());
            }

            BigDataEntry entry = new BigDataEntry(2102);
            entry.setContext(eventParams);
            entry.setCategory(pageId);
            entry.setAction(eventId);
            Message msg = new Message();
            msg.what = 2102;
            msg.arg1 = 1;

            if (!NetworkUtils.isNetworkAvailable() && OfflineManager.getInstance().isOfflineMode()) {
                entry.getContext().remove(BIG_DATA_CONNECTION_TYPE);
                entry.getContext().put(BIG_DATA_CONNECTION_TYPE, "off");
                msg.arg1 = 0;
            }
            msg.obj = entry;
            LogDispatcher.getInstance(appContext).enqueueMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param state parsed as an integer and sent as the message's second argument
     */
    public void logPageView(Object page, String state) {
        try {
            // create key-value params
            HashMap<String, String> eventParams = getEventParams();
            // Code 2100 carries the page object as payload and no category or action.
            BigDataEntry entry = new BigDataEntry(2100);
            entry.setContext(eventParams);
            entry.setPayload(page);
            Message msg = new Message();
            msg.what = 2100;
            msg.arg1 = 1;
            // parseInt throws on a null or non-numeric state such as "abc", and the catch then
            // drops the event; "2" gives arg2 2.
            msg.arg2 = Integer.parseInt(state);

            if (!NetworkUtils.isNetworkAvailable() && OfflineManager.getInstance().isOfflineMode()) {
                entry.getContext().remove(BIG_DATA_CONNECTION_TYPE);
                entry.getContext().put(BIG_DATA_CONNECTION_TYPE, "off");
                msg.arg1 = 0;
            }

            msg.obj = entry;

            LogDispatcher.getInstance(appContext).enqueueMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caller entries override common fields with the same key. Code 2600 sets no category or
     * action.
     */
    public void logDeviceStatus(HashMap<String, String> eventMap) {

        try {
            // create key-value params
            HashMap<String, String> eventParams = getEventParams();

            if (null != eventMap && eventMap.size() > 0) {
                eventParams.putAll(eventMap);
            }

            BigDataEntry entry = new BigDataEntry(2600);
            entry.setContext(eventParams);
            Message msg = new Message();
            msg.what = 2600;
            msg.arg1 = 1;

            if (!NetworkUtils.isNetworkAvailable() && OfflineManager.getInstance().isOfflineMode()) {
                entry.getContext().remove(BIG_DATA_CONNECTION_TYPE);
                entry.getContext().put(BIG_DATA_CONNECTION_TYPE, "off");
                msg.arg1 = 0;
            }

            msg.obj = entry;

            LogDispatcher.getInstance(appContext).enqueueMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Send app start
     */
    public void logAppStart(final String entryPoint) {
        try {
            // Work runs on a new thread because the device id retry below sleeps; the method
            // returns at once and the event is enqueued later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> eventParams = getEventParams();
                    String id = eventParams.get(BIG_DATA_DEVICE_UNIQUE_ID);
                    // Pre-condition: run on background thread
                    //Sometimes unique device id can't get immediately, need to wait now.
                    if (TextUtils.isEmpty(id)) {
                        Logger.debug(tag, "logAppStart", "deviceUniqueId is empty");
                        // Each pass checks the id fetched by the previous pass, then sleeps 500 ms
                        // and fetches again, so the wait is at most five sleeps, about 2.5
                        // seconds.
                        for (int i = 0; i < 5; i++) {
                            try {
                                Logger.debug(tag, "logAppStart", "try to get unique deviceId i - " + i);
                                if (!TextUtils.isEmpty(id)) {
                                    // A found id goes into this event only; commonParams gets one
                                    // on the next getEventParams call, which does its own lookup.
                                    eventParams.put(BIG_DATA_DEVICE_UNIQUE_ID, id);
                                    break;
                                }
                                Thread.sleep(500);
                                id = DeviceIdentity.getUniqueDeviceId(appContext);
                            } catch (InterruptedException e) {
                                // An interrupt is printed and the loop moves on to its next pass,
                                // without sleeping on that pass.
                                e.printStackTrace();
                            }
                        }
                    }

                    // put entry point to commonParams and to this event
                    if (null != entryPoint && !entryPoint.isEmpty()) {
                        // Writing to commonParams makes every later event carry this entry point
                        // instead of "999"; a null or empty entryPoint keeps the current value.
                        commonParams.remove(BIG_DATA_ENTRY_POINT);
                        commonParams.put(BIG_DATA_ENTRY_POINT, entryPoint);

                        eventParams.remove(BIG_DATA_ENTRY_POINT);
                        eventParams.put(BIG_DATA_ENTRY_POINT, entryPoint);
                    }

                    // TheFirstDate
                    eventParams.put(BIG_DATA_THE_FIRST_DATE,
                            PreferencesHelper.getString2(PREF_KEY_DEVICE_REGISTER_DATE, defaultFirstDate));

                    BigDataEntry entry = new BigDataEntry(2000);
                    // The entry point also becomes the entry's label, including when it is null or
                    // empty.
                    entry.setLabel(entryPoint);
                    entry.setContext(eventParams);
                    Message msg = new Message();
                    msg.what = 2000;
                    msg.arg1 = 1;

                    // Same offline marking as in the other events, applied here on the background
                    // thread.
                    if (!NetworkUtils.isNetworkAvailable() && OfflineManager.getInstance().isOfflineMode()) {
                        entry.getContext().remove(BIG_DATA_CONNECTION_TYPE);
                        entry.getContext().put(BIG_DATA_CONNECTION_TYPE, "off");
                        msg.arg1 = 0;
                    }
                    msg.obj = entry;
                    LogDispatcher.getInstance(appContext).enqueueMessage(msg);
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Device registered
     */
    public void logDeviceRegister() {
        // Code 2001 uses the common fields plus TheFirstDate and no category, action or payload.
        try {
            // create key-value params
            HashMap<String, String> eventParams = getEventParams();
            BigDataEntry entry = new BigDataEntry(2001);
            entry.setContext(eventParams);

            // TheFirstDate
            eventParams.put(BIG_DATA_THE_FIRST_DATE, PreferencesHelper.getString2(PREF_KEY_DEVICE_REGISTER_DATE, defaultFirstDate));

            Message msg = new Message();
            msg.what = 2001;
            msg.arg1 = 1;

            if (!NetworkUtils.isNetworkAvailable() && OfflineManager.getInstance().isOfflineMode()) {
                entry.getContext().remove(BIG_DATA_CONNECTION_TYPE);
                entry.getContext().put(BIG_DATA_CONNECTION_TYPE, "off");
                msg.arg1 = 0;
            }

            msg.obj = entry;

            LogDispatcher.getInstance(appContext).enqueueMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logException(String activityName, String error, Throwable throwable) {
    }
}
