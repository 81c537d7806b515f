/*
 * Base class for yes/no dialogs that wait for a result from the remote music service. In onCreate
 * it binds to MusicRadioRemoteClient, with this dialog as the ServiceConnection. On connection it
 * registers the subclass's callback and stores the returned app ID. On dismiss it unbinds and
 * clears the helper. Service requests should be made only after onServiceConnected, because the ID
 * is -2 until then.
 */
package com.samsung.radio.fragment.dialog.playlist;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.fragment.dialog.InclusiveYesNoDialog;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

/**
 * Use this dialog when you expect a server result
 */
public abstract class NetworkYesNoDialog extends InclusiveYesNoDialog implements  ServiceConnection, MusicRadioConstants {

    // manager to MusicRadioRemoteClient

    protected MusicRadioRemoteClient mMusicRadioServiceHelper;
    /**
     * Initial value -2 means no callback has been registered yet.
     */
    protected int mMusicServiceAppID = -2;

    protected NetworkYesNoDialog() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the fragment is attached, so getActivity() returns the host activity
        // here.
        mMusicRadioServiceHelper = MusicRadioRemoteClient.getInstance(getActivity());
        // Passes this dialog as the connection, so onServiceConnected below runs once the bind
        // completes.
        mMusicRadioServiceHelper.bindService2(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        IMusicRadioRemoteServiceCallback cb = getServiceResult();
        // A null callback means results are not needed; registration is skipped and the ID remains
        // -2.
        if (cb != null) {
            mMusicServiceAppID = mMusicRadioServiceHelper.registerCallback(cb);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mMusicRadioServiceHelper != null) {
            // Nulling the helper keeps a repeated dismiss from unbinding twice.
            mMusicRadioServiceHelper.unbindService2(this);
            mMusicRadioServiceHelper = null;
        }
    }

    /**
     * Subclasses build the callback whose onMusicServiceResult handles server replies.
     */
    public abstract IMusicRadioRemoteServiceCallback getServiceResult();
}
