/*
 * Central feature switch for the app, held as a lazily created singleton. It answers whether a
 * RadioFeature is available and forwards country-specific values to the current CountryFeature.
 * Construction registers an AccountFeatureManager, starts from defaultCountryFeature, restores the
 * saved country through setCountryCode, and then has each handler load its features. Later
 * setCountryCode calls persist the values and swap in a per-country implementation; country and
 * feature changes reach listeners through runnables posted to the main thread. The enabled-feature
 * set, country status and forced dormancy count are static, so they are shared beyond the
 * instance.
 */
package com.samsung.radio.feature;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.look.Slook;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.country.AUFeature;
import com.samsung.radio.feature.country.CNFeature;
import com.samsung.radio.feature.country.CountryFeature;
import com.samsung.radio.feature.country.CountryListener;
import com.samsung.radio.feature.country.KRFeature;
import com.samsung.radio.feature.country.MYFeature;
import com.samsung.radio.feature.country.NZFeature;
import com.samsung.radio.feature.account.AccountFeatureManager;
import com.samsung.radio.feature.account.FeatureListener;
import com.samsung.radio.feature.account.FeatureSupport;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.share2.BaseShare;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicRadioFeature implements FeatureListener, CountryFeature {
    /**
     * Allows to select specialties fine-tuning any functionality and/or services for a certain
     * country.
     * 
     */
    public static enum RadioFeature {
        Exhibition, Finetune, Lyrics, PartnerApp, CostPerAction, Appboy,
        Capitalization, Appsflyer, CacheSizing, ShareVia_station, ShareVia_station_kr, ShareViaGlobalMenu, ShareViaManageAccount, ShareViaChooserDialog,
        ExplicitContent, ExplicitContent_Icon, StationAutoRotate, MuseTest, AdultCertification,
        CreateStation, CreateStationOnlyArtist, NoticeBanner, FloatingBanner,
        CNSyncLyrics, Announcement, syncPlayList, Billing, SortAtoZ, BigData, GoogleAnalytics, UmengAnalytics, PreviousPlay, FullStreaming,
        DisplayPlaylist, PlaylistSupportCountry, UnlimitedSkip, SubscriptionUser, VoucherUser, DormancyCount, DormancyTimer,
        OfflineMode, OfflineModeOnlyPremium, AllowServiceOutsideCountry, DragAndDropLongClick, ForceTermsShow, MandatorySignin, CreateStationPlusWithPromotion,
        GoPremiumMenu, LatoFont;
    }

    // Log Tag
    private static final String tag = MusicRadioFeature.class.getSimpleName();

    // Private variable
    // =================
    // Instance
    private static MusicRadioFeature instance = null;

    // Data
    public static int forcedDormancySongCount = -1;

    /**
     * Never null after construction. It starts as defaultCountryFeature, and setCountryCode only
     * ever replaces it with a new per-country object; an unknown code keeps the previous one.
     */
    protected CountryFeature countryFeature;
    /**
     * Consulted first by isFeatureSupported. A handler that reports a feature as supported
     * overrides both the enabled set and the country.
     */
    protected ArrayList<FeatureSupport> featureHandlers = new ArrayList<FeatureSupport>();

    // Interface
    private CopyOnWriteArrayList<CountryListener> countryListeners;
    /**
     * Copy-on-write lists let the posted runnables iterate while listeners are added or removed on
     * other threads, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<FeatureListener> featureListeners;

    /**
     * Starts empty. isFeatureSupported treats any member as supported, whatever the country says.
     */
    private static EnumSet<RadioFeature> enabledFeatures = EnumSet.noneOf(RadioFeature.class);
    /**
     * Holds whatever setCountryStatus last received; it is 0 until then.
     */
    private static int countryStatus = 0;
    private static boolean testMode = false;

    /**
     * Get the instance of {@link MusicRadioFeature}
     *
     * @return {@link MusicRadioFeature} instance
     */
    static public synchronized MusicRadioFeature getInstance() {
        // The synchronized method makes the null check and the creation atomic, so concurrent
        // first calls still build a single instance; the whole constructor runs inside that lock.
        if (instance == null) {
            instance = new MusicRadioFeature();
        }

        return instance;
    }

    /**
     * Get the CountryFeature instance
     * 
     * @return {@link CountryFeature} instance
     */
    public CountryFeature getCountryFeature() {
        // Returns the live implementation. setCountryCode replaces the object rather than changing
        // it, so a reference kept across a country change goes stale.
        return countryFeature;
    }

    /**
     * Constructor (defined private for singleton pattern)
     */
    private MusicRadioFeature() {
        // The handler must be in the list before the loop below, which calls loadFeatures on every
        // registered handler.
        featureHandlers.add(new AccountFeatureManager(this));

        // This list has no initialiser, so the check is always true in the constructor. It must
        // exist before any listener is added.
        if (countryListeners == null) {
            countryListeners = new CopyOnWriteArrayList<CountryListener>();
        }

        if (featureListeners == null) {
            featureListeners = new CopyOnWriteArrayList<FeatureListener>();
        }

        // Must be set before loadStoredCountry, because setCountryCode calls
        // countryFeature.getCountryCode() and would otherwise dereference null.
        countryFeature = defaultCountryFeature;
        // For example, with "KR" stored, the default's empty code differs, so a KRFeature is built
        // and a country notification is posted. Listeners added before the runnable runs on the
        // main thread will still receive it.
        loadStoredCountry();
        for(FeatureSupport featureHandler:featureHandlers) {
            featureHandler.loadFeatures();
        }

        logEnabledFeatures();
    }

    final public void logEnabledFeatures() {
        if (enabledFeatures != null) {
            Logger.debug(tag, "updateFeatureByCountry", enabledFeatures.toString());
        }
    }

    private final void loadStoredCountry() {
        // These are the keys setCountryCode writes, so a country saved in an earlier run is
        // restored here.
        String shopId = PreferencesHelper.getString("com.samsung.radio.shopid", null);
        String countryCode = PreferencesHelper.getString("com.samsung.radio.countrycode",
                null);
        String channelId = PreferencesHelper.getString("com.samsung.radio.channelid", null);
        String currentGeo = PreferencesHelper.getString("com.samsung.radio.current_geo_country", null);

        // Both the shop id and the country code must be stored; channel and geo values may be null
        // and are passed on as they are. On first launch nothing is stored, so the default country
        // stays.
        if (shopId != null && countryCode != null) {
            setCountryCode(countryCode, shopId, channelId, currentGeo);
        }
    }

    @Override
    public boolean isFeatureSupported(RadioFeature feature) {
        boolean result;

        result = true;

        // The checks run in order: any handler, then the static enabled set, then the current
        // country, and false is returned only when all of them refuse. For example, if the country
        // rejects Billing but a handler supports it, the result is true.
        for(FeatureSupport featureHandler:featureHandlers) {
            if (featureHandler.isSupported(feature)) {
                return result;
            }
        }
        if (enabledFeatures.contains(feature) || countryFeature.isFeatureSupported(feature)) {
            return result;
        }

        result = false;

        return result;
    }

    /**
     * Sets the country code to use account to the app
     */
    public void setCountryCode(String countryCode, String shopId, String channelId,
            String geoCountry) {
        Logger.debug(tag, "setCountryCode  country code : ", countryCode);
        Logger.debug(tag, "setCountryCode  shop id : ", shopId);
        Logger.debug(tag, "setCountryCode  channel id : ", channelId);
        Logger.debug(tag, "setCountryCode  current GEO country code : ", geoCountry);

        // Values are saved before the comparison, so even an unchanged country stores the new
        // shop, channel and geo values.
        PreferencesHelper.putString("com.samsung.radio.countrycode", countryCode);
        PreferencesHelper.putString("com.samsung.radio.shopid", shopId);
        PreferencesHelper.putString("com.samsung.radio.channelid", channelId);
        PreferencesHelper.putString("com.samsung.radio.current_geo_country", geoCountry);

        // For the same country, the existing implementation and its state are kept and only its
        // app key is updated from channelId; a new shopId is saved but not given to it.
        if (countryFeature.getCountryCode().equals(countryCode)) {

            Logger.debug(tag, "setCountryCode", "Country code did not be changed");
            countryFeature.setAppKey(channelId);

        } else {
            // Codes match case-sensitively. An unknown code such as "us" logs an error and keeps
            // the previous CountryFeature, but listeners are still notified.
            if ("KR".equals(countryCode)) {

                countryFeature = new KRFeature(countryCode, shopId, channelId);

            } else if ("AU".equals(countryCode)) {

                countryFeature = new AUFeature(countryCode, shopId, channelId);

            } else if ("NZ".equals(countryCode)) {

                countryFeature = new NZFeature(countryCode, shopId, channelId);

            } else if ("CN".equals(countryCode)) {

                countryFeature = new CNFeature(countryCode, shopId, channelId);

            } else if ("MY".equals(countryCode)) {

                countryFeature = new MYFeature(countryCode, shopId, channelId);

            } else {
                Logger.error(tag, "setCountry", "There is not matched country!! ");
            }

            // Posted even when no new implementation was chosen, so listeners can receive the same
            // country again.
            notifyCountryListeners();
        }
    }

    /* Country Change Listener */
    /**
     * Set a listener to notify change {@link CountryFeature} country information
     * 
     * @param listener {@link CountryListener}
     */
    public void addCountryListener(CountryListener listener) {
        // There is no duplicate check, so a listener added twice is notified twice for each
        // change.
        countryListeners.add(listener);
        Logger.debug(tag, "ICountryChangedListener addListener", listener.toString());
    }

    /**
     * Remove listener to notify change {@link CountryFeature} country information
     * 
     * @param listener {@link CountryListener}
     */
    public void removeCountryListener(CountryListener listener) {
        if (countryListeners != null) {
            // Removing a listener that was never added leaves the list unchanged.
            countryListeners.remove(listener);
            Logger.debug(tag, "ICountryChangedListener removeListener", listener.toString());
        }
    }

    /**
     * Notify change country according to calling {@link #addCountryListener(CountryListener)} by
     * setCountry API
     */
    public void notifyCountryListeners() {
        // Each call posts a new runnable. countryFeature is read when the runnable runs, not when
        // it is posted, so two quick changes both report the latest country.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable notifyRunnable = new Runnable() {
            @Override
            public void run() {
                // The list is read at run time, so listeners added after posting but before
                // running are included.
                CopyOnWriteArrayList<CountryListener> localListeners = countryListeners;

                if (localListeners != null && localListeners.size() > 0) {
                    for (CountryListener listener : localListeners) {
                        Logger.debug(tag, "notifyCountryListener", listener.toString());
                        listener.onCountryChanged(countryFeature.getCountryCode(),
                                countryFeature.getLanguageCode());
                    }
                }
            }
        };

        mainHandler.post(notifyRunnable);
    }

    /* Feature changed Listener */
    /**
     * Set a listener to notify change feature which is provided according to {@link RadioFeature}
     * 
     * @param listener {@link FeatureListener}
     */
    public void addFeatureListener(FeatureListener listener) {
        featureListeners.add(listener);
        Logger.debug(tag, "IFeatureChangedListener addListener", listener.toString());
    }

    /**
     * Remove listener to notify change feature which is provided according to {@link RadioFeature}
     * 
     * @param listener {@link FeatureListener}
     */
    public void removeFeatureListener(FeatureListener listener) {
        if (featureListeners != null) {
            featureListeners.remove(listener);
            Logger.debug(tag, "IFeatureChangedListener removeListener", listener.toString());
        }
    }

    /**
     * Notify change feature according to calling {@link #addFeatureListener(FeatureListener)}
     */
    public void notifyFeatureListeners(final Bundle data) {

        // Use handler to set called on Main Thread
        Logger.debug(tag, "notifyFeatureListener", "");
        // Each call posts to the main looper, so listeners are always called on the main thread
        // whichever thread changed the feature.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable notifyRunnable = new Runnable() {
            @Override
            public void run() {
                CopyOnWriteArrayList<FeatureListener> localListeners = featureListeners;

                if (localListeners != null && localListeners.size() > 0) {
                    for (FeatureListener listener : localListeners) {
                        Logger.debug(tag, "notifyFeatureListener", listener.toString());
                        // Every listener gets the same Bundle instance, so a listener that changes
                        // it affects those called after it.
                        listener.onFeatureChanged(data);
                    }
                }
            }
        };

        mainHandler.post(notifyRunnable);
    }

    @Override
    public void onFeatureChanged(Bundle extras) {
        // A FeatureListener callback into this object is passed on to every registered feature
        // listener.
        notifyFeatureListeners(extras);
    }

    @Override
    public String getCountryCode() {
        // Like the other CountryFeature methods further down, this forwards to the current country
        // object, so the answer changes once setCountryCode swaps it.
        return countryFeature.getCountryCode();
    }


    @Override
    public int getDormancySongCount() {
        // A value of -1 means no override. With no override and the default country the result is
        // 9; after setForcedDormancySongCount(5) it is 4.
        return (forcedDormancySongCount == -1) ? countryFeature.getDormancySongCount() : forcedDormancySongCount;
    }

    public void setForcedDormancySongCount(int dormancyCount) {
        // Values of 1 or less are ignored and leave any earlier override in place. The stored
        // count is one less than given, so 2 becomes 1. Nothing in this class resets it to -1.
        if (dormancyCount > 1) {
            MusicRadioFeature.forcedDormancySongCount = dormancyCount - 1;
        }
    }

    /* OEM Customization */
    /**
     * Check on Tablet or not
     * 
     * @return boolean true:tablet, false:not supported
     */
    public boolean isTablet() {
        // Read from a resource boolean, so the answer follows the resource qualifiers that match
        // the device configuration.
        return MusicRadioApp.getAppContext().getApplicationContext().getResources()
                .getBoolean(R.bool.is_tablet);
    }
    
    public boolean shouldHaveTabletFeature() {
    	return MusicRadioApp.getAppContext().getApplicationContext().getResources()
                .getBoolean(R.bool.should_have_table_feature);
    }

    /**
     * Check on CockTail is available or NOT
     * 
     * @return boolean true:available, false:NOT
     */
    public boolean isCockTailSupported() {
        boolean isSupportCockTail = false;

        try {
            // Slook comes from an optional SDK. When its classes are missing, the
            // NoClassDefFoundError is caught and the method returns false instead of crashing.
            Slook slook = new Slook();

            if (slook.isFeatureEnabled(7)) {
                Logger.info(tag, "isSupportCockTail", "CockTail Support!");
                isSupportCockTail = true;
            } else {
                Logger.info(tag, "isSupportCockTail", "CockTail not Support!");
            }

        } catch (NoClassDefFoundError e) {
            Logger.info(tag, "isSupportCockTail", "NoClassDefFoundError: " + e.toString());
        } catch (Exception e) {
            Logger.info(tag, "isSupportCockTail", "Exception: " + e.toString());
        }

        return isSupportCockTail;
    }

    public boolean isServerErrorCodeVisible() {
        // Reads the application.json properties and uses false when the key is absent.
        return MusicRadioProperties.getInstance(
                MusicRadioApp.getAppContext().getApplicationContext().getResources()).getBoolean(
                "serverAPIErrorCodeVisibility", false);
    }

    public boolean isTestMode() {
        return testMode;
    }

    @Override
    public CryptoFactory.Algorithm getCryptoAlgorithm() {
        return countryFeature.getCryptoAlgorithm();
    }

    @Override
    public String getLanguageCode() {
        return countryFeature.getLanguageCode();
    }

    @Override
    public String getSecret() {
        return countryFeature.getSecret();
    }

    @Override
    public String getProviderName() {
        return countryFeature.getProviderName();
    }

    @Override
    public AudioQuality[] getAudioQualities() {
        return countryFeature.getAudioQualities();
    }

    @Override
    public BaseShare createPlayer(ShareDialogHost dialog, ShareData shareData) {
        return countryFeature.createPlayer(dialog, shareData);
    }

    @Override
    public BaseShare createHandler() {
        return countryFeature.createHandler();
    }

    @Override
    public int mapResourceId(int resourceId) {
        return countryFeature.mapResourceId(resourceId);
    }

    @Override
    public String getCountryNumber() {
        return countryFeature.getCountryNumber();
    }

    @Override
    public String getTermsVersion() {
        return countryFeature.getTermsVersion();
    }

    @Override
    public String getAppKey() {
        return countryFeature.getAppKey();
    }

    @Override
    public void setAppKey(String key) {
        countryFeature.setAppKey(key);
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return countryFeature.getPrivacyPolicyUrl();
    }

    @Override
    public String getPrivacyPolicyUrlAlt() {
        return countryFeature.getPrivacyPolicyUrlAlt();
    }

    @Override
    public String getTermsUrl() {
        return countryFeature.getTermsUrl();
    }

    @Override
    public String getFaqUrl() {
        return countryFeature.getFaqUrl();
    }

    @Override
    public int[] getFeatureIds() {
        return countryFeature.getFeatureIds();
    }

    /* Static Default Country Feature */
    static public CountryFeature defaultCountryFeature = new CountryFeature() {

        // Used before any country is known: it supports no feature, reports empty codes, returns
        // null for keys, URLs, share objects and feature ids, and maps resource ids to themselves.
        @Override
        public boolean isFeatureSupported(RadioFeature feature) {
            return false;
        }

        @Override
        public String getLanguageCode() {
            return "";
        }


        @Override
        public int getDormancySongCount() {
            // Nine is what getDormancySongCount returns while no country is set and no override
            // exists.
            return 9;
        }

        @Override
        public String getProviderName() {
            return "";
        }

        @Override
        public CryptoFactory.Algorithm getCryptoAlgorithm() {
            return CryptoFactory.Algorithm.INVALID;
        }

        @Override
        public String getCountryCode() {
            return "";
        }

        @Override
        public String getSecret() {
            return null;
        }

        @Override
        public AudioQuality[] getAudioQualities() {
            // A new array is built on every call, so a caller may change it without affecting
            // later callers.
            return new AudioQuality[] { AudioQuality.of(64000, "aac") };
        }

        @Override
        public BaseShare createPlayer(ShareDialogHost dialog, ShareData shareData) {
            return null;
        }

        @Override
        public BaseShare createHandler() {
            return null;
        }

        @Override
        public int mapResourceId(int resourceId) {
            return resourceId;
        }

        @Override
        public String getCountryNumber() {
            return "044";
        }

        @Override
        public String getTermsVersion() {
            return "99.01.00";
        }

        @Override
        public String getAppKey() {
            return null;
        }

        // Does nothing, so an app key given while the default is active is lost.
        @Override
        public void setAppKey(String key) {

        }

        @Override
        public String getPrivacyPolicyUrl() {
            return null;
        }

        @Override
        public String getPrivacyPolicyUrlAlt() {
            return null;
        }

        @Override
        public String getTermsUrl() {
            return null;
        }

        @Override
        public String getFaqUrl() {
            return null;
        }

        @Override
        public int[] getFeatureIds() {
            // Callers of getFeatureIds must handle null while the default is active.
            return null;
        }
    };

    public void setCountryStatus(int result) {
        Logger.debug(tag, "setCountryStatus", "result :" + result);
        // The value is static, so every reference sees the last status set.
        countryStatus = result;
    }

    public int getCountryStatus() {
        return countryStatus;
    }
}
