/*
 * Sign-in prompt shown before explicit content can be enabled. Its title and message are formatted
 * with the age-limit preference (default 18), and its positive button runs a listener supplied by
 * the caller. Its negative button only dismisses.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.prefs.PreferencesHelper;

/**
 * Dialog for Explicit Content
 */
public class ExplicitContentLoginDialog extends YesNoDialog {
	private Dialog mRet;
	private OnClickListener mPosBtnClickListnr;	

	public ExplicitContentLoginDialog() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mRet = super.onCreateDialog(savedInstanceState);
		
		// Without a positive listener (one rebuilt after a configuration change has lost it) the
		// dialog closes at once; the settings row that opened it opens it again.
		if(mPosBtnClickListnr == null){
			dismissAllowingStateLoss();
			return mRet;
		}
		else {
			// The age limit is read once and used in both the title and the message formats.
			int ageLimit = PreferencesHelper.getInt2("com.samsung.radio.settings.agelimit", 18);
			final TextView title = getTitle();
			title.setText(String.format(getString(R.string.mr_settings_explicit_content), ageLimit));
	        final TextView message = getMessage();
	        message.setText(String.format(getString(R.string.mr_settings_explicit_signin_required), ageLimit));
	        final Button mPosBtn = getPositiveButton();
	        mPosBtn.setText(R.string.mr_settings_account_signin);
	        // The caller's listener decides what signing in does; this class adds no dismiss to
	        // it.
	        mPosBtn.setOnClickListener(mPosBtnClickListnr);		
	        Button mNegBtn = getNegativeButton();
	        mNegBtn.setText(R.string.mr_negative_button);
	        mNegBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mRet.dismiss();					
				}
			});				
	        return mRet;
		}
		
	}
	/**
	 * The listener is read only in onCreateDialog, so it must be set before the dialog is shown.
	 */
	public void setPostiveButtonOnClickListener(OnClickListener listener){
		mPosBtnClickListnr = listener;
	}
	
}
