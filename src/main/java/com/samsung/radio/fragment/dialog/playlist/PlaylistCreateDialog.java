/*
 * Shows a dialog that asks for a new playlist name, prefills it with the first unused default
 * name, and asks the bound music service to create the playlist. Each press of the positive button
 * counts the rows in the playlists content provider against a cap chosen in onCreateDialog, then
 * checks the typed name for a duplicate before calling createPlaylist. Results arrive later
 * through the callback built in getServiceResult. Reply type 801 stores the new Playlist in
 * mCreatedPlaylist and, when a Track was given, adds that track to it. Types 103 and 807 dismiss
 * the dialog and show a toast with the stored title. Error codes under 801 either show the
 * duplicate-name popup or switch the dialog to its limit-reached message.
 */
package com.samsung.radio.fragment.dialog.playlist;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.GlobalMenuFragment;
import com.samsung.radio.fragment.dialog.OKDialog;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.CharacterLimitWatcher;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

public class PlaylistCreateDialog extends PlaylistEditDialog {

    private final static String LOG_TAG = "PlaylistCreateDialog";

    /**
     * Playlist cap used when the subscription feature is reported as supported.
     */
    private static final int PREMIUM_USER_PLAYLIST_MAXIMUM_COUNT = 52;

    /**
     * Playlist cap for users without the subscription feature, so a single existing playlist
     * already reaches the limit.
     */
    private static final int FREE_USER_PLAYLIST_MAXIMUM_COUNT = 1;

    /**
     * Set in onCreateDialog before setDialogTextLayout and the click handler read it.
     */
    private int mMaximumCount = 0;

    private EditText mEditText;

    /**
     * Track to add to the playlist once it is created; stays null with the no-argument
     * constructor, and creation then ends with a plain toast.
     */
    private Track mTrack;

    /**
     * Bound to the activity's main looper so that runnables from onResume and from the service
     * callback touch views on the UI thread.
     */
    private Handler mMainHandler;

    private boolean mIsPremium;

    /**
     * Filled from the 801 reply's responseData; the 103/807 branch reads it for the success toast,
     * so that toast appears only if an 801 success came first.
     */
    private Playlist mCreatedPlaylist;

    /**
     * Kept as a field so onServiceConnected can enable the button once the service binds.
     */
    private Button mPosBtn;

    public PlaylistCreateDialog()
    {
    }

    /**
     * Stores the track only in a field, not in the fragment arguments.
     */
    public PlaylistCreateDialog(Track track)
    {
        mTrack = track;
    }

    @Override
    public Dialog onCreateDialog(Bundle instance) {
        mMainHandler = new Handler(getActivity().getMainLooper());
        MusicRadioFeature radioFeature = MusicRadioFeature.getInstance();

        mIsPremium = radioFeature.isFeatureSupported(MusicRadioFeature.RadioFeature.SubscriptionUser);

        // Chooses the cap once per dialog creation, for example 52 for a subscriber and 1
        // otherwise.
        if (mIsPremium) {
            mMaximumCount = PREMIUM_USER_PLAYLIST_MAXIMUM_COUNT;
        } else {
            mMaximumCount = FREE_USER_PLAYLIST_MAXIMUM_COUNT;
        }

        // The parent dialog must be built before getTitle, getCustomizedView and the button
        // getters are used.
        final Dialog ret = super.onCreateDialog(instance);

        getTitle().setText(R.string.mr_create_playlist);

        View view = getCustomizedView(R.layout.mr_dialog_playlist_edit);
        mEditText = (EditText) view.findViewById(R.id.playlist_edittext);
        mEditText.setPrivateImeOptions("disableEmoticonInput=true;inputType=filename");
        // Stops input at TEXT_MAX_LENGTH (50) characters, the same bound the default-name search
        // loops up to.
        mEditText.addTextChangedListener(new CharacterLimitWatcher(PlaylistEditDialog.TEXT_MAX_LENGTH));
        // Must run after mEditText and mMaximumCount are set. If the stored playlists already
        // reach the cap, the edit box is hidden and the limit message is shown instead.
        setDialogTextLayout(true);
        ret.setCanceledOnTouchOutside(false);
        Button negativeButton = getNegativeButton();
        negativeButton.setText(R.string.mr_negative_button);
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ret.dismiss();
            }

        });

        mPosBtn = getPositiveButton();
        mPosBtn.setText(R.string.mr_yes_positive_button);
        mPosBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Counted again on every click, so playlists added since the dialog opened are
                // included. For example, a free user with 1 playlist gets 1 < 1 false and takes
                // the limit branch.
                int playlistCount = getPlaylistCount();
                if (playlistCount < mMaximumCount) {
                    final String playlistName = mEditText.getText().toString();
                    if (!checkDuplicated(playlistName)) {
                        // The dialog is not dismissed here; it waits for the service result in
                        // getServiceResult.
                        mMusicRadioServiceHelper.createPlaylist(mMusicServiceAppID, playlistName);
                    } else {

                        showDuplicatedPopup();
                    }
                } else {
                    // Playlist limit reached: notify the rest of the app and close
                    GlobalMenuFragment menuFragment = (GlobalMenuFragment) getFragmentManager()
                            .findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG");
                    // If no fragment is tagged GLOBAL_MENU_FRAGMENT_TAG and the left drawer is
                    // open, the addstackplaylist broadcast is sent through BroadcastHelper; in
                    // every other case the maximum-reached broadcast goes out. The cast assumes
                    // the host activity is a MusicRadioMainActivity.
                    if (menuFragment == null
                            && ((MusicRadioMainActivity) getActivity()).isLeftDrawerOpen()) {
                        Intent intent = new Intent("com.samsung.radio.fragment.search.addstackplaylist");
                        BroadcastHelper.sendWithFlags(getActivity().getApplicationContext(), intent);
                    } else {
                        Intent intent = new Intent(
                                "com.samsung.radio.action.playlist_maximum_reached");
                        getActivity().sendBroadcast(intent);
                    }
                    ret.dismiss();
                }
            }
        });
        // The parent's watcher enables the positive button only while the trimmed text is
        // non-empty. It is added after the default name was set, so it does not fire for that
        // text.
        setTextWatcherListener(mEditText);

        // if service is not connected, make button disable
        mPosBtn.setEnabled(mMusicRadioServiceHelper.isBound());

        AnalyticsLogger al = AnalyticsLogger.getInstance(getActivity().getApplicationContext());
        al.logPageView(this, "2");

        return ret;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // showSoftInput acts on a focused view in an attached window, so focus is requested first
        // and the keyboard call is deferred 200 ms on the main handler.
        mEditText.requestFocus();

        mMainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * Opens PlaylistUsedDialog for the current text. When that dialog is dismissed, the keyboard
     * is shown again and the text is selected so the user can type over it.
     */
    private void showDuplicatedPopup() {
        PlaylistUsedDialog playlistUsedDialog = PlaylistUsedDialog.newInstance(mEditText
                .getText().toString());
        playlistUsedDialog.setOnDialogStateListener(new OKDialog.OnDialogStateListener() {

            @Override
            public void onDisplayed() {
                // Do nothing.
            }

            @Override
            public void onDismissed() {
                InputMethodManager imm = (InputMethodManager) MusicRadioApp
                        .getAppContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                mEditText.selectAll();
            }
        });
        // If showing throws a NullPointerException, for example with no fragment manager, the user
        // gets a server-error toast instead of a crash.
        try {
            playlistUsedDialog.show(getFragmentManager(), "");
        } catch (NullPointerException e) {
            e.printStackTrace();
            ToastHelper.showToast(MusicRadioApp.getAppContext(), R.string.mr_server_error_try_later,
                    Toast.LENGTH_SHORT);
        }

    }

    /**
     * Input mode takes effect only while the playlist count is below the cap. Otherwise the
     * message replaces the edit box. Subscribers see the cap alone (for example 52); other users
     * see the cap plus the app name, resolved through MusicRadioFeature.mapResourceId.
     */
    private void setDialogTextLayout(boolean isInputMode)
    {
        if (isInputMode && getPlaylistCount() < mMaximumCount) {
            mEditText.setText(getDefaultPlaylistName());
            mEditText.selectAll();
            getMessage().setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
        } else {

            getMessage().setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
            if (mIsPremium) {
                getMessage().setText(
                        String.format(getString(R.string.mr_playlist_maximum_reached_desc),
                                mMaximumCount));
            } else {
                getMessage().setText(
                        String.format(
                                getString(R.string.mr_playlist_maximum_reached_desc_freeuser),
                                mMaximumCount,
                                MusicRadioApp
                                        .getAppContext()
                                        .getString(
                                                MusicRadioFeature.getInstance().mapResourceId(
                                                        R.string.mr_app_name))));
            }
        }
    }

    /**
     * Tries the numbers 1 through TEXT_MAX_LENGTH in the default-name template and returns the
     * first whose exact title has no rows. For example, if the titles for 1 and 2 exist, the one
     * for 3 is returned. A null cursor just moves on to the next number. If all 50 are taken, the
     * loop ends with playlistCount at 51 and that name is returned.
     */
    private String getDefaultPlaylistName() {
        String query = null;
        int playlistCount = 1;
        for (playlistCount = 1; playlistCount <= PlaylistEditDialog.TEXT_MAX_LENGTH; playlistCount++) {
            query = "playlist_title = \""
                    + String.format(getActivity().getString(R.string.mr_default_playlist),
                            playlistCount) + "\"";
            Cursor cursor = getActivity().getContentResolver().query(
                    RadioContract.Playlists.getUri(), null, query, null, null);

            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    break;
                } else {
                    cursor.close();
                }
            }
        }
        return String.format(getActivity().getString(R.string.mr_default_playlist), playlistCount);
    }

    /**
     * The null check covers a connection that completes before onCreateDialog assigns mPosBtn. The
     * button is enabled whatever the current text is.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        super.onServiceConnected(name, service);
        if(mPosBtn != null) {
            mPosBtn.setEnabled(true);
        }
    }

    @Override
    public IMusicRadioRemoteServiceCallback getServiceResult()
    {
        return new IMusicRadioRemoteServiceCallback.Stub() {

            @Override
            public void onMusicServiceResult(int msgId, int reqType, Intent resultIntent)
                    throws RemoteException
            {
                // A missing responseType counts as 1, the value handled as failure in the 801
                // branch.
                int rspType = resultIntent.getIntExtra("responseType", 1);
                switch (reqType) {
                    case 103:
                    case 807:
                        // Dismisses before looking at the response type, so both 0 and 1 close the
                        // dialog.
                        PlaylistCreateDialog.this.dismiss();
                        switch (rspType)
                        {
                            case 1:
                                // Nothing happens
                                break;
                            case 0:
                                String toastText = MusicRadioApp.getAppContext().getString(
                                        R.string.mr_playlist_added_success);
                                if (PlaylistCreateDialog.this.mCreatedPlaylist != null)
                                {
                                    // The success string is formatted with the created playlist's
                                    // title. If mCreatedPlaylist is null, no toast is shown.
                                    toastText = String.format(toastText,
                                            PlaylistCreateDialog.this.mCreatedPlaylist.getPlaylistTitle());
                                    ToastHelper.showToast(MusicRadioApp.getAppContext(), toastText,
                                            Toast.LENGTH_LONG);
                                }
                                break;
                        }
                        break;
                    case 801:
                        if (rspType == 0) {
                            AnalyticsLogger.getInstance(
                                    MusicRadioApp.getAppContext().getApplicationContext())
                                    .logClickEvent("4081", "2162", null);
                            // The reply's responseData is read as the created Playlist. With a
                            // track and a bound helper, the dialog stays open while
                            // addPlaylistSongs runs, and its result arrives through this same
                            // callback.
                            PlaylistCreateDialog.this.mCreatedPlaylist = resultIntent
                                    .getParcelableExtra("responseData");
                            if (PlaylistCreateDialog.this.mCreatedPlaylist != null
                                    && PlaylistCreateDialog.this.mTrack != null)
                            {
                                if (null != PlaylistCreateDialog.this.mMusicRadioServiceHelper)
                                {
                                    PlaylistCreateDialog.this.mMusicRadioServiceHelper.addPlaylistSongs(mMusicServiceAppID,
                                            PlaylistCreateDialog.this.mCreatedPlaylist
                                                    .getPlaylistId(),
                                            new Track[] {
                                                    PlaylistCreateDialog.this.mTrack});
                                }
                                else
                                {
                                    Logger.error(LOG_TAG,
                                        "onMusicServiceResult",
                                        "CREATE_PLAYLIST success, then addPlaylistSongs. but mMusicRadioServiceHelper is null!!");
                                    PlaylistCreateDialog.this.dismiss();
                                }
                            } else {
                                ToastHelper.showToast(MusicRadioApp.getAppContext(),
                                        R.string.mr_added_to_my_playlists, Toast.LENGTH_SHORT);
                                PlaylistCreateDialog.this.dismiss();
                            }
                        } else if (rspType == 1) {
                            // On failure, responseData holds an int error code, 0 if absent. Codes
                            // other than 4202 and 4200 leave the dialog open with no feedback.
                            int errorCode = resultIntent.getIntExtra("responseData", 0);
                            switch (errorCode)
                            {
                                case 4202:
                                    // The popup is shown before this dialog is dismissed; the
                                    // popup is a separate fragment.
                                    showDuplicatedPopup();
                                    PlaylistCreateDialog.this.dismiss();
                                    break;
                                case 4200:
                                    // Posted to the main handler because the work changes views.
                                    // It switches to the limit message, asks the service to sync
                                    // playlists and hides the keyboard.
                                    mMainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setDialogTextLayout(false);
                                            mMusicRadioServiceHelper.syncPlaylists();
                                            InputMethodManager imm = (InputMethodManager)
                                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                                        }
                                    });
                                    break;
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Counts every row the playlists provider returns; a null cursor counts as 0.
     */
    private int getPlaylistCount()
    {
        int count = 0;
        final Cursor cursor = getActivity().getContentResolver().query(RadioContract.Playlists.getUri(), null, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
