package com.samsung.radio.view.widget;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.FineTuningFragment;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.util.ToastHelper;

/**
 * The sliding panel used to contain the finetune screen.
 * Shows a short toast when the panel is hidden after the
 * station was fine-tuned.
 */
public class FinetuneSlidingUpPanel extends RadioSlidingUpPanelLayout {
    private boolean finetuneUpdated = false;
    private boolean slidingInProgress = false;
    private Context context;

    public FinetuneSlidingUpPanel(Context context) {
        this(context, null);
        // Redundant with the three-argument constructor, which already stores the context.
        this.context = context;
    }

    public FinetuneSlidingUpPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public FinetuneSlidingUpPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setIsFinetuneUpdated(boolean updated) {
        finetuneUpdated = updated;
    }

    /**
     * The fine-tune fragment loads the current station and shows its controls or its notice.
     */
    @Override
    PanelState updatePanelState() {
        Fragment fragment = mActivity != null
                ? mActivity.getFragmentManager().findFragmentByTag("FineTuningFragment") : null;
        if (!(fragment instanceof FineTuningFragment)) {
            return super.updatePanelState();
        }
        super.updatePanelState();
        PanelState state = ((FineTuningFragment) fragment).updateFineTuneSetting();
        if (state == PanelState.ENABLED_STATE) {
            ((FineTuningFragment) fragment).enableFineTuneControlView();
        } else {
            ((FineTuningFragment) fragment).disableFineTuneControlView();
        }
        return state;
    }

    @Override
    void onPanelShown(View panel) {
        super.onPanelShown(panel);
        // Marked as sliding when shown; finishSlide uses this to expand a panel that is still
        // mid-slide.
        slidingInProgress = true;
    }

    @Override
    void onPanelHidden(View panel) {
        super.onPanelHidden(panel);
        slidingInProgress = false;
        // The toast appears only if a network is available. The flag stays set otherwise, so a
        // later hide can still show it.
        if (finetuneUpdated && NetworkUtils.isNetworkAvailable()) {
            ToastHelper.showToast(context, context.getString(R.string.station_adjusted_toast),
                    0);
            finetuneUpdated = false;
        }
    }

    /**
     * true if the panel is expanded, or anchored and not full screen
     */
    public boolean isFinetuneAvailable() {
        return isExpanded() ||
                (isAnchored() && !isFullScreen());
    }

    /**
     * if a slide is in progress, expand the pane
     */
    public void finishSlide() {
        if (slidingInProgress) {
            expandPane();
        }
    }
}
