/*
 * Supplies one region's configuration: a fixed feature set, audio qualities, share objects,
 * resource remapping, legal links and fixed identifiers. The constructor stores three identifiers
 * and builds the feature set through updateFeatureList. It then registers a locale-change receiver
 * on the application context, which re-runs updateLocaleFeatures. That keeps the English-only
 * flags in line with the current default locale without rebuilding the rest of the set. The
 * feature set is static, so every instance of this class shares it.
 */
package com.samsung.radio.feature.country;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseIntArray;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.share2.BaseShare;
import com.samsung.radio.share2.ShareAu;
import com.samsung.radio.util.Logger;

import java.util.EnumSet;
import java.util.Locale;

import static com.samsung.radio.feature.MusicRadioFeature.RadioFeature.*;

public class AUFeature implements CountryFeature {
    private final static String TAG = AUFeature.class.getSimpleName();
    private static EnumSet<RadioFeature> supportedFeatures = EnumSet.noneOf(RadioFeature.class);
    private String serviceId;
    private String clientId;
    private String accessToken;

    /**
     * getFeatureIds returns this same array instance, so writing into it would change what every
     * later call sees.
     */
    private final static int[] errorCodes = {
            1004, 1001, 1006,
    };

    /**
     * Pairs a bitrate with a codec name to feed the static quality arrays below. getQuality
     * returns only the bitrate, for example 64000 for DEFAULT.
     */
    public enum SupportAudioQuality {
        DEFAULT(64000, "aac"), HIGH(320000, "aac");
        private int bitrate;
        private String codec;

        private SupportAudioQuality() {

        }

        private SupportAudioQuality(int bitrate, String codec) {
            this.bitrate = bitrate;
            this.codec = codec;
        }
        public int getQuality(){
            return this.bitrate;
        }
    }
    /**
     * Consulted by mapResourceId. Here the station-guide layout maps to -1 instead of a real
     * resource id.
     */
    private static final SparseIntArray resourceMap = new SparseIntArray();
    static {
        resourceMap.put(R.layout.mr_create_station_guide, -1);
    }

    private LocaleBroadcastReceiver localeReceiver;

    public AUFeature(String serviceId, String clientId, String accessToken){
        this.serviceId = serviceId;
        this.clientId = clientId;
        this.accessToken = accessToken;

        // The feature list is built before the receiver is registered, so a locale broadcast
        // always finds the base set in place.
        updateFeatureList();

        localeReceiver = new LocaleBroadcastReceiver();
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);

        // Registered on the application context rather than on a screen's context.
        BroadcastHelper.registerReceiver(MusicRadioApp.getAppContext().getApplicationContext(),
                localeFilter, localeReceiver);
    }

    @Override
    public boolean isFeatureSupported(RadioFeature feature) {
        return supportedFeatures.contains(feature);
    }

    @Override
    public int getDormancySongCount() {
        // Fixed at 19 for this region. The other regions return 9 and 29.
        return 19;
    }

    public void updateFeatureList() {
        Logger.info(TAG, "updateFeatureList", this.toString());

        // Clearing first makes each call rebuild the set from scratch, dropping any flag added to
        // this shared set in the meantime.
        supportedFeatures.clear();

        // LatoFont is in the base list, but updateLocaleFeatures, called right after, removes it
        // for non-English locales. It therefore remains only when the language is en.
        supportedFeatures.addAll(EnumSet.of(
				Appboy,
                Appsflyer,
				Exhibition,
				Finetune,
				ShareVia_station,
                ShareViaManageAccount,
                ExplicitContent,
				SortAtoZ,
				BigData,
                GoogleAnalytics,
				CreateStation,
                OfflineModeOnlyPremium,
                MandatorySignin,
                Billing,
                DragAndDropLongClick,
                AllowServiceOutsideCountry,
                GoPremiumMenu,
                LatoFont
			));

        updateLocaleFeatures();

        if (supportedFeatures != null) {
            Logger.debug(TAG, "updateFeatureByCountry", supportedFeatures.toString());
        }
    }

    private void updateLocaleFeatures() {
        // Compares only the language part of the default locale, so en_AU and en_US both add
        // Capitalization and LatoFont, while any other language removes both.
        if (Locale.getDefault().getLanguage().equals("en")) {
            supportedFeatures.add(RadioFeature.Capitalization);
            supportedFeatures.add(RadioFeature.LatoFont);
        } else {
            supportedFeatures.remove(RadioFeature.Capitalization);
            supportedFeatures.remove(RadioFeature.LatoFont);
        }
    }

    @Override
    public String getLanguageCode() {
        // Returns the clientId given at construction; no separate language value is kept.
        return clientId;
    }

    @Override
    public String getCountryCode() {
        // Returns the serviceId given at construction.
        return serviceId;
    }

    @Override
    public String getAppKey() {
        // getAppKey and setAppKey share the accessToken field, so a new key replaces the one
        // passed to the constructor.
        return accessToken;
    }
    @Override
    public void setAppKey(String ackey) {
        this.accessToken = ackey;
    }
    @Override
    public String getSecret(){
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

    private static final AudioQuality[] defaultQualities =
        new AudioQuality[]{AudioQuality.of(SupportAudioQuality.DEFAULT.bitrate ,SupportAudioQuality.DEFAULT.codec )};
    private static final AudioQuality[] premiumQualities =
        new AudioQuality[]{AudioQuality.of(SupportAudioQuality.DEFAULT.bitrate, SupportAudioQuality.DEFAULT.codec),
                           AudioQuality.of(SupportAudioQuality.HIGH.bitrate, SupportAudioQuality.HIGH.codec)};

    @Override
    public AudioQuality[] getAudioQualities() {
        // Subscription is read from the global feature registry on each call, so the result
        // follows the account: subscribers get DEFAULT and HIGH, everyone else DEFAULT only.
        return MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser)
                ? premiumQualities : defaultQualities;
    }

    @Override
    public BaseShare createPlayer(ShareDialogHost dialog, ShareData shareData) {
        // This region provides no player share object, so callers receive null.
        return null;
    }

    @Override
    public BaseShare createHandler() {
        return new ShareAu();
    }

    @Override
    public int mapResourceId(int id) {
        // indexOfKey is checked first because SparseIntArray.get returns 0 for a missing key. The
        // guide layout therefore yields -1, and any other id comes back unchanged.
        return resourceMap.indexOfKey(id) >= 0
                ? resourceMap.get(id)
                : id;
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
        return "http://static.docs-host.example/contents/legal/aus/eng/globalpp.html";
    }

    @Override
    public String getPrivacyPolicyUrlAlt() {
        return "http://static.docs-host.example/contents/legal/aus/eng/globalpp.html";
    }

    @Override
    public String getTermsUrl() {
        return "http://static.docs-host.example/contents/legal/aus/eng/service.html";
    }

    @Override
    public String getFaqUrl() {
        return null;
    }

    @Override
    public int[] getFeatureIds() {
        return errorCodes;
    }

    /**
     * Reacts only to locale-change intents and updates just the two locale flags, leaving the rest
     * of the set as it was built.
     */
    public class LocaleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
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
