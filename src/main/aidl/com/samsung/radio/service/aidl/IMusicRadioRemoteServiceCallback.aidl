package com.samsung.radio.service.aidl;

import android.content.Intent;

/**
 * Result callback of MusicRadioService: the request id, the request type and the result data.
 */
oneway interface IMusicRadioRemoteServiceCallback {
    void onMusicServiceResult(int reqId, int reqType, in Intent data);
}
