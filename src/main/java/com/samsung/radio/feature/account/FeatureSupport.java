package com.samsung.radio.feature.account;

import com.samsung.radio.feature.MusicRadioFeature;

/**
 * Account feature support interface
 */
public interface FeatureSupport {
    /**
     * Check specific feature is supported
     */
    boolean isSupported(MusicRadioFeature.RadioFeature _feature);

    /**
     * Load saved features
     */
    void loadFeatures();

}
