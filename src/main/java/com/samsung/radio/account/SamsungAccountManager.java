/*
 * Contract for the account sign-in manager. Listeners hear sign-in results, sign-outs and token
 * updates. Callers use the other methods to read the account, user and token, or to start a
 * background sign-in, a token renewal or a subscription renewal check.
 */
package com.samsung.radio.account;

import android.content.Intent;

import com.samsung.radio.model.UserInfo;

/**
 * The device account sign-in manager ({@link SamsungLogin}).
 */
public interface SamsungAccountManager {

    /**
     * Told of sign-in results, sign-outs and refreshed access tokens.
     */
    interface LoginListener {
        void onSignIn(int result, UserInfo userInfo);

        void onSignOut();

        void onAccessTokenUpdated(String accessToken);
    }

    void addLoginListener(LoginListener listener);

    void removeLoginListener(LoginListener listener);

    String getAccountName();

    boolean needsSignIn();

    void updateSignInNotification(boolean show);

    UserInfo getUserInfo();

    String getAccessToken();

    boolean renewAccessToken();

    void handleAccessTokenResult(String token);

    void handleSignInIntent(Intent signInAccountIntent);

    void backgroundSignIn();

    boolean hasValidUserInfo();

    void checkSubscriptionRenewal();
}
