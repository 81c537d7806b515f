/*
 * Selects and caches the Appboy handler for the device's country. When the Appboy feature is
 * supported, Korea, Australia, New Zealand and Malaysia each map to their own singleton handler,
 * and every other case gets the no-op handler. getHandler initializes each handler it picks, and
 * release shuts the cached one down and clears it, so the next getHandler chooses and initializes
 * again.
 */
package com.samsung.radio.appboy;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.country.AUFeature;
import com.samsung.radio.feature.country.CountryFeature;
import com.samsung.radio.feature.country.KRFeature;
import com.samsung.radio.feature.country.MYFeature;
import com.samsung.radio.feature.country.NZFeature;
import com.samsung.radio.util.Logger;

public class AppboyManager {

    private static final String TAG = AppboyManager.class.getSimpleName();

    /**
     * Shared by getHandler and release; null until the first getHandler call and again after
     * release.
     */
    private static AppboyHandler currentHandler = null;

    public static AppboyHandler getHandler() {

        // A cached disabled handler is not kept, so each call re-checks the feature and country
        // and can switch to a real handler once one applies.
        if (currentHandler != null && !(currentHandler instanceof DisabledAppboyHandler)) {
            return currentHandler;
        }

        AppboyHandler newAppboyHandler;
        CountryFeature countryFeature = MusicRadioFeature.getInstance().getCountryFeature();

        if (!MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Appboy)) {
            newAppboyHandler = DisabledAppboyHandler.getInstance();
        } else if (countryFeature instanceof KRFeature) {
            newAppboyHandler = KoreaAppboyHandler.getInstance();
        } else if (countryFeature instanceof AUFeature) {
            newAppboyHandler = AustraliaAppboyHandler.getInstance();
        } else if (countryFeature instanceof NZFeature) {
            newAppboyHandler = NewZealandAppboyHandler.getInstance();
        } else if (countryFeature instanceof MYFeature) {
            newAppboyHandler = MalaysiaAppboyHandler.getInstance();
        } else {
            newAppboyHandler = DisabledAppboyHandler.getInstance();
        }

        currentHandler = newAppboyHandler;
        currentHandler.initialize();

        Logger.debug(TAG, "create new appboy", " : " + currentHandler.toString());

        return currentHandler;
    }

    public static void release() {
        Logger.debug(TAG, "relase", " : " + currentHandler.toString());
        currentHandler.shutdown();
        currentHandler = null;
    }
}
