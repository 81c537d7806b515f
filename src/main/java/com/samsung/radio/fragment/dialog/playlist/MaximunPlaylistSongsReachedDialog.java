/*
 * Shows a "playlist songs maximum reached" dialog with a single OK button. PlaylistAddDialog shows
 * it with a limit of 30 or 500. The message uses the limit alone when the SubscriptionUser feature
 * is supported, and the limit plus the mapped app name otherwise. OK sends the
 * playlist_maximum_reached broadcast for non-subscribers only, then dismisses. The limit survives
 * re-creation through the saved-state Bundle under LIMIT_COUNT.
 */
package com.samsung.radio.fragment.dialog.playlist;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.OKDialog;

public class MaximunPlaylistSongsReachedDialog extends OKDialog {
    /**
     * Song limit shown in the message. It stays 0 if the no-argument constructor is used and there
     * is no saved state.
     */
    private int mLimit;

    private static final String LIMIT_COUNT = "LIMIT_COUNT";

    /**
     * Used when the fragment is re-created; the limit then comes from savedInstanceState.
     */
    public MaximunPlaylistSongsReachedDialog() {};

    public MaximunPlaylistSongsReachedDialog(int limit) {
        mLimit = limit;
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog ret = super.onCreateDialog(savedInstanceState);

        if (savedInstanceState != null) {

            // Restores the limit written by onSaveInstanceState.
            mLimit = savedInstanceState.getInt(LIMIT_COUNT);
        }

        getTitle().setText(getString(R.string.mr_playlist_songs_maximum_reached));
        TextView msgView = getMessage();
        // Final so the click listener can use the same subscription state that chose the message.
        final boolean isPremium = MusicRadioFeature.getInstance().isFeatureSupported(
            MusicRadioFeature.RadioFeature.SubscriptionUser);
        if (isPremium) {
            msgView.setText(String.format(getString(R.string.mr_playlist_songs_maximum_reached_desc), mLimit));
        } else {
            // The free-tier format takes two arguments: the limit first, then the app name.
            msgView.setText(String.format(getString(R.string.mr_playlist_songs_maximum_reached_desc_free), mLimit,
            		MusicRadioApp.getAppContext().getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name))));
        }

        Button yesBtn = getPositiveButton();
        yesBtn.setText(R.string.mr_yes_positive_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isPremium) {
                    Intent goPlayer = new Intent("com.samsung.radio.action.playlist_maximum_reached");
                    // Broadcast only for non-subscribers; subscribers just close the dialog.
                    getActivity().sendBroadcast(goPlayer);
                }
                ret.dismiss();

            }
        });

        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the super call, together with the rest of the fragment state.
        outState.putInt(LIMIT_COUNT, mLimit);
        super.onSaveInstanceState(outState);
    }
}
