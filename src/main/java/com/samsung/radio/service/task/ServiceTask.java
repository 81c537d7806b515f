/*
 * Holds the context, request id, caller id and callback given at construction. sendResult forwards
 * a response code and intent to that callback along with the stored ids; when the callback is
 * null, sendResult does nothing.
 */
package com.samsung.radio.service.task;

import android.content.Context;
import android.content.Intent;

import com.samsung.radio.service.RadioBaseService;

public abstract class ServiceTask<T> {

    private Context context;
    protected int requestId;
    protected int appId;
    private RadioBaseService.ServiceCallback callback;

    protected ServiceTask(Context context, int requestId, int clientCallerId,
            RadioBaseService.ServiceCallback callback) {
        this.context = context;
        this.requestId = requestId;
        // The caller id is kept as appId and returned as the second argument of onActivityResult.
        this.appId = clientCallerId;
        this.callback = callback;
    }

    protected Context getContext() {
        return context;
    }

    protected void sendResult(int responseCode, Intent resultData) {
        if (callback != null) {
            callback.onActivityResult(requestId, appId, responseCode, resultData);
        }
    }
}
