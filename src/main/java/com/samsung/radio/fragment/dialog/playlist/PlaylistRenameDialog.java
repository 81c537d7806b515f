/*
 * Lets the user rename a playlist that is passed in through the fragment arguments. The edit field
 * starts with the current title selected. The positive button either writes the new title into
 * that Playlist and sends it to updatePlaylists, or opens PlaylistUsedDialog when any playlist
 * already has the typed title. Submitting the unchanged title therefore also matches and shows
 * that popup. The dialog closes only when request type 805 reports response type 0.
 * forceShowKeypad keeps at most one pending keyboard request on the main handler and is used from
 * onResume and after the popup closes.
 */
package com.samsung.radio.fragment.dialog.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.OKDialog;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.CharacterLimitWatcher;
import com.samsung.radio.util.ToastHelper;

public class PlaylistRenameDialog extends PlaylistEditDialog {

    private static final String PLAYLIST = "PLAYLIST";

    private Handler mMainHandler;

    /**
     * Read from the arguments in onCreateDialog; the positive button changes its title in place
     * before sending it.
     */
    private Playlist mPlaylist;

    private EditText mEditText;

    /**
     * The pending keyboard runnable, kept so a newer forceShowKeypad call can cancel it.
     */
    private Runnable mShowKeypad;

    /**
     * Puts the Playlist into the arguments as a Parcelable so it is available again in
     * onCreateDialog.
     */
    public static PlaylistRenameDialog newInstance(Playlist playlist)
    {
        PlaylistRenameDialog pdialog = new PlaylistRenameDialog();
        Bundle args = new Bundle();
        args.putParcelable(PLAYLIST, playlist);
        pdialog.setArguments(args);

        return pdialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle instance) {
        final Dialog ret = super.onCreateDialog(instance);

        mPlaylist = getArguments().getParcelable(PLAYLIST);
        // Used only by forceShowKeypad to post the delayed keyboard request on the UI thread.
        mMainHandler = new Handler(getActivity().getMainLooper());

        getTitle().setText(R.string.mr_rename_playlist);
        getMessage().setVisibility(View.GONE);

        View view = getCustomizedView(R.layout.mr_dialog_playlist_edit);
        mEditText = (EditText) view.findViewById(R.id.playlist_edittext);
        mEditText.setPrivateImeOptions("disableEmoticonInput=true;inputType=filename");
        mEditText.setText(mPlaylist.getPlaylistTitle());
        // Selects the prefilled title so typing replaces it.
        mEditText.selectAll();
        mEditText.addTextChangedListener(new CharacterLimitWatcher(PlaylistEditDialog.TEXT_MAX_LENGTH));
        ret.setCanceledOnTouchOutside(false);
        Button negativeButton = getNegativeButton();
        negativeButton.setText(R.string.mr_negative_button);
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ret.dismiss();
            }
        });

        Button positiveButton = getPositiveButton();
        positiveButton.setText(R.string.mr_yes_positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String txt = mEditText.getText().toString();
                // The lookup matches any playlist with this exact title, including the one being
                // renamed.
                if (!checkDuplicated(txt)) {
                    // The title is set on the Playlist object before the request is sent; the
                    // result arrives in getServiceResult.
                    mPlaylist.setPlaylistTitle(txt);
                    mMusicRadioServiceHelper.updatePlaylists(mMusicServiceAppID,
                            1, new Playlist[] {
                        mPlaylist
                    });
                } else {
                    PlaylistUsedDialog playlistUsedDialog = PlaylistUsedDialog.newInstance(mEditText
                            .getText().toString());
                    playlistUsedDialog.setOnDialogStateListener(new OKDialog.OnDialogStateListener() {

                        @Override
                        public void onDisplayed() {
                            // Do nothing.

                        }

                        @Override
                        public void onDismissed() {

                            // Brings the keyboard back and reselects the text once the duplicate
                            // notice closes, so the user can type a new name.
                            forceShowKeypad();
                            mEditText.selectAll();
                        }
                    });
                    playlistUsedDialog.show(getFragmentManager(), "");
                }
            }
        });

        setTextWatcherListener(mEditText);

        return ret;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mEditText.requestFocus();
        // Focus is requested first because the delayed showSoftInput acts on the focused field.
        forceShowKeypad();
    }

    @Override
    public IMusicRadioRemoteServiceCallback getServiceResult()
    {
        return new IMusicRadioRemoteServiceCallback.Stub() {

            @Override
            public void onMusicServiceResult(int msgId, int reqType, Intent resultIntent)
                    throws RemoteException
            {
                // A missing responseType counts as 1, which has no case, so only an explicit
                // success closes the dialog.
                int rspType = resultIntent.getIntExtra("responseType", 1);

                switch (reqType)
                {
                    case 805:
                        switch (rspType)
                        {
                            case 0:
                                ToastHelper.showToast(MusicRadioApp.getAppContext(), MusicRadioApp
                                        .getAppContext().getString(R.string.mr_playlist_renamed),
                                        Toast.LENGTH_SHORT);
                                dismiss();
                                break;
                        }
                }

            }
        };
    }

    /**
     * Removes any earlier pending runnable before posting a new one 400 ms later. Back-to-back
     * calls, such as onResume followed by a popup dismissal, therefore produce a single
     * showSoftInput.
     */
    private void forceShowKeypad()
    {
        if (mShowKeypad != null) {
            mMainHandler.removeCallbacks(mShowKeypad);
            mShowKeypad = null;
        }
        mShowKeypad = new Runnable() {

            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) MusicRadioApp.getAppContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        mMainHandler.postDelayed(mShowKeypad,400);
    }
}
