/*
 * Two-button notice that the favorites limit has been reached. The message is formatted with the
 * number 500. The negative button cancels the dialog, and the positive button calls the optional
 * listener and then dismisses.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;

/**
 * Dialog shown when the favorites limit is reached
 */
public class FavoritesLimitReachedDialog extends YesNoDialog {
	
	public static final String LOG_TAG = "FavoritesLimitReachedDialog";
	
    private FavoritesLimitReachedDialogListener mListener;
	
	public interface FavoritesLimitReachedDialogListener {
	    public void onDialogPositiveClick( FavoritesLimitReachedDialog dialog );
	}

    public FavoritesLimitReachedDialog() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog ret = super.onCreateDialog(savedInstanceState);
		final TextView title = getTitle();
		final TextView message = getMessage();
		title.setText(getActivity().getResources().getString(R.string.mr_favorite_limit_title));
		message.setMovementMethod(LinkMovementMethod.getInstance());
	    // The limit shown is the literal 500 passed to the format string, not a value read from
	    // elsewhere.
	    message.setText(String.format(getActivity().getResources().getString(R.string.mr_favorite_limit_text), 500));
		
        Button mNegBtn = getNegativeButton();
        mNegBtn.setText(R.string.mr_negative_button);
        mNegBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so the dialog's cancel handling also runs for the
                // negative button.
                ret.cancel();
            }
        });

        final Button mPosBtn = getPositiveButton();
        mPosBtn.setText(R.string.mr_yes_positive_button);
        mPosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the positive button only closes the dialog.
                if(mListener != null) {
                    mListener.onDialogPositiveClick( FavoritesLimitReachedDialog.this );
                }
                ret.dismiss();
            }
        });

        return ret;
	}
	
	public void setFavoritesLimitReachedDialogListener(FavoritesLimitReachedDialogListener listener) {
	    mListener = listener;
	}
}
