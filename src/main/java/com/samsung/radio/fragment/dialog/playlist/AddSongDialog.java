/*
 * Asks the user whether to add a song by creating a station. The yes button dismisses the dialog
 * and asks mCtx to open the create-station drawer menu. The no button only dismisses it. mCtx must
 * implement OnJumpToDrawerMenuListener, or a yes click throws ClassCastException.
 */
package com.samsung.radio.fragment.dialog.playlist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;
import com.samsung.radio.fragment.dialog.YesNoDialog;

public class AddSongDialog extends YesNoDialog {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is built first because the title, message and button getters below fill
        // in its views.
        final Dialog ret = super.onCreateDialog(savedInstanceState);

        getTitle().setText(getResources().getString(R.string.mr_add_song_title));
        TextView msg = getMessage();
        // The app name goes through mapResourceId and is passed twice, once for each placeholder
        // in the message format.
        String name = getResources().getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name));
        msg.setText(String.format(getResources().getString(R.string.mr_add_song_msg), name, name));

        Button yesBtn = getPositiveButton();
        yesBtn.setText(R.string.mr_yes_positive_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the jump so it does not stay over the drawer
                // menu.
                ret.dismiss();
                Bundle extras = new Bundle();
                // False asks the drawer to open the create-station menu directly rather than the
                // global menu first.
                extras.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);
                ((OnJumpToDrawerMenuListener) mCtx).onJumpToDrawerMenuRequested(
                    OnJumpToDrawerMenuListener.DrawerMenu.CREATE_STATION, extras);
            }
        });

        Button noBtn = getNegativeButton();
        noBtn.setText(R.string.mr_negative_button);
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ret.dismiss();
            }
        });

        return ret;
    }
}
