/*
 * Warns, for a deep link, that a genre is not on the dial, and offers to customise the dial. The
 * positive button dismisses the dialog and, if a callback was set with setDrawerMenuCallback,
 * requests the customize dial drawer menu. The negative button only dismisses. The genre name
 * comes from the constructor and is formatted into the message.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;

// ////////////////////////////////////////
/*
 * deep link dialog
 */
// ////////////////////////////////////////
public class WarningNotVisibleStation extends YesNoDialog {
    private OnJumpToDrawerMenuListener mCallBack = null;
    /**
     * This defaults to empty so the no-argument constructor still formats a message. The name is
     * kept only in this field, not in the arguments bundle, so an instance the framework rebuilds
     * shows an empty name.
     */
    private String mGenreName = "";

    public WarningNotVisibleStation() {
    }

    public WarningNotVisibleStation(String genreName) {
        mGenreName = genreName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        getTitle().setText(R.string.mr_deep_link_add_genre);
        getMessage().setText(String.format(getString(R.string.mr_deep_link_add_dial_try_again), mGenreName));

        Button positiveBtn = getPositiveButton();
        positiveBtn.setText(R.string.mr_deep_link_customise_dial);
        positiveBtn.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // If no callback was set, the button only closes the dialog.
                        if (mCallBack != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);
                            mCallBack.onJumpToDrawerMenuRequested(OnJumpToDrawerMenuListener.DrawerMenu.CUSTOMIZE_DIAL, bundle);
                        }
                    }
                });

        Button negBtn = getNegativeButton();
        negBtn.setText(R.string.mr_negative_button);
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        return dialog;
    }

    public void setDrawerMenuCallback(OnJumpToDrawerMenuListener callBack) {
        mCallBack = callBack;
    }
}
