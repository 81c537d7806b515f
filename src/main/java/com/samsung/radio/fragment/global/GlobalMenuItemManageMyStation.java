/*
 * The always-visible global-menu entry for managing the user's stations. It supplies the localized
 * title, the icon, a fresh ManageMyStationsFragment and a fixed tag, and it logs a click event
 * when chosen.
 */
package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.cn.R;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.fragment.mystation.ManageMyStationsFragment;

/**
 *
 * Global menu object for ManageMyStationsFragment.
 *
 */
public class GlobalMenuItemManageMyStation extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    public GlobalMenuItemManageMyStation(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        return true;
    }

    @Override
    public String getOrigianlMenuTitle() {
        return getString(R.string.mr_my_stations_menu_item);
    }

    @Override
    public Drawable getMenuIconDrawable() {
        return getDrawable(R.drawable.icn_global_manage);
    }

    @Override
    public Fragment getMenuFragment() {
        return new ManageMyStationsFragment();
    }

    @Override
    public boolean isEnabled() {
        // Same rule as the other offline-aware entries: false only when offline mode is active and
        // the offline playback feature exists.
        return !(OfflineManager.getInstance().isOfflineMode() && OfflineManager.getInstance()
                .hasOfflinePlaybackFeature());
    }

    @Override
    public String getMenuTag() {
        return "MANAGE_MY_STATIONS_FRAGMENT_TAG";
    }

    @Override
    public void onClicked() {
        // The second code identifies this entry in the click log and differs from the other items'
        // codes.
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000",
                "2154", null);
    }
}
