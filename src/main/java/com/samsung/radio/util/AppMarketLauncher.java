/*
 * Opens other apps through intents: a store page by package id, an item in the store targeted by
 * launchSamsungApps, or an item in the music app. Every launch goes through launchIntent. It
 * returns true only when startActivity does not throw. When no activity matches, it asks
 * PackageManager about the target package. A disabled package gets a DisabledDialog, and a missing
 * music package gets an install prompt. The prompt helpers at the end build an
 * AppMarketLaunchDialog from string resources and show it on the Activity's fragment manager.
 */
package com.samsung.radio.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.AppMarketLaunchDialog;
import com.samsung.radio.fragment.dialog.DisabledDialog;
import com.samsung.radio.fragment.dialog.OKDialog;

public class AppMarketLauncher {
    private static final String tag = AppMarketLauncher.class.getSimpleName();

    /**
     * launch google play for the given application
     * @param id application id to be shown in google play
     * @param callback listener for the result of launching google play
     * @return whether launching google play is successed or not
     */
    public static boolean launchGooglePlay(Context context, String id, OKDialog.OnDialogStateListener callback, String referrer) {
        StringBuilder storeUrl = new StringBuilder();
        storeUrl.append("market://details?id=" + id);
        if (referrer != null) {
            storeUrl.append("&referrer=" + referrer);
        }
        Logger.debug(tag, "launchGooglePlay", "launchGooglePlay url: " + storeUrl.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(storeUrl.toString()));
        // NEW_TASK is needed because the context may be a non-Activity one, such as an application
        // context, and Android requires that flag to start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Play Store package name is passed only so that launchIntent can look up that package
        // if no activity handles the intent.
        return launchIntent(context, "com.android.vending", intent, callback);
    }

    /**
     * launch sales apps
     * @param id item id in sales apps
     * @param callback listener for the result of launching sales apps
     * @return whether launching sales apps is successed or not
     */

    public static boolean launchSamsungApps(Context context, String id, OKDialog.OnDialogStateListener callback) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The intent names an explicit component rather than relying on resolution, so it fails
        // with ActivityNotFoundException whenever that class is not present.
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.putExtra("directcall", true);
        intent.putExtra("GUID", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // If the launch fails, this package is the one checked for being disabled or missing.
        return launchIntent(context, "com.sec.android.app.samsungapps", intent, callback);
    }

    /**
     * launch samsung music
     * @param data item path in samsung music
     * @param callback listener for the result of launching samsung music
     */

    public static void launchSamsungMusic(Context context, OKDialog.OnDialogStateListener callback,
            String data) {
        Intent intent = new Intent();
        // The caller's path is appended unencoded after the fixed scheme and host, so any
        // separators it needs must already be in data.
        String builder = "musichub://musichub.soribada.com/" + data;
        Logger.debug(tag, "launchSamsungMusic", "launchSamsungMusic data: " + builder);
        intent.setData(Uri.parse(builder));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setAction(Intent.ACTION_VIEW);
        // The success flag is dropped here, so the caller only sees a failure through the dialogs
        // or logs produced inside launchIntent.
        launchIntent(context, "com.samsung.music", intent, callback);
    }

    /**
     * launch specified intent by package name
     * @param id package name to be launched
     * @param intent intent to be launched
     * @param callback listener for the result of launching intent
     * @return whether launching intent is successed or not
     */
    private static boolean launchIntent(Context context, String id, Intent intent,
            OKDialog.OnDialogStateListener callback) {
        // Stays false for a null context, which is only logged, and for any
        // ActivityNotFoundException; it is set only after startActivity returns normally.
        boolean isSuccess = false;
        try {
            if (context != null) {
                context.startActivity(intent);
                isSuccess = true;
            } else {
                Logger.error(tag, "launch", "context is null!");
            }
        } catch (ActivityNotFoundException e) {
            Logger.error(tag, "launch", "ActivityNotFoundException occurred");

            PackageManager pm = context.getPackageManager();
            try {
                // Flag 0 requests no extra metadata. A package that is not installed throws
                // NameNotFoundException, which takes the install branch below.
                ApplicationInfo appInfo = pm.getApplicationInfo(id, 0);
                if (appInfo != null) {
                    if (!appInfo.enabled) {
                        // The dialog needs a fragment manager, so a non-Activity context gets no
                        // dialog at all, not even a log line. This is the only path that hands the
                        // callback to anything.
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            DisabledDialog disabledDialog = new DisabledDialog(
                                    activity, id);
                            disabledDialog.setOnDialogStateListener(callback);
                            disabledDialog.show(activity.getFragmentManager(), null);
                            Logger.error(tag, "launch", "The package is disabled.");
                        }
                    } else {
                        // The package is present and enabled but exposes no matching activity;
                        // nothing is shown to the user.
                        Logger.error(tag, "launch", "No activity but package is enabled.");
                    }
                }
            } catch (PackageManager.NameNotFoundException e1) {
                Logger.error(tag, "launch", "The package does not exist, must install");
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // Only the music package gets an install prompt; a missing store package just
                    // makes the call return false.
                    if (id.equals("com.samsung.music")) {
                        showInstallPrompt(activity);
                    }
                }
            }
        }

        return isSuccess;
    }

    /**
     * launch application store through specified appId
     * @param appId appId in application store
     * @return whether launching application store is successed or not
     */
    public static boolean launchAppStore(Context context, String appId, OKDialog.OnDialogStateListener callback,
        String referrer) {
        // The store used by launchSamsungApps is preferred over Google Play. If neither is
        // installed, nothing is launched and false is returned. The referrer only reaches the
        // Google Play branch.
        boolean result = false;
        if (ToastHelper.isSamsungAppsInstalled()) {
            result = launchSamsungApps(context, appId, callback);
        } else if (ToastHelper.isPlayStoreInstalled()) {
            result = launchGooglePlay(context, appId, callback, referrer);
        }
        return result;
    }


    /**
     * show popup to move application store
     * @param appId appId in application store
     */
    private static void showAppMarketDialog(Activity activity, String appId, int title , int message, int app, boolean finishActivity) {
        // This is a no-referrer wrapper; showUpdatePrompt is its only caller here.
        showAppMarketDialogWithReferrer(activity, appId, title, message, app, finishActivity, null);
    }


    private static void showAppMarketDialogWithReferrer(Activity activity, String appId, int title , int message,
        int app, boolean finishActivity, String referrer) {

        // A null activity is only logged, so the prompt silently does not appear.
        if (activity == null) {
            Logger.error(tag, "showInstallPopup", "activity is null");
        } else {
            AppMarketLaunchDialog.newInstance(
                title,
                message,
                app,
                appId,
                finishActivity,
                referrer)
                .show(activity.getFragmentManager(), "AppMarketLaunchDialog");
        }
    }

    public static void showInstallPrompt(Activity activity) {
        showInstallPromptWithReferrer(activity, null);
    }

    public static void showInstallPromptWithReferrer(Activity activity, String referrer) {
        // The install prompt always targets the music package and never asks the dialog to finish
        // the activity.
        showAppMarketDialogWithReferrer(activity, "com.samsung.music", R.string.mr_app_market_dialog_title_install,
            R.string.mr_app_market_dialog_conntent_install, R.string.mr_samsung_music,
            false, referrer);
    }

    public static void showUpdatePrompt(Activity activity, String packageName, boolean finishActivity) {
        // When finishActivity is true, the force-update message is shown and the flag is
        // forwarded. The app argument is -1 here, whereas the install prompt passes a string
        // resource.
        showAppMarketDialog(activity, packageName, R.string.mr_app_market_dialog_title_update,
                finishActivity ? R.string.mr_app_market_dialog_conntent_update_force : R.string.mr_app_market_dialog_conntent_update,
                -1, finishActivity);
    }
}
