/*
 * Shows a notice that a playlist name is already taken, with the name passed through the fragment
 * arguments and formatted into the message. The only button dismisses the dialog. The create and
 * rename dialogs set an OKDialog.OnDialogStateListener on it to restore keyboard and selection
 * afterwards.
 */
package com.samsung.radio.fragment.dialog.playlist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.OKDialog;

public class PlaylistUsedDialog extends OKDialog {

    private final static String PLAYLIST_NAME = "PLAYLIST_NAME";

    private String mPlaylistName;

    /**
     * Package-private factory; the name travels in the arguments Bundle so it is available in
     * onCreateDialog.
     */
    static PlaylistUsedDialog newInstance(String playlistName)
    {
        PlaylistUsedDialog pdialog = new PlaylistUsedDialog();
        Bundle args = new Bundle();
        args.putString(PLAYLIST_NAME, playlistName);

        pdialog.setArguments(args);

        return pdialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle instance) {
        final Dialog ret = super.onCreateDialog(instance);
        
        mPlaylistName = getArguments().getString(PLAYLIST_NAME);

        getTitle().setText(R.string.mr_playlist_name_already_used);
        
        // The title string is formatted into the already-used description, so the user sees which
        // name clashed.
        String msg = String.format(getActivity().getString(R.string.mr_playlist_name_already_used_desc), mPlaylistName);
        getMessage().setText(msg);

        ret.setCanceledOnTouchOutside(false);

        Button positiveButton = getPositiveButton();
        positiveButton.setText(R.string.mr_yes_positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ret.dismiss();
            }
        });
        return ret;
    }
}
