/*
 * A global-menu entry that is hidden, disabled and has neither title nor icon, but still builds a
 * PlaylistDetailFragment and gives its tag.
 */
package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.fragment.playlist.PlaylistDetailFragment;

/**
 *
 * Global menu object for PlaylistDetailFragment.
 *
 */
public class GlobalMenuItemPlayListDetail extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    public GlobalMenuItemPlayListDetail(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        return false;
    }

    @Override
    public String getOrigianlMenuTitle() {
        return null;
    }

    @Override
    public Drawable getMenuIconDrawable() {
        return null;
    }

    @Override
    public Fragment getMenuFragment() {
        // The fragment is created with no arguments, so the playlist it shows is not chosen here.
        return new PlaylistDetailFragment();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getMenuTag() {
        return "VIEW_PLAYLIST_DETAILS_FRAGMENT_TAG";
    }

    /**
     * Does nothing and logs nothing.
     */
    @Override
    public void onClicked() {
        // do nothing
    }
}
