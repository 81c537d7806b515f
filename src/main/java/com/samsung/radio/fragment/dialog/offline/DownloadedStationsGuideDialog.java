/*
 * Shows a one-time guide about downloading stations. show reads a stored "do not show" flag and
 * skips display once it is true. onCreateDialog sets that flag, so after the first dialog is
 * built, later show calls display nothing. The single button only dismisses the dialog.
 */
package com.samsung.radio.fragment.dialog.offline;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.OKDialog;
import com.samsung.radio.prefs.PreferencesHelper;

/**
 * The one time dialog shown to the user when first enabling offline mode, to
 * explain the user what to do next in case haven't downloaded any stations
 *
 */

public class DownloadedStationsGuideDialog extends OKDialog {

    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag defaults to false, so the guide is shown when nothing has been stored yet.
        boolean isShown = !PreferencesHelper.getBoolean2(
                "com.samsung.radio.dialog.download_stations_guide_dialog_do_not_show", false);

        if (isShown) {
            super.show(manager, tag);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.samsung.radio.fragment.dialog.OKDialog#onCreateDialog(android.
     * os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {

        final Dialog ret = super.onCreateDialog(savedInstance);
        // Outside touches are ignored, so the guide closes through its button rather than through
        // a stray tap.
        ret.setCanceledOnTouchOutside(false);
        String tille = getString(R.string.mr_download_station);
        getTitle().setText(tille);
        String message = getString(R.string.mr_downloaded_stations_guide_dialog_content);
        getMessage().setText(message);

        Button mPositiveButton = getPositiveButton();
        mPositiveButton.setText(R.string.mr_yes_positive_button);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ret.dismiss();

            }
        });

        // hide guider dialog
        PreferencesHelper.putBoolean2("com.samsung.radio.dialog.download_stations_guide_dialog_do_not_show", true);
        return ret;
    }
}
