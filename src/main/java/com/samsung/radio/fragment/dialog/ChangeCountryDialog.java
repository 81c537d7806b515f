/*
 * Asks whether to switch the app to a new country, then either resets and restarts the app or
 * exits it. The dialog binds to the music radio service when created. If the service is not bound
 * yet, the positive button stays disabled until onServiceConnected enables it, because accepting
 * calls requestAppReset on that service. On any dismissal, onDismiss broadcasts the change-country
 * action, resets or exits depending on isPressPosBtn, and unbinds.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioBaseActivity;
import com.samsung.radio.MusicRadioEntryActivity;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.util.Logger;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

/**
 * dialog to change country.
 *
 */
public class ChangeCountryDialog extends YesNoDialog implements ServiceConnection {

    /** String for log */
    public static final String LOG_TAG = "ChangeCountryDialog";

    /** Boolean flag for press positive button*/
    private Boolean isPressPosBtn = false;

    /** Music Radio Service Helper */
    protected MusicRadioRemoteClient mMusicRadioServiceHelper = null;

    /** Positive Button */
    Button mPosBtn;

    /**
     * Constructor.
     */
    public ChangeCountryDialog() {
        
    }

    /**
     * Constructor.
     * @param actv context
     */
    public ChangeCountryDialog(Activity actv) {
        
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog ret = super.onCreateDialog(savedInstanceState);

        Logger.info(LOG_TAG, "onCreateDialog", "");

        mMusicRadioServiceHelper = 
                MusicRadioRemoteClient.getInstance(getActivity());
        // Bound here and unbound in onDismiss. This class is the ServiceConnection passed in, so
        // its onServiceConnected is the callback that enables the positive button.
        mMusicRadioServiceHelper.bindService2(this);

        // A tap outside does not dismiss, because any dismissal without the positive button exits
        // the application.
        ret.setCanceledOnTouchOutside(false);
        
        getTitle().setText(R.string.mr_change_country_subject);
        // The app name is resolved through the feature's mapResourceId and then inserted into the
        // message format.
        String msg = String.format(
                getResources().getString(R.string.mr_change_country_body),
                getResources().getString(MusicRadioFeature.getInstance()
                        .mapResourceId(R.string.mr_app_name)));
        getMessage().setText(msg);

        Button btn = getNegativeButton();
        btn.setText(R.string.mr_negative_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ret.dismiss();
            }
        });

        mPosBtn = getPositiveButton();
        mPosBtn.setText(R.string.mr_data_usage_warning_positive_bnt);
        mPosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismissing, because onDismiss reads this flag to choose between
                // resetting and exiting.
                isPressPosBtn = true;
                ret.dismiss();
            }
        });
        
        // If the service is already bound, the button stays enabled; otherwise it waits for
        // onServiceConnected.
        if (!mMusicRadioServiceHelper.isBound()) {
            mPosBtn.setEnabled(false);
        }
        
        return ret;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Captured before super.onDismiss. It is null once the fragment is detached, which is why
        // both branches check it.
        final Activity activity = getActivity();
        
        super.onDismiss(dialog);
        
        //Indicate the country is change to service.
        Intent changeCountryInfoIntent = new Intent();
        changeCountryInfoIntent.setAction("com.samsung.radio.service.indicate_change_country");
        BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), changeCountryInfoIntent);
        
        if (isPressPosBtn) {
            Logger.info(LOG_TAG, "onDismiss", "try to connect new country");
            // After the reset request, the entry activity is started and the current one finished,
            // so the app starts again from its entry screen.
            mMusicRadioServiceHelper.requestAppReset(-1);
            if (activity != null) {
                activity.startActivity(new Intent(activity, MusicRadioEntryActivity.class));
                activity.finish();
            }
        } else {
            // Declining, or dismissing in any other way, exits the app; this requires the host to
            // be a MusicRadioBaseActivity.
            if (activity != null) {
                Logger.info(LOG_TAG, "onDismiss", "exit application");
                ((MusicRadioBaseActivity) activity)
                        .exit();
            }   
        }
        
        // Unbinding runs on every dismissal and comes after the reset request, so that request
        // reaches a still-bound service.
        mMusicRadioServiceHelper.unbindService2(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug(LOG_TAG, "onServiceConnected", "component - " + name);
        if (mPosBtn != null) {
            mPosBtn.setEnabled(true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.debug(LOG_TAG, "onServiceDisconnected", "");
    }
}
