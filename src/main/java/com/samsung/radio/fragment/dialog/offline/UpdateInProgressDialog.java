/*
 * Warns that a download is in progress and lets the user either stay online or go offline. The
 * caller must supply the go-offline action through setPositiveButtonOnClickListener before the
 * dialog is created; without it, onCreateDialog returns null. The dialog dismisses itself in
 * onStop, so it does not outlive the visible screen.
 */
package com.samsung.radio.fragment.dialog.offline;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.YesNoDialog;

/**
 * Show download in progress warning and may go offline if requested.
 *
 */
public class UpdateInProgressDialog extends YesNoDialog {
    public static final String LOG_TAG = "UpdateInProgressDialog";
    /**
     * Set only through the setter and kept in neither arguments nor saved state, so an instance
     * rebuilt by the framework has it null and returns no dialog.
     */
    private View.OnClickListener mPosBtnClickListnr = null;

    @Override
    public void onStop() {
        super.onStop();
        // The state-loss variant is used because onStop can come after state is saved, when a
        // plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        final Dialog ret = super.onCreateDialog(savedInstance);

        if (mPosBtnClickListnr == null) {
            return null;
        }
        setDismissAfterSignOut(true);

        getTitle().setText(R.string.mr_update_in_progress_dialog_title);
        getMessage().setText(R.string.mr_update_in_progress_dialog_content);
        Button cancelBtn = getNegativeButton();
        cancelBtn.setText(R.string.mr_dialog_btn_stay_online);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Staying online only cancels the dialog; the caller's listener is never invoked
                // on this path.
                ret.cancel();
            }
        });

        Button goOfflineBtn = getPositiveButton();
        goOfflineBtn.setText(R.string.mr_dialog_btn_go_offline);
        goOfflineBtn.setOnClickListener(mPosBtnClickListnr);

        return ret;
    }

    public void setPositiveButtonOnClickListener(View.OnClickListener listener) {
        mPosBtnClickListnr = listener;
    }

}
