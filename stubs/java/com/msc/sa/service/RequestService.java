/*
 * Stand-in for the device account app's sign-in service (com.osp.app.signin /
 * com.msc.sa.service.RequestService), which is not served. A plain sign-in: a caller that registered
 * a callback gets an access token for the account of type "com.osp.app.signin" on the device, or an
 * error when there is none. As a service in another process, it answers after the call has returned.
 */
package com.msc.sa.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RequestService extends Service {

    private final Map<String, ISACallback> callbacks = new HashMap<String, ISACallback>();

    private final ISAService.Stub binder = new ISAService.Stub() {
        @Override
        public String registerCallback(String clientId, String clientSecret, String packageName,
                ISACallback callback) {
            if (clientId == null || packageName == null || callback == null) {
                return null;
            }
            String code = UUID.randomUUID().toString();
            synchronized (callbacks) {
                callbacks.put(code, callback);
            }
            return code;
        }

        @Override
        public boolean unregisterCallback(String registrationCode) {
            synchronized (callbacks) {
                return callbacks.remove(registrationCode) != null;
            }
        }

        @Override
        public boolean requestAccessToken(final int requestId, String registrationCode, Bundle data)
                throws RemoteException {
            ISACallback callback;
            synchronized (callbacks) {
                callback = callbacks.get(registrationCode);
            }
            if (callback == null) {
                return false;
            }
            final ISACallback answer = callback;
            final Account[] accounts = AccountManager.get(RequestService.this).getAccountsByType("com.osp.app.signin");
            final Bundle result = new Bundle();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (accounts.length == 0) {
                            result.putString("error_code", "SAC_0102");
                            result.putString("error_message", "no account signed in");
                            answer.onReceiveAccessToken(requestId, false, result);
                        } else {
                            // The token is a random UUID made on the spot; the real account
                            // service gets its token from its server.
                            result.putString("access_token", UUID.randomUUID().toString());
                            result.putString("login_id", accounts[0].name);
                            answer.onReceiveAccessToken(requestId, true, result);
                        }
                    } catch (RemoteException e) {
                        // the caller is gone
                    }
                }
            });
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
