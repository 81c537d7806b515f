/*
 * Supplies another region's configuration: a feature set built at construction, a fixed pair of
 * audio qualities, share objects, resource remapping, and fixed identifiers and links. No receiver
 * is registered, so the feature set changes only when updateFeatureList runs again. Capitalization
 * is part of the base list here instead of depending on the locale. The set is static, so all
 * instances share it.
 */
package com.samsung.radio.feature.country;

import android.util.SparseIntArray;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.share2.BaseShare;
import com.samsung.radio.share2.ShareChina;
import com.samsung.radio.util.Logger;

import java.util.EnumSet;

import static com.samsung.radio.feature.MusicRadioFeature.RadioFeature.*;

public class CNFeature implements CountryFeature {
    private final static String TAG = CNFeature.class.getSimpleName();
    private static EnumSet<RadioFeature> supportedFeatures = EnumSet.noneOf(RadioFeature.class);
    private String serviceId;
    private String clientId;
    private String accessToken;

    private final static int[] errorCodes = {
            1009, 1010, 1011
    };

    /**
     * HIGH pairs 320000 with mp3, while DEFAULT stays at 64000 with aac. Both go into
     * audioQualities.
     */
    public static enum AudioQualityFeature {
        DEFAULT(64000, "aac"), HIGH(320000, "mp3");
        private int bitrate;
        private String codec;
        private AudioQualityFeature(){

        }
        private AudioQualityFeature(int bitrate, String codec){
            this.bitrate = bitrate;
            this.codec = codec;
        }
        public int getQuality(){
            return this.bitrate;
        }
    }

    /**
     * Swaps generic strings for region-specific variants and maps the station-guide layout to -1.
     */
    private static final SparseIntArray resourceMap = new SparseIntArray();
    static {
        resourceMap.put(R.string.mr_tutorial_dummy_station_genre, R.string.mr_tutorial_dummy_station_genre_cn);
        resourceMap.put(R.string.mr_tutorial_dummy_station_title, R.string.mr_tutorial_dummy_station_title_cn);

        resourceMap.put(R.string.mr_manage_stations_empty_message, R.string.mr_manage_stations_empty_message_2);
        resourceMap.put(R.string.mr_share_body_kr, R.string.mr_share_body_cn);

        resourceMap.put(R.layout.mr_create_station_guide, -1);
    }

    public CNFeature(String serviceId, String clientId, String accessToken) {
        this.serviceId = serviceId;
        this.clientId = clientId;
        this.accessToken = accessToken;

        // Builds the shared set right away, so isFeatureSupported gives real answers as soon as
        // the object exists.
        updateFeatureList();
    }

    @Override
    public boolean isFeatureSupported(RadioFeature feature) {
        return supportedFeatures.contains(feature);
    }

    @Override
    public int getDormancySongCount() {
        // Fixed at 9 for this region.
        return 9;
    }

    public void updateFeatureList() {
        Logger.info(TAG, "updateFeatureList", this.toString());

        // Cleared before being refilled, so repeated calls don't accumulate flags.
        supportedFeatures.clear();
        supportedFeatures.addAll(EnumSet.of(
        BigData,
        UmengAnalytics,
        Lyrics,
        CNSyncLyrics,
        DragAndDropLongClick,
        Capitalization,
        ShareVia_station,
        OfflineModeOnlyPremium,
        GoPremiumMenu,
        Billing
		));

        if (supportedFeatures != null) {
            Logger.debug(TAG, "updateFeatureByCountry", supportedFeatures.toString());
        }
    }

    @Override
    public String getLanguageCode() {
        // Returns the clientId passed to the constructor.
        return clientId;
    }

    @Override
    public String getCountryCode() {
        // Returns the serviceId passed to the constructor.
        return serviceId;
    }

    @Override
    public String getAppKey() {
        return accessToken;
    }

    @Override
    public void setAppKey(String ackey) {
        // Replaces the accessToken that getAppKey returns.
        this.accessToken = ackey;
    }

    @Override
    public String getSecret() {
        // This region has no secret, so callers receive null.
        return null;
    }

    @Override
    public String getProviderName() {
        return "China";
    }

    @Override
    public CryptoFactory.Algorithm getCryptoAlgorithm() {
        return CryptoFactory.Algorithm.ADVANCED_XOR;
    }

    /**
     * Built once. getAudioQualities returns this same array whatever the subscription state.
     */
    private static final AudioQuality[] audioQualities =
            new AudioQuality[]{AudioQuality.of(AudioQualityFeature.DEFAULT.bitrate, AudioQualityFeature.DEFAULT.codec),
                    AudioQuality.of(AudioQualityFeature.HIGH.bitrate, AudioQualityFeature.HIGH.codec)
                };
    @Override
    public AudioQuality[] getAudioQualities() {
        return audioQualities;
    }

    @Override
    public BaseShare createPlayer(ShareDialogHost dialog, ShareData shareData) {
        // Passes the dialog host and share data straight to the share object. createHandler uses
        // the no-argument form instead.
        return new ShareChina(dialog, shareData);
    }

    @Override
    public BaseShare createHandler() {
        return new ShareChina();
    }

    @Override
    public int mapResourceId(int id) {
        // For example, mr_share_body_kr becomes mr_share_body_cn, and an unmapped id is returned
        // unchanged. indexOfKey guards against get returning 0 for absent keys.
        return resourceMap.indexOfKey(id) >= 0
                ? resourceMap.get(id)
                : id;
    }

    @Override
    public String getCountryNumber() {
        return "060";
    }

    @Override
    public String getTermsVersion() {
        return "99.01.00";
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return "http://cdn-sg.content-host.example/static/chn/pp.html";
    }

    @Override
    public String getPrivacyPolicyUrlAlt() {
        return "http://cdn-sg.content-host.example/static/chn/pp.html";
    }

    @Override
    public String getTermsUrl() {
        return "http://cdn-sg.content-host.example/static/chn/t&c.html";
    }

    @Override
    public String getFaqUrl() {
        return "http://cdn-sg.content-host.example/static/chn/marketingagreement.html";
    }
    @Override
    public int[] getFeatureIds() {
        // Returns a new empty array on each call, so callers see no ids for this region.
        return new int[]{};
    }
}
