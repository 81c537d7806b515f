/*
 * Sets up the application process and provides static helpers that the rest of the app reads. The
 * constructor stores the instance for getAppContext. onCreate then loads the properties, points
 * the API client at the configured server URLs and picks a log level. It also fetches the login
 * account and, when the device brand check passes, registers for database schema upgrades, then
 * tracks activity start/stop and resume/pause through lifecycle callbacks. The static fields
 * filled during startup (settings, loginAccount) are shared by the helpers below, so those helpers
 * rely on onCreate having run first. The remaining helpers build the identifiers and tokens sent
 * to the server and answer device, network and lock screen questions.
 */
package com.samsung.radio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.appboy.Appboy;
import com.samsung.auth.AuthManager;
import com.samsung.radio.account.SamsungAccountManager;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.appboy.AppboyNotificationHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.http.HttpConstants.HttpHeaders;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.net.request2.RequestApi;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.database.DatabaseManager;
import com.samsung.radio.service.manager.pizza.PizzaManager;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.DeviceIdentity;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.PermissionHelper;
import com.samsung.radio.util.ServerTime;
import com.samsung.radio.util.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Initialization class for the application.
 */
public class MusicRadioApp extends MultiDexApplication implements DatabaseManager.UpgradeListener {
    private static final String TAG = "MusicRadioApp";

    /**
     * Set in the constructor, which runs before onCreate, so getAppContext and the static helpers
     * that use it return a usable context once the process is created.
     */
    private static MusicRadioApp instance;

    /**
     * Loaded in initServices. It may be null, so every reader checks for null and falls back to a
     * built-in default.
     */
    private static MusicRadioProperties settings;
    /**
     * Stays null until initServices runs. Until then getCurrentUserId returns the "NOLOGINUSR"
     * placeholder.
     */
    private static SamsungAccountManager loginAccount = null;
    private static boolean initialized = false;
    /**
     * Holds only what setAccessToken stores. The tokens built by getEncodedUserId and
     * getAccessTokenExt are computed separately and never written here.
     */
    private static String accessToken = null;
    /**
     * Counts activities between onStart and onStop. A value of zero means no activity is visible.
     */
    private static int startedActivityCount = 0;
    /**
     * Updated on every resume and pause. When one activity replaces another, the pause of the old
     * one comes before the resume of the new one, so the flag ends up true.
     */
    private static boolean activityResumed = false;
    /**
     * Zero selects the default 60-day window in isEasterEggEnabled. Any other value is the window
     * length in days.
     */
    public static int easterEggValidityDays = 0;

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.error(TAG, "onLowMemory", "low memory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.error(TAG, "onTrimMemory", "level - " + level);
    }

    /**
     * Instantiates the application object.
     */
    public MusicRadioApp() {
        Logger.info(TAG, "MusicRadioApp", "instance are created!");
        instance = this;
    }

    /**
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        Logger.info(TAG, "onCreate", "start");

        super.onCreate();

        // The analytics logger is initialised before any other service starts, so anything logged
        // during the setup below can reach it.
        AnalyticsLogger.init(this);

        // Must run before the lifecycle callbacks are registered, because the resume and pause
        // handlers use the Appboy handler and the app already expects its services to be ready.
        initServices();
        MusicRadioFeature.getInstance();
        PizzaManager.getInstance().initialize();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                Logger.info(TAG, "onActivityStarted ", "Activity Started: " + activity.getClass().getCanonicalName());
                startedActivityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.info(TAG, "onActivityStopped ", "Activity Stopped: " + activity.getClass().getCanonicalName());
                startedActivityCount--;
                // Reaching zero means every started activity has stopped.
                if (startedActivityCount == 0) {
                    // The app has likely entered the background.
                    Logger.info(TAG, "onActivityStopped ", "No running activities left, app has likely entered the background.");
                } else {
                    Logger.info(TAG, "onActivityStopped ", startedActivityCount + " activities remaining");
                }
            }

            @Override
            public void onActivityResumed(Activity arg0) {
                activityResumed = true;
                // in-app messages show over the resumed activity
                AppboyManager.getHandler().onActivityResumed(arg0);
            }

            @Override
            public void onActivityPaused(Activity arg0) {
                // Cleared on every pause, so isActivityResumed is false whenever no activity is in
                // the foreground.
                activityResumed = false;
                AppboyManager.getHandler().onActivityPaused(arg0);
            }

            @Override
            public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
            }

            @Override
            public void onActivityDestroyed(Activity arg0) {
            }

            @Override
            public void onActivityCreated(Activity arg0, Bundle arg1) {
            }
        });

        Appboy.setCustomAppboyNotificationFactory(AppboyNotificationHelper.getInstance());

        Logger.info(TAG, "onCreate", "end");
    }

    /**
     * Sets up app version, settings, server URLs, log level and login account,
     * and registers for database upgrades on Samsung devices.
     */
    private void initServices() {
        // Runs first because configureLogLevel calls isEasterEggEnabled, which reads the version
        // name from DeviceInfo2.
        DeviceInfo2.initAppVersion(this);
        settings = MusicRadioProperties.getInstance(getResources());
        // configureUrls and configureLogLevel both read settings, so they must follow the
        // properties load above.
        configureUrls();
        configureLogLevel();
        loginAccount = SamsungLogin.getInstance();

        // On devices that fail the brand check, the database upgrade listener is never registered.
        // The account and URL setup above still happens.
        if (!isSamsungDevice()) {
            Logger.warn(TAG, "onCreate", "Started app on non-Samsung device, exiting RadioApp.onCreate early");
            return;
        }

        DatabaseManager.getInstance().setUpgradeListener(this);

    }

    /**
     * Reads both base URLs from settings. When settings is null, or a key is missing, the same
     * built-in defaults are used.
     */
    private void configureUrls() {
        RequestApi requestApi = RadioApiClient.getInstance();

        if (settings != null) {
            String urlhttp = settings.getString("urlHttp", "http://api.service.example/");
            String urlhttpsecure = settings.getString("urlHttpSecure", "https://api.service.example/");
            requestApi.setServerUrl(urlhttp);
            requestApi.setSecureServerUrl(urlhttpsecure);
        } else {
            String urlhttp = "http://api.service.example/";
            String urlhttpsecure = "https://api.service.example/";
            requestApi.setServerUrl(urlhttp);
            requestApi.setSecureServerUrl(urlhttpsecure);
        }
    }

    private void configureLogLevel() {
        // Debuggable builds always log at level 5. Release builds use level 2 unless the easter
        // egg window is open; in that case the "loglevel" property is used, with 2 as its default.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Logger.setLevel(5);
        } else {
            if (isEasterEggEnabled()) {
                // If settings is null here, the level is left unchanged.
                if (settings != null) {
                    Logger.setLevel(settings.getInt("loglevel", 2));
                }
            } else {
                Logger.setLevel(2);
            }
        }
    }

    public static boolean isActivityResumed() {
        return activityResumed;
    }

    /**
     * True only while the build is still young. The version name must have more than three
     * dot-separated parts, its third part is read as a yyMMdd build date, and that date is
     * compared with the adjusted server time.
     */
    public static boolean isEasterEggEnabled() {
        String appVersion = DeviceInfo2.getVersionName();

        if (appVersion != null && !"unknown".equals(appVersion)) {
            String[] versionToken = appVersion.split("\\.");
            // A name like "a.b.c" has only three parts, so it returns false without any date
            // parsing.
            if (versionToken.length > 3) {
                final String dateFormat = "yyMMdd";
                SimpleDateFormat format = new SimpleDateFormat(dateFormat);
                String buildDate = versionToken[2];

                try {
                    Date inDate = format.parse(buildDate);
                    long diffTime = ServerTime.getAdjustedTimeMillis() - inDate.getTime();
                    // Compared in seconds. With easterEggValidityDays 7 the window is 7 × 86400 =
                    // 604800 seconds. With 0 it is 2592000 × 2 = 5184000 seconds, which is 60
                    // days.
                    final long TEST_PERIOD = (easterEggValidityDays != 0) ? easterEggValidityDays * 86400
                            : 2592000 * 2L;
                    long diffSeconds = diffTime / 1000;
                    if (diffSeconds < TEST_PERIOD) {
                        Logger.debug(TAG, "validateCheckDate", "radio_easter_egg enabled!!");
                        return true;
                    } else {
                        Logger.debug(TAG, "validateCheckDate", "radio_easter_egg disabled!! validity period has ended");
                    }
                } catch (ParseException e) {
                    // A third part that is not a valid date falls through to false.
                    e.printStackTrace();
                }
            }

        }
        return false;
    }

    /**
     * Loads the separate easter egg configuration file and checks its "mcc" value against the auth
     * header constant, which also serves as the default when the key is missing.
     */
    public static boolean isEasterEggAvailable() {
        MusicRadioProperties easterEggconfig = MusicRadioProperties.getInstanceFromFile(getAppContext().getResources(),
                "radio_easter_egg.json");

        return easterEggconfig != null && easterEggconfig.getString("mcc", HttpHeaders.AUTH_HEADER) != HttpHeaders.AUTH_HEADER;
    }

    /**
     * The device model name with spaces replaced by "%20".
     */
    public static String getDeviceModel() {
        // A model string such as "Model X 2" becomes "Model%20X%202". Other characters are not
        // encoded.
        return Build.MODEL.replaceAll(" ", "%20");
    }

    /**
     * Looks up the stored access token for the current user id (or for the "NOLOGINUSR"
     * placeholder) and URL-encodes it, so the result can be placed directly in a query string.
     */
    public static String getEncodedUserId() {
        String userId = getCurrentUserId();
        String accessToken = DeviceIdentity.getAccessToken(getAppContext(), userId);

        return urlEncode(accessToken);
    }

    /**
     * Encodes as application/x-www-form-urlencoded, so "a b+c" becomes "a+b%2Bc". If the encoding
     * call throws, the token is returned unencoded.
     */
    private static String urlEncode(String token) {
        String urlToken = token;

        try {
            urlToken = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return urlToken;
    }

    /**
     * Uses the device id from the login account's user info. The placeholder "NOLOGINUSR" is
     * returned when there is no account, no user info, or no device id.
     */
    private static String getCurrentUserId() {
        String userId = "NOLOGINUSR";
        if (loginAccount != null) {
            UserInfo info = loginAccount.getUserInfo();
            if (info != null) {
                userId = info.getDeviceId();
                if (userId == null) {
                    userId = "NOLOGINUSR";
                }
            }
        }
        return userId;
    }

    /**
     * Starts from the encoded token. For auth status 1, 2 or 3 it is replaced by a pipe-joined
     * string; status 2 gives "<token>|<unique id>|time2". A null unique id is appended as the text
     * "null".
     */
    public static String getAccessTokenExt() {
        String accessToken = getEncodedUserId();
        int status = AuthManager.getStatus();

        if (status == 1 || status == 2 || status == 3) {
            StringBuffer sb = new StringBuffer();
            sb.append(AuthManager.fetchToken()).append("|").append(getUniqueId()).append("|").append("time").append(status);
            Logger.warn(TAG, "getAccessTokenExt", "auth status - " + status);
            accessToken = sb.toString();
        }

        return accessToken;
    }

    /**
     * Unique ID for identifying the device at the server.
     *
     * @return The unique ID, or null if it cannot be obtained.
     */
    @Nullable
    public static String getUniqueId() {
        // The value is cached in preferences, so after the first success no permission check or
        // device query is needed.
        String udid = PreferencesHelper.getString2("com.samsung.radio.udid", null);
        if (udid == null) {

            // The device id is only queried when the phone permission group has been granted.
            // Without it the method returns null and tries again on the next call.
            if (PermissionHelper.hasPermissions(instance, PermissionHelper.PermissionGroups.phonePermissions)) {
                udid = DeviceIdentity.getUniqueDeviceId(getAppContext());
            }
            if (udid == null) {

                Logger.debug(TAG, "getUniqueId", "It still returns the null");

                return null;
            } else {
                Logger.debug(TAG, "getUniqueId", "udid : " + udid);
                // Stored only when non-null, so a failed lookup is never cached.
                PreferencesHelper.putString2("com.samsung.radio.udid", udid);
            }
        }
        return udid;
    }

    // Named with the 2 suffix: Context.getDeviceId() (API 34) is an instance method of the same name.
    public static String getDeviceId2() {
        return DeviceIdentity.getHashedMacAddress(getAppContext());
    }

    /**
     * True when a network is available, it is not Wi-Fi (type 2), and mobile data use has not
     * been turned on in the settings, i.e. when data use over this network is blocked.
     */
    public static boolean isMobileDataBlocked() {
        boolean onNonWifiNetwork = NetworkUtils.isNetworkAvailable() && (NetworkUtils.getActiveNetworkType() != 2);
        // A true preference value turns mobile data use on. On Wi-Fi (network type 2) data use is
        // never blocked.
        return onNonWifiNetwork && !PreferencesHelper.getBoolean2("com.samsung.radio.settings.data", false);
    }

    /**
     * Matches when either the brand or the manufacturer equals the name, ignoring case. If either
     * field is null, the result is false.
     */
    public static boolean isSamsungDevice() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        if (brand != null && manufacturer != null) {
            if ((brand.compareToIgnoreCase("Samsung") == 0) || (manufacturer.compareToIgnoreCase("Samsung") == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same brand-or-manufacturer rule as isSamsungDevice, with a different name.
     */
    public static boolean isGoogleDevice() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        if (brand != null && manufacturer != null) {
            if ((brand.compareToIgnoreCase("Google") == 0) || (manufacturer.compareToIgnoreCase("Google") == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any device without the telephony feature counts as a tablet, including phones that have had
     * telephony removed.
     */
    public static boolean isTablet(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isLockScreenShown(boolean isScreenOn) {
        boolean ret = checkLockScreenShown(MusicRadioApp.getAppContext(), isScreenOn);
        Logger.info(TAG, "isShownActivityLockScreen", "show ? " + ret);

        return ret;
    }

    /**
     * Returns true when the lock screen activity is the top activity of any of up to 100 running
     * tasks. Otherwise, when the screen is on, it returns true if the keyguard is not restricting
     * input.
     */
    public static boolean checkLockScreenShown(Context context, boolean isScreenOn) {
        boolean ret = false;
        final ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> mRunningTaskInfo = mActivityManager.getRunningTasks(100);

        // If the task list is null, only the keyguard check below decides the result.
        if (mRunningTaskInfo != null) {
            for (int i = 0; i < mRunningTaskInfo.size(); i++) {
                if (mRunningTaskInfo.get(i).topActivity.getClassName()
                        .equalsIgnoreCase("com.samsung.radio.MusicRadioLockScreenActivity")) {
                    ret = true;
                    break;
                }
            }
        }

        if (ret == false && isScreenOn) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode() == false) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Always false on Lollipop and later. On earlier versions it returns the property value, which
     * defaults to true, or false when settings is null.
     */
    public static boolean isCustomLockScreenWidgetEnabled() {
        boolean deviceSupportWidget = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Logger.info(TAG, "isCustomLockScreenWidgetEnabled", "do not support lock screen in L-OS");
        } else {
            if (settings != null) {
                deviceSupportWidget = settings.getBoolean("customLockScreenWidgetEnabled", true);
            }
        }

        return deviceSupportWidget;
    }

    /**
     * Only stores the value. getAccessToken returns exactly what was last set here, or null if
     * nothing was set.
     */
    public static void setAccessToken(String mAccessToken) {
        accessToken = mAccessToken;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * Called by DatabaseManager only after initServices has registered the listener.
     */
    @Override
    public void onSchemaUpgraded(int oldVer, int newVer) {
        Logger.info(TAG, "onVersionChanged", "oldVer - " + oldVer + ", newVer - " + newVer);
        // The switch is keyed on the new version alone. An upgrade from 9 or from 10 to 11 runs
        // the same reset, while a jump from 10 straight to 12 skips it.
        switch (newVer) {
            case 11: {
                // Clears the prefetch state, so the prefetch manager starts over against the
                // rebuilt schema.
                PreferencesHelper.putBoolean2("com.samsung.radio.prefetch.manager.prefetch_delayed", false);
                PreferencesHelper.putBoolean2("com.samsung.radio.prefetch.manager.prefetch_stations_fetched", false);
                PreferencesHelper.putString2("com.samsung.radio.prefetch.manager.prefetch_delayed_chunk_urls", null);

                Logger.info(TAG, "onDatabaseVersionChanged", "initialize pref for prefetch again.");
                break;
            }
            default: {
                break;
            }
        }
    }
}
