/*
 * Shows a message dialog with no title whose single button just dismisses it; it takes no
 * listener, so the host learns nothing about the tap.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;

/**
 * Tells the user that the account is already streaming on another device (server error 5002);
 * playback has been paused by the caller.
 */
public class StreamingAlreadyUsedDialog extends OKDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog ret = super.onCreateDialog(savedInstanceState);
        // The title view is removed from the layout (GONE), leaving only the message and the
        // button.
        setTitleVisibility(View.GONE);
        getMessage().setText(R.string.mr_streaming_already_used_msg);

        Button posBtn = getPositiveButton();
        posBtn.setText(R.string.mr_yes_positive_button);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ret.dismiss();
            }
        });
        return ret;
    }
}
