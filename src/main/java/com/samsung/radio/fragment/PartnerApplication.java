/*
 * Holds one shared partner hand-off object: init stores the activity and reads the partner package
 * name and version from preferences. startPartnerApplication then asks the package manager whether
 * that package is installed. If it is missing, the id is built into an encoded referrer and an
 * install prompt is shown; otherwise the id goes straight to the launcher. init must run before
 * startPartnerApplication, because the package check uses the stored activity.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.samsung.radio.util.AppMarketLauncher;
import com.samsung.radio.prefs.PreferencesHelper;

public class PartnerApplication {
    private static PartnerApplication mPartnerApplication = null;
    public static final String KOREAN_SHOP_ID = "1";

    private String mPartnerPackageName = null;
    private String mPartnerPackageVersion = null;

    private String mStorePackageName = null;
    private String mStorePackageVersion = null;

    private Activity mActivity = null;

    public static final String BUY_URL = "buysong/"; // to buy
    public static final String SUBSCRIPTION_URL = "payment"; // to subscription

    private enum PackageState {
        INSTALLED_ENABLED, INSTALLED_DISABLED, NOT_INSTALLED
    };

    public enum LaunchMode {
        LAUNCH,
        LAUNCH_BUY,
        LAUNCH_SUBSCRIPTION
    }

    /**
     * Lazily creates the single shared instance; synchronized so that two threads calling it first
     * at the same moment cannot create two instances.
     */
    public static synchronized PartnerApplication getInstance() {
        if (mPartnerApplication == null) {
            mPartnerApplication = new PartnerApplication();
            return mPartnerApplication;
        }

        return mPartnerApplication;
    }

    /**
     * Must run before startPartnerApplication; either preference may be absent, which leaves its
     * field null.
     */
    public void init(Activity act) {
        mActivity = act;
        mPartnerPackageName = PreferencesHelper.getString("com.samsung.radio.start_client.partner.package_name", null);
        mPartnerPackageVersion = PreferencesHelper.getString("com.samsung.radio.start_client.partner.app_version", null);
    }

    public void initStoreVersion(String pkgName, String pkgVersion) {
        mStorePackageName = pkgName;
        mStorePackageVersion = pkgVersion;
    }

    // ///Partner Application
    private PackageState checkPackageState() {
        PackageState pkgState;

        // A package that is installed but disabled is reported apart from an enabled one; the
        // lookup throws NameNotFoundException when the package is absent, which maps to
        // NOT_INSTALLED.
        try {
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(
                    mPartnerPackageName, 0);
            if (appInfo.enabled) {
                pkgState = PackageState.INSTALLED_ENABLED;
            }

            else {
                pkgState = PackageState.INSTALLED_DISABLED;
            }

        } catch (PackageManager.NameNotFoundException e) {
            pkgState = PackageState.NOT_INSTALLED;
        }

        return pkgState;
    }

    public void startPartnerApplication(String id) {
        // No install partner application
        String referrer = "";
        if (checkPackageState() == PackageState.NOT_INSTALLED) {
            // The id must contain at least one slash, because the first two segments are always
            // read; for example "a/b" gives two segments and "a/b/c" gives three.
            String[] result = id.split("/");
            referrer = new StringBuilder()
            .append("utm_source%3Dmilk%26utm_medium%3Dpurchase%26utm_content%3Dmusichub%253A%252F%252Fmusichub.soribada.com")
            .append("%252F")
            .append(result[0])
            .append("%252F")
            .append(result[1])
            .toString();

            // The third segment is appended with the same separator only when there are exactly
            // three; with four or more segments, only the first two go into the referrer.
            if (result.length == 3) {
                referrer = new StringBuilder().append(referrer)
                        .append("%252F")
                        .append(result[2])
                        .toString();
            }
            AppMarketLauncher.showInstallPromptWithReferrer(mActivity, referrer);
        }
        else {
            AppMarketLauncher.launchSamsungMusic(mActivity, null, id);
        }
    }

}
