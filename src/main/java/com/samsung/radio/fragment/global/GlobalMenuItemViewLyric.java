package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.fragment.ViewLyricsNewFragment;

/**
 *
 * Global menu object for ViewLyricsTrackFragment
 *
 */
public class GlobalMenuItemViewLyric extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    /**
     * Constructor of GlobalMenuItemViewLyric
     *
     * @param context
     *            context
     */
    public GlobalMenuItemViewLyric(Context context) {
        super(context);
    }

    @Override
    public Fragment getMenuFragment() {
        // Supplies the lyrics fragment for use through the tag; the item itself never appears in
        // the menu.
        return new ViewLyricsNewFragment();
    }

    @Override
    public boolean checkMenuVisibility() {
        // Always hidden and disabled, so the null title and icon below are never displayed.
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
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getMenuTag() {
        return "VIEW_LYRICS_TRACK_FRAGMENT_TAG";
    }

    @Override
    public void onClicked() {
        // do nothing
    }
}
