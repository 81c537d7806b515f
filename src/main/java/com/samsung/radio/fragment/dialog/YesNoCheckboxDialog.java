package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.samsung.radio.cn.R;

/**
 * Yes/no dialog with an additional checkbox
 */
public abstract class YesNoCheckboxDialog extends YesNoDialog {

    private CheckBox mCheckbox;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // This will effectively mean there is no line between the topic and the checkbox
        dialog.findViewById(R.id.mr_message_divider_line).setVisibility(View.GONE);

        // Subclasses can read the checkbox only after onCreateDialog; before that getCheckbox
        // returns null.
        mCheckbox = (CheckBox)dialog.findViewById(R.id.mr_checkbox);
        return dialog;
    }

    @Override
    int getLayoutId() {
        return R.layout.mr_fragment_yes_no_checkbox_dialog;
    }

    protected CheckBox getCheckbox() {
        return mCheckbox;
    }
}
