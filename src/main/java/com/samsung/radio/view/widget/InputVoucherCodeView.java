/*
 * Lets the user type a voucher code and submit it through the shared MusicRadioRemoteClient. The
 * view binds to the service while attached and unbinds on detach. When a connection for the
 * expected component arrives, it registers mMusicServiceCallback and stores the returned
 * callbackId, which every submission carries. Results for request type 905 either force a login
 * and close the drawer, or show a toast chosen by the client error code.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioBaseActivity;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

/**
 *
 * Custom view for entering a voucher code
 *
 */
public class InputVoucherCodeView extends LinearLayout implements ServiceConnection {

    private EditText voucherInput;
    private TextView submitButton;
    private MusicRadioRemoteClient musicService = null;
    /**
     * Stays -1 until onServiceConnected registers the callback.
     */
    private int callbackId = -1;
    private static final String logTag = InputVoucherCodeView.class.getSimpleName();

    /**
     * Initializing the InputVoucherCodeView
     * @param context Application context
     * @param attrs AttributeSet
     */
    public InputVoucherCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Initializing the InputVoucherCodeView
     * @param context Application context
     * @param attrs AttributeSet
     * @param defStyle default style
     */
    public InputVoucherCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        musicService = MusicRadioRemoteClient.getInstance(context);
        LayoutInflater.from(context).inflate(R.layout.mr_input_voucher_code_layout, this);

        submitButton = (TextView) findViewById(R.id.bt_input_voucher);
        voucherInput = (EditText) findViewById(R.id.et_input_voucher);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks after detach do nothing, because detaching clears musicService.
                if (musicService == null) {
                    return;
                }
                musicService.registerVoucherCode(callbackId, voucherInput.getText().toString());
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Fetches the client again if an earlier detach cleared it, so each attach binds again.
        if (musicService == null) {
            musicService = MusicRadioRemoteClient.getInstance(getContext());
        }
        musicService.bindService2(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (musicService != null) {
            // After unbinding, musicService is null until the view is attached again.
            musicService.unbindService2(this);
            musicService = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onServiceConnected(ComponentName component, IBinder service) {
        Logger.debug(logTag, "onServiceConnected", "component - " + component);
        // Ignores connections for any component other than the service class or the remote client
        // class.
        if (component != null
                && (component.getClassName().equals(MusicRadioService.class.getName())
                || component.getClassName().equals(MusicRadioRemoteClient.class.getName()))) {

            // Registers only when the context is a MusicRadioBaseActivity, and enables the submit
            // button once a callbackId has been obtained.
            Activity parentActivity = (Activity) getContext();
            if (parentActivity != null && parentActivity instanceof MusicRadioBaseActivity) {
                callbackId = musicService.registerCallback(mMusicServiceCallback);
                submitButton.setEnabled(true);
            } else {
                Logger.error(logTag, "onServiceConnected", "cannot resolve activity ");
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onServiceDisconnected(ComponentName component) {
        Logger.debug(logTag, "onServiceDisconnected", "");
    }

    private IMusicRadioRemoteServiceCallback mMusicServiceCallback = new IMusicRadioRemoteServiceCallback.Stub() {

        @Override
        public void onMusicServiceResult(int resultId, int reqType, Intent responseIntent) {
            if (responseIntent == null) {
                Logger.error(logTag, "mMusicServiceResult", "Intent is empty");
                return;
            }

            // A missing responseType extra reads as 1, which leads to the failure branch.
            int responseType = responseIntent.getIntExtra("responseType", 1);

            Logger.debug(logTag, "mMusicServiceResult", "reqType : " + reqType);

            switch (reqType) {
                // register voucher request
                case 905 :
                    // 0 means success: a forced login follows and the drawer closes, which
                    // requires the context to be a MusicRadioMainActivity.
                    if (responseType == 0) {
                        Logger.info(logTag, "mMusicServiceResult", "register voucher  successfully");
                        ToastHelper.showToast(getContext(), "register voucher  successfully", Toast.LENGTH_LONG);
                        musicService.requestForceLogin();
                        ((MusicRadioMainActivity)getContext()).setDrawerOpen(false);
                    } else if (responseType == 1) {
                       // A missing client error extra reads as -1, which showVoucherError maps to
                       // no message.
                       int clientError = responseIntent.getIntExtra("responseClientError", -1);
                       showVoucherError(clientError);
                    }
                    break;
                default :
                    Logger.error(logTag, "onServiceResult", "unexpect req type : " + reqType);
                    break;
            }
        }
    };

    /**
     * Codes 6002, 6004 and 6005 share the already-purchased string, and 6003 shows a literal text;
     * any other code leaves the message empty, yet a toast is still shown.
     */
    private void showVoucherError(int errorCode) {
        String toastMsg = "";
        Logger.debug(logTag, "handlingVoucherError", "errorCode : " + errorCode);
        switch(errorCode) {
            case 6002:
                toastMsg = getResources().getString(R.string.mr_already_purchased);
                break;
            case 6003:
                toastMsg = "invalid voucher";
                break;
            case 6004:
                toastMsg = getResources().getString(R.string.mr_already_purchased);
                break;
            case 6005:
                toastMsg = getResources().getString(R.string.mr_already_purchased);
                break;
            default :
                break;
        }
        ToastHelper.showToast(getContext(),
                toastMsg, Toast.LENGTH_LONG);
    }
}
