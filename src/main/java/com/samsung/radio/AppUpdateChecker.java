/*
 * Runs one store update check for a package off the calling thread and reports the outcome to a
 * listener. checkUpdate starts a thread that hands the store client two things: a request built
 * from this object's fields and the call's arguments, and a callback that turns the store's
 * response code into "has update" and "forced" flags. Set the listener and any platform info
 * before calling checkUpdate, because the thread reads those fields when it runs. Both listener
 * methods are called on that background thread, not on the main thread.
 */
package com.samsung.radio;

import android.content.Context;
import android.os.Build;

import com.samsung.radio.saproviders.DeviceInfo2;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.OperatorHelper;

/**
 * Checks the app store for a newer version of one package, on its own thread, and tells the
 * listener. The store request itself is saproviders.apps.AppUpdateChecker's.
 */
public class AppUpdateChecker {

    private static final String TAG = AppUpdateChecker.class.getSimpleName();

    /** Store result code telling that a newer version exists. */
    private static final int RESULT_UPDATE_AVAILABLE = 2;

    /**
     * Receives the outcome of checkUpdate on the worker thread; versionCode is the value passed to
     * checkUpdate, handed back unchanged.
     */
    public interface AppUpdateListener {
        void onUpdateChecked(String packageName, boolean hasUpdate, boolean isForced, String latestVersion,
                int versionCode);

        void onCheckFailed();
    }

    private final Context context;
    private final String packageName;
    /**
     * While null, results are only logged.
     */
    private AppUpdateListener listener = null;
    /**
     * Null sends this phone's Build.MODEL as the device id.
     */
    private String modelName = null;
    /**
     * Sent as is, so it stays null unless setPlatformInfo was called.
     */
    private String platformVersion = null;

    public AppUpdateChecker(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public void setListener(AppUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Model and platform version of the device the package runs on (a watch), sent instead of
     * this phone's.
     */
    public void setPlatformInfo(String modelName, String platformVersion) {
        this.modelName = modelName;
        this.platformVersion = platformVersion;
    }

    /**
     * @param version installed version of the package
     * @param versionCode installed version code, handed back to the listener
     * @param forceVersion versions below this one must update; null for none
     */
    public void checkUpdate(final String version, final int versionCode, final String forceVersion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One-element array because the anonymous callback cannot assign a captured local;
                // it records that an answer arrived and lets repeat answers be dropped.
                final boolean[] answered = { false };
                com.samsung.radio.saproviders.apps.AppUpdateChecker.checkUpdate(
                        new com.samsung.radio.saproviders.apps.AppUpdateChecker.UpdateRequest() {
                            @Override
                            public String getMcc() {
                                return OperatorHelper.getInstance(context).getMcc();
                            }

                            @Override
                            public String getMnc() {
                                return OperatorHelper.getInstance(context).getMnc();
                            }

                            @Override
                            public String getCsc() {
                                return DeviceInfo2.readSalesCode(context);
                            }

                            @Override
                            public String getDeviceId() {
                                return modelName != null ? modelName : Build.MODEL;
                            }

                            @Override
                            public int getSdkVersion() {
                                return Build.VERSION.SDK_INT;
                            }

                            @Override
                            public String getGosVersion() {
                                return platformVersion;
                            }

                            @Override
                            public String getAppVersion() {
                                return version;
                            }

                            @Override
                            public String getPackageName() {
                                return packageName;
                            }
                        }, true, new com.samsung.radio.saproviders.apps.AppUpdateChecker.UpdateCallback() {
                            @Override
                            public void onUpdateResponse(String checkedPackage, String appId, int responseCode,
                                    String latestVersion) {
                                // Only the first response is reported; later ones return here.
                                if (answered[0]) {
                                    return;
                                }
                                answered[0] = true;
                                boolean hasUpdate = responseCode == RESULT_UPDATE_AVAILABLE;
                                // Forced only when an update exists and the installed version is
                                // below forceVersion. Installed "1.4" against forceVersion "1.5"
                                // compares -1, so the update is forced; installed "1.5" compares
                                // 0, so it is not.
                                boolean isForced = hasUpdate && forceVersion != null
                                        && compareVersions(version, forceVersion) < 0;
                                Logger.info(TAG, "checkUpdate", checkedPackage + " result - " + responseCode
                                        + ", latest - " + latestVersion + ", forced - " + isForced);
                                if (listener != null) {
                                    listener.onUpdateChecked(checkedPackage, hasUpdate, isForced, latestVersion,
                                            versionCode);
                                }
                            }
                        });
                // Only an answer delivered before the store call returns counts here; if none has
                // arrived by then, the check is reported as failed.
                if (!answered[0]) {
                    Logger.error(TAG, "checkUpdate", "no answer for " + packageName);
                    if (listener != null) {
                        listener.onCheckFailed();
                    }
                }
            }
        }).start();
    }

    /**
     * Compares dotted versions number by number ("1.2.10" > "1.2.9"); a missing version is the lowest.
     */
    private static int compareVersions(String a, String b) {
        // Both null compare equal, a null a is lower (-1), and a null b makes a higher (1).
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Missing trailing parts count as 0, so "1.2" equals "1.2.0". The first differing part
        // decides: "1.3" against "1.2.9" stops at the second part, where 3 > 2 gives 1.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? parse(pa[i]) : 0;
            int nb = i < pb.length ? parse(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            // Non-digits are stripped first, so "3b" reads as 3; a part with no digits, or too
            // many for an int, throws and reads as 0.
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
