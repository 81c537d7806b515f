/*
 * Greets the user on entering offline mode. It shows a fixed title and message, a "don't show
 * again" checkbox and a single button that closes the dialog. The checkbox state is not read or
 * stored anywhere in this class.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.samsung.radio.cn.R;

/**
 * A subclass of DialogFragment that displays a welcome dialog for offline mode
 * 
 *
 */
public class DownloadedStationsStartDialog extends OKCheckboxDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		getTitle().setText("Offline mode");
		getMessage().setText("Welcome to Offline mode. You have N stations saved to play without a network connection.");
		
		//Checkbox
        CheckBox if_you_dont_want_to_see_agin = getCheckbox();
        if_you_dont_want_to_see_agin.setText(R.string.mr_dont_show_checkbox);
        // The listener ignores every change, so checking the box has no effect here.
        if_you_dont_want_to_see_agin.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                //Not handled
            }
        });
        
        //Buttons
        Button positiveBtn = getPositiveButton();
        positiveBtn.setText(R.string.mr_yes_positive_button);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without reading the checkbox.
                dialog.dismiss();
            }
        });
		
		return dialog;
	}

}
