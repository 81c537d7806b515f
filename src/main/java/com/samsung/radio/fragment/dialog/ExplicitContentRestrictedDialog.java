/*
 * Single-button notice that explicit content is restricted. Its message is formatted with the
 * age-limit preference (default 18), and OK only dismisses.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.prefs.PreferencesHelper;

/**
 * Dialog for Explicit Content
 */
public class ExplicitContentRestrictedDialog extends OKDialog {

	public ExplicitContentRestrictedDialog() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog ret = super.onCreateDialog(savedInstanceState);
		final TextView title = getTitle();
		// The title resource is set as is, without formatting it with the age limit.
		title.setText(R.string.mr_settings_explicit_content);
        final TextView message = getMessage();
        // If no age limit is stored, the message format receives 18.
        message.setText(String.format(getString(R.string.mr_settings_explicit_restricted), PreferencesHelper.getInt2("com.samsung.radio.settings.agelimit", 18)));
        
        final Button mPosBtn = getPositiveButton();
        mPosBtn.setText(R.string.mr_yes_positive_button);
        mPosBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ret.dismiss();
			}
		});		
        
		return ret;
		
	}
	
}
