/*
 * Base class for single-button dialogs that need results from the remote music service. On attach
 * it gets the MusicRadioRemoteClient and binds with this dialog as the ServiceConnection. When the
 * service connects, it registers the callback returned by the subclass's getServiceResult and
 * keeps the returned ID for later requests. On dismiss it unbinds and drops the helper reference.
 */
package com.samsung.radio.fragment.dialog.playlist;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.fragment.dialog.OKDialog;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

public abstract class NetworkOKDialog extends OKDialog implements ServiceConnection, MusicRadioConstants {
    // manager to MusicRadioRemoteClient
    protected MusicRadioRemoteClient mMusicRadioServiceHelper;
    /**
     * Stays -2 until a callback is registered in onServiceConnected; subclasses pass this ID with
     * their service requests.
     */
    protected int mMusicServiceAppID = -2;

    protected NetworkOKDialog() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMusicRadioServiceHelper = MusicRadioRemoteClient.getInstance(activity);
        // Binds here so the connection exists for the whole time the dialog is attached.
        mMusicRadioServiceHelper.bindService2(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        IMusicRadioRemoteServiceCallback cb = getServiceResult();
        // If a subclass returns null, no callback is registered and the ID stays -2.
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
            // Unbinds once and nulls the field, so a second dismiss does nothing.
            mMusicRadioServiceHelper.unbindService2(this);
            mMusicRadioServiceHelper = null;
        }
    }

    /**
     * Supplies the callback that receives service results. It may return null.
     */
    public abstract IMusicRadioRemoteServiceCallback getServiceResult();

}
