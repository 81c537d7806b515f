package com.samsung.radio.service.tasks.remote;

import android.content.Context;

import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.task.ServiceTask;

/**
 * Service task that passes a caller-supplied string to sendAdImpression and registers itself as
 * the API listener, but neither listener callback does anything.
 */
public class StringRequestTask extends ServiceTask<Void> implements MusicRadioConstants, ApiListener {

    private String payload;
    public StringRequestTask(Context context, int rspCode, int appId, RadioBaseService.ServiceCallback callback, String str) {
        super(context, rspCode, appId, callback);
        payload = str;
    }

    public void sendRequest(Void... vals) {

        // The payload goes out exactly as it was given to the constructor; this class does no null
        // or empty check on it.
        RadioApiClient.getInstance().sendAdImpression(appId, this, payload);

    }

    @Override
    public void onApiCalled(int id, int rspCode, int resultNo) {

    }

    @Override
    public void onApiHandled(int id, int rspCode, int resultNo, int errorNo, Object reslt, Object extra) {

    }


}
