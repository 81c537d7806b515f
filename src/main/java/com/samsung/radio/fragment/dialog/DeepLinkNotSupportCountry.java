/*
 * Tells the user that a deep-linked station is not available, with a single button that closes the
 * dialog. Outside touches and back presses do not close it, so the button is the only way out.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;

public class DeepLinkNotSupportCountry extends OKDialog {
	private Button mPosBtn;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);

        //Title
        getTitle().setText(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name));

        //Message
        getMessage().setText(R.string.mr_station_not_available_deep_link);

        //Buttons
        mPosBtn = getPositiveButton();
        mPosBtn.setText(R.string.mr_yes_positive_button);
        mPosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing is all the button does; nothing else is notified.
                dialog.dismiss();
            }
        });

        setCancelable(false);

		return dialog;
	}
}
