/*
 * Gathers static helpers used across the app: custom-layout toasts, request logging with
 * per-ticket timing records, package and account lookups through the PackageManager, device state
 * checks, and string, version and typeface formatting. Three pieces of static state link calls
 * together. jsonTimestamps is filled by logJsonRequest or startTiming and later updated by
 * logJsonResponse for the same key. mToast carries the last toast from one makeCustomToast call to
 * the next, so a new message replaces the previous one. latoTypeface caches a font for
 * getLatoTypeface and overrideTypefaceField. Several package lookups go through the application
 * context from MusicRadioApp and return false, null or -1 when that context is missing or the
 * package is not found.
 */
package com.samsung.radio.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.prefs.PreferencesHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * @class ToastHelper
 * Utility class
 *
 * @attention
 * All methods are static so the caller does not need to
 * depend upon the allocation of an instance of this class.
 *
 */
@SuppressLint("InflateParams")
public class ToastHelper {

    private static final String logTag = ToastHelper.class.getSimpleName();

    // request timing records keyed by ticket number
    @SuppressLint("UseSparseArrays")
    private static HashMap<String, Object> jsonTimestamps = new HashMap<String, Object>();

    private static String primaryToken;

    private static String secondaryToken;

    /**
     * Last toast shown by makeCustomToast. On older platforms it is the one reused instance; on
     * newer ones it is replaced by each call and the previous one is cancelled, so at most one
     * toast from that method stays on screen.
     */
    private static Toast mToast = null;

    /**
     * Font loaded on the first getLatoTypeface call; it stays null until then.
     */
    private static Typeface latoTypeface;

    /**
     * key used for finding out whether device is for vendor or not
     */
    private static final byte[] manufacturerKey = {(byte) 0XBF, (byte) 0XAD, (byte) 0XA1, (byte) 0XBF, (byte) 0XB9,
            (byte) 0XA2, (byte) 0XAB};

    /**
     * Don't allow instantiations of this class.
     * This class provides only static methods.
     */
    private ToastHelper() {
    }

    /**
     * @brief identity method used solely as a place holder during debugging
     * @param value
     * @return the passed value
     */
    public static String identity(String value) {
        return value;
    }


    /**
     * @brief Logs the JSON response string to the logs.
     * @param jsonString Received JSON string.
     */
    public static void logJsonResponse(String jsonString, int ticketNumber) {

        // Logs first, then stamps the response time onto the record logJsonRequest stored under
        // the same ticket. The key is the ticket's decimal string, so ticket 7 maps to "7". With
        // no prior request record for that ticket, only the log line is written.
        logJsonUrl("JSON Response:{", jsonString, ticketNumber);

        FileRange fileRange = (FileRange) jsonTimestamps.get("" + ticketNumber);
        if (fileRange != null) {
            fileRange.setSize(System.currentTimeMillis());
            jsonTimestamps.put("" + ticketNumber, fileRange);
        }
    }

    /**
     * @brief Logs the JSON request string to the logs.
     * @param jsonString Request URL, or URL and post body.
     */
    public static void logJsonRequest(Object jsonString, int ticketNumber) {
        // A String is logged as a bare URL, and a String[] as a URL plus an optional post body.
        // Any other type, including null, logs nothing but still gets a timing record below.
        if (jsonString instanceof String) {
            logJsonUrl("JSON Request:{", (String) jsonString, ticketNumber);
        } else if (jsonString instanceof String[]) {
            String[] urlString = (String[]) jsonString;
            logJsonRequestParams("JSON Request:{", urlString, ticketNumber);
        }

        // Each call starts a fresh record and replaces any earlier one for the same ticket, so a
        // repeated ticket number loses the earlier start time.
        FileRange fileRange = new FileRange();
        fileRange.setPath("" + ticketNumber);
        fileRange.setOffset(System.currentTimeMillis());
        jsonTimestamps.put("" + ticketNumber, fileRange);
    }

    public static void startTiming(String key, long ts) {
        // Reuses the existing record for the key and only resets its start time, keeping whatever
        // else it holds; otherwise it starts a new one. The key can be any string, so it shares
        // the map's key space with ticket numbers.
        FileRange fr = (FileRange) jsonTimestamps.get(key);
        if (fr == null) {
            fr = new FileRange();
        } else {
            jsonTimestamps.remove(key);
        }
        fr.setPath(key);
        fr.setOffset(ts);
        jsonTimestamps.put(fr.getPath(), fr);
    }

    /**
     * @brief logs given URL string.
     * @param logstring string to be displayed along with URL
     * @param url given url
     * @param ticketNumber request ticket.
     */
    protected static void logJsonUrl(String logstring, String url, int ticketNumber) {

        // Produces a single line such as "JSON Request:{url : <url>}"; the ticket number is not
        // part of the output.
        StringBuilder debugString = new StringBuilder(logstring);
        debugString.append("url : ").append(url).append(
                "}");
        Logger.info(logTag, "parseJsonString", debugString.toString());
    }

    /**
     * @brief logs postUrl with parameters string.
     * @param logstring string to be displayed along with URL
     * @param urlString url followed by the post body
     * @param ticketNumber request ticket.
     */
    protected static void logJsonRequestParams(String logstring, String[] urlString, int ticketNumber) {

        // A missing or empty array logs nothing. With only a URL the closing brace is not
        // appended; with two or more elements, only the first two are logged.
        if (urlString == null || urlString.length < 1) {
            // nothing to log without a url
            return;
        }

        StringBuilder debugString = new StringBuilder(logstring);
        debugString.append("url : ").append(urlString[0]);
        if (urlString.length >= 2) {
            debugString.append(" postBody : ").append(urlString[1]).append(
                    "}");
        }
        Logger.info(logTag, "parseJsonString", debugString.toString());
    }

    /**
     * @brief Returns the custom font if the LatoFont feature is supported, the default typeface otherwise.
     * @return typeface to use
     */
    public static Typeface getLatoTypeface() {

        // The font asset is loaded once and cached here even when the feature is off, so later
        // calls do no asset I/O. The feature flag is still checked on every call.
        if (latoTypeface == null) {
            latoTypeface = Typeface.createFromAsset(MusicRadioApp.getAppContext()
                    .getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
        }
        return (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.LatoFont))
                ? latoTypeface
                : Typeface.DEFAULT;
    }

    public static boolean isNetworkConnected() {
        // A network that is still connecting counts as connected; no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) MusicRadioApp.getAppContext()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return (ni != null && ni.isConnectedOrConnecting());
    }

    /**
     * @brief Displays a toast message via showToast which is loaded from a resource id.
     * @param context - calling context
     * @param resId - resource id
     * @param duration length of time to display toast
     */
    public static void showResourceToast(Context context, int resId, int duration) {
        // Resolves the string in the caller's context so its locale and resources apply, then
        // hands off to makeCustomToast.
        String message = context.getString(resId);
        ToastHelper.makeCustomToast(context, message, duration);
    }

    // The names most callers show a toast by.
    public static void showToast(Context context, int resId, int duration) {
        showResourceToast(context, resId, duration);
    }

    public static void showToast(Context context, String text, int duration) {
        makeCustomToast(context, text, duration);
    }

    /**
     * @brief Displays a toast message with the custom toast layout.
     * @param context - calling context
     * @param text - message text
     * @param duration length of time to display toast
     * @return toast instance to display
     */
    public static Toast makeCustomToast(Context context, String text, int duration) {

        // The layout's root may itself be the text view, so the id is checked on the root before
        // its children are searched. Either way the layout must contain a TextView with that id,
        // or the cast or setText fails.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mr_toast_custom, null);
        TextView tv = null;
        if (view.getId() == R.id.mr_toast_txt) {
            tv = (TextView) view;
        } else {
            tv = (TextView) view.findViewById(R.id.mr_toast_txt);
        }
        tv.setText(text);
        // Below Jelly Bean one Toast instance is kept and given each new view. Gravity and the
        // bottom offset are set only when it is first created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            if (mToast == null) {

                mToast = new Toast(context);
                mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        0, // horizontal offset
                        context.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mr_toast_bottom_offset)
                );
                mToast.setDuration(duration);
                mToast.setView(view);
                mToast.show();
            } else {
                mToast.setDuration(duration);
                mToast.setView(view);
                mToast.show();
            }
        } else {
            // From Jelly Bean on, each message gets a new Toast. It is shown before the previous
            // one is cancelled, then becomes the stored instance returned to the caller.
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    context.getResources()
                            .getDimensionPixelSize(
                                    R.dimen.mr_toast_bottom_offset)
            );
            toast.setDuration(duration);
            toast.setView(view);
            toast.show();

            if (mToast != null) {
                mToast.cancel();
            }
            mToast = toast;
        }

        // Returns the shared stored instance, which a later call may replace or cancel.
        return mToast;
    }


    /**
     * @brief Displays a toast message which is loaded from a resource id
     * and cancels it after the given delay.
     * @param context - calling context
     * @param resId - resource id
     * @param duration length of time to display toast
     */
    public static void showResourceToastWithDelay(Context context, int resId, int duration) {
        // Builds the same custom layout as makeCustomToast but with its own Toast that is never
        // stored in mToast, so it neither cancels nor is cancelled by the shared toast.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mr_toast_custom, null);
        TextView tv = null;
        if (view.getId() == R.id.mr_toast_txt) {
            tv = (TextView) view;
        } else {
            tv = (TextView) view.findViewById(R.id.mr_toast_txt);
        }
        tv.setText(resId);

        final Toast toast = new Toast(context);

        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, // horizontal offset
                context.getResources()
                        .getDimensionPixelSize(
                                R.dimen.mr_toast_bottom_offset));
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();

        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread. The same duration value sets both the toast length and the
        // cancel delay in milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }

    /**
     * @brief Check whether for vendor or not
     * @return For vendor or not
     */
    public static boolean isVendorManufacturer() {
        // Check, this device was made by vendor or common manufacturer.
        byte[] key = new byte[manufacturerKey.length];

        // Each stored byte is XORed with 0xffffffcc, and the cast back to byte keeps only the low
        // eight bits. The decoded text is built with the platform default charset and matched
        // anywhere in the lowercased manufacturer string, not only at its start.
        for (int index = 0; index < manufacturerKey.length; index++) {
            key[index] = (byte) (manufacturerKey[index] ^ 0xffffffcc);
        }
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains(new String(key));
    }

    /**
     * Check the station type code
     * @param stationType station type
     * @return true or false
     */
    public static boolean isStationType01(String stationType) {
        // Exact string match: "1" or " 01" do not match, and a null type throws
        // NullPointerException.
        return stationType.equals("01");
    }

    public static boolean isStationType03(String stationType) {
        return stationType.equals("03");
    }

    public static boolean isStationType04(String stationType) {
        return stationType.equals("04");
    }

    public static boolean isStationType01Or04WithOrdinal(String stationType, int ordinal) {
        // Type "04" counts only with a positive ordinal; "01" counts regardless of it.
        return stationType.equals("01") || (stationType.equals("04") && ordinal > 0);
    }

    public static boolean isMusicAppInstalled() {
        return isPackageInstalled("com.samsung.music");
    }

    public static boolean isPlayStoreInstalled() {
        return isPackageInstalled("com.android.vending");
    }

    public static boolean isSamsungAppsInstalled() {
        return isPackageInstalled("com.sec.android.app.samsungapps");
    }

    public static boolean isPackageInstalled(String packageName) {
        boolean packageInstalled = false;

        // Returns false when no application context exists; a NameNotFoundException from the
        // lookup also leaves the result false.
        if (MusicRadioApp.getAppContext().getApplicationContext() == null) {
            return false;
        }

        PackageManager pm = MusicRadioApp.getAppContext()
                .getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
            if (ai != null) {
                packageInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        return packageInstalled;
    }

    public static boolean isPackageHandlingType(String packageName, String type) {
        boolean packageInstalled = false;

        // The package must exist before its activities are searched; both a missing context and a
        // missing package give false.
        if (MusicRadioApp.getAppContext().getApplicationContext() == null) {
            return false;
        }

        PackageManager pm = MusicRadioApp.getAppContext()
                .getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
            if (ai == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }

        // Looks for activities that accept ACTION_SEND for the given MIME type and matches them by
        // package-name prefix. A handler in a package whose name merely begins with packageName
        // also counts, and an empty result list gives false.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);

        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, 0);
        for (int index = 0; index < handlers.size(); index++) {
            ResolveInfo info = handlers.get(index);

            String packageName2 = info.activityInfo.packageName;
            if (packageName2.startsWith(packageName)) {
                packageInstalled = true;
                break;
            }
        }

        return packageInstalled;
    }

    public static String getPackageVersion(String packageName) {
        String version = null;

        if (MusicRadioApp.getAppContext().getApplicationContext() == null) {
            return null;
        }

        PackageManager pm = MusicRadioApp.getAppContext()
                .getApplicationContext().getPackageManager();

        try {
            // The log statement queries the package itself, so a missing package throws here and
            // the catch leaves version null.
            Logger.debug(logTag, "getPackageVersion", "getPackageVersion enabled version: " + pm.getPackageInfo(packageName, 0).versionName);
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static int getPackageVersionCode(String packageName) {
        // -1 is returned when there is no application context or when any exception occurs during
        // the lookup.
        int versionCode = -1;

        if (MusicRadioApp.getAppContext().getApplicationContext() == null) {
            return versionCode;
        }

        PackageManager pm = MusicRadioApp.getAppContext()
                .getApplicationContext().getPackageManager();
        try {
            versionCode = pm.getPackageInfo(packageName, 0).versionCode;
            Logger.info(logTag, "getPackageVersionCode", packageName + "'s version code : " + versionCode);
        } catch (Exception e) {
            Logger.info(logTag, "getPackageVersionCode", "Unable to get version name.");
        }
        return versionCode;
    }

    public static String getInstallerPackageName(String packageName) {
        String InstallerPackageName = null;

        if (MusicRadioApp.getAppContext().getApplicationContext() == null) {
            return null;
        }

        PackageManager pm = MusicRadioApp.getAppContext()
                .getApplicationContext().getPackageManager();
        try {
            // Null is returned when there is no context or the lookup throws; the platform also
            // returns null when no installer was recorded.
            InstallerPackageName = pm.getInstallerPackageName(packageName);
            Logger.info(logTag, "getInstallerPackageName", packageName + " installer is : " + InstallerPackageName);
        } catch (Exception e) {
            Logger.error(logTag, "getInstallerPackageName", "Unable to get the installer package name.");
        }

        return InstallerPackageName;
    }

    public static String getMetaData(String key) {
        String metaData = null;

        if (MusicRadioApp.getAppContext().getApplicationContext() == null) {
            return null;
        }

        PackageManager pm = MusicRadioApp.getAppContext()
                .getApplicationContext().getPackageManager();
        try {
            ApplicationInfo info;

            // Reads meta-data from this application's own manifest, not from another package. A
            // missing or empty bundle, or an absent key, gives null.
            info = pm.getApplicationInfo(MusicRadioApp.getAppContext().
                    getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);

            if (info.metaData != null && !info.metaData.isEmpty()) {
                metaData = info.metaData.getString(key);
                Logger.info(logTag, "getMetaData", key + " value is : " + metaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, "getMetaData", "Cannot find meta-data value of " + key);
        }
        return metaData;
    }

    /**
     * @param context
     * @return icon drawable
     */
    public static Drawable getPlayStoreIcon(Context context) {
        return getAppIcon(context, "com.android.vending");
    }

    /**
     * @param context
     * @return icon drawable
     */
    public static Drawable getBrowserIcon(Context context) {
        Drawable browserIcon = null;
        // Tries the preferred browser package first. If its icon can't be found, it queries every
        // activity that can view a browsable http link and uses the icon of the first match, in
        // the order the PackageManager returns them; no match gives null.
        if (context == null) {
            return null;
        }
        browserIcon = getAppIcon(context, "com.sec.android.app.sbrowser");
        if (browserIcon == null) {
            Logger.debug(logTag, "getBrowserIcon", "s browser is not installed");
            Intent browserIntent = new Intent();
            browserIntent.setAction(Intent.ACTION_VIEW);
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            browserIntent.setData(Uri.parse("http://meditor.example/upgrade.htm"));
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> browserlist = pm.queryIntentActivities(browserIntent, 0);
            Logger.debug(logTag, "getBrowserIcon", "browser app count: " + browserlist.size());

            if (browserlist.size() > 0) {
                String browserPackageName = browserlist.get(0).activityInfo.applicationInfo.packageName;
                Logger.debug(logTag, "getBrowserIcon", "browser packageName : " + browserPackageName);
                browserIcon = getAppIcon(context, browserPackageName);
            }
        }
        return browserIcon;
    }

    /**
     * Returns Samsung Apps icon drawable, if Samsung Apps is installed on device
     * otherwise, returns null
     *
     * @param context
     * @return icon drawable
     */
    public static Drawable getSamsungAppsIcon(Context context) {
        return getAppIcon(context, "com.sec.android.app.samsungapps");
    }

    private static Drawable getAppIcon(Context context, String packageName) {
        Drawable icon = null;
        // Returns null when the package is unknown; the exception is only printed. A null context
        // throws before the lookup.
        PackageManager pm = context.getPackageManager();
        try {
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Returns play store label
     *
     * @param context
     * @return
     */
    public static String getPlayStoreLabel(Context context) {
        return getAppLabel(context, "com.android.vending");
    }

    /**
     * Returns Samsung Apps label, if Samsung Apps is installed on device
     * otherwise, returns null
     *
     * @param context
     * @return
     */
    public static String getSamsungAppsLabel(Context context) {
        return getAppLabel(context, "com.sec.android.app.samsungapps");
    }

    /*
     * @brief           Get the application label with the name of package
     * @param           String packageName - package name to get a label
     * @param           Context context - context of current app
     * @return          String - label
     */
    public static String getAppLabel(Context context, String packageName) {
        String appLabel = null;
        PackageManager pm = context.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data,
            // so a label can come back for an app that is not currently installed. An unknown
            // package gives null.
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appLabel = String.valueOf(pm.getApplicationLabel(ai));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    public static boolean isVersionAtLeast(String current, String target) {
        // Splits both strings on a literal dot and pads the shorter list with "0" so the parts
        // compare numerically one by one. Example: current "1.2" against target "1.2.1" becomes
        // 1.2.0 versus 1.2.1; the first two parts tie, then 0 < 1 gives false.
        ArrayList<String> currentVersionNumbers = new ArrayList<String>(Arrays.asList(current.split(Pattern.quote("."))));
        ArrayList<String> targetVersionNumbers = new ArrayList<String>(Arrays.asList(target.split(Pattern.quote("."))));

        int diff = currentVersionNumbers.size() - targetVersionNumbers.size();
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                targetVersionNumbers.add("0");
            }
        } else if (diff < 0) {
            for (int i = 0; i < Math.abs(diff); i++) {
                currentVersionNumbers.add("0");
            }
        }
        // The first differing part decides the result. If every part ties, the result stays true,
        // so equal versions count as at least the target. A non-numeric part such as "1.2b" throws
        // NumberFormatException, and a null argument throws NullPointerException.
        boolean returnValue = true;
        for (int i = 0; i < currentVersionNumbers.size(); i++) {
            if (Integer.valueOf(currentVersionNumbers.get(i)) > Integer.valueOf(targetVersionNumbers.get(i))) {
                returnValue = true;
                break;
            } else if (Integer.valueOf(currentVersionNumbers.get(i)) < Integer.valueOf(targetVersionNumbers.get(i))) {
                returnValue = false;
                break;
            } else {
                returnValue = true;
            }
        }

        return returnValue;
    }

    public static void openInBrowser(Context context, String url) {
        // With no matching activity, startActivity throws ActivityNotFoundException, and it is not
        // caught here.
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setData(Uri.parse(url));
        context.startActivity(browserIntent);
    }

    public static String getPrimaryToken() {
        return primaryToken;
    }

    public static String getSecondaryToken() {
        return secondaryToken;
    }

    public static boolean isSamsungAccountAvailable() {
        // Resolves the sign-in activity by its explicit class name. A resolvable activity returns
        // true with no side effect. If it can't be resolved, the method acts before returning
        // false: a disabled account package triggers a broadcast telling the main page to show its
        // disabled state, and otherwise the app store is opened for the alternative package.
        boolean result = true;
        Intent intent = new Intent();
        intent.setClassName("com.osp.app.signin", "com.osp.app.signin.AccountView");

        Context context = MusicRadioApp.getAppContext().getApplicationContext();

        if (context.getPackageManager().resolveActivity(intent, 0) == null) { // service is not available
            if (isSamsungAccountDisabled()) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_ATTACH_DATA);
                intent.addCategory("com.samsung.radio.category.UI_UPDATE");
                intent.setData(Uri.parse("radio://com.samsung.radio.main-page/samsung-account-disabled"));
                BroadcastHelper.sendWithFlags(context, intent);
            } else {
                AppMarketLauncher.launchAppStore(context, "com.osp.app.signin.alternative", null, null);
            }
            result = false;
        }
        return result;
    }

    /**
     * get if Samsung Accounts service is disabled or not
     *
     * @return
     */
    public static boolean isSamsungAccountDisabled() {
        boolean disabled = false;
        Context context = MusicRadioApp.getAppContext().getApplicationContext();

        try {
            // An absent package reports not disabled, so true here means the package is installed
            // but turned off.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.osp.app.signin", 0);

            disabled = !packageInfo.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            disabled = false;
            Logger.error(logTag, "checkForSamsungAccountDisabled", "Samsung Accounts service is not available");
        }

        return disabled;
    }

    /**
     * Calculates Median
     *
     * @param array   Float Array
     * @return median return value
     */
    public static float median(float array[]) {
        float median = 0.0f;

        // Reads the middle element, or the mean of the two middle elements, in the order given, so
        // the array must already be sorted. Example: {1, 3, 5, 7} has middle 2 and gives (3 + 5) /
        // 2 = 4. An empty array throws ArrayIndexOutOfBoundsException.
        int middle = array.length / 2;
        if (array.length % 2 == 1) {
            median = array[middle];
        } else {
            median = (array[middle - 1] + array[middle]) / 2.0f;
        }

        return median;
    }

    public static void overrideTypefaceField(String name) {
        // Stores the font from getLatoTypeface into the named static Typeface field; when the
        // feature is off, that font is the default typeface.
        setTypefaceField(name, getLatoTypeface());
    }

    /**
     * @param   name     name of the static Typeface field
     * @param   typeface typeface to store in that field
     * @brief   Replaces a static field of Typeface through reflection
     */
    protected static void setTypefaceField(String name, Typeface typeface) {
        try {
            // The field is static, so the target object is null. Only the two reflection
            // exceptions are caught and printed; others, such as SecurityException or an argument
            // type mismatch, propagate.
            Field field = Typeface.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param   context
     * @return  Cloned LayoutInflater with theme overridden to AppTheme.
     * @brief   Returns the themed(AppTheme) layout inflater
     */
    public static LayoutInflater getThemedInflater(Context context) {
        LayoutInflater dialogInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clones the inflater so the context's own inflater keeps its theme; only the returned
        // copy inflates with the app theme.
        dialogInflater = dialogInflater.cloneInContext(new ContextThemeWrapper(context, R.style.mr_AppTheme));
        return dialogInflater;
    }

    public static String formatCapitalization(String text) {
        // Lowercases with a fixed locale before capitalising, so "HELLO wORLD" becomes "Hello
        // World" with the feature and "Hello world" without it. Null text throws.
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Capitalization)) {
            return capitalizeWords(text.toLowerCase(Locale.US));
        } else {
            return capitalizeFirst(text.toLowerCase(Locale.US));
        }
    }

    public static String capitalizeWords(String words) {
        StringBuilder sb = new StringBuilder();
        // Splits on each single whitespace character and rejoins with one space per split. Runs of
        // whitespace keep their count as spaces, and tabs or newlines become spaces: "a  b" yields
        // the tokens "a", "", "b" and returns "A  B". Trailing whitespace is dropped by split.
        String[] words_arr = words.split("\\s");
        for (int i = 0; i < words_arr.length; i++) {
            if (i > 0) {
                sb.append(" ");
            }
            if (words_arr[i].length() > 0) {
                sb.append(Character.toUpperCase(words_arr[i].charAt(0)));
                if (words_arr[i].length() > 1) {
                    sb.append(words_arr[i].substring(1));
                }
            }
        }
        return sb.toString();
    }

    public static String capitalizeFirst(String word) {
        // Null or empty input returns null, not an empty string.
        if (word == null || word.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(Character.toUpperCase(word.charAt(0)));
        if (word.length() >= 2) {
            sb.append(word.substring(1));
        }
        return sb.toString();
    }

    public static long getLocalTimeMillis(long time) {
        // Adds the default zone's offset at that instant, daylight saving included, giving a
        // shifted epoch value for local display. Example: in a UTC+9 zone, 32400000 ms is added.
        return time + TimeZone.getDefault().getOffset(time);
    }

    public static String getAppName() {
        // The packageName property wins when it is set and non-empty. Otherwise the application's
        // package name is used with its fixed leading prefix cut off by length.
        String appName = "";
        MusicRadioProperties prop = MusicRadioProperties
                .getInstance(MusicRadioApp.getAppContext().
                        getApplicationContext().getResources());
        if (prop != null) {
            appName = prop.getString("packageName", "");
        }

        return (appName.isEmpty()) ? MusicRadioApp.getAppContext().getPackageName()
                .substring("com.samsung.".length()) : appName;
    }

    public static String getSamsungAccountName() {
        AccountManager mAccountManager = AccountManager.get(MusicRadioApp.getAppContext().
                getApplicationContext());
        if (mAccountManager != null) {
            // Uses only the first account of the sign-in type; no accounts, or a null name, gives
            // null.
            Account[] accounts = mAccountManager.getAccountsByType("com.osp.app.signin");
            if ((accounts.length > 0) && (null != accounts[0].name)) {
                return accounts[0].name;
            }
        }
        return null;
    }

    /*returns true when mandatory sign-in is supported, Samsung account is not logged in, and the
      current server time is past the stored device sign-in start time
     */
    public static boolean isSigninRequired() {

        // When no sign-in start time is stored, the default Long.MAX_VALUE can never be exceeded,
        // so the result is false.
        return ((MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.MandatorySignin))
                && (getSamsungAccountName() == null)
                && (ServerTime.getAdjustedTimeMillis() >
                PreferencesHelper.getLong("com.samsung.radio.account.samsunglogin.device_signin_from", Long.MAX_VALUE)));
    }

    /**
     * Check if airplane mode is on or off
     *
     * @param context Context
     * @return true of air plane mode is On, false otherwise
     */
    @SuppressLint("InlinedApi")
    public static boolean isAirplaneModeOn(Context context) {
        boolean isAirplaneModeOn = false;

        if (context == null) {
            Logger.error(logTag, "isAirplaneModeOn", "context is null!");
            return isAirplaneModeOn;
        }

        try {
            // From API 17 the airplane setting is read from Settings.Global; older versions read
            // it from Settings.System. A missing setting defaults to 0, which means off, and any
            // exception also yields false.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {

                isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
            } else {

                isAirplaneModeOn = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
            }

            Logger.info(logTag, "isAirplaneModeOn", "Current airplane mode : " + isAirplaneModeOn);
        } catch (Exception e) {
            Logger.error(logTag, "isAirplaneModeOn", "Exception occurred. Failed to get the airplane mode status");
        }

        return isAirplaneModeOn;
    }

    /**
     * truncate string to the length provided
     *
     * @param StringToTruncate
     * @param length
     * @return
     */
    public static String truncate(String StringToTruncate, int length) {
        // Null input is returned unchanged, and a length at or above the string's length returns
        // the same string. Example: ("radio", 3) gives "rad".
        return ((StringToTruncate != null) && (StringToTruncate.length() > length)) ?
                StringToTruncate.substring(0, length) :
                StringToTruncate;
    }

    /**
     * @return Current language code
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        // Returns only the language part, such as "en", without the country.
        return locale.getLanguage();
    }

    /**
     * Check the character whether it is hangul
     *
     * @param test
     * @return
     */
    public static boolean isHangul(char test) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(test);

        // Only these three blocks count; characters in any other Hangul block return false.
        return (Character.UnicodeBlock.HANGUL_SYLLABLES == block)
                || (Character.UnicodeBlock.HANGUL_JAMO == block)
                || (Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO == block);
    }

    public static SpannableStringBuilder highlightMatch(String targetString, String searchName) {
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        // An empty or whitespace-only search returns the target unstyled. Matching is
        // case-insensitive on lowercased copies, and only the first occurrence is bolded in the
        // original text. Example: target "Hello World" with search "wor" gives startPos 6 and
        // endPos 9, bolding "Wor".
        if (searchName.length() > 0 && !searchName.trim().equals("")) {
            String lowerTarget = targetString.toLowerCase(Locale.US);
            String lowerSearch = searchName.toLowerCase(Locale.US);
            int startPos = lowerTarget.indexOf(lowerSearch);
            int endPos = startPos + lowerSearch.length();

            // indexOf gives -1 when there is no match, and the text is then returned unstyled.
            if (startPos < 0 || endPos < 0) {
                spanStr.append(targetString);
            } else {
                if (startPos >= 0 && endPos >= 0) {// avoid IndexOutOfBoundsException
                    spanStr.append(targetString);
                    StyleSpan highlightSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                    spanStr.setSpan(highlightSpan, startPos, endPos, 0);
                }
            }
        } else {
            spanStr.append(targetString);
        }
        return spanStr;
    }

}
