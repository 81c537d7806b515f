/*
 * Defines the contract each drawer menu entry fills in and adds shared helpers. The title shown is
 * derived from the subclass's original title, and toString returns it, so list adapters that
 * render objects by toString show the menu title.
 */
package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.util.ToastHelper;

/**
 *
 * Base of the global (drawer) menu objects: each item tells its title, icon, visibility, the
 * fragment it opens and the tag it is shown under.
 *
 */
public abstract class AbstractGlobalMenuItem {

    protected Context mContext;

    public AbstractGlobalMenuItem(Context context) {
        mContext = context;
    }

    public abstract boolean checkMenuVisibility();

    public abstract String getOrigianlMenuTitle();

    public abstract Drawable getMenuIconDrawable();

    public abstract Fragment getMenuFragment();

    public abstract boolean isEnabled();

    public abstract String getMenuTag();

    public abstract void onClicked();

    /**
     * Title as shown in the menu: the original title, capitalized where the country asks for it.
     */
    public String getMenuTitle() {
        // Example: with the Capitalization feature on, a title such as create station is passed to
        // capitalizeWords; a null title is returned as null without the feature check.
        String title = getOrigianlMenuTitle();
        if (title != null && MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.Capitalization)) {
            title = ToastHelper.capitalizeWords(title);
        }
        return title;
    }

    public boolean isAnimationDrawable() {
        // Calls getMenuIconDrawable again, which in the shown subclasses loads the drawable anew
        // each time.
        return getMenuIconDrawable() instanceof AnimationDrawable;
    }

    protected String getString(int resId) {
        return mContext.getString(resId);
    }

    protected Drawable getDrawable(int resId) {
        return mContext.getResources().getDrawable(resId);
    }

    @Override
    public String toString() {
        return getMenuTitle();
    }
}
