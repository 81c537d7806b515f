package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;

/**
 * Dialog that informs the user about upgrading to the premium version
 */
public class UpgradeToSUBInfoDialog extends OKDialog {

    /**
     * The tag reuses another dialog's name, so log lines from here show up under that name.
     */
    public static final String LOG_TAG = "SubscriptionCancelDialog";

    /**
     * Never set or read here; the class has no onCancel override.
     */
    private DialogInterface.OnCancelListener mCancelLstnr;
    private View.OnClickListener mPosClickLstnr;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);

        // Built from the application context, so the title can be formatted with the mapped app
        // name.
        String upgradeTitle = String.format(MusicRadioApp.getAppContext().getString(R.string.mr_upgrade_s_premium),
                MusicRadioApp.getAppContext().getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));
        TextView message = getMessage();

        getTitle().setText(upgradeTitle);
        message.setText(R.string.mr_upgrade_premium_msg);

        Button btn = getPositiveButton();
        btn.setText(R.string.mr_yes_positive_button);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPosClickLstnr) {
                    mPosClickLstnr.onClick(v);
                }

                // Listener first, then dismiss; onCancel is not triggered.
                dialog.dismiss();
            }
        });
        return dialog;
    }
    /**
     * Sets the OnClickLstnr that will be triggered by the button.
     *
     * @note This dismisses the dialog, it should not be used for something like a confirmation
     *
     * @param lstnr The lstnr that will be triggered on button click
     */
    public void setPositiveButtonOnClickListener(View.OnClickListener lstnr) {
        mPosClickLstnr = lstnr;
    }

}
