/*
 * Builds an informational dialog whose only button closes it, and chooses the message by the
 * running package name: the exact package checked here gets the _cn text, and every other package
 * gets the general one.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;

/**
 * Shown from Settings when the user allows mobile data: warns of data charges. Unlike
 * DataUsageWarningDialog it only informs, so closing it leaves the app running.
 */
public class SettingsDataUsageWarningDialog extends OKDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog ret = super.onCreateDialog(savedInstanceState);
        getTitle().setText(R.string.mr_data_usage_warning_title);
        // This is an exact string match, so any other package name, including variants of this
        // one, falls to the general message.
        if ("com.samsung.radio.cn".equals(mCtx.getPackageName())) {
            getMessage().setText(R.string.mr_data_usage_warning_msg_cn);
        } else {
            getMessage().setText(R.string.mr_data_usage_warning_msg);
        }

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
