/*
 * Tells the user that a playlist has reached its song limit. The message and the OK action depend
 * on whether the SubscriptionUser feature is supported. The limit comes in through the
 * constructor. It is written to the saved state and read back when the dialog is re-created,
 * because re-creation uses the no-argument constructor and mLimit would otherwise be 0. For
 * non-subscribers, OK also sends the playlist_maximum_reached broadcast before the dialog closes.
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
import com.samsung.radio.util.Logger;

public class MaximumPlaylistSongsReachedDialog extends OKDialog {
    /**
     * Maximum song count shown in the message, for example 30 or 500.
     */
    private int mLimit;
    private static final String LIMIT_COUNT = "LIMIT_COUNT";

    /**
     * Needed when the fragment is re-created; mLimit then comes only from the saved state.
     */
    public MaximumPlaylistSongsReachedDialog() {};
    
    public MaximumPlaylistSongsReachedDialog(int limit) {
        mLimit = limit;
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog ret = super.onCreateDialog(savedInstanceState);

        // Closes this dialog automatically if the user signs out while it is showing.
        setDismissAfterSignOut(true);

        if (savedInstanceState != null) {

            // Replaces the 0 left by the no-argument constructor after re-creation.
            mLimit = savedInstanceState.getInt(LIMIT_COUNT);
        }

        getTitle().setText(getString(R.string.mr_playlist_songs_maximum_reached));
        TextView msgView = getMessage();
        // Kept final because the click listener below reads it, so the OK action matches the
        // message that was shown.
        final boolean isPremium = MusicRadioFeature.getInstance().isFeatureSupported(
            MusicRadioFeature.RadioFeature.SubscriptionUser);
        if (isPremium) {
            msgView.setText(String.format(getString(R.string.mr_playlist_songs_maximum_reached_desc), mLimit));
        } else {

            // The free-tier message takes the limit and the mapped app name. With a limit of 30,
            // both values are formatted in, in that order.
            msgView.setText(String.format(getString(R.string.mr_playlist_songs_maximum_reached_desc_free), mLimit,
                MusicRadioApp.getAppContext().getString(
                    MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name))));
        }

        Button yesBtn = getPositiveButton();
        yesBtn.setText(R.string.mr_yes_positive_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the branch taken and the limit, to make the broadcast decision traceable.
                Logger.debug(getTag(), "onClick", "isPremium : " + isPremium + " limit : " + mLimit);
                if (!isPremium) {
                    // Sent only for non-subscribers, so anything listening for this action can
                    // react after the limit message.
                    Intent goPlayer = new Intent("com.samsung.radio.action.playlist_maximum_reached");
                    getActivity().sendBroadcast(goPlayer);
                }
                ret.dismiss();
            }
        });

        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreateDialog can restore the limit after the dialog is re-created.
        outState.putInt(LIMIT_COUNT, mLimit);
        super.onSaveInstanceState(outState);
    }
}
