/*
 * Draws a box styled like a text input that opens the voucher code screen when tapped, instead of
 * accepting text. A tap first passes performClick's shared three-second lock. It then either hands
 * an InputVoucherCodeFragment to the host fragment found in the activity or, when there is no
 * valid account, starts the Samsung account flow. Visibility follows the country and subscription
 * features: it is set at construction and again on each feature change. The view is registered as
 * a feature listener only while it is attached to a window.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainUIActivity;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.country.CNFeature;
import com.samsung.radio.feature.country.CountryFeature;
import com.samsung.radio.feature.country.KRFeature;
import com.samsung.radio.feature.account.FeatureListener;
import com.samsung.radio.fragment.GoPremiumFragment;
import com.samsung.radio.fragment.InputVoucherCodeFragment;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

public class inputFakeVoucherCodeView extends LinearLayout implements FeatureListener {


    private static final String TAG = inputFakeVoucherCodeView.class.getSimpleName();
    /**
     * The lock is static, so it is shared by every instance: a tap on one box blocks taps on all
     * of them for three seconds.
     */
    private static boolean clickLocked = false;

    public inputFakeVoucherCodeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public inputFakeVoucherCodeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, final AttributeSet attrs) {
        // The layout is inflated with this view as its parent, so its contents are attached
        // directly here.
        LayoutInflater.from(context).inflate(R.layout.mr_input_fake_voucher_code_layout, this);
        
        this.setBackgroundResource(R.drawable.mr_text_input_box); 
        this.setClickable(true);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.info(TAG, "initViews", "launch input voucher code");
                if (isAccountValid()) {
                    // The context is cast to Activity, so the view must be inflated with an
                    // activity context for the host fragment lookup to work.
                    Activity activity = (Activity) getContext();
                    SettingsFragment settingsFragment = (SettingsFragment) activity
                            .getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT_TAG");
                    GoPremiumFragment goPremiumFragment = (GoPremiumFragment) activity
                            .getFragmentManager().findFragmentByTag("GO_PREMIUM_FRAGMENT");
                    Fragment inputVoucherCodeFragment = new InputVoucherCodeFragment();
                    Bundle args = new Bundle();
                    // The go-premium fragment takes precedence when both hosts are present. The
                    // FROM argument records which host opened the voucher screen.
                    if (goPremiumFragment != null) {
                        args.putString("FROM",
                                "GO_PREMIUM_FRAGMENT");
                        inputVoucherCodeFragment.setArguments(args);
                        goPremiumFragment.moveToOtherFragmentInDrawer(
                                inputVoucherCodeFragment,
                                "INPUT_VOUCHER_CODE_FRAGMENT");
                    } else if (settingsFragment != null) {
                        args.putString("FROM",
                                "SETTINGS_FRAGMENT_TAG");
                        inputVoucherCodeFragment.setArguments(args);
                        settingsFragment.moveToOtherFragmentInDrawer(
                                inputVoucherCodeFragment,
                                "INPUT_VOUCHER_CODE_FRAGMENT");
                    } else {
                        Logger.error(TAG, "onClick", "cannot find fragment");
                    }
                } else {
                    ensureSamsungAccount();
                }
            }
        });

        TextView fakeVoucherHint = (TextView) findViewById(R.id.mr_fake_voucher_code_hint);
        String voucherCodeInput = String.format(MusicRadioApp
                .getAppContext().getString(R.string.mr_register_your_voucher_code),
                MusicRadioApp
                        .getAppContext().getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));
        fakeVoucherHint.setText(voucherCodeInput);
        CountryFeature feature = MusicRadioFeature.getInstance().getCountryFeature();
        // Hidden for the KR and CN country features and for subscription users. Only
        // onFeatureChanged can make the view visible again.
        if (feature instanceof KRFeature || feature instanceof CNFeature)
        {
            this.setVisibility(View.GONE);
        }
        else if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.SubscriptionUser)) {
            this.setVisibility(View.GONE);
        }
    }

    private boolean isAccountValid() {
        boolean isValid = true;
        UserInfo info = SamsungLogin.getInstance().getUserInfo();
        // An account counts as invalid when there is no user info, no device id, or the service
        // type string is "-1".
        if (info == null || info.getDeviceId() == null
                || "-1".equals(info.getServiceType())) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Ensure samsung account.
     * 
     * @return true, if the Samsung account is installed
     */
    private boolean ensureSamsungAccount() {
        boolean success = false;

        // The account screen is launched only when the host is the main activity, and any other
        // activity is just logged. The return value is still true in that case, because only the
        // account app's availability decides it.
        if (ToastHelper.isSamsungAccountAvailable()) {
            Activity activity = (Activity) getContext();
            if (activity instanceof MusicRadioMainUIActivity) {
                ((MusicRadioMainUIActivity) activity).launchSamsungAccount();
            } else {
                Logger.error(TAG, "doSignedInAccount", "This Activity is " + activity.toString());
            }
            success = true;
        } else {
            Logger.error(TAG, "doSignedInAccount", "Samsung account is not installed  ");
        }

        return success;
    }

    @Override
    public void onFeatureChanged(Bundle change) {
        Logger.debug(TAG, "onFeatureChanged", "");
        CountryFeature feature = MusicRadioFeature.getInstance().getCountryFeature();
        // Applies the same rules as construction, but this path can also restore VISIBLE when
        // neither condition holds.
        if (feature instanceof KRFeature || feature instanceof CNFeature) {
            this.setVisibility(View.GONE);
        } else {
            if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.SubscriptionUser)) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(TAG, "onAttachedToWindow", "addFeatureListener");
        // Each attach adds the listener and each detach removes it, so the feature singleton holds
        // this view only while it is on screen.
        MusicRadioFeature.getInstance().addFeatureListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow", "removeFeatureListener");
        MusicRadioFeature.getInstance().removeFeatureListener(this);
    }

    @Override
    public boolean performClick() {
        Logger.debug(TAG, "performClick", "is clicked. - " + clickLocked);
        // The first click locks and schedules an unlock 3000 ms later on this view's queue. Clicks
        // inside that window return true, so they count as handled without running the listener.
        if (!clickLocked) {
            clickLocked = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 3000);
            return super.performClick();
        } else {
            Logger.info(TAG, "performClick", "skip this click");
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the clickable flag is synced to the lock, so while the lock is held the
        // super call does not turn the touch into a click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.trace(TAG, "onTouchEvent", "is clicked. - " + clickLocked);
            if (!clickLocked) {
                setClickable(true);
            } else {
                setClickable(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
