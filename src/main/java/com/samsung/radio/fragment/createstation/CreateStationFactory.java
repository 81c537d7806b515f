/*
 * Chooses which create-station fragment to build from a feature flag, handing the promotion
 * variant a running entry number kept in a static counter shared by every call.
 */
package com.samsung.radio.fragment.createstation;

import android.app.Fragment;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;

/**
 * CreateStation fragment factory class
 */
public class CreateStationFactory {
    public static int mCreateStationEnterNum = 0;

    /**
     * Create a CreateStation fragment
     * @return CreateStation fragment
     */
    public static Fragment getNewFragment() {

        Fragment f;

        if (MusicRadioFeature
                .getInstance().isFeatureSupported(
                        RadioFeature.CreateStationPlusWithPromotion)) {
            // Wraps the counter so the promotion fragment only gets 0 to 99998; at 99999 it
            // resets, passes 0 and stores 1.
            if (mCreateStationEnterNum >= 99999) {
                mCreateStationEnterNum = 0;
            }
            f = new CreateStationWithPromotionFragment(mCreateStationEnterNum++);
        } else {
            // Default create station fragment
            f = new CreateStationFragment();
        }

        return f;
    }
}
