// Stand-in for the device account app's callback interface (not served): only what the app calls.
package com.msc.sa.aidl;

import android.os.Bundle;

oneway interface ISACallback {
    void onReceiveAccessToken(int requestType, boolean isSuccess, in Bundle bundle);
}
