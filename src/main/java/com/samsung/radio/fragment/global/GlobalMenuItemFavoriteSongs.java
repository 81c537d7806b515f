/*
 * The always-visible global-menu entry for the favorite songs screen. It supplies the localized
 * title, the icon, a fragment built with the global-menu origin flag and a fixed tag, and it logs
 * a click event when chosen.
 */
package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.cn.R;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.fragment.FavoriteSongsFragment;

/**
 *
 * Global menu object for FavoriteSongsFragment.
 *
 */
public class GlobalMenuItemFavoriteSongs extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    public GlobalMenuItemFavoriteSongs(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        return true;
    }

    @Override
    public String getOrigianlMenuTitle() {
        return getString(R.string.mr_favorite_songs_menu_item);
    }

    @Override
    public Drawable getMenuIconDrawable() {
        return getDrawable(R.drawable.icn_global_favorite);
    }

    @Override
    public Fragment getMenuFragment() {
        return new FavoriteSongsFragment(FavoriteSongsFragment.FROM_GLOBAL_MENU);
    }

    @Override
    public boolean isEnabled() {
        // Disabled only when offline mode is on and offline playback is supported; offline mode
        // without that feature, or online use, leaves it enabled.
        return !(OfflineManager.getInstance().isOfflineMode() && OfflineManager.getInstance()
                .hasOfflinePlaybackFeature());
    }

    @Override
    public String getMenuTag() {
        return "FAVORITE_SONGS_FRAGMENT_TAG";
    }

    @Override
    public void onClicked() {
        // Logs a click with fixed codes; the second code differs for each menu item.
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000",
                "2156", null);
    }
}
