package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.billing.SubscribeItem;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;

/**
 * Dialog that asks the user to confirm the cancelation of the subscription
 */
public class SubscriptionCancelDialog extends YesNoDialog {

    private DialogInterface.OnCancelListener mCancelLstnr;
    private View.OnClickListener mPosClickLstnr;
    private SubscribeItem mItem;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The item must be read before super.onCreateDialog, since the base class asks
        // getLayoutId, which reads mItem.status; a missing argument makes that call throw.
        mItem = getArguments().getParcelable("billing_purchasable_item");
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);

        getTitle().setText(R.string.mr_premiumuser_cancel_btn);
        // The app name is mapped through MusicRadioFeature before lookup, so the message names
        // whichever app resource the feature maps to.
        getMessage().setText(String.format(getString(R.string.mr_body_subscription_cancelled), getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name))));

        Button negBtn = getNegativeButton();
        negBtn.setText(R.string.mr_negative_button);
        negBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so onCancel runs and the cancel listener is told.
                dialog.cancel();
            }
        });

        Button posBtn = getPositiveButton(); 
        posBtn.setText(R.string.mr_yes_positive_button);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPosClickLstnr) {
                    mPosClickLstnr.onClick(v);
                }

                // The listener runs first, then the dialog closes; dismiss does not call onCancel.
                dialog.dismiss();
            }
        });
        return dialog;
    }
    
    @Override
    int getLayoutId() {
        // status "02" uses the Yes/No layout, everything else the OK layout
        return ("02".equals(mItem.status)) ? R.layout.mr_fragment_yes_no_dialog : R.layout.mr_fragment_ok_dialog;
    }

    /**
     * A cancel listener must be set before the dialog can be canceled, as it is called without a
     * null check.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mCancelLstnr.onCancel(dialog);
    }

    /**
     * Sets the OnClickLstnr that will be triggered by the positive button on this Dialog.
     *
     * @note This dismisses the dialog, it should not be used for something like a confirmation
     *
     * @param lstnr The lstnr that will be triggered on positive button click
     */
    public void setPositiveButtonOnClickListener(View.OnClickListener lstnr) {
        mPosClickLstnr = lstnr;
    }

    /**
     * Sets the OnCancelLstnr that will be trigger when this Dialog is canceled
     *
     * @param lstnr The lstnr that will be triggered on cancelation
     */
    public void setCancelListener(DialogInterface.OnCancelListener lstnr) {
        mCancelLstnr = lstnr;
    }
}
