/*
 * Reports device and app facts through static members only, as the private constructor prevents
 * instances. The SDK level is read once in the static initializer and turned into the
 * isApiNOrLater flags, so they stay fixed for the life of the process. The package name, version
 * name and version code keep their defaults until initAppVersion runs with a Context; after that,
 * getVersionName and getVersionCode return the manifest values. The other methods query Build,
 * system settings, the telephony and connectivity services, reflection on View, or a system file
 * on every call, with no caching.
 */
package com.samsung.radio.platform.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.samsung.radio.util.Logger;

import java.io.File;
import java.io.FileInputStream;

/**
 * Collection of static methods to return device specific information
 */
public class DeviceInfo2 {
    private static final String TAG = DeviceInfo2.class.getSimpleName();

    // API level = 3
    public static final boolean isApi3OrLater;
    // API level = 4
    public static final boolean isApi4OrLater;
    // API level = 5
    public static final boolean isApi5OrLater;
    // API level 8 (2.2)
    public static final boolean isApi8OrLater;
    // API level 9 (2.3)
    public static final boolean isApi9OrLater;
    public static final boolean isApi10OrLater;
    // API level 11 (3.0)
    public static final boolean isApi11OrLater;
    // API level 14 (4.0)
    public static final boolean isApi14OrLater;
    // API level 15 (4.0.3)
    public static final boolean isApi15OrLater;
    // API level 16 (4.1)
    public static final boolean isApi16OrLater;
    // API level 17 (4.2)
    public static final boolean isApi17OrLater;

    // package name of the app, "unknown" until initialized
    private static String packageName = "unknown";

    // version name, present in manifest
    private static String versionName = "unknown";

    // app version code.
    private static int appVersionCode;


    // Current SDK version code, e.g. API Level 10 = Android 2.3.3
    private final static int sdkVersion;

    static {
        // This must run before the flag assignments below, because each flag compares against this
        // value and static initializer statements run in textual order.
        sdkVersion = readSdkVersion();
        isApi3OrLater = sdkVersion >= 3;
        isApi4OrLater = sdkVersion >= 4;
        isApi5OrLater = sdkVersion >= 5;
        isApi8OrLater = sdkVersion >= 8;
        isApi9OrLater = sdkVersion >= 9;
        isApi10OrLater = sdkVersion >= 10;
        isApi11OrLater = sdkVersion >= 11;
        isApi14OrLater = sdkVersion >= 14;
        isApi15OrLater = sdkVersion >= 15;
        isApi16OrLater = sdkVersion >= 16;
        isApi17OrLater = sdkVersion >= 17;
    }

    // read API version code
    private static int readSdkVersion() {
        // This is the fallback when reading SDK_INT throws anything. With a value of 3, every flag
        // except isApi3OrLater ends up false.
        int sdkVersion = 3;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Throwable ex) {
            // do nothing, default to 3
        }
        return sdkVersion;
    }


    private DeviceInfo2() {
    }

    public static int getSdkVersion() {
        return sdkVersion;
    }

    /**
     * @return The device OS Version
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads the package name, version name and version code of the app.
     */
    public static void initAppVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // The package name is assigned before the lookup. If getPackageInfo throws
            // NameNotFoundException, the package name is updated while versionName and
            // appVersionCode keep their previous values.
            packageName = context.getApplicationInfo().packageName;
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "initAppVersionName", "Unable to fetch package version name or package name" + e);
        }
    }

    /**
     * Returns "unknown" until initAppVersion has read the package info.
     */
    public static String getVersionName() {
        return versionName;
    }

    /**
     * Returns 0 until initAppVersion has run successfully.
     */
    public static int getVersionCode() {
        return appVersionCode;
    }


    public static boolean isFingerAirViewEnabled(Activity activity) {
        boolean ret = false;
        // The setting is read only when hover popups are supported and an activity is given;
        // otherwise the result is false. A missing setting defaults to 0, so only a stored value
        // of exactly 1 gives true.
        if (supportsHoverPopup() && activity != null) {
            ret = (Settings.System.getInt(activity.getContentResolver(), "finger_air_view", 0) == 1);
        }
        return ret;
    }

    public static boolean isPenHoveringEnabled(Activity activity) {
        boolean ret = false;
        if (supportsHoverPopup() && activity != null) {
            // Follows the same rule as isFingerAirViewEnabled, applied to the pen_hovering system
            // setting.
            ret = (Settings.System.getInt(activity.getContentResolver(), "pen_hovering", 0) == 1);
        }
        return ret;
    }

    public static boolean supportsHoverPopup() {
        boolean ret = false;
        try {
            // Both View methods must exist. If either lookup throws NoSuchMethodException, ret
            // stays false. The reflection runs again on every call.
            View.class.getMethod("getHoverPopupWindow");
            View.class.getMethod("setHoverPopupType", int.class);
            ret = true;
        } catch (NoSuchMethodException e) {
            // not supported on this device
        }
        return ret;
    }

    public static String getModel() {
        return Build.MODEL;
    }


    public static boolean isSimReady(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // True only for SIM_STATE_READY; every other SIM state gives false.
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     *  This method detects whether the device has info on a mobile network.
     *   
     */
    public static boolean hasNetworkInfo(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityMgr != null) {
            // True whenever the platform supplies a mobile NetworkInfo object, whether or not that
            // network is connected. False when the connectivity service is unavailable.
            NetworkInfo networkIfo =  connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return networkIfo != null;
        }
        return false;
    }

    public static String getSalesCode(Context ctx) {
        if ("SAMSUNG".contains(Build.MANUFACTURER.toUpperCase())) {
            String cscFilePath = "/system/csc/sales_code.dat";
            File cscFile = new File(cscFilePath);

            String retVal = "";
            // A missing file, or any exception while reading it, leaves the result empty. The
            // stream is closed in the finally block even when reading fails.
            if (cscFile.exists()) {
                FileInputStream fis = null;
                try {
                    byte[] br = new byte[128];
                    StringBuilder sb = new StringBuilder();
                    fis = new FileInputStream(cscFile.getAbsolutePath());
                    while (fis.read(br) != -1) {
                        sb.append(new String(br));
                    }
                    // Leading and trailing whitespace and control characters are removed before
                    // the value is returned.
                    retVal = sb.toString().trim();
                } catch (Exception e) {
                    // the sales code stays empty
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {

                        }
                    }
                }
            }
            return retVal;
        } else {
            return "";
        }
    }

}
