/*
 * Confirmation dialog about an expired personal station, with fixed title, message and OK label. A
 * positive click calls the listener if one is set; otherwise it sends a broadcast with permission,
 * and in both cases it dismisses afterwards.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;

public class ExpiredPersonalStationDialog extends OKDialog{
	
    /**
     * When null, the positive click falls back to the permission-protected broadcast.
     */
    private ExpiredPersonalStationDialogListener mLstnr;

	public ExpiredPersonalStationDialog(){
		super();
	}
	
    public interface ExpiredPersonalStationDialogListener{
        public void onDialogPositiveClick();
    }
	
	@Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {    	
		final Dialog ret = super.onCreateDialog( savedInstanceState );
		final TextView title = getTitle();
		title.setText( R.string.mr_confirm_remove_my_station_dialog_title );
		final TextView message = getMessage();  
		message.setText(  R.string.mr_confirm_remove_my_station_dialog_message_90days_expiration );
		
		final Button mPosBtn = getPositiveButton();
		mPosBtn.setText( R.string.mr_yes_positive_button );
		mPosBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The callback or broadcast runs before the dialog is dismissed.
				if( mLstnr != null ) {
					mLstnr.onDialogPositiveClick();
				}
				else{
					Intent sendIntent = new Intent( "com.samsung.radio.fragment.dialog.ConfirmRemoveMyStationDialog" );
					BroadcastHelper.sendWithPermission( MusicRadioApp.getAppContext(), sendIntent );
				}
				
				ret.dismiss();
			}
		} );			
		
		return ret;        
	}	
	
    /**
     * Must be set before the user clicks, because the click handler reads the field when it runs.
     */
    public void setExpiredPersonalStationDialogListener( ExpiredPersonalStationDialogListener lstnr ) {
        mLstnr = lstnr;
    }
	
}
