package com.samsung.radio.fragment.dialog.offline;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.YesNoDialog;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;

/**
 * Asks the user to confirm removing the given downloaded stations.
 *
 */

public class RemoveDownloadedStationDialog extends YesNoDialog {

    private static final String LOG_TAG = "RemoveDownloadedStationDialog";
    private static final String STATION_IDS = "STATION_IDS";
    /**
     * Defaults to an empty array; the IDs also go in the arguments, so a dialog the framework
     * rebuilds through the no-argument constructor reads them back in onCreateDialog.
     */
    private String[] mStationIds = new String[0];

    public RemoveDownloadedStationDialog() {

    }

    /**
     * @param stationIds
     */
    public RemoveDownloadedStationDialog(String[] stationIds) {
        // The array is stored as passed, not copied; a null here is handled the same as empty in
        // onCreateDialog.
        mStationIds = stationIds;
        Bundle args = new Bundle();
        args.putStringArray(STATION_IDS, stationIds);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        if (getArguments() != null) {
            mStationIds = getArguments().getStringArray(STATION_IDS);
        }
        // If no station IDs set, don't show a dialog
        if (mStationIds == null || mStationIds.length <= 0) {
            // Returning before super.onCreateDialog means no title, message or buttons are set up
            // for an empty request.
            return null;
        }

        final Dialog ret = super.onCreateDialog(savedInstance);
        ret.setCanceledOnTouchOutside(false);
        getTitle().setText(R.string.mr_remove_downloaded_stations);
        getMessage().setText(R.string.mr_remove_downloaded_station_dialog_content);
        Button cancelBtn = getNegativeButton();
        cancelBtn.setText(R.string.mr_negative_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ret.cancel();
            }
        });

        Button deleteBtn = getPositiveButton();
        deleteBtn.setText(R.string.mr_dialog_btn_stop_and_remove);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.info(LOG_TAG, "RemoveDownloadedStationDialog", "called unmarkOfflineStation");
                MusicRadioRemoteClient.getInstance(mCtx).unmarkOfflineStation(
                        -1, mStationIds);
                ret.dismiss();
            }
        });

        return ret;
    }
}
