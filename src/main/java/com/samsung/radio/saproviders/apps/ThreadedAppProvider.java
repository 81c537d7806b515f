/*
 * Resolves the package by asking the update service about each candidate in turn on a new
 * background thread, and keeps the first one whose reply carries a non-zero result code. The
 * result lives in a static field shared by all instances and is never cleared here. Once it is
 * set, later resolvePackage calls skip every network check and only fire the callback. The
 * callback runs on the worker thread after the needed checks finish, so callers that update UI
 * must switch threads themselves.
 */
package com.samsung.radio.saproviders.apps;

import android.content.Context;
import android.os.Build;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.saproviders.DeviceInfo2;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.OperatorHelper;

/**
 * AppProvider that resolves package name in thread
 */
public class ThreadedAppProvider implements AppProvider {

    private static final String TAG = "[MILK]" + ThreadedAppProvider.class.getSimpleName();

    private static String resolvedPackage = null;

    @Override
    public String getPackageName() {
        return resolvedPackage;
    }

    @Override
    public void resolvePackage(final Context context,
            boolean clearPrefs, final ResolveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String pkg : PACKAGE_NAMES) {
                    // Checked before each request so the loop stops as soon as an earlier check
                    // has set the package. Each checkUpdate call blocks until its reply is read.
                    if (null != resolvedPackage) {
                        break;
                    }
                    checkPackage(context, pkg);
                }

                if (callback != null) {
                    callback.onResolved();
                }
            }
        }).start();
    }

    private void checkPackage(final Context context, final String packageName) {
        // Passing true means pd=1 is sent only when the marker file exists. The request reports
        // version 1.0 and uses the device model as the device id.
        AppUpdateChecker.checkUpdate(new AppUpdateChecker.UpdateRequest() {
            @Override
            public String getMnc() {
                return OperatorHelper.getInstance(MusicRadioApp.getAppContext()).getMnc();
            }

            @Override
            public String getMcc() {
                return OperatorHelper.getInstance(MusicRadioApp.getAppContext()).getMcc();
            }

            @Override
            public String getCsc() {
                return DeviceInfo2.readSalesCode(MusicRadioApp.getAppContext());
            }

            @Override
            public String getGosVersion() {
                // do not need here
                return null;
            }

            @Override
            public String getDeviceId() {
                return Build.MODEL;
            }

            @Override
            public int getSdkVersion() {
                return Build.VERSION.SDK_INT;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public String getAppVersion() {
                return "1.0";
            }

        }, true, new AppUpdateChecker.UpdateCallback() {

            @Override
            public void onUpdateResponse(String packageName, String appId, int responseCode,
                    String version) {
                Logger.info(TAG, "onAppsUpdateResponse", "package - " + packageName +
                        ", appId - " + appId + ", result - " + responseCode + ", version - "
                        + version);
                // any non-zero result code makes this package the resolved one
                if (responseCode != 0) {
                    // Stores the requested package name, not the appId from the reply.
                    resolvedPackage = packageName;
                }
            }
        });
    }

}
