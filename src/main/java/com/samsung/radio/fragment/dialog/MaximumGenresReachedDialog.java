/*
 * Tells the user the genre limit has been reached and records in preferences that this notice is
 * up, clearing the flag again on dismiss. The title always shows the fixed limit of 9. The message
 * shows that limit reduced by one when the playlist display feature is supported.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.prefs.PreferencesHelper;

public class MaximumGenresReachedDialog extends OKDialog {
    public static final String LOG_TAG = "MaximumGenresReachedDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Set Title
        final int maxGenres = 9;

        TextView title = getTitle();
        String titleText = getString(R.string.mr_max_genres_dialog_title);
        String modifiedTitle =  String.format(titleText, maxGenres);
        
        title.setText(modifiedTitle);
        
        // Set Message
        TextView message = getMessage();

        // The message count can differ from the title: with DisplayPlaylist supported, 9 becomes 8
        // in the message while the title still says 9.
        int genresLimit = maxGenres;
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DisplayPlaylist)) {
            genresLimit -= 1;
        }

        String messageText = getString(R.string.mr_max_genres_dialog_message);
        String modifiedMessage = String.format(messageText, genresLimit);
        message.setText(modifiedMessage);

        // Set positive button
        Button positiveButton = getPositiveButton();
        positiveButton.setText(R.string.mr_yes_positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Mark that the maximum genre dialog is showing.
        PreferencesHelper.putBoolean2("com.samsung.radio.MaximumGenresReachedDialog.reached_MAXIMUM_GENRE", true);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
	super.onDismiss(dialog);
        // Resets the flag set in onCreateDialog, so it reads true only between creation and
        // dismissal of the dialog.
        PreferencesHelper.putBoolean2("com.samsung.radio.MaximumGenresReachedDialog.reached_MAXIMUM_GENRE", false);
    }
}
