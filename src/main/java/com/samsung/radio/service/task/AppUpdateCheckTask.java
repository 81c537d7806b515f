/*
 * Asks the radio API for update information when the network is up. On a successful response it
 * checks the main client package and, when partner preferences are set, a partner package,
 * reporting each outcome through sendResult with code 8. When the checked main package is this
 * app, the main check also stores the latest radio app version in preferences and broadcasts an
 * update-status intent. A partner app already installed at the required version skips its own
 * check and is reported with a "LAUNCH_PARTNER" marker instead. Checker results arrive through
 * AppUpdateChecker listeners, so one request can lead to up to two results.
 */
package com.samsung.radio.service.task;

import android.content.Context;
import android.content.Intent;

import com.samsung.radio.AppUpdateChecker;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.util.Logger;

public class AppUpdateCheckTask extends ServiceTask<Void> implements MusicRadioConstants, ApiListener {

    private final static String TAG = AppUpdateCheckTask.class.getSimpleName();

    public AppUpdateCheckTask(Context context, int requestId, int clientCallerId,
            RadioBaseService.ServiceCallback callback) {
        super(context, requestId, clientCallerId, callback);
    }

    /**
     * The params are ignored. Without a network nothing is requested and no result is sent, so the
     * callback is never invoked in that case.
     */
    public void requestAppUpdateCheck(Void... params) {
        if (NetworkUtils.isNetworkAvailable()) {
            Logger.debug(TAG, "doWorkAsync", "semaphore is true!!");
            // Passing this as the listener routes the response to onApiHandled below.
            RadioApiClient.getInstance().checkAppUpdate(0, this);
        } else {
            Logger.debug(TAG, "doWorkAsync", "network is disconnected. please check network state!!");
        }
    }

    @Override
    public void onApiCalled(int requestId, int clientCallerId, int procedure) {
    }

    @Override
    public void onApiHandled(int requestId, int clientCallerId, int procedure, int responseCode,
                             Object response, Object statusCode) {
        // Only procedure 8 is handled; responses for any other procedure are dropped without
        // sending a result.
        switch (procedure) {
            case 8: {
                final Intent intent = new Intent();
                intent.putExtra("responseType", responseCode);
                // statusCode must be an Integer or null, otherwise the cast throws
                // ClassCastException.
                intent.putExtra("result_code", (Integer) statusCode);
                // Only responseCode 0 runs the update checks; any other code sends this intent
                // carrying just responseType and result_code.
                if (responseCode == 0) {
                    // The main package name comes from preferences and may be null if it was never
                    // stored; it is handed to AppUpdateChecker unchanged.
                    String mainPackageName = PreferencesHelper.getString("com.samsung.radio.start_client.package_name", null);
                    AppUpdateChecker appUpdateChecker = new AppUpdateChecker(getContext(), mainPackageName);
                    appUpdateChecker.setListener(new AppUpdateChecker.AppUpdateListener() {

                        @Override
                        public void onUpdateChecked(String targetPackageName, boolean isUpdateAvailable, boolean isForceAvailable,
                                String targetVersion, int curVersion) {
                            // The listener fills the same final intent built above, so
                            // responseType and result_code travel together with the update fields.
                            intent.putExtra("has_update", isUpdateAvailable);
                            // targetPackageName is dereferenced here, so the checker must report a
                            // non-null name. For this app the real force flag is sent; for any
                            // other package is_force is set to true.
                            if (targetPackageName.equals(getContext().getPackageName())) {
                                intent.putExtra("is_force", isForceAvailable);
                                if (isUpdateAvailable) {
                                    PreferencesHelper.putString("com.samsung.radio.app_update.last_radio_app_version", targetVersion);
                                    Logger.debug(TAG, "checkAppsResponse", "saved latest radio app version");
                                } else {
                                    // Clearing the stored version when no update exists keeps an
                                    // older target version from being read later.
                                    PreferencesHelper.putString("com.samsung.radio.app_update.last_radio_app_version", null);
                                }

                                Intent updateInfoIntent = new Intent();
                                updateInfoIntent.setAction("com.samsung.radio.service.indicate_app_update_check");
                                updateInfoIntent.putExtra("gearInterfaceVersion", MusicRadioService.interfaceVersion);
                                updateInfoIntent.putExtra("ForceUpdateStatus", isForceAvailable);
                                // noUpdate is the inverse of isUpdateAvailable; for example, an
                                // available update broadcasts noUpdate=false together with the
                                // force flag.
                                updateInfoIntent.putExtra("noUpdate", !(isUpdateAvailable));

                                BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), updateInfoIntent);

                            } else {
                                Logger.debug(TAG, "onApiHandled", "target package name is different with context package name.");
                                intent.putExtra("is_force", true);
                            }
                            intent.putExtra("package_name", targetPackageName);
                            sendResult(8, intent);
                        }

                        @Override
                        public void onCheckFailed() {
                            // On failure the intent carries only responseType and result_code,
                            // with no has_update, is_force or package_name.
                            sendResult(8, intent);
                        }
                    });

                    // The installed version name and code, plus the stored force-update version
                    // (null if unset), go to the checker. Its answer comes back through the
                    // listener above.
                    String version = DeviceInfo2.getVersionName();
                    int versionCode = DeviceInfo2.getVersionCode();
                    String forceVersion = PreferencesHelper.getString("com.samsung.radio.start_client.force_update_version", null);
                    appUpdateChecker.checkUpdate(version, versionCode, forceVersion);

                    String partnerPackageName = PreferencesHelper.getString("com.samsung.radio.start_client.partner.package_name", null);
                    String partnerAppVersion = PreferencesHelper.getString("com.samsung.radio.start_client.partner.app_version", null);

                    // The partner path runs only when both partner preferences exist and the
                    // required version is not "0". For example, partnerAppVersion "0" skips the
                    // partner check entirely.
                    if (partnerPackageName != null && partnerAppVersion != null
                            && !"0".equals(partnerAppVersion)) {
                        final Intent partnerIntent = new Intent();
                        partnerIntent.putExtra("responseType", responseCode);
                        partnerIntent.putExtra("result_code", (Integer) statusCode);
                        // If this returns null, the launch shortcut below is skipped and the
                        // partner update check runs instead.
                        String downloadedAppVersion = ToastHelper.getPackageVersion(partnerPackageName);

                        // Installed partner app already meets the required version: launch it instead of checking
                        if (downloadedAppVersion != null
                                && ToastHelper.isVersionAtLeast(downloadedAppVersion,
                                        partnerAppVersion)) {
                            partnerIntent.putExtra("package_name", partnerPackageName);
                            partnerIntent.putExtra("package_version",
                                    "LAUNCH_PARTNER");

                            sendResult(8, partnerIntent);
                            // This return leaves onApiHandled early. The main check was already
                            // started, so its result can still arrive separately.
                            return;
                        }

                        AppUpdateChecker appUpdateChecker2 = new AppUpdateChecker(
                                getContext(), partnerPackageName);
                        appUpdateChecker2.setListener(new AppUpdateChecker.AppUpdateListener() {

                            @Override
                            public void onUpdateChecked(String targetPackageName, boolean isUpdateAvailable, boolean isForceAvailable,
                                    String targetVersion, int curVersion) {
                                partnerIntent.putExtra("package_name", targetPackageName);
                                partnerIntent.putExtra("package_version", targetVersion);
                                sendResult(8, partnerIntent);
                            }

                            @Override
                            public void onCheckFailed() {
                                sendResult(8, intent);
                            }
                        });
                        // The stored required partner version takes the place of the installed
                        // version name, with version code 0 and no force version.
                        appUpdateChecker2.checkUpdate(partnerAppVersion, 0, null);
                    }
                } else {
                    // A non-zero response code sends the intent with only its two status extras.
                    sendResult(8, intent);
                }
            }
        }
    }

}
