/*
 * Describes the customize dial drawer entry: it is always visible, opens a new
 * CustomizeDialFragment on each request, and is disabled under the same offline rule as create
 * station.
 */
package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.cn.R;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.fragment.CustomizeDialFragment;

/**
 *
 * Global menu object for CustomizeDialFragment.
 *
 */
public class GlobalMenuItemCustomDail extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    public GlobalMenuItemCustomDail(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        return true;
    }

    @Override
    public String getOrigianlMenuTitle() {
        return getString(R.string.mr_customize_dial_menu_item);
    }

    @Override
    public Drawable getMenuIconDrawable() {
        return getDrawable(R.drawable.icn_global_customize);
    }

    @Override
    public Fragment getMenuFragment() {
        // Returns a new fragment per call, so the caller gets no shared instance to reuse.
        return new CustomizeDialFragment();
    }

    @Override
    public boolean isEnabled() {
        // False only when both offline mode and offline playback hold; either one alone keeps the
        // entry usable.
        return !(OfflineManager.getInstance().isOfflineMode() && OfflineManager.getInstance()
                .hasOfflinePlaybackFeature());
    }

    @Override
    public String getMenuTag() {
        return "CUSTOMIZE_DIAL_FRAGMENT_TAG";
    }

    @Override
    public void onClicked() {
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000",
                "2155", null);
    }
}
