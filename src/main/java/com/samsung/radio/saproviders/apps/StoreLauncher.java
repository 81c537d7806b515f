/*
 * Opens store, account and radio-app screens through intents and reports whether packages are
 * installed. Every launcher builds an intent and passes it to startActivitySafely, which turns a
 * missing activity into false and logs the reason; it uses the package name only for that
 * diagnosis. installApplication uses the install checks to choose between the two stores.
 * DefaultAppProvider also relies on isPackageInstalled.
 */
package com.samsung.radio.saproviders.apps;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.samsung.radio.util.Logger;

public class StoreLauncher {

    private final static String TAG = "[MILK]" + StoreLauncher.class.getSimpleName();

    /**
     * Opens google play market
     *
     * @param context Context
     * @param packageName application package name
     * @return true, in case the market activity was started, otherwise - false
     */
    public static boolean openMarketDetails(Context context, String packageName) {
        // Opens market
        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
        // NEW_TASK is required when starting an activity from a non-activity context. CLEAR_TOP
        // removes any activities above an existing instance of the target.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        String packages = "com.android.vending";
        return startActivitySafely(context, packages, marketIntent);
    }

    /**
     * Open Samsung Apps
     *
     * @param context Context
     * @param guid global unique id of application
     * @return true, in case the Samsung Apps activity was started, otherwise - false
     */
    public static boolean openSamsungAppsMain(Context context, String guid) {
        // Opens samsung apps application
        Intent intent = new Intent();
        // Targets the store's main activity explicitly. The GUID extra carries whatever id the
        // caller passes, and installApplication fills it with a package name.
        ComponentName componentName = new ComponentName(
                "com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setAction(Intent.ACTION_MAIN);
        intent.setComponent(componentName);
        intent.putExtra("directcall", true);
        intent.putExtra("GUID", guid);
        // INCLUDE_STOPPED_PACKAGES lets the intent reach the store even while that package is in
        // the stopped state.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        String packages = "com.sec.android.app.samsungapps";
        return startActivitySafely(context, packages, intent);
    }

    public static boolean openProductDetail(Context context, String productId, String deviceModel,
            String modelSuffix, String gosVersion) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse("samsungapps://ProductDetail/" + productId);
        intent.setData(uri);
        // Joins the two parts with an underscore: model A and suffix B give A_B. A null part
        // appears as the text null.
        intent.putExtra("fakeModel", deviceModel + "_" + modelSuffix);
        intent.putExtra("GOSVERSION", gosVersion);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // On failure the diagnosis always checks the store package, not whichever app might handle
        // the URI.
        return startActivitySafely(context, "com.sec.android.app.samsungapps", intent);
    }

    /**
     * Try to launch the activity of package
     *
     * @param context Context
     * @param packageName package name
     * @return true, in case will lauch succes, otherwise - false
     */
    public static boolean launchRadioApp(Context context, String packageName) {
        Intent completeIntent = new Intent(Intent.ACTION_MAIN);
        // The same activity class name is used for any package passed in, so the target package
        // must declare that class or the start returns false.
        completeIntent.setClassName(packageName,
                "com.samsung.radio.MusicRadioSplash");
        completeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        return startActivitySafely(context, packageName, completeIntent);
    }

    public static boolean addSamsungAccount(Context p_Context) {
        boolean bResult = false;

        Intent registerIntent = new Intent("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");
        registerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        registerIntent.putExtra("client_id", "YOUR_CLIENT_ID");
        registerIntent.putExtra("client_secret", "YOUR_CLIENT_SECRET");
        registerIntent.putExtra("mypackage", p_Context.getPackageName());
        registerIntent.putExtra("OSP_VER", "OSP_02");
        registerIntent.putExtra("MODE", "ADD_ACCOUNT");

        // Unlike startActivitySafely, every exception is caught here and only printed, with no
        // diagnosis. The result is true only if startActivity returned normally.
        try {
            p_Context.startActivity(registerIntent);
            bResult = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return bResult;
    }

    /**
     * Only ActivityNotFoundException is caught; any other exception from startActivity reaches the
     * caller. On that failure the package is looked up to log whether it is disabled, enabled but
     * missing the activity, or absent, and the result stays false.
     */
    private static boolean startActivitySafely(Context context, String packageName, Intent intent) {
        boolean result = false;
        try {
            context.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e)
        {
            Logger.error(TAG, "launch", "ActivityNotFoundException occurred");
            PackageManager packageManger = context.getPackageManager();
            try {
                ApplicationInfo appInfo = packageManger.getApplicationInfo(packageName,
                        0);
                if (appInfo != null) {
                    if (!appInfo.enabled) {
                        Logger.error(TAG, "launch",
                                "pakcage is disabled");
                    } else {
                        Logger.error(TAG, "launch",
                                "No activity but package is enabled.");
                    }
                }
            } catch (NameNotFoundException nameNotFoundException) {
                Logger.error(TAG, "launch",
                        "The package does not exist, must install");
            }
        }

        return result;
    }

    /**
     * Install application from store
     * @param context Context
     * @param packageName of called application
     * @return true, if some of system application will be started
     */
    public static boolean installApplication(Context context, String packageName) {
        boolean result = false;

        if (packageName == null) {
            Logger.error(TAG, "installApplication", "package name is null");
            return result;
        }

        // The vendor store is preferred whenever it is installed, even if launching it then fails.
        // The market is tried only when the vendor store is absent, and with neither installed the
        // result is false.
        if (isSamsungAppsInstalled(context)) {
            result = openSamsungAppsMain(context, packageName);
        } else if (isMarketInstalled(context)) {
            result = openMarketDetails(context, packageName);
        }

        return result;
    }

    /**
     * Check if the google play market is intsalled
     *
     * @param context Context
     * @return true, in casde installation is installed, false - otherwise
     */
    public static boolean isMarketInstalled(Context context) {
        boolean result = isPackageInstalled(context, "com.android.vending");
        return result;
    }

    /**
     * Check if samsung Apps are installed
     * @param context Context
     * @return true if is installed, false - otherwise
     */
    public static boolean isSamsungAppsInstalled(Context context) {
        boolean result = isPackageInstalled(context, "com.sec.android.app.samsungapps");
        return result;
    }

    /**
     * Check if package is installed
     * @param context Context
     * @return true if packages is installed, false - otherwise
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean result = false;

        // A null context gives false instead of an exception. For an unknown package the lookup
        // exception is swallowed, leaving the result false.
        if (context != null) {
            PackageManager packageManger = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManger.getApplicationInfo(packageName, 0);
            } catch (NameNotFoundException e) {
            }
            if (applicationInfo != null) {
                result = true;
            }
        }

        return result;
    }

}
