/*
 * Tells the user the station limit has been reached and offers to open the station management
 * menu. The number in the message comes from getMyStationLimit, which prefers a positive
 * server-stored value over the built-in 50. When the app is in offline mode with offline playback,
 * the dialog closes itself on start. It is also set to close after sign-in or sign-out.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.prefs.PreferencesHelper;

public class MaximumMyStationsReachedDialog extends YesNoDialog {
    public static final String LOG_TAG = "MaximumMyStationsReachedDialog";
    /**
     * Fallback limit, used when no positive server limit is stored.
     */
    public static final int MAX_MY_STATIONS_COUNT = 50;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the attaching activity in the inherited context field.
        this.mCtx = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean isOfflineMode = OfflineManager.getInstance().isOfflineMode();
        // Both conditions must hold; offline mode alone keeps the dialog open.
        // dismissAllowingStateLoss lets the dismissal go through even if the activity state has
        // already been saved.
        if (isOfflineMode && OfflineManager.getInstance().hasOfflinePlaybackFeature()) {
        	dismissAllowingStateLoss();
        }   		
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        setDismissAfterSignIn(true);
        setDismissAfterSignOut(true);

        // Set title
        TextView title = getTitle();
        title.setText(R.string.mr_max_my_station_dialog_title);

        // Set message
        TextView message = getMessage();

        String messageText = getString(R.string.mr_max_my_station_dialog_message);
        String modifiedMessage = String.format(messageText, getMyStationLimit());
        message.setText(modifiedMessage);

        // Set positive button
        Button positiveButton = getPositiveButton();
        positiveButton.setText(R.string.mr_yes_positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes first. Then, only if the hosting activity implements
                // OnJumpToDrawerMenuListener, the activity is asked to open the station management
                // menu with an empty bundle. Any exception from that request is swallowed, so the
                // click ends quietly after the dialog is gone.
                dialog.dismiss();
                try {
                    Activity a = getActivity();
                    if(a instanceof OnJumpToDrawerMenuListener) {
                        ((OnJumpToDrawerMenuListener)a).onJumpToDrawerMenuRequested(
                                OnJumpToDrawerMenuListener.DrawerMenu.MANAGEMENT_STATION, new Bundle());
                    }
                } catch (Exception e) {
                }
            }
        });

        // Set negative Button
        Button negativeButton = getNegativeButton();
        negativeButton.setText(R.string.mr_negative_button);
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * gets my station limit.<br>
     * if the stored server limit is above 0 then return it<br>
     * else return MAX_MY_STATIONS_COUNT
     * @return
     */
    public static int getMyStationLimit() {
    	// The stored value defaults to 0 when absent. For example, a stored 30 returns 30, while
    	// an absent, 0 or negative value returns 50.
    	int fromServer = PreferencesHelper.getInt2("com.samsung.radio.start_client.mystation_limit", 0);
    	return fromServer > 0 ? fromServer : MAX_MY_STATIONS_COUNT;
    }

}
