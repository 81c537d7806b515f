/*
 * Describes the downloaded stations drawer entry: it is shown only when offline playback is
 * supported, is always enabled even in offline mode, and opens a new DownloadedStationsFragment
 * per request.
 */
package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.cn.R;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.fragment.DownloadedStationsFragment;

/**
 *
 * Global menu object for DownloadedStationsFragment.
 *
 */
public class GlobalMenuItemDownloadedStations extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    public GlobalMenuItemDownloadedStations(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        // Here visibility, not enablement, carries the offline rule: where offline playback is
        // unsupported, the entry is hidden.
        return OfflineManager.getInstance().hasOfflinePlaybackFeature();
    }

    @Override
    public String getOrigianlMenuTitle() {
        return getString(R.string.mr_downloaded_stations);
    }

    @Override
    public Drawable getMenuIconDrawable() {
        return getDrawable(R.drawable.icn_global_downloaded);
    }

    @Override
    public Fragment getMenuFragment() {
        return new DownloadedStationsFragment();
    }

    @Override
    public boolean isEnabled() {
        // Always true, so the entry stays usable in offline mode, where create station and
        // customize dial are disabled.
        return true;
    }

    @Override
    public String getMenuTag() {
        return "DOWNLOADED_STATIONS_FRAGMENT_TAG";
    }

    @Override
    public void onClicked() {
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000",
                "2163", null);
    }
}
