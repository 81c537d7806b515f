/*
 * Shows an emergency notice with a caller-given title, message and type, offering a view-more
 * button and a confirm button. The view-more button reports onDialogMoreClick and then cancels the
 * dialog; the confirm button reports onDialogPositiveClick and then dismisses it. A type of "1"
 * hides the view-more button, leaving only the confirm button.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;

public class NoticeEmergencyDialog extends YesNoDialog {

    public static interface EmergencyNoticePopupListener {
        public void onDialogPositiveClick();

        public void onDialogMoreClick();
    }

    /**
     * Set only by the three-argument constructor; the no-argument constructor leaves this field
     * and both texts null.
     */
    private String mPopupType;
    private String mPopupTitle;
    private String mPopupMsg;
    private EmergencyNoticePopupListener mListener;
    public NoticeEmergencyDialog() {
        super();
    }

    public NoticeEmergencyDialog(String title, String msg, String type) {
        super();
        mPopupTitle = title;
        mPopupMsg = msg;
        mPopupType = type;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Set cancellable
        this.setCancelable(true);

        // The back key cancels the dialog, but touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);
        

        // Set title
        TextView title = getTitle();
        title.setText(mPopupTitle);

        // Set message
        TextView message = getMessage();
        message.setText(mPopupMsg);

        // Set positive Button
        Button positiveButton = getPositiveButton();
        // The positive button is the view-more action, not the confirm one.
        positiveButton.setText(R.string.mr_terms_conditions_view_more);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Show ViewMore dialog and close this
                if (mListener != null) {
                    mListener.onDialogMoreClick();
                }
                dialog.cancel();
            }
        });

        // Set negative Button
        Button negativeButton = getNegativeButton();
        // The negative button carries the confirm text and is the one that calls
        // onDialogPositiveClick.
        negativeButton.setText(R.string.mr_yes_positive_button);
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDialogPositiveClick();
                }
                dialog.dismiss();
            }
        });

        // Only the exact value "1" hides the view-more button; null, empty or any other type keeps
        // both buttons.
        if (mPopupType != null && !mPopupType.isEmpty() && mPopupType.equalsIgnoreCase("1"))
            positiveButton.setVisibility(View.GONE);

        return dialog;
    }

    public void setEmergencyNoticePopupListener(EmergencyNoticePopupListener listner) {
        mListener = listner;
    }
}
