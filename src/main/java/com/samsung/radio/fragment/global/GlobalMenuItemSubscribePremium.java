package com.samsung.radio.fragment.global;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.GoPremiumFragment;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.submitlog.AnalyticsLogger;

/**
 * Global Menu object for "Subscribe Premium".
 *
 */
public class GlobalMenuItemSubscribePremium extends AbstractGlobalMenuItem implements
        IGlobalMenuConst {

    /**
     * Constructor of GlobalMenuItemSubscribePremium
     *
     * @param context
     *            context
     */
    public GlobalMenuItemSubscribePremium(Context context) {
        super(context);
    }

    @Override
    public boolean checkMenuVisibility() {
        boolean isSubscriptionUser = MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.SubscriptionUser);
        boolean isVoucherUser = MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.VoucherUser);
        boolean gotGoPremiumMenuFeature = MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.GoPremiumMenu);
        // Equivalent to !isSubscriptionUser || isVoucherUser: subscription users see the item only
        // when they are also voucher users, and non-subscribers always do.
        boolean result = (isSubscriptionUser && isVoucherUser) || !isSubscriptionUser;
        // GoPremiumMenu gates everything: without it the item stays hidden whatever the user type.
        return result && gotGoPremiumMenuFeature;
    }

    @Override
    public String getOrigianlMenuTitle() {
        return getString(R.string.mr_go_premium_menu_item);
    }

    @Override
    public Drawable getMenuIconDrawable() {
        return getDrawable(R.drawable.mr_icn_global_premium);
    }

    @Override
    public Fragment getMenuFragment() {
        // The fragment comes from GoPremiumFragment.getFragment() rather than a new instance.
        return GoPremiumFragment.getFragment();
    }

    @Override
    public boolean isEnabled() {
        // Disabled only when offline mode and offline playback are both on, the same rule as the
        // promotion item.
        return !(OfflineManager.getInstance().isOfflineMode() &&
                OfflineManager.getInstance().hasOfflinePlaybackFeature());
    }

    @Override
    public String getMenuTag() {
        return "GO_PREMIUM_FRAGMENT";
    }

    @Override
    public void onClicked() {
        AnalyticsLogger.getInstance(mContext).logClickEvent("4000",
                "2164", null);
    }
}
