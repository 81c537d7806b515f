/*
 * Builds a support-page URL and opens it in a browser. openPage first refreshes a set of static
 * fields through loadSupportInfo, then sets the target path from the page kind, then calls
 * launchSupportUrl. That last step reads those same statics and appends each non-empty one as a
 * query parameter. All state is static and shared between calls, so the refresh must come before
 * the URL is built.
 */
package com.samsung.radio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.platform.device.NetworkUtils;

/**
 * Builds and opens the contents support page.
 */
public class SupportLauncher {
    /**
     * Set by loadSupportInfo each time a page is opened. The device and account fields below are
     * refreshed only when a context is given.
     */
    private static String baseUrl = "";
    /**
     * Starts at the FAQ path, and openPage overwrites it on every call.
     */
    private static String targetPath = "/faq/searchFaq.do";
    private static String deviceModel = null;
    private static String accountId = null;
    private static String country = null;
    private static String language = null;
    private static String brand = null;
    private static String appVersion = null;
    private static String mcc = null;
    private static String mnc = null;
    private static String osVersion = null;

    /**
     * A public switch read on each loadSupportInfo call. It takes precedence over the feature flag
     * checked next.
     */
    public static boolean useTestServer = false;

    private static void loadSupportInfo(Context context) {
        if (useTestServer) {
            baseUrl = "http://203.0.113.10/csweb/auth/gosupport.do"; // test server
        } else if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.MuseTest)) {
            baseUrl = "http://help.content.example:8080/csweb/auth/gosupport.do";
        } else {
            baseUrl = "http://help.content.example/csweb/auth/gosupport.do";
        }

        // With a null context the device and account fields keep their values from any earlier
        // call; openPage never passes null.
        if (context != null) {
            language = getLanguageCode(context);
            brand = NetworkUtils.getOperatorName(context);
            mcc = OperatorHelper.getInstance(context).getMcc();
            mnc = OperatorHelper.getInstance(context).getMnc();
            deviceModel = DeviceInfo2.getModel();
            accountId = SamsungLogin.getInstance().getAccountName();
            country = MusicRadioFeature.getInstance().getCountryCode();
            osVersion = DeviceInfo2.getOsVersion();
            try {
                // If the lookup fails, appVersion keeps its previous value, or stays null on the
                // first call.
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * @param context context used to open the page
     * @param kind kind of support page to be opened
     */
    public static void openPage(Context context, int kind) {
        // A null context does nothing at all, not even a state refresh.
        if (context != null) {
            loadSupportInfo(context);
            // Any kind outside 1 to 5 falls back to the same FAQ path as kind 2.
            switch (kind) {
                // Service
                case 1:
                    targetPath = "/main/main.do";
                    break;
                // FAQ
                case 2:
                    targetPath = "/faq/searchFaq.do";
                    break;
                // Question Registration
                case 3:
                    targetPath = "/ticket/createQuestionTicket.do";
                    break;
                // Question Register List Search
                case 4:
                    targetPath = "/ticket/searchTicketList.do";
                    break;
                // Contact us
                case 5:
                    targetPath = "/tutorial/searchContactNumbers.do";
                    break;
                // Default - >FAQ
                default:
                    targetPath = "/faq/searchFaq.do";
                    break;
            }
            launchSupportUrl(context);
        }
    }

    private static String getLanguageCode(Context context) {
        String lang = "";
        if (context != null) {
            String[] langcodes = {
                    "zh_HK", "zh_CN", "zh_TW", "en_GB", "en_US", "fr_CA", "fr_FR", "pt_PT",
                    "es_ES", "ar_AE"
            };
            // Only the language part is used unless language and country together match an entry
            // in langcodes. For example, en-US becomes "en_US", which matches, while de-DE becomes
            // "de_DE", which does not, so "de" is kept.
            lang = context.getResources().getConfiguration().locale.getLanguage();
            // falls back to the plain language when the locale is not in the list
            String langCountry = lang + "_" + context.getResources().getConfiguration().locale.getCountry();
            for (int i = 0; i < langcodes.length; i++) {
                if (langcodes[i].equals(langCountry))
                    lang = langcodes[i];
            }
        }

        // The result is lower-cased, so "en_US" is sent as "en_us". A null context gives an empty
        // string, which launchSupportUrl then skips.
        return lang.toLowerCase();
    }

    private static void launchSupportUrl(Context context) {
        if (context != null) {
            String url = baseUrl;
            String tag = "serviceCd";
            String value = "smilk";
            // serviceCd, targetUrl and chnlCd are always appended. The other parameters are added
            // only when non-empty, so the first parameter always uses "?" and the rest use "&".
            url = url + "?" + tag + "=" + value;

            tag = "_common_country";
            value = country;
            // TextUtils.isEmpty treats null and "" alike, so missing values add no parameter at
            // all.
            if (!TextUtils.isEmpty(value)) {
                url = url + "&" + tag + "=" + value;
            }

            tag = "_common_lang";
            value = language;
            if (!TextUtils.isEmpty(value)) {
                url = url + "&" + tag + "=" + value;
            }

            tag = "targetUrl";
            value = targetPath;
            // The path is appended unencoded, so for example "&targetUrl=/faq/searchFaq.do" goes
            // in exactly as stored.
            url = url + "&" + tag + "=" + value;

            tag = "chnlCd";
            value = "ODC";
            url = url + "&" + tag + "=" + value;

            tag = "mcc";
            value = mcc;
            if (!TextUtils.isEmpty(value)) {
                url = url + "&" + tag + "=" + value;
            }

            tag = "saccountID";
            value = accountId;
            if (!TextUtils.isEmpty(value)) {
                url = url + "&" + tag + "=" + value;
            }

            tag = "mnc";
            value = mnc;
            if (!TextUtils.isEmpty(value)) {
                url = url + "&" + tag + "=" + value;
            }

            tag = "brandNm";
            value = brand;
            if (!TextUtils.isEmpty(value)) {
                url = url + "&" + tag + "=" + value;
            }

            tag = "dvcModelCd";
            value = deviceModel;
            if (!TextUtils.isEmpty(value)) {
                url = url + "&" + tag + "=" + value;
            }

            tag = "odcVersion";
            value = appVersion;
            if (!TextUtils.isEmpty(value)) {
                // The version is sent with a fixed label and a space before it. For example,
                // versionName "1.2" gives "odcVersion=MILK 1.2", unencoded.
                url = url + "&" + tag + "=" + "MILK " + value;
            }

            tag = "dvcOSVersion";
            value = osVersion;
            if (!TextUtils.isEmpty(value)) {
                // The OS version gets an "Android " prefix in the same unencoded way.
                url = url + "&" + tag + "=" + "Android " + value;
            }

            // The finished URL is handed to NetworkUtils and then logged in full, account name
            // included.
            NetworkUtils.openUrlInBrowser(context, url);
            Log.d("NSupportModule", url);
        }
    }
}
