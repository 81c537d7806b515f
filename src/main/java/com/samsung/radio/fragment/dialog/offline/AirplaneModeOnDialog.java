/*
 * Warns that airplane mode is on and offers to open the system airplane-mode settings.
 * onCreateDialog builds the dialog, keeps it in mRet and registers a receiver for airplane-mode
 * changes. The receiver and onResume both re-check the current mode and dismiss the dialog once
 * airplane mode is off, and onDismiss unregisters the receiver. Any cancel, from the negative
 * button or otherwise, sends the player exit broadcast through onCancel.
 */
package com.samsung.radio.fragment.dialog.offline;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.YesNoDialog;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

/**
 * Show warning dialog that airplane mode is on and suggest user to turn it off
 * in order to enable offline mode
 *
 */
public class AirplaneModeOnDialog extends YesNoDialog {

    private static final String LOG_TAG = "AirplaneModeOnDialog";
    /**
     * Holds the built dialog so the receiver, onResume and the button listener can close it; it is
     * null until onCreateDialog runs, which is why both dismiss paths check it first.
     */
    private Dialog mRet = null;

    private BroadcastReceiver mAirplaneModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(LOG_TAG, "AirplaneModeReceiver", "onReceive.");
            // Other actions are ignored; the change event alone is not used to tell which way the
            // mode flipped, so the current state is queried again.
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                boolean airplaneModeOff = !ToastHelper.isAirplaneModeOn(mCtx);
                if (airplaneModeOff && mRet != null) {
                    mRet.dismiss();
                }
            }
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see
     * com.samsung.radio.fragment.dialog.YesNoDialog#onCreateDialog(android.
     * os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        mRet = super.onCreateDialog(savedInstance);
        // Stops a stray touch outside from cancelling the dialog, which would send the exit
        // broadcast.
        mRet.setCanceledOnTouchOutside(false);

        getTitle().setText(R.string.mr_airplane_mode_on_dialog_title);
        getMessage().setText(R.string.mr_airplane_mode_on_dialog_content);
        Button cancelBtn = getNegativeButton();
        cancelBtn.setText(R.string.mr_negative_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel rather than dismiss, so the call goes through onCancel and sends the exit
                // broadcast.
                mRet.cancel();
            }
        });

        Button disablebtn = getPositiveButton();
        disablebtn.setText(R.string.mr_disabled_positive_bnt);
        disablebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent airplaneSettings = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                // NEW_TASK lets the settings screen start even when mCtx is not an Activity, and
                // SINGLE_TOP avoids stacking a second copy if it is already on top.
                airplaneSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                try {
                    mCtx.startActivity(airplaneSettings);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The receiver is registered on each onCreateDialog call; onDismiss is the only place that
        // removes it.
        mCtx.registerReceiver(mAirplaneModeReceiver, filter);

        return mRet;
    }

    @Override
    public void onResume() {

        super.onResume();

        // airplane mode may have been turned off in the meantime
        if (!ToastHelper.isAirplaneModeOn(mCtx) && mRet != null) {
            mRet.dismiss();
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Intent exitIntent = new Intent("com.samsung.radio.service.player.exit");
        // The exit broadcast goes out after the base cancel handling; onDismiss still runs
        // afterwards and unregisters the receiver.
        BroadcastHelper.sendWithFlags(mCtx, exitIntent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregistering before super means no airplane-mode event reaches a dialog that is being
        // torn down.
        mCtx.unregisterReceiver(mAirplaneModeReceiver);
        super.onDismiss(dialog);
    }
}
