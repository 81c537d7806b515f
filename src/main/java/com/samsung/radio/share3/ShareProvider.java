/*
 * Single-method contract for anything that can share a ShareData; ShareHandler implements it.
 */
package com.samsung.radio.share3;

/**
 * A share channel the regional share variants run for a target id.
 */
public interface ShareProvider {
    public void share(ShareData data);
}
