/*
 * Declares what each country configuration supplies: enabled RadioFeature flags, language and
 * country codes, a replaceable app key, secret, provider and crypto algorithm, audio qualities,
 * terms version and legal URLs, share objects, resource-id remapping and feature ids.
 */
package com.samsung.radio.feature.country;

import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.share2.BaseShare;
import com.samsung.radio.share3.ShareData;

public interface CountryFeature {
    public boolean isFeatureSupported(RadioFeature key);
    public int getDormancySongCount();
    public String getLanguageCode();
    public String getCountryCode();
    public String getAppKey();
    public void setAppKey(String appKey);
    public String getSecret();
    public String getProviderName();
    public CryptoFactory.Algorithm getCryptoAlgorithm();
    public AudioQuality[] getAudioQualities();
    public String getTermsVersion();

    public String getCountryNumber();

    /**
     * Get URL for "Privacy Policy" screen
     */
    public String getPrivacyPolicyUrl();

    /**
     * Returns alternative Privacy Policy URL
     */
    public String getPrivacyPolicyUrlAlt();

    /**
     * Get URL for "Terms And Conditions" screen.
     */
    public String getTermsUrl();

    public String getFaqUrl();

    public BaseShare createPlayer(ShareDialogHost mHost, ShareData param);
    public BaseShare createHandler();

    /**
     * Returns the id to use in place of the given resource id; the implementations here return an
     * unmapped id unchanged.
     */
    public int mapResourceId(int target);

    public int[] getFeatureIds();
}
