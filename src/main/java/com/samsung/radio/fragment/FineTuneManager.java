package com.samsung.radio.fragment;

import android.app.Activity;
import android.os.Handler;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.widget.RadioSlidingUpPanelLayout;

/**
 * Tracks how often the fine-tuning panel has been shown
 */
public class FineTuneManager {

    /**
     * The preference key under which the show count is stored.
     */
    private static final String FINE_TUNING_BUMP_COUNT = "com.samsung.radio.fine_tuning.bump_count";

    private static final String LOG_TAG = "FineTuneManager";

    /**
     * The maximum count. Once the stored value equals it, the panel is no longer needed.
     */
    private static final int BUMP_COUNT = 0x03;

    private MusicRadioMainActivity mActivity;

    private Handler mInitHandler;

    /**
     * Constructor
     *
     * @param activity host activity
     * @param layout sliding panel layout
     */
    public FineTuneManager(Activity activity, RadioSlidingUpPanelLayout layout) {
        // If the host is not MusicRadioMainActivity, mActivity stays null.
        if (activity instanceof MusicRadioMainActivity) {
            mActivity = (MusicRadioMainActivity) activity;
        }
        mInitHandler = new Handler();
    }


    /**
     * increase the show count. 3 is the max number
     */
    private void incrementInitShowCount() {
        // Counts up by one per call and stops at the maximum: 0, 1, 2, 3, then unchanged.
        if(PreferencesHelper.getInt(FINE_TUNING_BUMP_COUNT, 0) != BUMP_COUNT) {
            //Increase bump count
            PreferencesHelper.putInt(FINE_TUNING_BUMP_COUNT, (PreferencesHelper.getInt(FINE_TUNING_BUMP_COUNT, 0)+1));
        }
    }

    /**
     * Check if the init panel should still be shown
     *
     * @return true while the show count has not reached the max
     */
    private boolean isInitAnchorNeeded() {
        Logger.debug(LOG_TAG, "isShowNeeded", "BumpCount: "+ PreferencesHelper.getInt(FINE_TUNING_BUMP_COUNT, 0));
        // Returns true for any stored value other than exactly 3.
        return PreferencesHelper.getInt(FINE_TUNING_BUMP_COUNT, 0) != BUMP_COUNT;
    }

    /**
     * Stop the init panel from showing
     */
    public void disableInitShowPanel() {
        //Reached max count, do not show again
        if(PreferencesHelper.getInt(FINE_TUNING_BUMP_COUNT, 0) != BUMP_COUNT) {
            // Jumps straight to the maximum, so later checks report that the panel is not needed.
            PreferencesHelper.putInt(FINE_TUNING_BUMP_COUNT, BUMP_COUNT);
        }
    }

    /**
     * Remove any outstanding callbacks/messages
     */
    public void removeCallbacksAndMessages() {
        if (mInitHandler != null) {
            // A null token removes every pending callback and message on this handler.
            mInitHandler.removeCallbacksAndMessages(null);
        }
    }


}
