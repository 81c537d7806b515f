/*
 * Shows a Samsung account sign-in prompt that the user cannot dismiss with the back key or by
 * touching outside it. Callers set the positive and negative click listeners. onCreateDialog then
 * fills the title and message from the mapped app name and wires both buttons. The positive
 * listener is read only once, at creation, so it must be set before the dialog is created; the
 * negative listener is read at each click.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;

/**
 * Dialog asking the user to sign in to the Samsung account. Can not be cancelable.
 *
 */
public class MandatorySASignInDialog extends YesNoDialog {
    /** LOG_TAG */
    public static final String LOG_TAG = "MandatorySASignInDialog";

    /**
     * Only the context constructor sets this; the framework constructor leaves it null.
     */
    private Context mContext = null;
    private View.OnClickListener mPosBtnClickListnr = null;
    private View.OnClickListener mNegaBtnClickListnr = null;

    /**
     * default constructor for framework construction
     */
    public MandatorySASignInDialog() {
    }

    /**
     * Constructor with context
     *
     * @param context
     */
    public MandatorySASignInDialog(Context context) {
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Set cancellable
        this.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);
        
        // Keeps this fragment instance, and with it both listener fields, when the activity is
        // recreated. Without this, the framework would rebuild the dialog through the default
        // constructor with no listeners.
        this.setRetainInstance(true);

        // The app name resource id is mapped through the feature singleton before lookup. The same
        // name fills the title and both placeholders of the message format.
        String msg_app_name = getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name));
        
        // Set title
        TextView title = getTitle();
        title.setText(msg_app_name);

        // Set message
        TextView message = getMessage();
        String connected_msg = String.format(getString(R.string.mr_mandatory_sa_signin_text), msg_app_name, msg_app_name);
        message.setText(connected_msg);
        
        // Set negative Button
        Button negativeButton = getNegativeButton();
        negativeButton.setText(R.string.mr_negative_button);
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no caller listener, the No button falls back to cancelling the dialog.
                if (mNegaBtnClickListnr != null)
                    mNegaBtnClickListnr.onClick(v);
                else
                    dialog.cancel();
            }
        });

        // Set positive Button
        Button positiveButton = getPositiveButton();
        positiveButton.setText(R.string.mr_settings_account_signin);
        // Passes the field's value at creation time. A listener set after this point is not seen
        // by the button, and a null one leaves the button without a click action.
        positiveButton.setOnClickListener(mPosBtnClickListnr);

        return dialog;
    }

    /********************************************************
     * Postive button click event listener.
     *********************************************************/
    public void setPositiveButtonOnClickListener(View.OnClickListener listener) {
        mPosBtnClickListnr = listener;
    }
    
    public void setNegativeButtonOnClickListener(View.OnClickListener listener) {
    	mNegaBtnClickListnr = listener;
    }
}
