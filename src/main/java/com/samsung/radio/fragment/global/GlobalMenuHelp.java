/*
 * Defines a global menu entry for help that is always visible and enabled. Its title and icon come
 * from resources, its screen is a new HelpAndSupportFragment registered under the tag
 * "HELP_FRAGMENT_TAG", and a click sends an analytics click event.
 */
package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.HelpAndSupportFragment;
import com.samsung.radio.submitlog.AnalyticsLogger;

/**
 * Help menu entry that opens HelpAndSupportFragment and logs a click event.
 */
public class GlobalMenuHelp  extends AbstractGlobalMenuItem implements IGlobalMenuConst
{
    public GlobalMenuHelp(Context context)
    {
        super(context);
    }
    
    @Override
    public boolean checkMenuVisibility()
    {
        return true;
    }
    
    @Override
    public String getOrigianlMenuTitle()
    {
        return getString(R.string.mr_help_menu_item);
    }

    @Override
    public Drawable getMenuIconDrawable()
    {
        return getDrawable(R.drawable.icn_global_help);
    }

    @Override
    public Fragment getMenuFragment()
    {
        // A fresh fragment instance is created on every call.
        return new HelpAndSupportFragment();
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public String getMenuTag()
    {
        return "HELP_FRAGMENT_TAG";
    }

    @Override
    public void onClicked()
    {
        // Sends the two codes as they stand, with null as the third argument.
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000", "2159", null);
    }
    
}
