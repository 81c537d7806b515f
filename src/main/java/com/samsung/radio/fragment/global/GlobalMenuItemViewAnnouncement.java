package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.fragment.AnnouncementsFragment;

/**
 * Global menu for AnnouncementsFragment
 *
 */
public class GlobalMenuItemViewAnnouncement extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    /**
     * Constructor of GlobalMenuItemViewAnnouncement
     *
     * @param context
     *            context
     */
    public GlobalMenuItemViewAnnouncement(Context context) {
        super(context);
    }

    @Override
    public Fragment getMenuFragment() {
        // Supplies the fragment even though the item is never visible or enabled, so it can still
        // be reached by its tag.
        return new AnnouncementsFragment();
    }

    @Override
    public boolean checkMenuVisibility() {
        // Always hidden; null title and icon are never read while this stays false.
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
        return "VIEW_ANNOUNCEMENT_FRAGMENT_TAG";
    }

    /**
     * No click is logged, since the item can't be selected.
     */
    @Override
    public void onClicked() {
    }
}
