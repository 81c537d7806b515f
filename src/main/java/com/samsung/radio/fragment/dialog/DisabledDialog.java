/*
 * Tells the user that an app is disabled and offers to open that app's system settings page. The
 * context and package name come only through the two-argument constructor, and the app label is
 * looked up from them to fill the title and message. The positive button closes the dialog and
 * then starts the application-details settings screen for that package.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.ToastHelper;

/**
 * A subclass of DialogFragment that displays a dialog to inform that an app is disabled
 * 
 *
 */
public class DisabledDialog extends YesNoDialog {

	private Context mContext;
	
	/**
	 * Used both for the label lookup and to build the package URI for the settings screen.
	 */
	private String mPackageName;
	
	public DisabledDialog() {
	}
	
	public DisabledDialog(Context context, String packageName) {
		mContext = context;
		mPackageName = packageName;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        String appName = ToastHelper.getAppLabel(mContext, mPackageName);		
        // When no label is found, the title and message keep whatever text the base layout holds.
        if (appName != null) {
	        // Title
	        getTitle().setText(String.format(getString(R.string.mr_disabled_title), appName));
	        
	        // Message
	        getMessage().setText(String.format(getString(R.string.mr_disabled_msg), appName, appName));
        }
        
        // Buttons
        Button negativeBtn = getNegativeButton();
        negativeBtn.setText(R.string.mr_negative_button);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
         	   dialog.dismiss();
            }
        });

        Button positiveBtn = getPositiveButton();
        positiveBtn.setText(R.string.mr_disabled_positive_bnt);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	
            	Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mPackageName));
            	// NEW_TASK is set because the activity is started from mContext, which is not
            	// necessarily an Activity.
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
            }
        });

        return dialog;
    }
    
}
