package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import com.samsung.radio.cn.R;

/**
 * Basic yes/no dialog that has a second button placed next to the "yes" button
 */
public abstract class YesNoDialog extends OKDialog {

    private Button mNegBtn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The layout from getLayoutId must include this button id; overrides returning a layout
        // without it make setAllCaps throw.
        mNegBtn = (Button)dialog.findViewById(R.id.mr_dialog_negative_button);
        mNegBtn.setAllCaps(true);

        return dialog;
    }

    @Override
    int getLayoutId() {
        return R.layout.mr_fragment_yes_no_dialog;
    }


    /**
     * Returns the negative button of the dialog for manipulation
     *
     * @return the negative button of this dialog
     */
    protected Button getNegativeButton() {
        // Null until onCreateDialog has run.
        return mNegBtn;
    }
}
