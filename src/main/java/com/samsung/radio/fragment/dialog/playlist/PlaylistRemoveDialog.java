/*
 * Confirms the deletion of one playlist whose id is carried in the fragment arguments. The
 * positive button asks the music service to remove it and leaves the dialog open. The callback
 * from getServiceResult then shows a toast and dismisses the dialog when request type 804 reports
 * response type 0; every other result is only logged.
 */
package com.samsung.radio.fragment.dialog.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.samsung.radio.cn.R;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

public class PlaylistRemoveDialog extends NetworkYesNoDialog {

    private final static String LOG_TAG = "PlaylistRemoveDialog";

    private final static String PLAYLIST_ID = "PLAYLIST_ID";

    private String mPlaylistId;

    /**
     * The id goes into the arguments Bundle so onCreateDialog can read it after the fragment is
     * recreated.
     */
    public static PlaylistRemoveDialog newInstance(String playlistId)
    {
        PlaylistRemoveDialog pRemoveD = new PlaylistRemoveDialog();
        Bundle args = new Bundle();
        args.putString(PLAYLIST_ID, playlistId);
        pRemoveD.setArguments(args);
        return pRemoveD;
    }

    @Override
    public Dialog onCreateDialog(Bundle instance) {
        final Dialog ret = super.onCreateDialog(instance);
        
        // Read after super.onCreateDialog, at the point where the buttons that use it are wired.
        mPlaylistId = getArguments().getString(PLAYLIST_ID);

        getTitle().setText(R.string.mr_delete_playlist_menu_item);
        getMessage().setText(getActivity().getString(R.string.mr_remove_playlist_desc));

        ret.setCanceledOnTouchOutside(false);

        Button negativeButton = getNegativeButton();
        negativeButton.setText(R.string.mr_negative_button);
        negativeButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ret.dismiss();
            }

        });

        Button positiveButton = getPositiveButton();
        positiveButton.setText(R.string.mr_yes_positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Sends a one-element id array; dismissal waits for the service result.
                mMusicRadioServiceHelper
                        .removePlaylists(mMusicServiceAppID,new String[] {
                    mPlaylistId
                });
            }
        });
        return ret;
    }

    @Override
    public IMusicRadioRemoteServiceCallback getServiceResult() {
        return new IMusicRadioRemoteServiceCallback.Stub() {

            @Override
            public void onMusicServiceResult(int msgId, int reqType, Intent resultIntent)
                    throws RemoteException {
                // A missing responseType defaults to 1, which matches no case below, so the dialog
                // stays open.
                int rspType = resultIntent.getIntExtra(
                        "responseType", 1);
                Logger.debug(LOG_TAG, "onMusicServiceResult", "msgId : " + msgId
                        + " reqType : " + reqType + " rspType : " + rspType);

                switch (reqType) {
                    case 804:
                        switch (rspType) {
                            case 0:
                                try {
                                    // if activity is forcefully destroyed, getActivity() will
                                    // return null.
                                    Context context = PlaylistRemoveDialog.this.getActivity()
                                            .getApplicationContext();
                                    ToastHelper.showToast(context,
                                            context.getResources().getString(R.string.mr_playlist_deleted),
                                            Toast.LENGTH_SHORT);
                                } catch (Exception e) {
                                    // The failure is only logged; dismissal below still runs
                                    // because it follows the catch.
                                    Logger.error(LOG_TAG, "onMusicServiceResult",
                                            "Can not get App Context");
                                }

                                // The result can come after the activity saved its state.
                                dismissAllowingStateLoss();
                                break;
                        }
                        break;
                }
            }
        };
    }

}
