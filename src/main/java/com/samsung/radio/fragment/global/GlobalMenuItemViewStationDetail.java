package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.fragment.ViewStationDetailsFragment;

/**
 *
 * Global menu object for Station Detail screen
 *
 */
public class GlobalMenuItemViewStationDetail extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    /**
     * Constructor of GlobalMenuItemViewStationDetail
     *
     * @param context
     *            context
     */
    public GlobalMenuItemViewStationDetail(Context context) {
        super(context);
    }

    @Override
    public Fragment getMenuFragment() {
        // Supplies the station details fragment for use through the tag; the item itself never
        // appears in the menu.
        return new ViewStationDetailsFragment();
    }

    @Override
    public boolean checkMenuVisibility() {
        // Always hidden and disabled, so the null title and icon below are never shown in the
        // menu.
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
        return "VIEW_STATION_DETAILS_FRAGMENT_TAG";
    }

    @Override
    public void onClicked() {
        // do nothing
    }
}
