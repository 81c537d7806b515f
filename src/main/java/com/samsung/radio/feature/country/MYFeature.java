/*
 * Supplies one country's configuration, mostly as fixed constants plus a feature set rebuilt from
 * a fixed list and then adjusted to the device language. The constructor stores the codes and key,
 * fills the set through refreshFeatures, then registers LocaleBroadcastReceiver so a later locale
 * change reruns updateLocaleFeatures. isFeatureSupported only reads that set. Audio qualities and
 * resource remapping come from static tables built once at class load.
 */
package com.samsung.radio.feature.country;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseIntArray;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.share2.BaseShare;
import com.samsung.radio.share2.ShareMalaysia;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.util.Logger;

import java.util.EnumSet;
import java.util.Locale;

import static com.samsung.radio.feature.MusicRadioFeature.RadioFeature.*;

public class MYFeature implements CountryFeature {
    private static final String TAG = MYFeature.class.getSimpleName();

    /**
     * Static, so one set backs every MYFeature instance: a refresh or locale broadcast through any
     * instance changes what all of them report.
     */
    private static EnumSet<RadioFeature> supportedFeatures = EnumSet.noneOf(RadioFeature.class);
    private String countryCode;
    private String languageCode;
    private String appKey;

    private LocaleBroadcastReceiver localeReceiver;

    public MYFeature(String countryCode, String languageCode, String appKey) {
        this.countryCode = countryCode;
        this.languageCode = languageCode;
        this.appKey = appKey;

        // Filled before the receiver is registered, so a locale broadcast only ever adjusts an
        // already populated set.
        refreshFeatures();

        localeReceiver = new LocaleBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registered through BroadcastHelper with the application context; on a locale change the
        // receiver reapplies only the language rule, not the full list.
        BroadcastHelper.registerReceiver(MusicRadioApp.getAppContext().getApplicationContext(), filter, localeReceiver);
    }

    @Override
    public boolean isFeatureSupported(RadioFeature key) {
        return supportedFeatures.contains(key);
    }

    @Override
    public int getDormancySongCount() {
        return 19;
    }

    /**
     * Bitrate and codec pairs read only by the static block below; getQuality exposes the bitrate,
     * for example 320000 for HIGH.
     */
    public enum AudioQualityFeature {
        DEFAULT(64000, "aac"),
        HIGH(320000, "aac");

        private int bitrate;
        private String codec;

        private AudioQualityFeature() {
        }

        private AudioQualityFeature(int bitrate, String codec) {
            this.bitrate = bitrate;
            this.codec = codec;
        }

        public int getQuality() {
            return bitrate;
        }
    }

    private static final AudioQuality[] audioQualities;
    static {
        // Built once at class load, DEFAULT first then HIGH; getAudioQualities hands out this same
        // array on every call.
        audioQualities = new AudioQuality[] {
                AudioQuality.of(AudioQualityFeature.DEFAULT.bitrate, AudioQualityFeature.DEFAULT.codec),
                AudioQuality.of(AudioQualityFeature.HIGH.bitrate, AudioQualityFeature.HIGH.codec),
        };
    }

    public void refreshFeatures() {
        Logger.info(TAG, "updateFeatureList", this.toString());

        // Cleared first so flags from an earlier call, including a Capitalization added by the
        // locale rule, do not survive a refresh.
        supportedFeatures.clear();

        supportedFeatures.addAll(EnumSet.of(Appboy,
                Appsflyer,
                Finetune,
                ShareVia_station,
                ShareViaManageAccount,
                Exhibition,
                ExplicitContent,
                SortAtoZ,
                BigData,
                GoogleAnalytics,
                MandatorySignin,
                DragAndDropLongClick,
                OfflineModeOnlyPremium,
                Billing,
                AllowServiceOutsideCountry,
                GoPremiumMenu,
                LatoFont));
        // Runs after the fixed list because it can undo part of it: with a default language of
        // "fr", LatoFont from the list is removed again, and Capitalization is present only for
        // English.
        updateLocaleFeatures();

        if (supportedFeatures != null) {
            Logger.debug(TAG, "updateFeatureByCountry", supportedFeatures.toString());
        }
    }

    private void updateLocaleFeatures() {
        // Reads the default locale at call time; any English variant such as en-US gives language
        // "en".
        if (Locale.getDefault().getLanguage().equals("en")) {
            supportedFeatures.add(Capitalization);
            supportedFeatures.add(LatoFont);
        } else {
            supportedFeatures.remove(Capitalization);
            supportedFeatures.remove(LatoFont);
        }
    }

    @Override
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String getSecret() {
        // Callers must cope with null here, as with createPlayer and getFaqUrl below.
        return null;
    }

    @Override
    public String getProviderName() {
        return "Omnifone";
    }

    @Override
    public CryptoFactory.Algorithm getCryptoAlgorithm() {
        return CryptoFactory.Algorithm.ADVANCED_XOR;
    }

    @Override
    public BaseShare createPlayer(ShareDialogHost mHost, ShareData param) {
        return null;
    }

    @Override
    public BaseShare createHandler() {
        return new ShareMalaysia();
    }

    /**
     * The empty-stations message is swapped for a second variant, and the create-station guide
     * layout maps to -1.
     */
    private static final SparseIntArray resourceMap = new SparseIntArray();
    static {
        resourceMap.put(R.string.mr_manage_stations_empty_message, R.string.mr_manage_stations_empty_message_2);
        resourceMap.put(R.layout.mr_create_station_guide, -1);
    }

    @Override
    public int mapResourceId(int id) {
        // Needed because SparseIntArray.get returns 0 for an absent key; with the check, unmapped
        // ids come back unchanged while the guide layout yields -1.
        if (resourceMap.indexOfKey(id) >= 0) {
            return resourceMap.get(id);
        }
        return id;
    }

    @Override
    public AudioQuality[] getAudioQualities() {
        return audioQualities;
    }

    @Override
    public String getCountryNumber() {
        return "049";
    }

    @Override
    public String getTermsVersion() {
        return "99.03.01";
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return "http://policy-cdn.example/static/mys/Malaysia_PP.html";
    }

    @Override
    public String getPrivacyPolicyUrlAlt() {
        return "http://policy-cdn.example/static/mys/Malaysia_PP.html";
    }

    @Override
    public String getTermsUrl() {
        return "http://policy-cdn.example/static/mys/Malaysia_T%26C.html";
    }

    @Override
    public String getFaqUrl() {
        return null;
    }

    @Override
    public int[] getFeatureIds() {
        // Returns the static array itself, so every caller sees the same three ids.
        return featureIds;
    }

    private static final int[] featureIds = {
        1004,
        1001,
        1006
    };

    public class LocaleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores a null intent or any other action before touching the set.
            if (intent != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                Logger.info(TAG, "onReceive", intent.getAction());
                updateLocaleFeatures();
                if (supportedFeatures != null) {
                    Logger.debug(TAG, "onReceive", supportedFeatures.toString());
                }
            }
        }
    }
}
