/*
 * Asks the user to confirm removing a station from their list, and closes itself when the network
 * drops or the app enters offline mode. onAttach registers an offline-mode listener and a network
 * receiver on the application context, and onDetach removes both, so the two methods must stay
 * paired. The positive button hands the removal to a listener set through
 * setConfirmRemoveMyStationDialogListener, or sends a broadcast when no listener is set.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.model.Station;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.offline.OfflineModeListener;
import com.samsung.radio.platform.device.NetworkUtils;

public class ConfirmRemoveMyStationDialog extends YesNoDialog implements OfflineModeListener {

    public static final String LOG_TAG = ConfirmRemoveMyStationDialog.class.getSimpleName();
    public static final String REMOVE_STATION_THROUGH_DIALOG = "com.samsung.radio.fragment.dialog.ConfirmRemoveMyStationDialog";
    /**
     * Optional callback for the positive button; when it is null, the broadcast path runs instead.
     */
    private ConfirmRemoveMyStationDialogListener mLstnr;
    /**
     * Created in onAttach and unregistered in onDetach, so it exists only while the fragment is
     * attached.
     */
    private BroadcastReceiver mNetworkMonitor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCtx = activity;

        // The listener registration here is paired with the removal in onDetach.
        OfflineManager.getInstance().addOfflineModeStateListener(this);

        mNetworkMonitor = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on every connectivity or Wi-Fi state broadcast, but only closes the dialog
                // when the network is now unavailable or offline mode is on; a change that leaves
                // the network up does nothing.
                if (!NetworkUtils.isNetworkAvailable() || OfflineManager.getInstance().isOfflineMode()) {
                    // State-loss dismissal lets this work even when the broadcast arrives after
                    // the host has saved its state.
                    dismissAllowingStateLoss();
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the application context, so onDetach must unregister from that same
        // context.
        mCtx.getApplicationContext().registerReceiver(mNetworkMonitor, filter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        setDismissAfterSignIn(true);
        setDismissAfterSignOut(true);

        // Title
        getTitle().setText(R.string.mr_confirm_remove_my_station_dialog_title);

        // Message
        getMessage().setText(R.string.mr_confirm_remove_my_station_dialog_message);

        // Buttons
        Button negativeBtn = getNegativeButton();
        negativeBtn.setText(R.string.mr_negative_button);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button positiveBtn = getPositiveButton();
        positiveBtn.setText(R.string.mr_yes_positive_button);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mLstnr) {
                    mLstnr.onDialogPositiveClick();
                } else {
                    // No listener set: announce the removal by broadcast
                    Intent intent = new Intent(REMOVE_STATION_THROUGH_DIALOG);
                    // The intent carries only its action, which equals this class's fully
                    // qualified name, so receivers get no station details from it.
                    BroadcastHelper.sendWithPermission(MusicRadioApp.getAppContext(), intent);
                }
                // Both paths end in dismiss rather than cancel, so cancel handling runs only for
                // the negative button or a back press.
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onDetach() {
        // Undoes both registrations from onAttach before the superclass detach runs.
        mCtx.getApplicationContext().unregisterReceiver(mNetworkMonitor);
        OfflineManager.getInstance().removeOfflineModeStateListener(this);
        super.onDetach();
    }

    public void setConfirmRemoveMyStationDialogListener(ConfirmRemoveMyStationDialogListener lstnr) {
        mLstnr = lstnr;
    }

    public interface ConfirmRemoveMyStationDialogListener {
        void onDialogPositiveClick();
    }

    @Override
    public void onModeChanged(boolean isOfflineMode, Station currentStation) {
        // Only entering offline mode closes the dialog; going back online leaves it shown, and
        // currentStation is not used.
        if (isOfflineMode) {
            dismissAllowingStateLoss();
        }
    }
}
