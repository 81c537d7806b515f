package com.samsung.radio.feature.account;

import android.os.Bundle;

/**
 * Feature listener interface
 *
 */
public interface FeatureListener {
    /**
     * Call when feature is changed
     */
    void onFeatureChanged(Bundle _bundle);
}
