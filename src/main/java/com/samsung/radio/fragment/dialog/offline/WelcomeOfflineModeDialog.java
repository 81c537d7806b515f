/*
 * Welcomes the user to offline mode once. show checks a stored "do not show" flag, and
 * onCreateDialog sets it, so only the first created dialog appears and later show calls are
 * skipped. The message depends on the synced-station count read from the provider: a formatted
 * count when there is more than one station, and a singular text otherwise. The single button just
 * dismisses the dialog.
 */
package com.samsung.radio.fragment.dialog.offline;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.OKDialog;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;

/**
 * The one time dialog shown to the user when first enabling offline mode.
 *
 */

public class WelcomeOfflineModeDialog extends OKDialog {

    @Override
    public void show(FragmentManager manager, String tag) {

        // this preference will control whether to show the
        // WelcomeOfflineModeDialog
        boolean isShown = !PreferencesHelper.getBoolean2(
                "com.samsung.radio.dialog.welcome_offline_mode_dialog_do_not_show", false);

        if (isShown) {
            super.show(manager, tag);
        }
    }

    public WelcomeOfflineModeDialog() {
        super();

    }

    public WelcomeOfflineModeDialog(Activity activity) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.samsung.radio.fragment.dialog.OKDialog#onCreateDialog(android.
     * os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {

        final Dialog ret = super.onCreateDialog(savedInstance);
        // Outside touches are ignored, so the welcome closes only through its button.
        ret.setCanceledOnTouchOutside(false);
        String tille = getString(R.string.mr_welcome_offline_mode_dialog_title);
        getTitle().setText(tille);
        String message;
        // The count is read through RadioContract.OfflineStations using mCtx each time the dialog
        // is built.
        int syncedStationsCount = RadioContract.OfflineStations.getSyncedStationCount(mCtx);
        // For example, 3 synced stations puts 3 into the plural text, while a count of 1, or 0,
        // falls through to the single-station text.
        if (syncedStationsCount > 1) {
            message = String.format(getString(R.string.mr_welcome_offline_mode_dialog_content),
                    syncedStationsCount);
        } else {
            message = getString(R.string.mr_welcome_offline_mode_dialog_content_single);
        }
        getMessage().setText(message);

        Button mPositiveButton = getPositiveButton();
        mPositiveButton.setText(R.string.mr_yes_positive_button);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ret.dismiss();

            }
        });

        // don't show this dialog again
        PreferencesHelper.putBoolean2("com.samsung.radio.dialog.welcome_offline_mode_dialog_do_not_show", true);
        return ret;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

}
