/*
 * Shows a notice with one button that the user cannot cancel, using the OKDialog layout. Pressing
 * the button dismisses the dialog and, if the fragment is still attached, asks the host
 * MusicRadioBaseActivity to exit.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.MusicRadioBaseActivity;
import com.samsung.radio.cn.R;

/**
 * Dialog that is shown when the user's country is not supported.
 * Confirming it exits the application.
 *
 */
public class UnsupportedCountryDialog extends OKDialog {

    private Button mPosBtn;

    public UnsupportedCountryDialog() {
        // Required empty constructor
    }

    /**
     * The activity argument is ignored, so this builds the same dialog as the no-argument
     * constructor.
     */
    public UnsupportedCountryDialog(Activity activity) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);

        getTitle().setText(R.string.mr_geo_ip_error_title);
        getMessage().setText(R.string.mr_geo_ip_error_msg);

        mPosBtn = getPositiveButton();
        mPosBtn.setText(R.string.mr_yes_positive_button);
        mPosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // getActivity() returns null once the fragment is detached, so the exit call is
                // skipped then. The cast requires the host to extend MusicRadioBaseActivity.
                if (getActivity() != null) {
                    ((MusicRadioBaseActivity)getActivity()).exit();
                }
            }
        });

        setCancelable(false);
        return dialog;
    }

}
