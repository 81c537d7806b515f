/*
 * A global-menu entry that is never shown or enabled and has no title or icon, but still builds an
 * EditStationFragment and names the tag it goes under.
 */
package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.fragment.mystation.editstation.EditStationFragment;

/**
 *
 * Global menu object for EditStationFragment.
 *
 */
public class GlobalMenuItemEditStation extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    public GlobalMenuItemEditStation(Context context) {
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
        // Each call makes a new fragment instance, even though this entry never appears in the
        // menu.
        return new EditStationFragment();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getMenuTag() {
        return "EDIT_MY_STATIONS_FRAGMENT_TAG";
    }

    /**
     * Unlike the visible entries, no analytics click event is logged.
     */
    @Override
    public void onClicked() {
        // do nothing
    }
}
