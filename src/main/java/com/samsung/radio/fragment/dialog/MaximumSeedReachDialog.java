/*
 * Error popup for the seed limit; its message shows a fixed maximum of 6. It reports the end of
 * the popup to one optional listener. That listener runs both when OK is pressed, with the button
 * as the view, and when the dialog is cancelled, with a null view, so it must accept null.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;

/**
 * Error popup - Maximum seed reached
 *
 */
public class MaximumSeedReachDialog extends OKDialog {
    /**
     * The constant for max seeds.
     */
    private static final int MAX_SEEDS = 6;
    /**
     * Optional. It is read at click or cancel time, so it may be set after the dialog is created.
     */
    private View.OnClickListener okOnClickListener;

    public MaximumSeedReachDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Set title
        TextView title = getTitle();
        title.setText(R.string.mr_max_seeds_error_header);
        
        // Set Message
        TextView message = getMessage();
        String messageText = getString(R.string.mr_max_seeds_error_msg);
        String modifiedMessage = String.format(messageText, MAX_SEEDS);
        message.setText(modifiedMessage);
        
		// Set positive button
        Button positiveButton = getPositiveButton();
        positiveButton.setText(R.string.mr_yes_positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before the dismissal. A plain dismiss does not pass through
                // onCancel, so pressing OK calls the listener only once.
                if (okOnClickListener != null) {
                    okOnClickListener.onClick(v);
                }
                
                dialog.dismiss();
            }
        });

        return dialog;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (okOnClickListener != null) {
        	okOnClickListener.onClick(null);
        }
    }
    
    public void setOkListener(View.OnClickListener listener) {
        okOnClickListener = listener;
    }
}
