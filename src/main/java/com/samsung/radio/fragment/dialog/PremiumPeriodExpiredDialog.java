/*
 * Shows an expiry notice whose message is formatted with the app name, looked up through
 * MusicRadioFeature's resource mapping. The single button dismisses the dialog and finishes the
 * host activity. Outside touches are ignored, while back-press cancelling stays at the fragment
 * default.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;

public class PremiumPeriodExpiredDialog extends OKDialog
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog ret = super.onCreateDialog(savedInstanceState);
        ret.setCanceledOnTouchOutside(false);

        getTitle().setText(R.string.mr_premiumuser_expired_dialog_title);

        String message = String.format(getString(R.string.mr_premiumuser_expired_dialog_msg),
                getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));

        getMessage().setText(message);
        getPositiveButton().setText(R.string.mr_yes_positive_button);
        getPositiveButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ret.dismiss();
                getActivity().finish();

            }
        });

        return ret;
    }
}
