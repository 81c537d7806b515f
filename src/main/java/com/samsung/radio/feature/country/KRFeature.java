/*
 * Supplies a third region's configuration: a feature list with partner, banner and promotion
 * flags, XOR crypto, two audio qualities, share objects, a single string remap, and fixed
 * identifiers and links. updateFeatureList drops PartnerApp on tablets, checking a boolean
 * resource through the application context each time it runs; the constructor runs it once. The
 * feature set is static, so all instances share it.
 */
package com.samsung.radio.feature.country;

import android.util.SparseIntArray;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.share2.BaseShare;
import com.samsung.radio.share2.ShareKorea;
import com.samsung.radio.util.Logger;

import java.util.EnumSet;

import static com.samsung.radio.feature.MusicRadioFeature.RadioFeature.*;

public class KRFeature implements CountryFeature {
    private final static String TAG = KRFeature.class.getSimpleName();

    /**
     * Always null. getSecret returns it, so callers get null here as they do for the other
     * regions.
     */
    private static final String partnerName = null;
    private String serviceId;
    private String clientId;
    private String accessToken;
    /**
     * getFeatureIds returns this same array instance.
     */
    private final static int[] errorCodes = {
            1000, 1004, 1001, 1006, 1002
    };

    private static EnumSet<RadioFeature> supportedFeatures = EnumSet.noneOf(RadioFeature.class);

    public enum AudioQualityFeature{
        /**
         * HIGH is 192000 with mp3 here, below the 320000 used by the other regions.
         */
        DEFAULT(64000, "aac"), HIGH(192000, "mp3");

        private int bitrate;
        private String codec;

        private AudioQualityFeature() {

        }

        private AudioQualityFeature(int bitrate, String codec) {
            this.bitrate = bitrate;
            this.codec = codec;
        }
        public int getQuality(){
            return this.bitrate;
        }
    }

    private static final SparseIntArray resourceMap = new SparseIntArray();
    static {
        // Only the app name is remapped; every other id passes through mapResourceId unchanged.
        resourceMap.put(R.string.mr_app_name, R.string.mr_app_name_kr);
    }

    public KRFeature(String serviceId, String clientId, String accessToken) {
        this.serviceId = serviceId;
        this.clientId = clientId;
        this.accessToken = accessToken;

        updateFeatureList();
    }

    @Override
    public boolean isFeatureSupported(RadioFeature feature) {
        return supportedFeatures.contains(feature);
    }

    @Override
    public int getDormancySongCount() {
        // Fixed at 29 for this region.
        return 29;
    }

    public void updateFeatureList() {
        Logger.info(TAG, "updateFeatureList", this.toString());

        // Cleared first so the list is rebuilt on each call; PartnerApp is then taken back out on
        // tablets.
        supportedFeatures.clear();
        supportedFeatures.addAll(EnumSet.of(
        PartnerApp,
        Announcement,
        CostPerAction,
        Lyrics,
        Exhibition,
        ShareVia_station_kr,
        CacheSizing,
		
        Appboy,
		ExplicitContent,
		AdultCertification,
        SortAtoZ,
        ExplicitContent_Icon,
		syncPlayList,
		Billing,
		BigData,
        GoogleAnalytics,
        PlaylistSupportCountry,
        StationAutoRotate,
        NoticeBanner,
        FloatingBanner,
        DragAndDropLongClick,
        ShareViaManageAccount,
        CreateStation,
        CreateStationPlusWithPromotion
		));

        // Remove Feature for Tablet
        if (isTablet()) {
            // The removal has to come after addAll because PartnerApp is in the base list; on
            // phones it stays in.
            supportedFeatures.remove(RadioFeature.PartnerApp);
        }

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
        return partnerName;
    }

    /**
     * Device property is tablet or not
     */
    public boolean isTablet() {
        // Reads a boolean resource through the application context. Its value depends on which
        // resource qualifiers match the device.
        return MusicRadioApp.getAppContext().getApplicationContext().getResources()
                .getBoolean(R.bool.is_tablet);
    }

    @Override
    public String getProviderName() {
        return "soribada";
    }

    @Override
    public CryptoFactory.Algorithm getCryptoAlgorithm() {
        // Plain XOR here, where the other two regions use ADVANCED_XOR.
        return CryptoFactory.Algorithm.XOR;
    }

    /**
     * Built once; getAudioQualities returns it regardless of subscription.
     */
    private static final AudioQuality[] audioQualities =
            new AudioQuality[]{AudioQuality.of(AudioQualityFeature.DEFAULT.bitrate, AudioQualityFeature.DEFAULT.codec),
                    AudioQuality.of(AudioQualityFeature.HIGH.bitrate, AudioQualityFeature.HIGH.codec)};

    @Override
    public AudioQuality[] getAudioQualities() {
        return audioQualities;
    }

    @Override
    public BaseShare createPlayer(ShareDialogHost dialog, ShareData shareData) {
        // The player form wraps the dialog host and share data, while createHandler builds the
        // no-argument form.
        return new ShareKorea(dialog, shareData);
    }

    @Override
    public BaseShare createHandler() {
        return new ShareKorea();
    }

    @Override
    public int mapResourceId(int id) {
        // indexOfKey guards against SparseIntArray.get returning 0 for absent keys. For example,
        // mr_app_name maps to mr_app_name_kr.
        return resourceMap.indexOfKey(id) >= 0
                ? resourceMap.get(id)
                : id;
    }

    @Override
    public String getCountryNumber() {
        return "044";
    }

    @Override
    public String getTermsVersion() {
        return "99.03.01";
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return "http://cdn-tk.content-host.example/static/kor/privacyagreement.html";
    }

    @Override
    public String getPrivacyPolicyUrlAlt() {
        return "http://cdn-tk.content-host.example/static/kor/globalpp.html";
    }

    @Override
    public String getTermsUrl() {
        return "http://cdn-tk.content-host.example/static/kor/servicemusic.html";
    }

    @Override
    public String getFaqUrl() {
        return "http://cdn-tk.content-host.example/static/kor/marketingagreement.html";
    }

    @Override
    public int[] getFeatureIds() {
        // Returns the shared errorCodes array itself rather than a copy.
        return errorCodes;
    }
}
