/*
 * Warns about data usage and must be answered: outside touches and back presses do not close it,
 * and the fragment is retained across configuration changes. Callers set the button behavior
 * through the setters before the dialog is built. The negative button falls back to cancel when no
 * listener is set. Cancelling sets result code 5 on the host activity and finishes it, and, when a
 * context was passed in, sends the playback service its exit command.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.service.playback.PlaybackService;

/**
 * A subclass of DialogFragment that displays a dialog to warn user of data usage
 * 
 *
 */
public class DataUsageWarningDialog extends YesNoDialog {

    public static final String LOG_TAG = DataUsageWarningDialog.class.getSimpleName();

    // Listeners
    private View.OnClickListener mPosBtnClickListnr = null;
    /**
     * Read on each negative click, so it can be changed after the dialog is built.
     */
    private View.OnClickListener mNegaBtnClickListnr = null;
    /**
     * Set only by the one-argument constructor; when it is null, onCancel skips the service exit
     * command.
     */
    private Context mContext = null;

    public DataUsageWarningDialog(){
    }

    public DataUsageWarningDialog(Context context){
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With cancelable false, back presses do not cancel, so onCancel is reached through the
        // negative button's fallback.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Keeps this instance, and with it the listeners and context held in its fields, across
        // configuration changes.
        this.setRetainInstance(true);

        // Title
        getTitle().setText(R.string.mr_data_usage_warning_title);

        // Message
        if ("com.samsung.radio.cn".equals(mCtx.getPackageName())) {
            // Check for flavour
            getMessage().setText(R.string.mr_data_usage_warning_msg_cn);
        } else {
            getMessage().setText(R.string.mr_data_usage_warning_msg);
        }

        // Buttons
        Button negativeBtn = getNegativeButton();
        negativeBtn.setText(R.string.mr_negative_button);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mNegaBtnClickListnr != null ) {
                    mNegaBtnClickListnr.onClick(v);
                } else {
                    // This fallback is what triggers onCancel below.
                    dialog.cancel();
                }
            }
        });

        Button positiveBtn = getPositiveButton();
        positiveBtn.setText(R.string.mr_data_usage_warning_positive_bnt);
        // Read once here, so the positive listener must be set before the dialog is created; with
        // a null listener the positive button does nothing and the dialog stays shown.
        positiveBtn.setOnClickListener( mPosBtnClickListnr );

        return dialog;
    }

    /**
     * Set a click listener for negative(not agree) button
     * @param listener click listener object
     */
    public void setNegativeButtonOnClickListener(View.OnClickListener listener) {
        mNegaBtnClickListnr = listener;
    }

    /**
     * Set a click listener for positive(agree) button
     * @param listener click listener object
     */
    public void setPositiveButtonOnClickListener(View.OnClickListener listener) {
        mPosBtnClickListnr = listener;
    }

    /**
     * Returns the click listener for positive(agree) button
     */
    public View.OnClickListener getPositiveButtonOnClickListener() {
        return mPosBtnClickListnr;
    }

    /**
     * Returns the click listener for negative(not agree) button
     */
    public View.OnClickListener getNegativeButtonOnClickListener() {
        return mNegaBtnClickListnr;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Intent intent = getActivity().getIntent();
        // Result code 5 is returned together with the activity's own launch intent.
        getActivity().setResult(5, intent);
        getActivity().finish();
        if (null != mContext) {
        	Intent serviceIntent = new Intent(mContext, PlaybackService.class);
        	// The service acts on this action string, so the string must match what
        	// PlaybackService handles.
        	serviceIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_EXIT");
        	mContext.startService(serviceIntent);
        }
    }
}
