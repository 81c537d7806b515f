/*
 * Asks whether to add a spotlight station, passes Yes to a listener set by the host, and persists
 * the opt-out flag that shouldShow reads. shouldShow is a static check the host can make before
 * creating the dialog. Without a listener, Yes only closes the dialog.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.prefs.PreferencesHelper;

/**
 * Asks before a spotlight station is added to My Stations; the station is added only on the
 * positive button. "Do not show again" skips the question from then on.
 */
public class SpotlightStationAddedDialog extends YesNoCheckboxDialog {

    /**
     * Preference key for the opt-out. An absent value reads as false, so the dialog keeps showing
     * until someone ticks the box and confirms.
     */
    private static final String PREF_DO_NOT_SHOW = "com.samsung.radio.spotlight.added.donotshow";

    private SpotlightAddedDialogListener mLstnr;

    public interface SpotlightAddedDialogListener {
        public void onDialogPositiveClick(SpotlightStationAddedDialog dialog);
    }

    /**
     * @return false once the user ticked "do not show again"
     */
    public static boolean shouldShow() {
        return !PreferencesHelper.getBoolean(PREF_DO_NOT_SHOW, false);
    }

    public void setSpotlightAddedDialogListener(SpotlightAddedDialogListener lstnr) {
        mLstnr = lstnr;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog ret = super.onCreateDialog(savedInstanceState);
        getTitle().setText(R.string.mr_add_to_my_stations_menu_item);
        getMessage().setText(R.string.mr_spotlight_station_dialog_message);
        getCheckbox().setText(R.string.mr_dont_show_checkbox);

        Button posBtn = getPositiveButton();
        posBtn.setText(R.string.mr_yes_positive_button);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tick is saved only on Yes; ticking it and pressing No leaves the question to
                // appear again next time.
                if (getCheckbox().isChecked()) {
                    PreferencesHelper.putBoolean(PREF_DO_NOT_SHOW, true);
                }
                // The flag is written before the listener runs, so a shouldShow call from inside
                // the callback already returns false.
                if (mLstnr != null) {
                    mLstnr.onDialogPositiveClick(SpotlightStationAddedDialog.this);
                }
                ret.dismiss();
            }
        });

        Button negBtn = getNegativeButton();
        negBtn.setText(R.string.mr_negative_button);
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ret.dismiss();
            }
        });
        return ret;
    }
}
