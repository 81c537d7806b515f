package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.submitlog.AnalyticsLogger;

/**
 *
 * Global menu object for Setting screen.
 *
 */
public class GlobalMenuItemSettings extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    /**
     * Constructor of GlobalMenuItemSettings
     *
     * @param context
     *            context
     */
    public GlobalMenuItemSettings(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        // Always shown and always enabled, whatever features or offline state are in effect.
        return true;
    }

    @Override
    public String getOrigianlMenuTitle() {
        return getString(R.string.mr_settings_menu_item);
    }

    @Override
    public Drawable getMenuIconDrawable() {
        return getDrawable(R.drawable.icn_global_settings);
    }

    @Override
    public Fragment getMenuFragment() {
        // A new SettingsFragment is built on every call, so no state carries over between
        // openings.
        return new SettingsFragment();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getMenuTag() {
        return "SETTINGS_FRAGMENT_TAG";
    }

    @Override
    public void onClicked() {
        // Shares click group "4000" with the other global menu items; "2158" tells this item
        // apart.
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000",
                "2158", null);
    }
}
