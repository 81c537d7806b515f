/*
 * The global-menu entry for playlists, shown only when the device supports playlist display. It
 * supplies the localized title and icon, a new PlaylistFragment and a fixed tag, and it logs a
 * click when chosen.
 */
package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.cn.R;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.playlist.PlaylistFragment;

/**
 *
 * Global menu object for PlaylistFragment.
 *
 */
public class GlobalMenuItemPlayList extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    public GlobalMenuItemPlayList(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        // The other visible entries return a fixed true; here visibility follows the
        // DisplayPlaylist feature flag.
        return MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.DisplayPlaylist);
    }

    @Override
    public String getOrigianlMenuTitle() {
        return getString(R.string.mr_playlist_label);
    }

    @Override
    public Drawable getMenuIconDrawable() {
        return getDrawable(R.drawable.icn_global_playlist);
    }

    @Override
    public Fragment getMenuFragment() {
        return new PlaylistFragment();
    }

    @Override
    public boolean isEnabled() {
        // Visibility and enablement are separate: a shown entry is still disabled in offline mode
        // when offline playback is supported.
        return !(OfflineManager.getInstance().isOfflineMode() && OfflineManager.getInstance()
                .hasOfflinePlaybackFeature());
    }

    @Override
    public String getMenuTag() {
        return "PLAYLIST_FRAGMENT_TAG";
    }

    @Override
    public void onClicked() {
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000",
                "2161", null);
    }
}
