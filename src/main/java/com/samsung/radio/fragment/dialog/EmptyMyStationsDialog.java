/*
 * Shown when the user has no stations, asking whether to create one. Yes closes the dialog and
 * asks the host activity to open the create-station drawer menu. The message depends on which
 * station-creation feature is on. The host must implement OnJumpToDrawerMenuListener, because the
 * positive click casts the stored activity to that interface. The title and message views are
 * looked up by id on the dialog itself.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;

/**
 * A subclass of DialogFragment that displays confirmation dialog to add stations
 * 
 */
public class EmptyMyStationsDialog extends YesNoDialog {

    public static final String LOG_TAG = EmptyMyStationsDialog.class.getSimpleName();

    /**
     * Set in onAttach and used only for the drawer jump in the positive click.
     */
    private Context mCtx;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCtx = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        setDismissAfterSignIn(true);
        setDismissAfterSignOut(true);

        // Title
        ((TextView) dialog.findViewById(R.id.mr_dialog_title)).setText(R.string.mr_empty_my_stations_dialog_title);

        // Message
        TextView msg = (TextView) dialog.findViewById(R.id.mr_dialog_message);
        // The artist-only variant is checked first, so it wins when both features are on; with
        // neither feature on, the message keeps its layout text.
        if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
            msg.setText(R.string.mr_empty_my_stations_dialog_message_only_artist);
        } else if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStation)) {
            msg.setText(R.string.mr_empty_my_stations_dialog_message);
        }

        // Buttons
        Button negativeBtn = getNegativeButton();
        negativeBtn.setText(R.string.mr_negative_button);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel, unlike the positive path, requests no drawer jump.
                dialog.cancel();
            }
        });

        Button positiveBtn = getPositiveButton();
        positiveBtn.setText(R.string.mr_empty_my_stations_dialog_positive_button);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closed before the jump request is made.
                dialog.dismiss();

                Bundle args = new Bundle();
                // A plain string key, so the drawer side must read exactly this key to pick up the
                // false value.
                args.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);
                ((OnJumpToDrawerMenuListener) mCtx)
                        .onJumpToDrawerMenuRequested(
                                OnJumpToDrawerMenuListener.DrawerMenu.CREATE_STATION, args);
            }
        });

        return dialog;
    }
}
