/*
 * Yes/no dialog that offers to open station editing so more artists can be added. Its title and
 * message take the artist-only wording when the CreateStationOnlyArtist feature is supported.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;
import com.samsung.radio.banner.BannerTipStore;

/**
 * dialog for jumping to Add more Artists
 */
public class AddMoreArtistsDialog extends YesNoDialog {

    /** String for log */
    public static final String LOG_TAG = "AddMoreArtistsDialog";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog ret = super.onCreateDialog(savedInstanceState);

        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
            getTitle().setText(R.string.mr_add_more_only_artists_dialog_title);
        } else {
            getTitle().setText(R.string.mr_add_more_artists_dialog_title);
        }

        TextView msgTV = getMessage();
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
            msgTV.setText(R.string.mr_add_more_only_artists_dialog_message);
        } else {
            msgTV.setText(R.string.mr_add_more_artists_dialog_message);
        }

        Button btn = getNegativeButton();
        btn.setText(R.string.mr_negative_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ret.cancel();
            }
        });

        btn = getPositiveButton();
        btn.setText(R.string.mr_add_more_artists_dialog_positive_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ret.dismiss();
                // With no stored first-station id, the request falls through to the create-station
                // screen.
                final String stationId = PreferencesHelper.getString(
                        "com.samsung.radio.fragment.first_station_id", null);
                // Both destinations get SHOW_GLOBAL_MENU_FIRST_KEY false. When a station id
                // exists, the drawer also gets a one-shot flag and the id, and opens edit-station
                // for that station.
                Bundle data = new Bundle();
                data.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);
                // mCtx must implement OnJumpToDrawerMenuListener; otherwise the cast in either
                // branch throws ClassCastException.
                if (stationId != null) {
                    data.putBoolean("SHOW_DRAWER_ONE_SHOT", true);
                    data.putString("STATION_ID_KEY", stationId);
                    ((OnJumpToDrawerMenuListener) mCtx).onJumpToDrawerMenuRequested(
                            OnJumpToDrawerMenuListener.DrawerMenu.EDIT_STATION, data);
                } else {
                    ((OnJumpToDrawerMenuListener) mCtx).onJumpToDrawerMenuRequested(
                            OnJumpToDrawerMenuListener.DrawerMenu.CREATE_STATION, data);
                }
            }
        });

        // Mark that the add more artists tip has been shown.
        BannerTipStore.markAddArtistsTipShown();

        // The add-artists tip is marked as shown each time the dialog is built, including when it
        // is rebuilt from saved state, before the user presses either button.
        return ret;
    }
}
