/*
 * Reports that no stations were updated and fills in its content only while the main activity's
 * start-side drawer is open. It is closed by its button, and the base dialog is also told to close
 * it on sign-in or sign-out.
 */
package com.samsung.radio.fragment.dialog.offline;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.OKDialog;

public class NoStationsUpdatedDialog extends OKDialog {

    public static final String LOG_TAG = "NoStationsUpdatedDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {

        final Dialog ret = super.onCreateDialog(savedInstance);

        // Show dialog only when side-menu is opened
        if (!((MusicRadioMainActivity) mCtx).isDrawerOpen(Gravity.START)) {
            return null;
        }
        // Both flags are handed to the base dialog, which acts on them when the account state
        // changes.
        setDismissAfterSignIn(true);
        setDismissAfterSignOut(true);

        getTitle().setText(R.string.mr_no_stations_updated_dialog_title);
        getMessage().setText(R.string.mr_no_stations_updated_dialog_content);

        Button mPositiveButton = getPositiveButton();
        mPositiveButton.setText(R.string.mr_yes_positive_button);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ret.dismiss();

            }
        });

        return ret;
    }

}
