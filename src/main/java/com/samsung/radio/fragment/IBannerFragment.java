package com.samsung.radio.fragment;

import com.samsung.radio.constant.MusicRadioConstants;

/**
 * This is mutual interface for banner type fragment
 */
public interface IBannerFragment {
    /**
     * I check if banner is closed by USER
     * @return true, It was closed by USER. false, USER did nothing
     */
    boolean isTipClosed();
    /**
     * Set banner as closed by USER explicitly
     */
    void setBannerClosed(boolean needToSave);
    /**
     * Get banner type;
     */
    MusicRadioConstants.Banner getBannerType();
    /**
     * Cancel until banner is closed completely
     */
    void cancel();
    /**
     * I check if banner is closing now
     */
    boolean isBannerClosing();
    /**
     * Close banner animation
     */
    void closeBanner();
}
