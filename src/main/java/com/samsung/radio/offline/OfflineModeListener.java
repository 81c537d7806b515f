/*
 * Runs on the main thread when offline mode flips, with the current station.
 */
package com.samsung.radio.offline;

import com.samsung.radio.model.Station;

public interface OfflineModeListener {
    public void onModeChanged(boolean isOffline, Station station);
}
