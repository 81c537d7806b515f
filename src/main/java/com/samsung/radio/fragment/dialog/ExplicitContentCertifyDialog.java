/*
 * Age-certification prompt whose text depends on a certification state string. "0" shows a verify
 * message formatted with the age-limit preference (default 18), "-1" shows an expiry message, and
 * any other value is only logged. The state is saved in onSaveInstanceState and restored in
 * onCreateDialog, so an instance rebuilt through the no-argument constructor keeps it. The
 * positive click handler comes from the caller and is not saved.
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
import com.samsung.radio.util.Logger;

/**
 * Dialog for Explicit Content
 */
public class ExplicitContentCertifyDialog extends YesNoDialog {
	private static final String LOG_TAG = "ExplicitContentCertifyDialog";
	private Dialog mRet;
	private OnClickListener mPosBtnClickListnr;
	private String mCertifiedState = null;
	private static final String KEY_CERTIFIED_STATE = "certified_state";

	/**
	 * This constructor leaves mCertifiedState null; instances recreated by the framework restore it
	 * from the saved instance state in onCreateDialog.
	 */
	public ExplicitContentCertifyDialog() {
		Logger.debug(LOG_TAG, "ExplicitContentCertifyDialog()", "empty constructure" );
	}
	
	public ExplicitContentCertifyDialog(String certifiedState) {
		super();
		Logger.debug(LOG_TAG, "ExplicitContentCertifyDialog(String certifiedState)", "certifiedState : "+certifiedState );
		mCertifiedState = certifiedState;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mRet = super.onCreateDialog(savedInstanceState);
		// The saved value is used only when the constructor did not already set a state.
		if (mCertifiedState == null && savedInstanceState != null) {
			mCertifiedState = savedInstanceState.getString(KEY_CERTIFIED_STATE);
		}
		
		if(mCertifiedState == null){
			// With no state from either source, no dialog is built and null is returned.
			return null;
		}
		else{			
			// The age limit comes from preferences with a default of 18, so with no stored value
			// the title format receives 18.
			int ageLimit = PreferencesHelper.getInt2("com.samsung.radio.settings.agelimit", 18);
			final TextView title = getTitle();
			title.setText(String.format(getString(R.string.mr_settings_explicit_content), ageLimit));
	        final TextView message = getMessage();
	        
	        if ("0".equals(mCertifiedState)) {
	        	Logger.debug(LOG_TAG, "onCreateDialog(Bundle savedInstanceState)", "UserInfo : IS_CERTIFIED_NO" );
	        	// This reads the same preference again, with the same default, for the verify
	        	// message.
	        	message.setText(String.format(getString(R.string.mr_settings_explicit_verify), PreferencesHelper.getInt2("com.samsung.radio.settings.agelimit", 18)));
	        } else if ("-1".equals(mCertifiedState)) {
	        	Logger.debug(LOG_TAG, "onCreateDialog(Bundle savedInstanceState)", "UserInfo : IS_CERTIFIED_EXPIRED" );
	        	message.setText(R.string.mr_settings_explicit_certification_expired);
	        } else {
	        	Logger.debug(LOG_TAG, "onCreateDialog(Bundle savedInstanceState)", "UserInfo : "+mCertifiedState );
	        }
	        final Button mPosBtn = getPositiveButton();
	        mPosBtn.setText(R.string.mr_yes_positive_button);
	        // The listener is read at creation time, so it must be set before the dialog is
	        // created; if it is null, the button has no click action.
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
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This is the only state written here, so the listener set through
		// setPostiveButtonOnClickListener does not survive recreation.
		outState.putString(KEY_CERTIFIED_STATE, mCertifiedState);
	}

	public void setPostiveButtonOnClickListener(OnClickListener listener){
		mPosBtnClickListnr = listener;
	}

}
