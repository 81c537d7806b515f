/*
 * Shows the dormancy message with a single button that restarts playback. The button sends the
 * playback service its play command and then closes the dialog. Every dismissal, whatever its
 * cause, resets the dormancy timers when that feature is supported. Back presses and outside
 * touches do not close the dialog.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.dormancy.DormancyManager;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.util.Logger;

/**
 * DormancyDialog class
 * Shows a simple message to the user
 *
 */
public class DormancyDialog extends OKDialog {

    /** Constant for debug */
    private static final String LOG_TAG = "DormancyDialog";

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        final Dialog dialog = super.onCreateDialog( savedInstanceState );

        this.setCancelable( false );
        dialog.setCanceledOnTouchOutside(false);

        //Title
        getTitle().setText( R.string.mr_dormancy_label );

        //Message
        getMessage().setText( R.string.mr_dormancy_text );

        // Buttons
        Button positiveBtn = getPositiveButton();
        positiveBtn.setText( R.string.mr_yes_positive_button );
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v )
            {
            	// The play command is sent before dismissing, so playback resumes even if the
            	// dismiss below throws.
            	Intent intent = new Intent( mCtx, PlaybackService.class );
            	intent.setAction( "com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAY" );
            	mCtx.startService( intent );
            	
                try {
                    dialog.dismiss();
                } catch ( IllegalStateException e ) {
                    Logger.logException( LOG_TAG, "onClick",
                            e.getMessage(), e );
                }
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss( DialogInterface dialog )
    {
        super.onDismiss( dialog );
        // Runs in onDismiss, so the timers reset on any dismissal, not only after the button
        // click.
        if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DormancyTimer)){
            // Reset the dormancy timer
              DormancyManager.resetAll();
        }
    }
}
