/*
 * Describes the create station drawer entry: it is always visible, opens a fresh fragment from
 * CreateStationFactory, and logs a fixed analytics click pair when tapped.
 */
package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.cn.R;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.fragment.createstation.CreateStationFactory;

/**
 *
 * Global menu object for the create station screen.
 *
 */
public class GlobalMenuItemCreateStation extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    public GlobalMenuItemCreateStation(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        return true;
    }

    @Override
    public String getOrigianlMenuTitle() {
        return getString(R.string.mr_create_station_menu_item);
    }

    @Override
    public Drawable getMenuIconDrawable() {
        return getDrawable(R.drawable.icn_global_create);
    }

    @Override
    public Fragment getMenuFragment() {
        return CreateStationFactory.getNewFragment();
    }

    @Override
    public boolean isEnabled() {
        // Disabled only when offline mode is on and offline playback is supported; in offline mode
        // without that feature the entry stays enabled.
        return !(OfflineManager.getInstance().isOfflineMode() && OfflineManager.getInstance()
                .hasOfflinePlaybackFeature());
    }

    @Override
    public String getMenuTag() {
        return "CREATE_STATION_FRAGMENT_TAG";
    }

    @Override
    public void onClicked() {
        // Logged on every tap with a null third argument; the codes are passed as strings.
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000",
                "2150", null);
    }
}
