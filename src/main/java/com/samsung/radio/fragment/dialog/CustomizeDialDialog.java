/*
 * Confirms that the user wants to customize the dial. On yes, it closes itself and asks the host
 * activity to open the customize-dial drawer menu. The host must implement
 * OnJumpToDrawerMenuListener, because the positive click casts mCtx to that interface.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;

/**
 * A subclass of DialogFragment that displays confirmation dialog of customize my dial
 *
 */
public class CustomizeDialDialog extends YesNoDialog {

    public static final String LOG_TAG = CustomizeDialDialog.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        // Only delegates; mCtx, used in the positive click, is not set in this class.
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Title
        getTitle().setText(R.string.mr_customize_dial_dialog_title);

        // Message
        getMessage().setText(R.string.mr_customize_dial_dialog_message);

        // Buttons
        Button negativeBtn = getNegativeButton();
        negativeBtn.setText(R.string.mr_negative_button);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button positiveBtn = getPositiveButton();
        positiveBtn.setText(R.string.mr_customize_dial_dialog_positive_button);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed before the jump request, so the drawer is asked to open while the
                // dialog is already closing.
                dialog.dismiss();

                Bundle args = new Bundle();
                // The key is a plain string passed with CUSTOMIZE_DIAL, so it must match the key
                // the listener reads from the bundle.
                args.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);
                ((OnJumpToDrawerMenuListener) mCtx).onJumpToDrawerMenuRequested(
                        OnJumpToDrawerMenuListener.DrawerMenu.CUSTOMIZE_DIAL, args);
            }
        });

        return dialog;
    }
}
