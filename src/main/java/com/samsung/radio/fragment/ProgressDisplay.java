/*
 * Declares how a screen shows loading progress and tracks waiting for station playback.
 */
package com.samsung.radio.fragment;

public interface ProgressDisplay {
    void startTimeoutCounter(boolean waitForStationPlayback);
    void showLoading(boolean visible);
    boolean isWaitingForStationPlayback();

}
