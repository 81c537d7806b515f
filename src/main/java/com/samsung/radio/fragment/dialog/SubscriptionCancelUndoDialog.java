package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;

/**
 * Dialog that informs the user about undoing the subscription cancelation
 */
public class SubscriptionCancelUndoDialog extends OKDialog {

    /**
     * Only the positive listener may be left unset; the cancel listener is required once the
     * dialog can be canceled.
     */
    private DialogInterface.OnCancelListener mCancelLstnr;
    private View.OnClickListener mPosClickLstnr;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        TextView messageView = getMessage();

        getTitle().setText(R.string.mr_premiumuser_cancel_undo_btn);
        messageView.setText(R.string.mr_body_subscription_cancelled_undo);

        Button posBtn = getPositiveButton();
        posBtn.setText(R.string.mr_yes_positive_button);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPosClickLstnr) {
                    mPosClickLstnr.onClick(v);
                }
                // dismiss closes without onCancel, so the cancel listener hears only back-press or
                // other cancels.
                dialog.dismiss();

            }
        });
        return dialog;
    }

    /**
     * mCancelLstnr is called without a null check, so setCancelListener must be called before
     * showing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mCancelLstnr.onCancel(dialog);
    }

    /**
     * Sets the OnClickLstnr that will be triggered by positive button of this Dialog.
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
