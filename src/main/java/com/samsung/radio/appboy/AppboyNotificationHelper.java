/*
 * Filters Appboy push notifications before they are built and reads display hints from their
 * extras. createNotification first checks that the push's market matches the stored user country
 * code, then drops the push in offline mode, and only otherwise hands it to the library's default
 * notification factory. shouldShowPopup and hasDisplayOption read the display_option extra, and
 * bundleToString formats bundles for the debug log. One shared instance is created lazily.
 */
package com.samsung.radio.appboy;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.XmlAppConfigurationProvider;
import com.appboy.push.AppboyNotificationFactory;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;

public class AppboyNotificationHelper implements IAppboyNotificationFactory {

    private static final String TAG = AppboyController.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AppboyNotificationHelper instance = null;

    public static AppboyNotificationHelper getInstance() {
        if (instance == null) {
            synchronized (AppboyNotificationHelper.class) {
                if (instance == null) {
                    instance = new AppboyNotificationHelper();
                }
            }
        }

        return instance;
    }

    /**
     * check market, region in boy push payload
     */
    boolean checkMarketRegion(Bundle appboyExtras) {

        // Rejects only when the payload names a market, a user country code is stored, and the two
        // differ; a null bundle, a missing market key or no stored code all pass. Example: stored
        // "KR" with market "NZ" gives false, and no market key gives true.
        if (appboyExtras != null && appboyExtras.containsKey("market")
                && PreferencesHelper.contains2("com.samsung.radio.appboy.user.contrycode")) {

            String user_country_code = PreferencesHelper.getString2("com.samsung.radio.appboy.user.contrycode",
                    "");

            if (user_country_code.equals(appboyExtras.getString("market"))) {
                Logger.debug(TAG, "checkMarketRegion", " Country code is matched : " + user_country_code);
                Logger.debug(TAG, "checkMarketRegion", "appboyExtras=" + bundleToString(appboyExtras));
                
            } else {
                Logger.error(TAG, "checkMarketRegion", " Country code is mismatched!!");
                Logger.error(TAG, "checkMarketRegion", " Appboy market : " + appboyExtras.getString("market"));
                Logger.error(TAG, "checkMarketRegion", " User contry code : " + user_country_code);

                return false;
            }
        }

        return true;
    }

    @Override
    public Notification createNotification(XmlAppConfigurationProvider configurationProvider,
            Context context, Bundle gcmExtras, Bundle appboyExtras) {

        if (gcmExtras != null) {

            Logger.debug(TAG, "createNotification", "gcmExtras=" + bundleToString(gcmExtras));

            Logger.debug(TAG, "createNotification", " cid = " + gcmExtras.getString("cid"));
        }

        // Returns null instead of a notification when the market check fails or the app is in
        // offline mode.
        if (checkMarketRegion(appboyExtras)) {
            if (OfflineManager.getInstance().isOfflineMode()) {
                Logger.info(TAG, "createNotification", "discard notification because of offline mode");
            } else {
                return AppboyNotificationFactory.getInstance().createNotification(configurationProvider,
                    context, gcmExtras, appboyExtras);
            }
        }

        return null;
    }

    public boolean hasDisplayOption(Bundle appboyExtras) {

        if (appboyExtras != null && appboyExtras.containsKey("display_option")) {
            return true;
        }

        return false;
    }

    public boolean shouldShowPopup(final Bundle appboyExtras) {
        if (hasDisplayOption(appboyExtras)) {
            String display_option = appboyExtras.getString("display_option");
            Logger.info(TAG, "display_option : ", display_option);

            // Both "popup" and "noti_popup" ask for a popup; any other value, or no display_option
            // at all, gives false.
            if ("popup".equals(display_option)
                    || "noti_popup".equals(display_option)) {
                Logger.info(TAG, "checkDisplayPopup", "Push popup should be displayed");
                return true;
            }

        }

        return false;
    }

    /**
     * Expects a non-null bundle; for a single key "cid" holding 7 it returns "Bundle{ cid => 7;
     * }Bundle".
     */
    public String bundleToString(Bundle bundle) {
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }
}
