/*
 * Abstract OK dialog that uses a layout with a checkbox, hides the message divider line, and hands
 * the checkbox to subclasses through getCheckbox.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.samsung.radio.cn.R;

public abstract class OKCheckboxDialog extends OKDialog {
    private CheckBox mCheckbox;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        View line = dialog.findViewById(R.id.mr_message_divider_line);
        line.setVisibility(View.GONE);

        // Found in the layout returned by getLayoutId; before onCreateDialog runs, getCheckbox
        // returns null.
        mCheckbox = (CheckBox) dialog.findViewById(R.id.mr_checkbox);

        return dialog;
    }

    @Override
    int getLayoutId() {
        return R.layout.mr_fragment_ok_checkbox_dialog;
    }

    protected CheckBox getCheckbox() {
        return mCheckbox;
    }
}
