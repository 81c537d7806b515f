/*
 * Tells the user that a chosen station name is already in use, showing the name passed in the
 * fragment arguments. The positive button runs an optional caller listener first and then closes
 * the dialog.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;

public class DuplicateStationNameDialog extends OKDialog {

	public static final String DUPLICATE_STATION_NAME_KEY = "DUPLICATE_STATION_NAME_KEY";
	
	private View.OnClickListener mPosClickLstnr;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Title
        getTitle().setText(R.string.mr_duplicate_staton_name_title);
        // Message
	    String duplicateName = getArguments().getString(DUPLICATE_STATION_NAME_KEY);
        // If the key is missing, the name is null and is formatted as the text "null".
        getMessage().setText( String.format( getString( R.string.mr_rename_station_duplicate_name_message ), duplicateName ) );

        //Buttons
        Button positiveBtn = getPositiveButton();
        positiveBtn.setText(R.string.mr_yes_positive_button);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	// The listener is optional; the dismiss always follows it.
            	if ( mPosClickLstnr != null ) {
            		mPosClickLstnr.onClick( v );
            	}
                dialog.dismiss();
            }
        });
        return dialog;
    }
	
	/**
	 * Sets click listener for positive button.
	 * @param l click listener
	 */
	public void setPositiveButtonOnClickListener( View.OnClickListener l ) {
		mPosClickLstnr = l;
	}
	
}
