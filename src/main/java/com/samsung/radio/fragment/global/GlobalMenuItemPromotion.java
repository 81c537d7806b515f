package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.Promotion;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;

import java.util.HashMap;

/**
 * A Global menu object
 *
 */
public class GlobalMenuItemPromotion extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    private static final String LOG_TAG = "GlobalMenuItemPromotion";

    private Promotion mPromotion;
    private Drawable mDrawableIcon;

    /**
     * Constructor of GlobalMenuItemPromotion
     *
     * @param context
     *            context
     */
    public GlobalMenuItemPromotion(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        // Hidden while no promotion is set or its title is empty; getMenuTitle and onClicked read
        // mPromotion directly, so they rely on this check having passed.
        return mPromotion != null && !TextUtils.isEmpty(mPromotion.getTitle());
    }

    @Override
    public String getMenuTitle() {
        return mPromotion.getTitle();
    }

    @Override
    public String getOrigianlMenuTitle() {
        return mPromotion.getTitle();
    }

    @Override
    public Drawable getMenuIconDrawable() {
        Drawable drawable = null;
        // A drawable passed to setIconDrawable wins; until then the bundled event icon is shown,
        // so the item always has an icon.
        if (mDrawableIcon != null) {
            Logger.debug(LOG_TAG, "getMenuIconDrawable ", "mDrawableIcon != null");
            drawable = mDrawableIcon;
        } else {
            Logger.debug(LOG_TAG, "getMenuIconDrawable ", "mDrawableIcon == null");
            drawable = getDrawable(R.drawable.icn_global_event);
        }
        return drawable;
    }

    /**
     * Set Promotion icon image by drawable instance
     *
     * @param drawable
     *            Icon image drawable
     */
    public void setIconDrawable(Drawable drawable) {
        Logger.debug(LOG_TAG, "getMenuIconDrawable ", "setIconDrawable = " + drawable);
        mDrawableIcon = drawable;
    }

    @Override
    public Fragment getMenuFragment() {
        // No fragment is returned, so selecting this item opens no screen of its own; only
        // onClicked runs.
        return null;
    }

    @Override
    public boolean isEnabled() {
        // Disabled only when offline mode is on and the device also has offline playback; offline
        // alone keeps it enabled.
        return !(OfflineManager.getInstance().isOfflineMode() && OfflineManager.getInstance()
                .hasOfflinePlaybackFeature());
    }

    @Override
    public String getMenuTag() {
        return "SUPER_PASS_PROMOTION_FRAGMENT_TAG";
    }

    @Override
    public void onClicked() {
        HashMap<String, String> eventParams = new HashMap<String, String>();
        // The analytics "PromotionName" value is the promotion's link URL, not its title.
        eventParams.put("PromotionName", mPromotion.getLinkUrl());
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000",
                "undefined eventID", eventParams);
    }

    /**
     * A null promotion hides the item through checkMenuVisibility.
     */
    public void setPromotionItem(Promotion promotion) {
        mPromotion = promotion;
    }
}
