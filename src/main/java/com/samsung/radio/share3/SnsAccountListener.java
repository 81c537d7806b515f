/*
 * Callback that a share handler calls with its platform id on sign-in and on sign-out.
 */
package com.samsung.radio.share3;

/**
 * Told when an SNS account (Facebook, Twitter) is linked or unlinked.
 */
public interface SnsAccountListener {
    public void onSnsSignIn(int platformId, String account);

    public void onSnsSignOut(int platformId);
}
