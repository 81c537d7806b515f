package com.samsung.radio.view.billing;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.country.CountryFeature;
import com.samsung.radio.feature.country.KRFeature;
import com.samsung.radio.feature.account.FeatureListener;
import com.samsung.radio.util.Logger;

/**
 * LinearLayout having User Status View. Only One Status (Free/Premium/Voucher) View need to be active.
 *
 * This class will make child view (User Status View) from the current user status.
 *
 * @see UserStatusView
 */
public class UserStatusContainerView extends LinearLayout implements FeatureListener {
    /**
     * Log tag; it takes the simple class name, so it follows a rename.
     */
    private static final String TAG = UserStatusContainerView.class.getSimpleName();

    private UserStatusView userStatusView;

    private Context context;

    public UserStatusContainerView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserStatusContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Registers for feature changes and sets up the layout.
     *
     * @param context
     *            argument from create time.
     */
    public void init(Context context) {
        // This listener is removed in onDetachedFromWindow, so re-attaching the view does not
        // register it again unless init runs again.
        this.context = context;

        MusicRadioFeature.getInstance().addFeatureListener(this);

        // Children can draw the pressed and focused state of this container's parent.
        setDuplicateParentStateEnabled(true);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A fresh status child is built on every attach, and onDetachedFromWindow destroys it.
        // This keeps loaders and service listeners paired with the window lifetime.
        userStatusView = getUserStatusView();
        addView(userStatusView.inflateView());

        userStatusView.init2();
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.debug(TAG, "onDetachedFromWindow", "");

        MusicRadioFeature.getInstance().removeFeatureListener(this);

        // Releases the child's service listener and loaders before the view leaves the window.
        userStatusView.destroy();

        super.onDetachedFromWindow();
    }

    @Override
    public void onFeatureChanged(Bundle bundle) {
        Logger.debug(TAG, "onFeatureChanged", "");

        refreshUserStatus();
    }

    /**
     * Destroys the current child, removes all children and creates a new child for the current user status.
     */
    private void refreshUserStatus() {
        // The old child must be destroyed first, so its loaders and service listener are released
        // before the new child registers the same loader ids.
        if (userStatusView != null) {
            userStatusView.destroy();

            userStatusView = null;
        }

        // Remove all child
        this.removeAllViews();

        // Create new child
        userStatusView = getUserStatusView();
        addView(userStatusView.inflateView());
        userStatusView.init2();
    }

    /**
     * Get appropriate status views respect to current user-status
     *
     * @return sub class of {@link UserStatusView}
     */
    private UserStatusView getUserStatusView() {
        Logger.debug(TAG, "getUserStatusView", "");

        MusicRadioFeature feature = MusicRadioFeature.getInstance();
        CountryFeature countryFeature = feature.getCountryFeature();

        UserStatusView partner = null;

        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.VoucherUser)) {
            partner = new VoucherUserWProductStatusView(context, this);
        } else if (MusicRadioFeature.getInstance()
                .isFeatureSupported(MusicRadioFeature.RadioFeature.SubscriptionUser)) {
            if (countryFeature instanceof KRFeature) {
                partner = new PremiumUserStatusView(context, this);
            } else {
                partner = new PremiumUserStatusViewGlobal(context, this);
            }
        } else {
            partner = new FreeUserWProductStatusView(context, this);
        }

        return partner;
    }
}
