/*
 * Tells the user that no stations were downloaded. It switches the app out of offline mode as soon
 * as the dialog is built, before the user presses anything. The single button only closes the
 * dialog by cancelling it.
 */
package com.samsung.radio.fragment.dialog.offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.OKDialog;
import com.samsung.radio.offline.OfflineManager;

/**
 * To be shown the user that he has not selected any stations for download so
 * the application will remain online.
 *
 */

public class NoStationsDownloadedDialog extends OKDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {

        final Dialog ret = super.onCreateDialog(savedInstance);
        ret.setCanceledOnTouchOutside(false);

        getTitle().setText(R.string.mr_no_stations_downloaded_dialog_title);
        getMessage().setText(R.string.mr_no_stations_downloaded_dialog_content);
        Button goOnlineBtn = getPositiveButton();
        goOnlineBtn.setText(R.string.mr_dialog_btn_exit_offline_mode);
        goOnlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ret.cancel();
            }
        });
        // Offline mode is turned off inside onCreateDialog itself, so it happens however the
        // dialog is later closed; null is passed as the second argument to setOfflineMode.
        OfflineManager mgr = OfflineManager.getInstance();
        mgr.setOfflineMode(false, null);
        return ret;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
