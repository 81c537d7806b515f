/*
 * Customize Dial prompt that stores its mode in its arguments when created and builds its text
 * from that mode in onCreateDialog. On OK it closes itself and asks the host activity to open the
 * Customize Dial drawer page, so the host must implement OnJumpToDrawerMenuListener.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;

/**
 * Sends the user to Customize Dial: either as the first-run dial setup guide or because the dial
 * has to be set up again (no genre left on it). It cannot be cancelled.
 */
public class ResetDialDialog extends OKDialog {

    private static final String ARG_GUIDE_GENRE_SETTING = "ARG_GUIDE_GENRE_SETTING";

    /**
     * The mode goes in the arguments so it survives the dialog being recreated.
     */
    public static ResetDialDialog newInstance(boolean isGuideSetting) {
        ResetDialDialog dialog = new ResetDialDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_GUIDE_GENRE_SETTING, isGuideSetting);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * @return true when shown as the dial setup guide, false when the dial must be reset
     */
    public boolean getDialogTypeGuideGenreSetting() {
        // Without arguments this reads false, so the reset message is shown.
        return getArguments() != null && getArguments().getBoolean(ARG_GUIDE_GENRE_SETTING);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside touches do not close it; the OK button's handler dismisses it.
        setCancelable(false);

        getTitle().setText(R.string.mr_customize_dial_dialog_title);
        getMessage().setText(getDialogTypeGuideGenreSetting()
                ? R.string.mr_customize_dial_dialog_message : R.string.mr_customised_dial_required);

        Button positiveBtn = getPositiveButton();
        positiveBtn.setText(R.string.mr_customize_dial_dialog_positive_button);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed first, then the host is asked to jump; the cast throws
                // ClassCastException if the host does not implement the listener.
                dialog.dismiss();

                Bundle args = new Bundle();
                args.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);
                ((OnJumpToDrawerMenuListener) mCtx).onJumpToDrawerMenuRequested(
                        OnJumpToDrawerMenuListener.DrawerMenu.CUSTOMIZE_DIAL, args);
            }
        });

        return dialog;
    }
}
