package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.submitlog.AnalyticsLogger;

/**
 * Global Menu object for Share milk.
 *
 */
public class GlobalMenuItemShareMilk extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    /**
     * Constructor of GlobalMenuItemShareMilk
     *
     * @param context
     *            context
     */
    public GlobalMenuItemShareMilk(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        // Shown only when sharing through the global menu is supported and playlist display is
        // not; with DisplayPlaylist on, the item is hidden.
        return MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.ShareViaGlobalMenu)
                && !MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.DisplayPlaylist);
    }

    @Override
    public String getOrigianlMenuTitle() {
        // The app name goes through mapResourceId before formatting, so the title follows
        // whichever app name resource the feature set maps to.
        return String.format(getString(R.string.mr_share_milk),
                getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));
    }

    @Override
    public Drawable getMenuIconDrawable() {
        return getDrawable(R.drawable.icn_global_share);
    }

    @Override
    public Fragment getMenuFragment() {
        // Returns no fragment; the share action depends only on what happens when the item is
        // clicked.
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getMenuTag() {
        return "SHARE_MILK_TAG";
    }

    @Override
    public void onClicked() {
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000",
                "2160", null);
    }
}
